package fr.c3t.lang;

/**
 * A {@link Runnable} whose execution can be asked to end.
 */
public interface CancelableRunnable extends Runnable {
	/**
	 * Asks the running code to end as soon as possible; does not block.
	 */
	public void cancel();
}
