package fr.c3t.component.listenable;

import fr.c3t.component.Component;
import fr.c3t.component.Initializable;

/**
 * The class for sending INITIALIZABLE_* events.
 */
public class DefaultInitializableEvent extends DefaultComponentEvent implements InitializableEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * @param id Id of this event.
	 * @param source Component source of the event.
	 */
	public DefaultInitializableEvent(int id, Initializable source) {
		// The source must also implement Component, or this cast throws ClassCastException before
		// any event exists.
		super(id, (Component)source);
	}

	/* (non-Javadoc)
	 * @see fr.c3t.component.listenable.InitializableEvent#getInitializable()
	 */
	public Initializable getInitializable() {
		return (Initializable)getSource();
	}
}
