/*
 * Draws one EventView on a TimeLinePanel: it maps the event's time span to a pixel rectangle in
 * its line's row, optionally draws a framed label with the start time or date and summary at a
 * free spot found by the panel, and a line joining the bar to that label. The same pixel geometry
 * and the last label position are reused for mouse hit tests and a hover tooltip. Visibility and
 * focus changes ask the panel to repaint.
 */
package fr.c3t.swing.calendar.timeline;

import fr.c3t.util.DateUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

class EventRenderer {
	/**
	 * Even very short events get a bar at least 5 pixels wide so they stay visible and clickable.
	 */
	private static final int MINIMAL__RECTANGLE_WIDTH = 5;

	private EventView event;
	private TimeLinePanel timeLinePanel;

	// from panel
	private int xPosition;
	private int width;

	private boolean visible = true;
	private boolean focus = false;

	// from panel
	private boolean summary_already_drawn;
	/**
	 * Top-left corner of the summary label from the last draw; zero when no label or connection
	 * line was requested, and read again by isUnderMouse.
	 */
	private int xSummary;
	private int ySummary;
	private int height;
	private String description;
	private Font font;
	private int space;
	private int descriptionTextWidth;
	private int descriptionTextHeight;
	private int fontAscent;

	EventRenderer(final EventView event, final TimeLinePanel panel) {
		setTimeLinePanel(panel);
		this.event = event;
	}

	void setTimeLinePanel(final TimeLinePanel panel) {
		timeLinePanel = panel;
	}

	TimeLinePanel getTimeLinePanel() {
		return timeLinePanel;
	}

	boolean draw(final Graphics2D g2, final boolean paintRectangle, final boolean paintConnectionLine,
			final boolean paint_summary) {
		boolean ret_val = false;
		if (!visible) {
			// A hidden event reports true, the same result as a drawn one.
			return true;
		}
		// The counter starts at 0 and is decremented after the first pass, so the loop body draws
		// at most once and the next pass returns.
		int drawn_period_counter = 0;

		g2.setColor(event.getColor());

		summary_already_drawn = false;

		while (true) {
			setDimension();
			// Bars that end before the panel's left edge or start past its right edge are skipped;
			// ret_val becomes true only when the bar overlaps the panel horizontally.
			if (drawn_period_counter >= 0 && xPosition + width >= 0) {
				if (xPosition < getTimeLinePanel().getWidth()) {
					ret_val = true;
					if (paintRectangle) {
						g2.fillRect(xPosition, (TimeLinePanel.HEADER_LINE + event.getLine()) * timeLinePanel.lineHeight, width,
								timeLinePanel.lineHeight);
						if (focus) {
							g2.drawRect(xPosition - 2,
									(TimeLinePanel.HEADER_LINE + event.getLine()) * timeLinePanel.lineHeight - 2, width + 3,
									timeLinePanel.lineHeight + 4);
						}
					}
					if (!paint_summary && !paintConnectionLine) {
						xSummary = 0;
						ySummary = 0;
					} else {
						if (!summary_already_drawn) {
							adjustFontSize(g2);
							// The label is placed no further left than x = 5 and needs the text
							// width plus a margin of one space on each side.
							xSummary = getTimeLinePanel().getFreeSpaceX(Math.max(xPosition, 5),
									descriptionTextWidth + space * 2);
							ySummary = getTimeLinePanel().getFreeSpaceY();
						}
						if (paint_summary && !summary_already_drawn) {
							// affichage du summary

							g2.setColor(event.getColor());
							if (focus) {
								// Focus adds a colored outline two pixels outside the label,
								// separated from it by a one-pixel white ring.
								g2.fillRect(xSummary - 2, ySummary - 2, descriptionTextWidth + space * 2 + 4,
										height + 4);
								g2.setColor(Color.white);
								g2.fillRect(xSummary - 1, ySummary - 1, descriptionTextWidth + space * 2 + 2,
										height + 2);
								g2.setColor(event.getColor());
							}
							g2.fillRect(xSummary, ySummary, descriptionTextWidth + space * 2, height);
							g2.setColor(Color.white);
							// The label is a colored frame two pixels thick around a white inner
							// box.
							g2.fillRect(xSummary + 2, ySummary + 2, descriptionTextWidth + space * 2 - 4, height - 4);

							g2.setFont(font);
							g2.setColor(Color.black);
							// Centers the text vertically: the baseline is the label's middle plus
							// the ascent minus half the text height.
							g2.drawString(description, xSummary + space,
									ySummary + height / 2 + fontAscent - descriptionTextHeight / 2);
						}
						if (paintConnectionLine) {
							// affichage du trait
							g2.setColor(event.getColor());
							g2.drawLine(Math.max(xPosition, 0), (TimeLinePanel.HEADER_LINE + 1 + event.getLine()) * height, xSummary, ySummary);
						}
						summary_already_drawn = true;
					}
				}
				drawn_period_counter--;
			} else {
				return ret_val;
			}
		}
	}

	void drawMouseOverDescription(final Graphics2D g2, final int xi, final int yi) {
		adjustFontSize(g2);
		// The tooltip sits one row above the pointer but is kept between rows 4 and 9: with a 20
		// px row and the pointer at y = 300, y becomes 180.
		int y = Math.max(Math.min(yi - height, 9 * height), 4 * height);
		// The tooltip is shifted left so it fits inside the panel's width, but never past x = 0.
		int x = Math.max(
				Math.min(xi, getTimeLinePanel().getWidth() - descriptionTextWidth - 2 * space),
				0);

		g2.setColor(event.getColor());
		g2.fillRect(x, y, descriptionTextWidth + space * 2, height);
		g2.setColor(Color.white);
		g2.fillRect(x + 2, y + 2, descriptionTextWidth + space * 2 - 4, height - 4);

		g2.setFont(font);
		g2.setColor(Color.black);
		g2.drawString(description, x + space,
				y + height / 2 + fontAscent - descriptionTextHeight / 2);
	}

	boolean isUnderMouse(final int x, final int y) {
		// First tests the bar: the point must be inside the event's row band and strictly within
		// its current horizontal span.
		if (y > (TimeLinePanel.HEADER_LINE + event.getLine()) * timeLinePanel.lineHeight
				&& y < (TimeLinePanel.HEADER_LINE + 1 + event.getLine()) * timeLinePanel.lineHeight) {
			setDimension();
			if (xPosition < timeLinePanel.getWidth() && x > xPosition && x < xPosition + width) {
				return true;
			}
		}
		// Then tests the summary label at the position recorded by the last draw call.
		if (x > xSummary && x < xSummary + descriptionTextWidth + space * 2 - 4 && y > ySummary
				&& y < ySummary + height) {
			return true;
		}
		return false;
	}

	EventView getEvent() {
		return event;
	}

	void setVisible(final boolean b) {
		visible = b;
		getTimeLinePanel().repaint();
	}

	boolean isVisible() {
		return visible;
	}

	void setFocus(final boolean focus) {
		this.focus = focus;
		getTimeLinePanel().repaint();
	}

	void delete() {
		// on reconstruit la liste des EventRendr affiches
		getTimeLinePanel().rebuiltVisibleEventRendererList();
		getTimeLinePanel().repaint();
	}

	void changed() {
		getTimeLinePanel().changed();
	}

	private void setDimension() {
		float panel_width = getTimeLinePanel().getWidth();
		float panel_time_width = getTimeLinePanel().getNumberOfRenderedHours() * (1000F * 60 * 60);

		// Pixels are proportional to time: on a 960 px panel showing 24 hours (86,400,000 ms), a
		// one-hour event is 40 px wide and one starting six hours after the first rendered date
		// sits at x = 240.
		width = Math.round((event.getEndDate() - event.getBeginDate()) * panel_width / panel_time_width);
		width = Math.max(width, MINIMAL__RECTANGLE_WIDTH);
		xPosition = Math.round(
				((event.getBeginDate() - getTimeLinePanel().getFirstRenderedDate()) * panel_width
						/ panel_time_width));
	}

	private String getDrawedString() {
		String s = "";
		String hm = DateUtil.formatFrenchTime(new Date(event.getBeginDate()));
		// Shows the start time only when a day is wider than 16 pixels and the time is not
		// midnight; otherwise the start date is shown. A 960 px panel showing 48 hours gives 480
		// px per day, so 14:30 appears as the time.
		if (getTimeLinePanel().getWidth() * TimeLineRenderer.HOURS_IN_DAY / getTimeLinePanel().getNumberOfRenderedHours() > 16
				&& !hm.equals("00:00")) {
			s = hm;
		} else {
			s = DateUtil.formatFrenchDate(new Date(event.getBeginDate()));
		}
		s += " - " + event.getSummary();
		return s;
	}

	private void adjustFontSize(final Graphics2D g2) {
		// All label sizes scale with the row height: a 20 px row gives a 4 px margin and a 13
		// point font.
		space = timeLinePanel.lineHeight / 5;
		height = timeLinePanel.lineHeight;
		font = new Font("SansSerif", Font.PLAIN, height * 2 / 3);
		description = getDrawedString();

		Rectangle2D bounds = font.getStringBounds(description, g2.getFontRenderContext());
		descriptionTextWidth = (int) bounds.getWidth();
		descriptionTextHeight = (int) bounds.getHeight();
		fontAscent = (int) -bounds.getY();
	}

}
