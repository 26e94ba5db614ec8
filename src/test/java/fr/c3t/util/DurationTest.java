/*
 * Checks the French wording of Duration: 3723000 ms is 1 h 2 min 3 s, and 90061000 ms is one day
 * plus 01:01:01.
 */
package fr.c3t.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationTest {

	@Test
	public void formatsInFrench() {
		assertEquals("1 heure, 2 minutes et 3 secondes", Duration.toString(3723000));
		assertEquals("1 jour, 01:01:01", Duration.format(90061000));
	}
}
