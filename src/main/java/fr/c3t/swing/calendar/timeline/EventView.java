/*
 * An Event as shown on the time line, adding the renderer that draws it, the manager whose list
 * holds it, and the editor window open on it, if any. Opening or closing an editor toggles the
 * renderer's focus highlight, and changed and delete pass through to the renderer and then the
 * manager.
 */
package fr.c3t.swing.calendar.timeline;

import java.awt.Color;
import java.awt.Window;

/**
 * Une vue d'un Event dans la ligne temporelle. cette classe contient le
 * EventRenderer associé à la vue et la fenêtre d'édition éventuelle.
 */
public class EventView extends Event {
	private EventRenderer eventRenderer;
	private EventManager eventManager;
	private Window editorFrame = null;

	public EventView(final long beginDate, final int line, final EventManager tm) {
		this.eventManager = tm;
		this.setBeginDate(beginDate);
		this.setEndDate(endDate);
		this.line = line;
		// New views get a random color until one is set.
		color = getRandomColor();
	}

	public EventView(final Event event, final EventManager eventManager) {
		super(event);
		this.eventManager = eventManager;

	}

	public EventView(final EventManager tm) {
		this.eventManager = tm;
		color = getRandomColor();
	}

	public synchronized Window getEditorFrame() {
		return editorFrame;
	}

	public synchronized void setEditorFrame(final Window ef) {
		// An open editor window highlights the drawn event; clearing it removes the highlight.
		editorFrame = ef;
		if (eventRenderer != null) {
			if (ef != null) {
				eventRenderer.setFocus(true);
			} else {
				eventRenderer.setFocus(false);
			}
		}
	}

	public synchronized void setEventRenderer(final EventRenderer tr) {
		eventRenderer = tr;
	}

	public synchronized EventRenderer getEventRenderer() {
		return eventRenderer;
	}

	public synchronized EventManager getEventManager() {
		return eventManager;
	}

	public synchronized void changed() {
		if (eventRenderer != null) {
			eventRenderer.changed();
		}
		eventManager.changed();
	}

	public void delete() {
		// The manager lock is taken before this view's lock; the renderer must be set here because
		// it is used without a null check.
		eventManager.delete(this);
		synchronized (this) {
			eventRenderer.delete();
			if (editorFrame != null) {
				editorFrame.dispose();
			}
		}
	}

	/**
	 * The copy shares this view's manager but has no renderer or editor window; its random color
	 * is replaced by this view's color.
	 */
	public synchronized EventView clone2() {
		EventView t = new EventView(eventManager);
		t.setBeginDate(begindate);
		t.setEndDate(endDate);
		t.setColor(color);
		t.setLine(line);
		t.setSummary(summary);
		t.setDescription(description);
		t.setEditable(isEditable);
		t.setEmbeddedObject(getEmbeddedObject());
		return t;
	}

	public static Color getRandomColor() {
		// Math.random() stays below 1, so each component lies between 0 and 254.
		return new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
	}

}
