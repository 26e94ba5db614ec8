/*
 * Tests the c3t calendar, date field and date-and-time field, each body running inside a single
 * onEdt call since it builds and queries Swing components. The day helper builds midnight
 * calendars, and dayButton finds a visible day button of a day chooser by its label. The
 * date-field test sets a system property that makes DateDisplay disable French legal holidays, and
 * clears it in a finally block.
 */
package fr.c3t.swing.calendar;

import static fr.c3t.swing.SwingTestUtil.findAll;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.Test;

import com.toedter.calendar.JDateChooser;

import fr.c3t.util.DateUtil;

/**
 * Calendar, date field and date-and-time field (under Xvfb).
 */
public class CalendarTest {

	/**
	 * Set to "true" only around building the second DateDisplay; the disabled dates then match
	 * DateUtil's holiday set.
	 */
	private static final String HOLIDAYS_PROPERTY = "fr.c3t.swing.display.DateDisplay.disableNonWorkingDays";

	private static Calendar day(int year, int month, int day) {
		// Months are zero-based Calendar constants; the time of day is midnight.
		return new GregorianCalendar(year, month, day);
	}

	private static JButton dayButton(com.toedter.calendar.JDayChooser chooser, String text) {
		// Only visible buttons whose text equals the label count; with none, the test fails with
		// the missing label.
		for (Component component : chooser.getDayPanel().getComponents()) {
			if (component.isVisible() && (component instanceof JButton) && text.equals(((JButton) component).getText())) {
				return (JButton) component;
			}
		}
		throw new AssertionError("no day " + text);
	}

	/** Weekend days and chosen dates cannot be picked; a click fires "dayset". */
	@Test
	public void calendarDisablesWeekendsAndChosenDays() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				JCalendar calendar = new JCalendar();
				// In May 2025 the 3rd is a Saturday, the 4th a Sunday, the 5th a Monday and the
				// 6th a Tuesday.
				calendar.setCalendar(day(2025, Calendar.MAY, 14));
				com.toedter.calendar.JDayChooser chooser = calendar.getDayChooser();
				assertTrue(chooser instanceof JDayChooser);
				assertTrue(dayButton(chooser, "3").isEnabled());

				calendar.setWeekendDaysEnabled(false);
				Set<Date> disabled = Collections.singleton(day(2025, Calendar.MAY, 5).getTime());
				calendar.setDisabledDates(disabled);
				// The calendar keeps and returns the same set instance it was given.
				assertSame(disabled, calendar.getDisabledDates());
				assertFalse(dayButton(chooser, "3").isEnabled());
				assertFalse(dayButton(chooser, "4").isEnabled());
				assertFalse(dayButton(chooser, "5").isEnabled());
				assertTrue(dayButton(chooser, "6").isEnabled());

				final List<Object> daysSet = new ArrayList<Object>();
				chooser.addPropertyChangeListener("dayset", new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						daysSet.add(event.getNewValue());
					}
				});
				// Clicking the 6th fires one "dayset" event whose new value is the day number 6,
				// and moves the calendar to that day.
				dayButton(chooser, "6").doClick();
				assertEquals(Collections.<Object> singletonList(6), daysSet);
				assertEquals(6, calendar.getCalendar().get(Calendar.DAY_OF_MONTH));

				calendar.setWeekendDaysEnabled(true);
				// A null set of disabled dates re-enables the 5th, just as re-enabling weekends
				// frees the 3rd.
				calendar.setDisabledDates(null);
				assertTrue(dayButton(chooser, "3").isEnabled());
				assertTrue(dayButton(chooser, "5").isEnabled());
			}
		});
	}

	/** Typed dates keep the time, picked days close the popup, French holidays follow the shown year. */
	@Test
	public void dateFieldTakesTypedAndPickedDates() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				DateDisplay display = new DateDisplay();
				JFrame frame = new JFrame();
				frame.getContentPane().add(display);
				frame.pack();
				frame.setVisible(true);
				try {
					JDateChooser chooser = findAll(display, JDateChooser.class).get(0);
					LazyDateEditor editor = (LazyDateEditor) chooser.getDateEditor();
					Date start = display.getDate();
					assertNotNull(start);
					// A new field starts at the current time, within one minute, and shows it in
					// the full date format.
					assertTrue(Math.abs(start.getTime() - System.currentTimeMillis()) < 60000);
					assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(start), editor.getText());

					final List<Object> dates = new ArrayList<Object>();
					display.addPropertyChangeListener("date", new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent event) {
							dates.add(event.getNewValue());
						}
					});
					editor.setText("25/12/2025");
					// Posting the action commits the typed text; only the day, month and year
					// change, the time of day stays that of the start date, and exactly one "date"
					// event is fired.
					editor.postActionEvent();
					Calendar typed = Calendar.getInstance();
					typed.setTime(start);
					typed.set(2025, Calendar.DECEMBER, 25);
					assertEquals(typed.getTime(), display.getDate());
					assertEquals(Collections.<Object> singletonList(typed.getTime()), dates);

					chooser.getCalendarButton().doClick();
					assertTrue(chooser.getJCalendar().isShowing());
					// Clicking a day in the open popup closes it and sets the 15th, still keeping
					// the time of day.
					dayButton(chooser.getJCalendar().getDayChooser(), "15").doClick();
					assertFalse(chooser.getJCalendar().isShowing());
					typed.set(Calendar.DAY_OF_MONTH, 15);
					assertEquals(typed.getTime(), display.getDate());
				} finally {
					frame.dispose();
				}

				System.setProperty(HOLIDAYS_PROPERTY, "true");
				try {
					display = new DateDisplay();
					int year = Calendar.getInstance().get(Calendar.YEAR);
					assertEquals(DateUtil.getLegalHolidayFrenchDays(year), display.getDisabledDates());
					com.toedter.calendar.JCalendar jcalendar = findAll(display, JDateChooser.class).get(0).getJCalendar();
					// The 1st of May is disabled in the current year, and moving the calendar to
					// the next year recomputes the disabled set for that year.
					jcalendar.setCalendar(day(year, Calendar.MAY, 10));
					assertFalse(dayButton(jcalendar.getDayChooser(), "1").isEnabled());
					jcalendar.setCalendar(day(year + 1, Calendar.MAY, 10));
					assertEquals(DateUtil.getLegalHolidayFrenchDays(year + 1), display.getDisabledDates());
					assertFalse(dayButton(jcalendar.getDayChooser(), "1").isEnabled());
				} finally {
					System.clearProperty(HOLIDAYS_PROPERTY);
				}
			}
		});
	}

	/** Hour and minute combos, minutes rounded to the precision. */
	@Test
	public void dateAndTimeFieldRoundsMinutes() throws Exception {
		onEdt(new Runnable() {
			@SuppressWarnings("rawtypes")
			public void run() {
				DateAndTimeDisplay display = new DateAndTimeDisplay();
				// With a precision of 15, minutes are rounded to a multiple of 15 and seconds
				// dropped: 10:07:42 becomes 10:00:00.
				display.setMinutePrecision(15);
				Calendar calendar = day(2025, Calendar.MARCH, 3);
				calendar.set(Calendar.HOUR_OF_DAY, 10);
				calendar.set(Calendar.MINUTE, 7);
				calendar.set(Calendar.SECOND, 42);
				display.setDate(calendar.getTime());

				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				assertEquals(calendar.getTime(), display.getDate());
				List<JComboBox> combos = findAll(display, JComboBox.class);
				// The first combo holds the hour and the second the minute, as two-digit strings.
				assertEquals("10", combos.get(0).getSelectedItem());
				assertEquals("00", combos.get(1).getSelectedItem());

				display.setHour(14);
				// 44 minutes round to 45.
				display.setMinute(44);
				calendar.set(Calendar.HOUR_OF_DAY, 14);
				calendar.set(Calendar.MINUTE, 45);
				assertEquals(calendar.getTime(), display.getDate());
			}
		});
	}
}
