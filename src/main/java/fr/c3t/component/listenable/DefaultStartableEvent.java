package fr.c3t.component.listenable;

import fr.c3t.component.Component;
import fr.c3t.component.Startable;

/**
 * The class for sending STARTABLE_* events.
 */
public class DefaultStartableEvent extends DefaultComponentEvent implements StartableEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * @param id Id of this event.
	 * @param source Component source of the event.
	 */
	public DefaultStartableEvent(int id, Startable source) {
		// The source must also implement Component, or this cast throws ClassCastException and no
		// event is built.
		super(id, (Component)source);
	}
	
	/* (non-Javadoc)
	 * @see fr.c3t.component.listenable.StartableEvent#getStartable()
	 */
	public Startable getStartable() {
		return (Startable)getSource();
	}
}
