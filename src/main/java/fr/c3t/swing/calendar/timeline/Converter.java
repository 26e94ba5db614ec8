/*
 * Static helpers that build a Calendar from a millisecond timestamp in the default time zone,
 * round a timestamp to a midnight, and look up localized month and weekday names from arrays
 * loaded once when the class is initialized.
 */
package fr.c3t.swing.calendar.timeline;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Date conversion helpers for the time line (milliseconds, calendars and
 * localized month and week day names).
 */
class Converter {
	public static final String[] shortMonthNames;
	public static final String[] longMonthNames;
	public static final String[] longWeekDayNames;
	static {
		DateFormatSymbols dfs = new DateFormatSymbols();
		shortMonthNames = dfs.getShortMonths();
		longMonthNames = dfs.getMonths();
		longWeekDayNames = dfs.getWeekdays();
	}

	private Converter() {

	}

	public static long ms2msdayboundary(final long ms) {
		// Adding twelve hours before zeroing hour, minute and second rounds to the nearest
		// midnight rather than the previous one: 18:00 moves to 06:00 the next day and becomes
		// that day's midnight, while 09:00 stays on its own day.
		Calendar gc = getCalendar(ms + 43200000);
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		return gc.getTime().getTime();
	}

	public static Calendar getCalendar(final long ms) {
		Calendar gc = Calendar.getInstance();
		gc.setTime(new Date(ms));
		return gc;
	}

	public static String gc2month(final Calendar g) {
		int monthIndex = g.get(Calendar.MONTH);
		return shortMonthNames[monthIndex];
	}

	public static String getMonthName(final Calendar g) {
		int monthIndex = g.get(Calendar.MONTH);
		return longMonthNames[monthIndex];
	}

	public static String getDayOfWeekWString(final Calendar g) {
		int day = g.get(Calendar.DAY_OF_WEEK);
		// The weekday array from DateFormatSymbols is indexed by the Calendar day constants
		// (SUNDAY = 1 to SATURDAY = 7), so the DAY_OF_WEEK value is used with no offset.
		return longWeekDayNames[day];
	}
}
