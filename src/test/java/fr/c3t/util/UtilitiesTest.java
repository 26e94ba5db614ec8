/*
 * Runs quick checks of several independent helpers: French and English numbers in words, Erlang B
 * and C sizing, two-level counters, a keyed priority queue, wildcard filters, range and CSV
 * parsing, polling, and French dates and holidays. Each assertion gives a worked input and its
 * expected result. The date test changes the default Locale and restores it in finally, because
 * parseDate reads full date text in the default locale.
 */
package fr.c3t.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fr.c3t.io.FileUtil;
import fr.c3t.util.filter.FilterUtil;

/**
 * Numbers in words, Erlang sizing, counters, queue, filters, text helpers, polling and dates.
 */
public class UtilitiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesNumbersInWords() {
		LiteralNumber french = LiteralNumber.getLiteralNumberInstance(Locale.FRENCH);
		assertEquals("mille deux cent trente-quatre", french.convertToLiteralString(1234));
		// 71 is written with "et" and no hyphens, unlike 97, which is hyphenated.
		assertEquals("soixante et onze", french.convertToLiteralString(71));
		assertEquals("quatre-vingt-dix-sept", french.convertToLiteralString(97));
		// true selects the feminine form, so 21 ends in "une".
		assertEquals("moins vingt et une", french.convertToLiteralString(-21, true));
		assertEquals("premier", french.convertOrdinalToLiteralString(1));
		assertEquals("vingt et unième", french.convertOrdinalToLiteralString(21));
		assertEquals("one thousand two hundred thirty-four",
				LiteralNumber.getLiteralNumberInstance(Locale.ENGLISH).convertToLiteralString(1234));
		// sound version: sound file names, "et" spoken as its own file
		assertEquals(Arrays.asList("20", "and", "1"),
				LiteralNumber.getLiteralNumberSoundInstance(Locale.FRENCH).convertToLiteral(21));
	}

	@Test
	public void sizesWithErlangBAndC() {
		// Probability of waiting with 2.5 Erlangs of traffic on 3 agents, about 0.702.
		assertEquals(0.702, ErlangCalculator.erlangC(2.5, 3), 0.001);
		assertEquals(0.444, ErlangCalculator.erlangC(2.0, 3), 0.001);
		// Blocking probability with 2 Erlangs of traffic on 5 lines, about 0.0367.
		assertEquals(0.0367, ErlangCalculator.erlangB(2.0, 5), 0.0001);
		// average speed of answer: P(wait) x handling time / (agents - traffic), 20 calls of 6 min an hour
		assertEquals(2.667, ErlangCalculator.averageSpeedOfAnswer(2.0, 20, 3), 0.001);
		TableModel model = ErlangCalculator.getErlangCTableModel(180000, 30000, 100, 20000);
		assertEquals(5, model.getRowCount());
		assertEquals(6L, model.getValueAt(0, 0));
	}

	@Test
	public void countsQueuesAndFilters() throws Exception {
		LongCounters counters = new LongCounters();
		counters.getLongCounters("a").increment("x");
		counters.getLongCounters("b").add("x", 3);
		counters.getLongCounters("b").add("y", 2);
		// The total over both groups is 1 + 3 + 2 = 6.
		assertEquals(6, counters.getCount());
		// Reversing swaps the two levels: x holds a=1 and b=3, so 4.
		LongCounters reversed = counters.getReversed();
		assertEquals(4, reversed.getCount("x"));
		assertEquals(3, reversed.getLongCounters("x").getCount("b"));

		Queue<String, Integer> queue = new Queue<String, Integer>();
		queue.enqueue("low", 1);
		queue.enqueue("high", 9);
		queue.enqueue("mid", 5);
		// Enqueuing an existing key moves it to its new priority, so the order is high 9, low 7,
		// mid 5.
		queue.enqueue("low", 7); // re-prioritized
		assertEquals(Arrays.asList("high", "low", "mid"), queue.toList());
		// get removes and returns the head, leaving 2 elements.
		assertEquals("high", queue.get());
		assertEquals(2, queue.size());

		List<String> names = new ArrayList<String>(Arrays.asList("a.txt", "B.TXT", "c.doc"));
		// "*.txt" matches B.TXT too, and the selection keeps the input order.
		assertEquals(Arrays.asList("a.txt", "B.TXT"), FilterUtil.select(names, FilterUtil.newSimpleRegexFilter("*.txt")));
		assertEquals(1, FilterUtil.count(names, FilterUtil.newSimpleRegexFilter("*.doc")));
	}

	@Test
	public void parsesTextAndPolls() throws Exception {
		// "4-6" expands in place, so the order of the list is kept.
		assertEquals(Arrays.asList("1", "4", "5", "6", "3"), Strings.parseRangeList("1, 4-6, 3", ","));
		// < is escaped and the newline becomes a BR tag.
		assertEquals("<html><body>a &lt; b<BR>c</body></html>", Strings.toHtmlPage("a < b\nc"));

		File csv = folder.newFile("f.csv");
		// A quoted field keeps its ";" and a doubled quote inside quotes reads as one quote.
		FileUtil.save(csv, "h1;h2\n1;\"x;y\"\n3;\"say \"\"hi\"\"\"\n");
		final List<String> lines = new ArrayList<String>();
		Strings.parseCSV(csv, ';', '"', new Strings.CSVLineHandler() {
			public boolean newLine(String[] line, int lineNumber) {
				lines.add(lineNumber + Arrays.asList(line).toString());
				return true;
			}
		}, true);
		assertEquals(Arrays.asList("2[1, x;y]", "3[3, say \"hi\"]"), lines);

		// a timeout shorter than the period still checks the condition once
		assertTrue(Algorithms.poll(50, 100, new Algorithms.Condition() {
			public boolean check() {
				return true;
			}
		}));
	}

	@Test
	public void knowsFrenchHolidaysAndReadsShownDates() {
		Set<Date> holidays = DateUtil.getLegalHolidayFrenchDays(2025);
		// The count includes holidays that move with Easter, three of which are checked below.
		assertEquals(11, holidays.size());
		assertTrue(holidays.contains(new GregorianCalendar(2025, Calendar.APRIL, 21).getTime()));
		assertTrue(holidays.contains(new GregorianCalendar(2025, Calendar.MAY, 29).getTime()));
		assertTrue(holidays.contains(new GregorianCalendar(2025, Calendar.JUNE, 9).getTime()));
		// The beginning of the day formats as midnight.
		assertEquals("00:00", DateUtil.formatFrenchTime(DateUtil.getBeginningOfDay()));
		assertEquals("25/12/2025 10:07", DateUtil.formatFrenchDateTime(new GregorianCalendar(2025, 11, 25, 10, 7).getTime()));

		Date day = new GregorianCalendar(2026, Calendar.DECEMBER, 10).getTime();
		Locale saved = Locale.getDefault();
		try {
			for (Locale locale : new Locale[] {Locale.ENGLISH, Locale.FRANCE}) {
				Locale.setDefault(locale);
				// The full style text differs between English and French, and parseDate must read
				// both back to the same day.
				assertEquals(day, DateUtil.parseDate(DateFormat.getDateInstance(DateFormat.FULL).format(day)));
			}
			// The numeric form is read as day, month, year.
			assertEquals(day, DateUtil.parseDate("10/12/2026"));
			// Unreadable text gives null rather than an exception.
			assertNull(DateUtil.parseDate("not a date"));
		} finally {
			Locale.setDefault(saved);
		}
		assertNotNull(DateUtil.dateToString(day));
	}
}
