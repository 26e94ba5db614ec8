package fr.c3t.component.listenable;

import fr.c3t.component.Component;

import java.util.EventObject;

/**
 * The base class for creating an event on a component.
 */
public class DefaultComponentEvent extends EventObject implements ComponentEvent {
	private static final long serialVersionUID = 1L;
	/** The event type. */
	protected int id;
	/** The current time at the time the event is created. */
	protected long timestamp;
	
	/**
	 * @param id Id of this event.
	 * @param source Component source of the event.
	 */
	public DefaultComponentEvent(int id, Component source) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		this.id = id;
		// Stamped when the event is built, not when listeners receive it.
		this.timestamp = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see fr.c3t.component.listenable.ComponentEvent#getId()
	 */
	public int getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see fr.c3t.component.listenable.ComponentEvent#getComponent()
	 */
	public Component getComponent() {
		// EventObject keeps source as a transient field, so a deserialized event returns null
		// here.
		return (Component)getSource();
	}

	/* (non-Javadoc)
	 * @see fr.c3t.component.listenable.ComponentEvent#getTimestamp()
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/* (non-Javadoc)
	 * @see java.util.EventObject#toString()
	 */
	public String toString() {
			return getClass().getName()+" ["+
					   "source="+source+", "+
					   "id="+id+", "+
					   "timestamp="+timestamp+
				   "]";
	}
}
