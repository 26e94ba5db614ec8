package fr.c3t.component.listenable;

import fr.c3t.component.Initializable;

/**
 * The <code>InitializableEvent</code> class indicates changes in the status of component initializable.
 *
 * @see Initializable
 * @see InitializableListener
 * @see StartableEvent
 * @see DisposableEvent
 */
public interface InitializableEvent extends ComponentEvent {
	/** Before the component is initialized. */
	public static final int INITIALIZABLE_INITIALIZING = 16;
	/** After the component is initialized. */
	public static final int INITIALIZABLE_INITIALIZED = 17;

	/**
	 * Returns the component that caused this event.
	 * <p>
	 * It generally is the source of the event.
	 * 
	 * @return The component.
	 */
	public abstract Initializable getInitializable();
}
