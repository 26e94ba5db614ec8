/*
 * Checks that a stat filter returns its constructor values, that a copy is equal to the original
 * with the same hash and the same named filter values, and that changing the direction breaks
 * equality.
 */
package fr.c3t.statwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DefaultStatFilterTest {

	@Test
	public void filterHoldsTypedValuesAndComparesByValue() {
		DefaultStatFilter filter = new DefaultStatFilter(7L, 5, 1, 100, 200, 9L);
		assertEquals(7L, filter.getID());
		assertEquals(5, filter.getRealMedia());
		// getMedia does not simply return the real media passed in: 5 gives 2.
		assertEquals(2, filter.getMedia());
		assertEquals(1, filter.getDirection());
		assertEquals(100, filter.getTimeBegin());
		assertEquals(200, filter.getTimeEnd());
		assertEquals(9L, filter.getFilterId());
		// The single-argument constructor leaves media at -1.
		assertEquals(-1, new DefaultStatFilter(7L).getMedia());

		Filter<String> agent = new Filter<String>("Agent");
		filter.addFilter(agent, "bob");
		DefaultStatFilter copy = new DefaultStatFilter(filter);
		assertEquals(filter, copy);
		assertEquals(filter.hashCode(), copy.hashCode());
		// A new Filter with the same name finds the copied value, so lookups match filters by
		// name; a missing filter returns the given default.
		assertEquals("bob", copy.getFilterValue(new Filter<String>("Agent")));
		assertEquals("none", copy.getFilterValue(new Filter<String>("Queue"), "none"));

		copy.setDirection(2);
		assertFalse(filter.equals(copy));
	}
}
