/*
 * Plain data record for a time-line event: begin and end timestamps in milliseconds, a display
 * line, a color, summary and description texts, an editable flag and an attached object of any
 * type. Events sort by begin date only, and toString builds a multi-line French-formatted text. It
 * also declares bit-flag right constants and a time precision constant.
 */
package fr.c3t.swing.calendar.timeline;

import fr.c3t.util.DateUtil;
import fr.c3t.util.Duration;

import java.awt.Color;
import java.util.Date;

/**
 * This class contains data for an event (color, date, etc...). access to most
 * of its properties is synchronized.
 * 
 */
public class Event implements Comparable {
	/**
	 * 300,000 ms, that is five minutes.
	 */
	public static final long PRECISION_TIME = 300000; // temps en
														// milliseconde
	public static final int CREATION_RIGHT = 1;
	public static final int DELETION_RIGHT = 2;
	public static final int DATE_MODIFICATION_RIGHT = 4;
	public static final int SUMMARY_MODIFICATION_RIGHT = 8;
	public static final int DESCRIPTION_MODIFICATION_RIGHT = 16;
	public static final int LINE_MODIFICATION_RIGHT = 32;
	public static final int MODIFICATION_RIGHT = DATE_MODIFICATION_RIGHT + SUMMARY_MODIFICATION_RIGHT
			+ DESCRIPTION_MODIFICATION_RIGHT + LINE_MODIFICATION_RIGHT;

	public static final int ALL_RIGHTS = CREATION_RIGHT + DELETION_RIGHT + MODIFICATION_RIGHT;

	/**
	 * Begin and end are epoch milliseconds; the duration used elsewhere is always endDate minus
	 * begindate.
	 */
	protected long begindate;
	protected long endDate;
	protected int line;
	protected Color color;
	protected String summary = "";
	protected String description = "";
	protected boolean isEditable;
	private Object embeddedObject;

	public Event() {

	}

	/** copy constructor. */
	public Event(final Event event) {
		this.begindate = event.begindate;
		this.color = event.color;
		this.description = event.description;
		this.endDate = event.endDate;
		this.isEditable = event.isEditable;
		this.line = event.line;
		this.summary = event.summary;
		// Fields are copied by reference, so the copy shares the same Color and attached object as
		// the source.
		this.embeddedObject = event.embeddedObject;
	}

	public Event(final long begindate, final Color color, final String description, final long endDate,
			final boolean isEditable, final int line, final String summary) {
		this.begindate = begindate;
		this.color = color;
		this.description = description;
		this.endDate = endDate;
		this.isEditable = isEditable;
		this.line = line;
		this.summary = summary;
	}

	@Override
	public int compareTo(final Object o) {
		// Orders by begin date only, so two events starting at the same instant compare as equal
		// whatever their other fields; comparing with a non-Event throws ClassCastException from
		// the cast.
		if (begindate > ((Event) o).begindate) {
			return 1;
		} else if (begindate == ((Event) o).begindate) {
			return 0;
		} else {
			return -1;
		}
	}

	public synchronized void setSummary(final String s) {
		summary = s;
	}

	public synchronized String getSummary() {
		return summary;
	}

	public synchronized void setDescription(final String s) {
		description = s;
	}

	public synchronized String getDescription() {
		return description;
	}

	public synchronized void setBeginDate(final long beginDate) {
		this.begindate = beginDate;
	}

	public synchronized long getBeginDate() {
		return begindate;
	}

	public synchronized void setEndDate(final long endDate) {
		this.endDate = endDate;
	}

	public synchronized long getEndDate() {
		return endDate;
	}

	public synchronized void setLine(final int i) {
		line = Math.max(i, 0);
	}

	public synchronized int getLine() {
		return line;
	}

	public synchronized Color getColor() {
		return color;
	}

	public synchronized void setColor(final Color c) {
		color = c;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(final boolean isEditable) {
		this.isEditable = isEditable;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Output is four lines: the French-formatted begin date and time, the formatted duration,
		// the description, then the summary.
		buffer.append(DateUtil.formatFrenchDateTime(new Date(begindate)));
		buffer.append("\n").append("Durée : ");
		buffer.append(Duration.format(endDate - begindate));
		buffer.append("\n").append(description);
		buffer.append("\n").append(summary);
		return buffer.toString();
	}

	public Object getEmbeddedObject() {
		return embeddedObject;
	}

	public void setEmbeddedObject(final Object embeddedObject) {
		this.embeddedObject = embeddedObject;
	}
}
