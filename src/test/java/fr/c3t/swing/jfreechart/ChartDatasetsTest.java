/*
 * Exercises the chart helpers and datasets of this package without a display. It covers pie and
 * bar charts built from keyed data, with duration labels and colours copied between them. It also
 * covers a map-backed category dataset, an hourly dataset that caches past hours, and digest
 * datasets that sum several sources. Each test builds its data through the two static helpers,
 * which feed one column of a DefaultCategoryDataset from an ordered map. The assertions fix the
 * observable contract: key order, summed values, how many times hours are computed, and refresh
 * after a source changes.
 */
package fr.c3t.swing.jfreechart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.junit.Test;

/**
 * Charts and datasets of fr.c3t.swing.jfreechart (headless).
 */
public class ChartDatasetsTest {

	/**
	 * Arguments alternate key and value: each key must be a String and each value any Number,
	 * which is widened to double. A LinkedHashMap keeps insertion order, so values("j", 1, "k", 2)
	 * yields rows j then k, and the colour assertions below depend on that order.
	 */
	private static Map<String, Double> values(Object... keysAndValues) {
		Map<String, Double> map = new LinkedHashMap<String, Double>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], ((Number) keysAndValues[i + 1]).doubleValue());
		}
		return map;
	}

	/**
	 * Builds a dataset with a single column whose rows are the map's keys, in the map's order.
	 */
	private static DefaultCategoryDataset<String, String, Double> dataset(String column, Map<String, Double> values) {
		DefaultCategoryDataset<String, String, Double> dataset = new DefaultCategoryDataset<String, String, Double>();
		dataset.setColumnData(column, values);
		return dataset;
	}

	/** Duration charts with totals, colours copied by key from a bar chart to a pie chart. */
	@Test
	public void durationChartsShareColoursByKey() {
		DefaultPieDataset<String, Long> pie = new DefaultPieDataset<String, Long>();
		pie.set("k", 3600000L);
		pie.set("j", 1800000L);
		// With true, legend labels come out as durations: 3600000 ms shows as 01:00:00.
		JFreeChart pieChart = JFreeChartUtil.createPieChart("pie", pie, true);
		JFreeChartUtil.addTotalToPieLegend(pieChart, true);
		PiePlot piePlot = (PiePlot) pieChart.getPlot();
		assertEquals("k : 01:00:00", piePlot.getLegendLabelGenerator().generateSectionLabel(pie, "k"));
		// 5400000 ms is one and a half hours, hence 01:30:00 when duration formatting is on.
		assertEquals("01:30:00", JFreeChartUtil.formatNumber(5400000L, true));

		DefaultCategoryDataset<String, String, Double> bars = dataset("c", values("j", 1, "k", 2));
		JFreeChart barChart = new JFreeChartProperties("bars", true, true).createBarChart(bars);
		JFreeChartUtil.setColors(new Color[] { Color.RED, Color.GREEN }, barChart);
		// Legend item (0, 1) is series k, the second row; its value of 2 ms still formats as
		// 00:00:00.
		assertEquals("k : 00:00:00", barChart.getCategoryPlot().getRenderer().getLegendItem(0, 1).getLabel());
		// Paints are matched by key, not position: k was the second bar series and got GREEN, so
		// pie section k turns GREEN even though k was the first pie key.
		JFreeChartUtil.inferPaintsFromChart(barChart, pieChart);
		assertEquals(Color.GREEN, piePlot.getSectionPaint("k"));
		assertEquals(Color.RED, piePlot.getSectionPaint("j"));

		// Rendering both charts to images checks that the configured plots draw without a screen.
		BufferedImage image = pieChart.createBufferedImage(600, 400);
		assertEquals(600, image.getWidth());
		assertNotNull(barChart.createBufferedImage(600, 400));
	}

	/** Map-backed category dataset and hourly dataset whose past hours are computed once. */
	@Test
	public void mapDatasetsAndHourlyCache() throws Exception {
		// setColumns fixes the column order c2, c1 before any data exists, and later data fills
		// those columns without reordering them.
		DefaultCategoryDataset<String, String, Double> dataset = new DefaultCategoryDataset<String, String, Double>();
		dataset.setColumns(Arrays.asList("c2", "c1"));
		// Row b is set before row a, yet the expected row order is a, b.
		dataset.setCategoryData("b", Collections.singletonMap("c1", 2d));
		dataset.setColumnData("c2", values("a", 1, "b", 3));
		assertEquals(Arrays.asList("a", "b"), dataset.getRowKeys());
		assertEquals(Arrays.asList("c2", "c1"), dataset.getColumnKeys());
		assertEquals(2d, dataset.getValue("b", "c1"), 0);
		// Index form: row 1 is b and column 0 is c2, whose b value is 3.
		assertEquals(3d, dataset.getValue(1, 0), 0);

		// One-element array, so the anonymous subclass can count calls to getIntervalValue.
		final int[] calls = new int[1];
		// Overrides pin the current hour at 12 and make each interval value equal its hour, so
		// caching shows only through calls[0].
		OneDayCategoryDataset<String, Integer> hourly = new OneDayCategoryDataset<String, Integer>("x") {
			@Override
			protected Integer getIntervalValue(String category, int hour) {
				calls[0]++;
				return hour;
			}

			@Override
			protected int getCurrentHour() {
				return 12;
			}
		};
		assertEquals(24, hourly.getColumnCount());
		assertEquals(Integer.valueOf(5), hourly.getValue(0, 5));
		// The first read may compute several hours at once, so the count after it is taken as the
		// baseline instead of assuming 1.
		int afterFirst = calls[0];
		assertEquals(Integer.valueOf(5), hourly.getValue(0, 5));
		assertEquals(afterFirst, calls[0]);
		// Hour 12 is the current hour and is computed on each read: two reads add two calls, while
		// re-reading past hour 5 added none.
		hourly.getValue(0, 12);
		hourly.getValue(0, 12);
		assertEquals(afterFirst + 2, calls[0]);
	}

	/** Digests sum their sources and follow their changes. */
	@Test
	public void digestsFollowTheirSources() {
		// Row a: 1 + 10 = 11 in column c; row b has 2 in c and 5 in d.
		DefaultCategoryDataset<String, String, Double> first = dataset("c", values("a", 1, "b", 2));
		DefaultCategoryDataset<String, String, Double> second = dataset("c", values("a", 10));
		second.setColumnData("d", values("b", 5));
		DigestCategoryDataset digest = new DigestCategoryDataset(first, second);
		DigestPieDataset pie = new DigestPieDataset(first, second);
		assertEquals(11d, digest.getValue("a", "c").doubleValue(), 0);
		assertEquals(5d, digest.getValue("b", "d").doubleValue(), 0);
		// The pie digest sums each key over all columns: a = 11, b = 2 + 5 = 7, total 18.
		assertEquals(18d, pie.getValue("a").doubleValue() + pie.getValue("b").doubleValue(), 0);

		// Replacing column c of first must reach both digests without rebuilding them: a becomes 4
		// + 10 = 14.
		first.setColumnData("c", values("a", 4, "b", 2));
		assertEquals(14d, digest.getValue("a", "c").doubleValue(), 0);
		assertEquals(14d, pie.getValue("a").doubleValue(), 0);
	}

	/** A single source digested into one column keeps no row that the source dropped. */
	@Test
	public void singleSourceDigestDropsRemovedRows() {
		DefaultCategoryDataset<String, String, Double> source = dataset("c", values("a", 1, "b", 2));
		DigestCategoryDataset digest = new DigestCategoryDataset(source);
		assertEquals(Arrays.asList("a", "b"), digest.getRowKeys());
		// Narrowing the source to row b must drop row a from a digest built earlier, leaving b at
		// index 0 with value 2.
		source.setCategories(Collections.singletonList("b"));
		assertEquals(Collections.singletonList("b"), digest.getRowKeys());
		assertEquals(2d, digest.getValue(0, 0).doubleValue(), 0);
	}
}
