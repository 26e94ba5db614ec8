package fr.c3t.component.listenable;

/**
 * The listener interface for receiving disposable events.
 * <p>
 * It handles the fr.c3t.component.listenable.DisposableEvent events
 * ({@link DisposableEvent#DISPOSABLE_DISPOSING}
 * and {@link DisposableEvent#DISPOSABLE_DISPOSED}).
 * The class that is interested in processing a disposable event implements this interface.
 * The object created should be registered with a component using the addComponentListener
 * method of {@link Listenable}.
 * When the disposable event occurs, the corresponding method is invoked.
 *
 * @see StartableListener
 * @see InitializableListener
 */
public interface DisposableListener extends ComponentListener {
	/**
	 * Method invoked before disposed.
	 *
	 * @param e A DisposableEvent.
	 * @see DisposableEvent#DISPOSABLE_DISPOSING
	 */
	public void disposableDisposing(DisposableEvent e);
	
	/**
	 * Method invoked after disposed.
	 *
	 * @param e A DisposableEvent.
	 * @see DisposableEvent#DISPOSABLE_DISPOSED
	 */
	public void disposableDisposed(DisposableEvent e);
}
