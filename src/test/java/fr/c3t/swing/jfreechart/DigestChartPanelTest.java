/*
 * Drives the digest chart panels on the event dispatch thread with a real display. One panel keeps
 * keyed category datasets, shows their sum as a pie or bar chart and opens a detail frame on a
 * left click. The other pairs a detail bar chart with a digest chart. Both tests build two-row
 * datasets through the helper and locate windows through Window.getWindows. The checks cover sums,
 * replacement by equal keys, data kept across rebuilds, and colours shared between the two charts.
 */
package fr.c3t.swing.jfreechart;

import static fr.c3t.swing.SwingTestUtil.findAll;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.junit.Test;

/**
 * Digest chart panel with its detail frame, and the detail-and-digest pair (under Xvfb).
 */
public class DigestChartPanelTest {

	/**
	 * One column c with rows a then b, in that order.
	 */
	private static DefaultCategoryDataset<String, String, Double> dataset(double a, double b) {
		Map<String, Double> values = new LinkedHashMap<String, Double>();
		values.put("a", a);
		values.put("b", b);
		DefaultCategoryDataset<String, String, Double> dataset = new DefaultCategoryDataset<String, String, Double>();
		dataset.setColumnData("c", values);
		return dataset;
	}

	/**
	 * Returns the first showing JFrame titled Détail, or null; the click test uses it to find the
	 * frame the panel opens.
	 */
	private static JFrame detailFrame() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isShowing() && "Détail".equals(((JFrame) window).getTitle())) {
				return (JFrame) window;
			}
		}
		return null;
	}

	/** Sums of keyed datasets, kept when the chart is rebuilt; a left click opens the detail frame. */
	@Test
	public void digestPanelSumsAndShowsDetail() throws Exception {
		// All component creation and event dispatch happen inside onEdt, on the event dispatch
		// thread.
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				DigestChartPanel<String, CategoryDataset> panel = new DigestChartPanel<String, CategoryDataset>(false, false);
				// The pie digest sums each row key over all datasets: a = 1 + 10, b = 2 + 20.
				panel.addDataset("first", dataset(1, 2));
				panel.addDataset("second", dataset(10, 20));
				PieDataset pie = panel.getDigestPieDataset();
				assertEquals(11d, pie.getValue("a").doubleValue(), 0);
				assertEquals(22d, pie.getValue("b").doubleValue(), 0);
				// an equal key replaces and removes its dataset
				panel.addDataset(new String("first"), dataset(1, 2));
				assertEquals(2, panel.getDatasets().size());
				panel.removeDataset(new String("first"));
				assertEquals(1, panel.getDatasets().size());
				panel.addDataset("first", dataset(1, 2));

				// Switches the digest to a bar chart; the sums must carry over, now read per row
				// in column c.
				panel.setChartProperties(true, new JFreeChartProperties(null, true, false, false));
				CategoryDataset bars = panel.getDigestCategoryDataset();
				assertEquals(11d, bars.getValue("a", "c").doubleValue(), 0);
				assertEquals(22d, bars.getValue("b", "c").doubleValue(), 0);

				// The panel is shown in a frame so the click can open a window.
				JFrame frame = new JFrame();
				frame.getContentPane().add(panel);
				frame.setSize(400, 300);
				frame.setVisible(true);
				try {
					// A single left click at (100, 100) is dispatched straight to the panel.
					panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
							InputEvent.BUTTON1_DOWN_MASK, 100, 100, 1, false, MouseEvent.BUTTON1));
					JFrame detail = detailFrame();
					assertNotNull(detail);
					// The detail frame holds two chart panels.
					assertEquals(2, findAll(detail.getContentPane(), ChartPanel.class).size());
					// Escape on the root pane is bound to an action that must hide the detail
					// frame.
					detail.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
							.actionPerformed(new ActionEvent(detail.getRootPane(), ActionEvent.ACTION_PERFORMED, null));
					assertFalse(detail.isShowing());
				} finally {
					// Disposing in finally keeps the frame from lingering into later tests when an
					// assertion fails.
					frame.dispose();
				}
				return null;
			}
		});
	}

	/** Detail over digest with a total, data and shared colours kept after configure. */
	@Test
	public void detailAndDigestKeepDataAndColours() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				// The digest starts as a pie, as isDigestAsBarChart confirms.
				DetailAndDigestChartPanel panel = new DetailAndDigestChartPanel(false, false);
				assertFalse(panel.isDigestAsBarChart());
				panel.setDatasets(Arrays.asList(dataset(1, 2), dataset(10, 20)));
				// The detail dataset is itself a digest of the given list, so a = 1 + 10.
				CategoryDataset detail = panel.getDataset();
				assertTrue(detail instanceof DigestCategoryDataset);
				assertEquals(11d, detail.getValue("a", "c").doubleValue(), 0);

				// The total sits in the legend wrapper; arranging it on a scratch graphics context
				// lays out its blocks, so the first block of the last container can be read.
				BlockContainer wrapper = panel.getDigestChart().getLegend().getWrapper();
				assertNotNull(wrapper);
				wrapper.arrange(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics(), RectangleConstraint.NONE);
				Block total = (Block) ((BlockContainer) wrapper.getBlocks().get(wrapper.getBlocks().size() - 1)).getBlocks().get(0);
				// LabelBlock keeps its text in a private field, read here by reflection; the total
				// 33 is 1 + 2 + 10 + 20.
				java.lang.reflect.Field text = LabelBlock.class.getDeclaredField("text");
				text.setAccessible(true);
				assertEquals("Total : 33", text.get(total));

				// configure must keep the same detail dataset instance and show it again in the
				// digest chart.
				panel.configure(false, false);
				assertSame(detail, panel.getDataset());
				PiePlot digest = (PiePlot) panel.getDigestChart().getPlot();
				assertEquals(11d, digest.getDataset().getValue("a").doubleValue(), 0);

				DefaultCategoryDataset<String, String, Double> third = dataset(3, 4);
				panel.setDatasets(Arrays.asList(dataset(1, 1), third));
				// third is changed after being handed to the panel, adding row d with 7; the
				// digest must show it without another setDatasets.
				third.setColumnData("c", Map.of("a", 5d, "d", 7d));
				detail = panel.getDataset();
				assertEquals(7d, digest.getDataset().getValue("d").doubleValue(), 0);
				// For each key, the detail bar series paint must equal the digest section paint,
				// including d, which appeared only after the charts were built.
				for (String key : Arrays.asList("a", "b", "d")) {
					Paint paint = panel.getDetailChart().getCategoryPlot().getRenderer().getSeriesPaint(detail.getRowIndex(key));
					assertNotNull(paint);
					assertEquals(paint, digest.getSectionPaint(key));
				}
				return null;
			}
		});
	}
}
