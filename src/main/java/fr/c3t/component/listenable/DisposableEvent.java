package fr.c3t.component.listenable;

import fr.c3t.component.Disposable;

/**
 * The <code>DisposableEvent</code> class indicates changes in the status of component disposable.
 *
 * @see Disposable
 * @see DisposableListener
 * @see StartableEvent
 * @see InitializableEvent
 */
public interface DisposableEvent extends ComponentEvent {
	/** Before the component is disposed. */
	public static final int DISPOSABLE_DISPOSING = 48;
	/** After the component is disposed. */
	public static final int DISPOSABLE_DISPOSED = 49;
	
	/**
	 * Returns the component that caused this event.
	 * <p>
	 * It generally is the source of the event.
	 * 
	 * @return The component.
	 */
	public abstract Disposable getDisposable();
}
