package fr.c3t.util;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Méthodes utilitaires sur les dates : jours fériés français, début de jour et
 * d'heure, formats français et lecture d'une date saisie.
 */
public final class DateUtil {

	/** Formats de lecture tentés après ceux de la locale par défaut. */
	private static final String[] PATTERNS = {"dd/MM/yy HH:mm", "dd/MM/yy", "dd-MM-yy", "dd.MM.yy"};

	/**
	 * Cette classe ne peut pas être instanciée.
	 */
	private DateUtil() {
		super();
	}

	/**
	 * Retourne les 11 jours fériés français d'une année, à minuit (heure locale) :
	 * 1er janvier, lundi de Pâques, 1er mai, 8 mai, Ascension, lundi de Pentecôte,
	 * 14 juillet, 15 août, 1er novembre, 11 novembre et 25 décembre.
	 * @param year l'année.
	 * @return les jours fériés de l'année.
	 */
	public static Set<Date> getLegalHolidayFrenchDays(int year) {
		// This is a set of Dates, so a movable holiday that falls on a fixed one (for example,
		// Ascension on 1 or 8 May) is kept once. The result can then hold fewer than 11 days.
		// Lookups must use local midnight exactly.
		Set<Date> days = new HashSet<Date>();
		days.add(new GregorianCalendar(year, Calendar.JANUARY, 1).getTime());
		days.add(new GregorianCalendar(year, Calendar.MAY, 1).getTime());
		days.add(new GregorianCalendar(year, Calendar.MAY, 8).getTime());
		days.add(new GregorianCalendar(year, Calendar.JULY, 14).getTime());
		days.add(new GregorianCalendar(year, Calendar.AUGUST, 15).getTime());
		days.add(new GregorianCalendar(year, Calendar.NOVEMBER, 1).getTime());
		days.add(new GregorianCalendar(year, Calendar.NOVEMBER, 11).getTime());
		days.add(new GregorianCalendar(year, Calendar.DECEMBER, 25).getTime());
		// dimanche de Pâques (algorithme de Meeus/Jones/Butcher)
		int a = year % 19;
		int b = year / 100;
		int c = year % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		// The month here is 1-based: 3 is March and 4 is April. The day is 1 to 31.
		int month = (h + l - 7 * m + 114) / 31;
		int day = (h + l - 7 * m + 114) % 31 + 1;
		// The offsets from Easter Sunday give Easter Monday (+1), Ascension Thursday (+39) and
		// Whit Monday (+50).
		for (int offset : new int[] {1, 39, 50}) {
			// Calendar months are zero-based, hence month - 1. add() carries over into the next
			// month, for example from April into May.
			Calendar easter = new GregorianCalendar(year, month - 1, day);
			easter.add(Calendar.DAY_OF_MONTH, offset);
			days.add(easter.getTime());
		}
		return days;
	}

	/**
	 * Lit une date saisie : formats FULL, LONG, MEDIUM et SHORT de la locale par
	 * défaut, puis jj/mm/aaaa [hh:mm] et ses variantes.
	 * @param text le texte saisi.
	 * @return la date lue, <code>null</code> si le texte n'est pas lisible.
	 */
	public static Date parseDate(String text) {
		// A null input gives null, the same answer as unreadable text, rather than throwing.
		if (text == null) {
			return null;
		}
		// The text is trimmed first, so surrounding spaces do not fail the full-length check in
		// parse().
		text = text.trim();
		// The locale styles are tried from longest to shortest, and the first one that reads the
		// whole text wins.
		int[] styles = {DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT};
		for (int style : styles) {
			Date date = parse(DateFormat.getDateInstance(style), text);
			if (date != null) {
				return date;
			}
		}
		for (String pattern : PATTERNS) {
			// With "yy", SimpleDateFormat takes a year of more than two digits literally, and maps
			// a two-digit year into the century around today.
			Date date = parse(new SimpleDateFormat(pattern), text);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	/**
	 * Lit tout le texte avec un format strict.
	 */
	private static Date parse(DateFormat format, String text) {
		// Strict mode rejects day 32 or month 13 instead of rolling them into the next month.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(text, position);
		// The whole text must be consumed. "01/02/03 x" gives null instead of a date read from its
		// prefix. On failure the index stays 0, so empty text also gives null.
		return position.getIndex() == text.length() ? date : null;
	}

	/**
	 * Retourne le début de l'heure locale contenant une date.
	 * @param time date en millisecondes.
	 * @return la date tronquée à l'heure, en millisecondes.
	 */
	public static long getHourTime(long time) {
		// The hour start is in the default time zone. Only minutes and smaller fields are cleared.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Retourne aujourd'hui à minuit (heure locale).
	 * @return le début du jour courant.
	 */
	public static Date getBeginningOfDay() {
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY, not HOUR: HOUR is the 12-hour field and would leave afternoon times at
		// noon.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Formate une date en "jj/mm/aaaa hh:mm".
	 * @param date la date.
	 * @return le texte.
	 */
	public static String formatFrenchDateTime(Date date) {
		// A new formatter on each call, because SimpleDateFormat keeps parse state and must not be
		// shared across threads.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
	}

	/**
	 * Formate une heure en "hh:mm".
	 * @param date la date.
	 * @return le texte.
	 */
	public static String formatFrenchTime(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/**
	 * Formate une date en "jj/mm/aaaa".
	 * @param date la date.
	 * @return le texte.
	 */
	public static String formatFrenchDate(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy").format(date);
	}

	/**
	 * Formate une date et son heure dans la locale par défaut.
	 * @param date la date, éventuellement <code>null</code>.
	 * @return le texte, vide pour <code>null</code>.
	 */
	public static String dateToString(Date date) {
		if (date == null) {
			return "";
		}
		// The output depends on the default locale and includes the time, so it is for display
		// only.
		return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(date);
	}
}
