package fr.c3t.lang;

/**
 * Base of a {@link CancelableRunnable}: <code>run()</code> loops while {@link #isAlive()}
 * and {@link #cancel()} ends that loop.
 */
public abstract class AbstractCancelableRunnable implements CancelableRunnable {

	private volatile boolean alive = true;

	public AbstractCancelableRunnable() {
	}

	/* (non-Javadoc)
	 * @see fr.c3t.lang.CancelableRunnable#cancel()
	 */
	public void cancel() {
		alive = false;
	}

	/**
	 * @return <code>false</code> once {@link #cancel()} has been called
	 */
	public boolean isAlive() {
		return alive;
	}

	public abstract void run();
}
