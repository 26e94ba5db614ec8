package fr.c3t.component.listenable;

/**
 * The listener interface for receiving startable events.
 * <p>
 * It handles the fr.c3t.component.listenable.StartableEvent events
 * ({@link StartableEvent#STARTABLE_STARTING},
 * {@link StartableEvent#STARTABLE_STARTED},
 * {@link StartableEvent#STARTABLE_STOPPING} and
 * {@link StartableEvent#STARTABLE_STOPPED}).
 * The class that is interested in processing a startable event implements this interface.
 * The object created should be registered with a component using the addComponentListener
 * method of {@link Listenable}.
 * When the startable event occurs, the corresponding method is invoked.
 *
 * @see InitializableListener
 * @see DisposableListener
 */
public interface StartableListener extends ComponentListener {
	/**
	 * Method invoked before started.
	 *
	 * @param e A StartableEvent.
	 * @see StartableEvent#STARTABLE_STARTING
	 */
	public void startableStarting(StartableEvent e);

	/**
	 * Method invoked after started.
	 *
	 * @param e A StartableEvent.
	 * @see StartableEvent#STARTABLE_STARTED
	 */
	public void startableStarted(StartableEvent e);

	/**
	 * Method invoked before stopped.
	 *
	 * @param e A StartableEvent.
	 * @see StartableEvent#STARTABLE_STOPPING
	 */
	public void startableStopping(StartableEvent e);

	/**
	 * Method invoked after stopped.
	 *
	 * @param e A StartableEvent.
	 * @see StartableEvent#STARTABLE_STOPPED
	 */
	public void startableStopped(StartableEvent e);
}
