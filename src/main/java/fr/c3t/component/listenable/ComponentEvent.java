package fr.c3t.component.listenable;

import fr.c3t.component.Component;

/**
 * The <code>Event</code> class indicates changes in the status of components.
 */
public interface ComponentEvent {
	/** 
	 * Returns the source of the event.
	 * <p> 
	 * An event's source is the object that "fires" that event notification.
	 * That source can also be considered as the target of that event.
	 *
	 * @return The object which is the source of this event. 
	 */
	public Object getSource();

	/**
	 * Returns the event id.
	 *
	 * @return The event id. 
	 */
	public int getId();
	
	/**
	 * Returns the component that caused this event.
	 * <p>
	 * It generally is the source of the event.
	 * 
	 * @return The component.
	 */
	public abstract Component getComponent();
	
	/**
	 * Returns the time when this event occurred.
	 *
	 * @return The time stamp. 
	 */
	public long getTimestamp();
}
