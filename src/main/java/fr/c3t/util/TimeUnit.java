/*
 * Lists time units from milliseconds to years; each converts a count to milliseconds and shifts a
 * Calendar by that count, and toString gives a French display label.
 */
package fr.c3t.util;

import java.util.Calendar;

public enum TimeUnit {
	
	MILLISECONDS("Millisecondes") {
		public long toMillis(long duration) {
			return duration;
		}

		// The count is cast to int, so values outside the int range wrap before being added.
		public void addToCalendar(Calendar calendar, long duration) {
			calendar.add(Calendar.MILLISECOND, (int) duration);
		}
	},
	SECONDS("Secondes") {
		public long toMillis(long duration) {
			return duration * 1000;
		}

		public void addToCalendar(Calendar calendar, long duration) {
			calendar.add(Calendar.SECOND, (int) duration);
		}
	},
	MINUTES("Minutes") {
		public long toMillis(long duration) {
			return duration * 60000;
		}

		public void addToCalendar(Calendar calendar, long duration) {
			calendar.add(Calendar.MINUTE, (int) duration);
		}
	},
	HOURS("Heures") {
		public long toMillis(long duration) {
			return duration * 3600000;
		}

		public void addToCalendar(Calendar calendar, long duration) {
			calendar.add(Calendar.HOUR, (int) duration);
		}
	},
	DAYS("Jours") {
		public long toMillis(long duration) {
			// One day is taken as 24 * 3600000 = 86400000 ms whatever daylight-saving changes
			// occur, whereas addToCalendar moves by calendar days.
			return duration * 24 * 3600000;
		}

		public void addToCalendar(Calendar calendar, long duration) {
			calendar.add(Calendar.DATE, (int) duration);
		}
	},
	MONTHS("Mois") {
		public long toMillis(long duration) {
			// Months and years have no fixed millisecond length, so only addToCalendar works for
			// them.
			throw new UnsupportedOperationException();
		}

		public void addToCalendar(Calendar calendar, long duration) {
			calendar.add(Calendar.MONTH, (int) duration);
		}
	},
	YEARS("Années") {
		public long toMillis(long duration) {
			throw new UnsupportedOperationException();
		}

		public void addToCalendar(Calendar calendar, long duration) {
			calendar.add(Calendar.YEAR, (int) duration);
		}
	};
	
	private String toString;
	
	private TimeUnit(String toString) {
		this.toString = toString;
	}
	
	public String toString() {
		return toString;
	}
	
	public abstract long toMillis(long duration);
	public abstract void addToCalendar(Calendar calendar, long duration);
	
}
