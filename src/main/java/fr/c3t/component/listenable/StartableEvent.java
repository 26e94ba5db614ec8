package fr.c3t.component.listenable;

import fr.c3t.component.Startable;

/**
 * The <code>StartableEvent</code> class indicates changes in the status of component startable.
 *
 * @see Startable
 * @see StartableListener
 * @see InitializableEvent
 * @see DisposableEvent
 */
public interface StartableEvent extends ComponentEvent {
	/** Before starting the component. */
	public static final int STARTABLE_STARTING = 32;
	/** After the component is started. */
	public static final int STARTABLE_STARTED = 33;
	/** Before stopping the component. */
	public static final int STARTABLE_STOPPING = 34;
	/** After the component is stopped. */
	public static final int STARTABLE_STOPPED = 35;
	
	/**
	 * Returns the component that caused this event.
	 * <p>
	 * It generally is the source of the event.
	 * 
	 * @return The component.
	 */
	public abstract Startable getStartable();
}
