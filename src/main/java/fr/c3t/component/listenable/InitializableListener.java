package fr.c3t.component.listenable;

/**
 * The listener interface for receiving initializable events.
 * <p>
 * It handles the fr.c3t.component.listenable.InitializableEvent events
 * ({@link InitializableEvent#INITIALIZABLE_INITIALIZING}
 * and {@link InitializableEvent#INITIALIZABLE_INITIALIZED}).
 * The class that is interested in processing a initializable event implements this interface.
 * The object created should be registered with a component using the addComponentListener
 * method of {@link Listenable}.
 * When the initializable event occurs, the corresponding method is invoked.
 *
 * @see StartableListener
 * @see DisposableListener
 */
public interface InitializableListener extends ComponentListener {
	/**
	 * Method invoked before initialized.
	 *
	 * @param e A InitializableEvent.
	 * @see InitializableEvent#INITIALIZABLE_INITIALIZING
	 */
	public void initializableInitializing(InitializableEvent e);
	
	/**
	 * Method invoked after initialized.
	 *
	 * @param e A InitializableEvent.
	 * @see InitializableEvent#INITIALIZABLE_INITIALIZED
	 */
	public void initializableInitialized(InitializableEvent e);
}
