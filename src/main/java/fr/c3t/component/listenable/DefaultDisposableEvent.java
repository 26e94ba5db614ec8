package fr.c3t.component.listenable;

import fr.c3t.component.Component;
import fr.c3t.component.Disposable;

/**
 * The class for sending DISPOSABLE_* events.
 */
public class DefaultDisposableEvent extends DefaultComponentEvent implements DisposableEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * @param id Id of this event.
	 * @param source Component source of the event.
	 */
	public DefaultDisposableEvent(int id, Disposable source) {
		// The source must also implement Component, or this cast throws ClassCastException and no
		// event is built.
		super(id, (Component)source);
	}

	/* (non-Javadoc)
	 * @see fr.c3t.component.listenable.DisposableEvent#getDisposable()
	 */
	public Disposable getDisposable() {
		return (Disposable)getSource();
	}
}
