/*
 * Holds the time line's list of EventView objects and fills it either from a TableModel, where
 * each non-null cell becomes a view whose line is its column, or from a plain collection of
 * events. Every view built here keeps a reference to this manager, which views call back on change
 * and deletion. getEvents hands out copies so callers cannot alter the displayed views.
 */
package fr.c3t.swing.calendar.timeline;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.TableModel;

/** Manages the list of EventView shown in the time line. */
class EventManager {

	public EventManager() {
	}

	// list of EventView
	private List events = new LinkedList();

	public synchronized void delete(final Event t) {
		events.remove(t);
		// add and delete notify through changed(); the two bulk loaders below do not call it.
		changed();
	}

	public synchronized void add(final Event t) {
		events.add(t);
		changed();
	}

	public Iterator getIterator() {
		// Iterates the live list, not a copy, and without taking this object's lock.
		return events.iterator();
	}

	// changing event list notification, no-op method
	public void changed() {

	}

	public synchronized void setTableModel(final TableModel tableModel) {
		events.clear();
		if (tableModel != null) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				for (int j = 0; j < tableModel.getColumnCount(); j++) {
					Event event = (Event) tableModel.getValueAt(i, j);
					if (event != null) {
						event.setLine(j);
						event.setEditable(tableModel.isCellEditable(i, j));
						events.add(new EventView(event, this));
					}
				}
			}
		}

	}

	public synchronized void setEvents(final Collection events) {
		this.events.clear();
		if (events != null) {
			for (Iterator it = events.iterator(); it.hasNext();) {
				Event event = (Event) it.next();
				// Each element must be an Event, or the cast throws ClassCastException; a null
				// collection just leaves the list empty.
				this.events.add(new EventView(event, this));
			}
		}
	}

	public synchronized List getEvents() {
		List results = new LinkedList();
		for (Iterator it = events.iterator(); it.hasNext();) {
			EventView element = (EventView) it.next();
			// clone2 gives a new view with the same data and manager but no renderer or editor
			// window.
			results.add(element.clone2());
		}
		return results;
	}
}
