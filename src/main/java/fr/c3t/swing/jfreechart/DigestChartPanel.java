package fr.c3t.swing.jfreechart;

import fr.c3t.icon.IconDatabase;
import fr.c3t.swing.SwingUtil;
import fr.c3t.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

/**
 * This chart panel displays a digest chart of several datasets.
 * <p/>
 * Its data is a {@link TreeMap} whose keys are sorted by their titles. The
 * mapped values must implement the {@link Dataset} interface such as
 * {@link DefaultCategoryDataset} or {@link DefaultPieDataset}.
 * <p/>
 * Clicking on the main chart displays a detail frame. This details frame
 * displays a chart for each mapped value and if a {@link TitleHandler} is
 * set, each chart has a title.
 * <p/>
 * It is possible to add new data to this chart panel through the addDataset
 * method.
 */
@SuppressWarnings("serial")
public class DigestChartPanel<K, V extends Dataset> extends ChartPanel {
	/** Key comparator. */
	private class KeyComparator implements Comparator<K> {
		public int compare(K o1, K o2) {
			// Exactly one key is null, and the null key sorts first. Two null keys fall through to
			// the identity test below and compare equal, which lets the TreeMap hold the null key
			// used by setDataset.
			if ((o1 == null) ^ (o2 == null)) {
				return (o1 == null) ? -1 : 1;
			}
			if (o1 == o2) {
				return 0;
			}

			String s1 = getTitle(o1);
			String s2 = getTitle(o2);
			if (s1 == null) {
				// Without a title handler every title is null, so keys are ordered by the decimal
				// string of their hash codes, which is text order: "12" sorts before "9".
				s1 = String.valueOf(o1.hashCode());
			}
			if (s2 == null) {
				s2 = String.valueOf(o2.hashCode());
			}

			int r = s1.compareTo(s2);
			// Titles can tie for keys that are not equal. Returning 0 would make the TreeMap treat
			// them as one key, and the second put would overwrite the first dataset. Identity hash
			// codes order them instead.
			if ((r == 0) && !o1.equals(o2)) {
				// not equals
				return new Integer(System.identityHashCode(o1))
						.compareTo(System.identityHashCode(o2));
			}
			return r;
		}
	}

	/** The chart panel's data. */
	private Map<K, V> datasets = new TreeMap<K, V>(new KeyComparator());

	/** The title handler. */
	private TitleHandler<? super K> titleHandler;

	/** Detail title. */
	private String detailTitle = "Détail";

	/** The detail frame. */
	private JFrame detailFrame;

	/** Plots of done detail frame. */
	private List<Plot> detailPlots;

	/** Flag indicating whether detail is shown. */
	private boolean showDetail = true;

	/** Properties of JFreeChart's. */
	private JFreeChartProperties chartProperties;

	/**
	 * Creates a new instance of this panel containing a pie chart.
	 */
	public DigestChartPanel() {
		this(false);
	}

	/**
	 * Creates a new instance of this panel containing a pie chart.
	 * 
	 * @param durationChart
	 *            if <code>true</code>, builds a chart for durations.
	 */
	public DigestChartPanel(boolean durationChart) {
		this(false, durationChart);
	}

	/**
	 * Creates a new instance of this panel.
	 * 
	 * @param barChart
	 *            if <code>true</code>, displays a bar-chart, else a pie-chart.
	 * @param durationChart
	 *            if <code>true</code>, builds a chart for durations.
	 */
	public DigestChartPanel(boolean barChart, boolean durationChart) {
		// A bar chart built through this constructor is never stacked.
		this(barChart, durationChart, !barChart);
	}

	/**
	 * Creates a new instance of this panel.
	 * 
	 * @param barChart
	 *            if <code>true</code>, displays a bar-chart, else a pie-chart.
	 * @param durationChart
	 *            if <code>true</code>, builds a chart for durations.
	 * @param stackedBarChart
	 *            if <code>true</code>, the bar chart(s) will be stacked.
	 */
	public DigestChartPanel(boolean barChart, boolean durationChart,
			boolean stackedBarChart) {
		this(barChart, new JFreeChartProperties(null, true, durationChart,
				stackedBarChart));
	}

	/**
	 * Creates a new instance of this panel.
	 * 
	 * @param barChart
	 *            if <code>true</code>, displays a bar-chart, else a pie-chart.
	 * @param chartProperties
	 *            chart properties; the father's title and legend properties are
	 *            used.
	 */
	public DigestChartPanel(boolean barChart,
			JFreeChartProperties chartProperties) {
		// No chart yet; setChartProperties must store chartProperties before it builds the chart,
		// because the create methods read it.
		super(null);
		setChartProperties(barChart, chartProperties);

		// listen to for chart mouse events
		addChartMouseListener(new ChartMouseListener() {
			/** {@inheritDoc} */
			public void chartMouseMoved(ChartMouseEvent event) {
				// nothing
			}

			/** {@inheritDoc} */
			public void chartMouseClicked(ChartMouseEvent event) {
				// Only the left button opens the detail frame.
				if (event.getTrigger().getButton() == MouseEvent.BUTTON1) {
					showDetail();
				}
			}
		});

		// listen to the ancestors to cleear the detail when necessary
		addAncestorListener(new AncestorListener() {
			/** {@inheritDoc} */
			public void ancestorRemoved(AncestorEvent event) {
				// Leaving the component hierarchy disposes the detail frame at once.
				doDisposeFrame();
			}

			/** {@inheritDoc} */
			public void ancestorMoved(AncestorEvent event) {
				// nothing
			}

			/** {@inheritDoc} */
			public void ancestorAdded(AncestorEvent event) {
				// nothing
			}
		});
	}

	/**
	 * Sets the title handler.
	 * 
	 * @param titleHandler
	 *            the new title handler
	 */
	public void setTitleHandler(TitleHandler<? super K> titleHandler) {
		// The comparator reads titleHandler, so changing it changes the sort order. The entries
		// are snapshotted under the old order, then the tree is cleared and refilled so every key
		// is re-placed by the new titles.
		Map<K, V> copy = new IdentityHashMap<K, V>(datasets);
		this.titleHandler = titleHandler;
		datasets.clear();
		datasets.putAll(copy);
	}

	/**
	 * Sets the detail title.
	 * 
	 * @param detailTitle
	 *            the detail title to set
	 */
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	/**
	 * Gets the detail title.
	 * 
	 * @return the detailTitle
	 */
	public String getDetailTitle() {
		return detailTitle;
	}

	/**
	 * Tells whether this panel contains a pie plot chart.
	 * 
	 * @return <code>true</code> if this panel contains a pie plot chart.
	 */
	public boolean isPiePlot() {
		return getChart().getPlot() instanceof PiePlot;
	}

	/**
	 * Gets the current plot.
	 * 
	 * @return the current plot.
	 */
	public Plot getPlot() {
		return getChart().getPlot();
	}

	/**
	 * Gets the current pie-plot. The main chart must be a pie chart.
	 * 
	 * @return the current pie-plot.
	 */
	public PiePlot getPiePlot() {
		// Throws ClassCastException when the main chart is a bar chart.
		return (PiePlot) getChart().getPlot();
	}

	/**
	 * Gets the current pie-plot's pie dataset. The main chart must be a pie
	 * chart.
	 * 
	 * @return the current pie-plot's pie dataset.
	 */
	public PieDataset getDigestPieDataset() {
		return getPiePlot().getDataset();
	}

	/**
	 * Gets the current category plot. The main chart must be a bar chart.
	 * 
	 * @return the current category plot.
	 */
	public CategoryPlot getCategoryPlot() {
		return getChart().getCategoryPlot();
	}

	/**
	 * Gets the current category-plot's category dataset. The main chart must
	 * be a bar chart.
	 * 
	 * @return the current category-plot's category dataset.
	 */
	public CategoryDataset getDigestCategoryDataset() {
		return getCategoryPlot().getDataset();
	}

	/**
	 * Gets the current dataset.
	 * 
	 * @return the current pie dataset for a pie chart, else the current
	 *         category dataset.
	 */
	public Dataset getDigestDataset() {
		if (isPiePlot()) {
			return getDigestPieDataset();
		}
		return getDigestCategoryDataset();
	}

	/**
	 * Sets the digest dataset.
	 * 
	 * @param dataset
	 *            the dataset to set.
	 */
	public void setDigestDataset(Dataset dataset) {
		if (isPiePlot()) {
			getPiePlot().setDataset((PieDataset) dataset);
		} else {
			// The dataset must match the plot kind, or the cast throws ClassCastException.
			getCategoryPlot().setDataset((CategoryDataset) dataset);
		}
	}

	/**
	 * Sets all the datasets.
	 * <p/>
	 * Any previous data is discarded.
	 * 
	 * @param datasets
	 *            the datasets to be substituted.
	 */
	public void setDatasets(Map<K, V> datasets) {
		// Previous keys are dropped; the given entries are re-sorted by this panel's comparator.
		this.datasets.clear();
		this.datasets.putAll(datasets);
		updateDigestDataset();

		// since the data has changed renew the detail frame
		disposeFrame();
	}

	/**
	 * Gets all the datasets.
	 * 
	 * @return all the datasets. The map is live (not a copy) and may be updated
	 *         at will.
	 */
	public Map<K, V> getDatasets() {
		return datasets;
	}

	/**
	 * Adds a normal dataset (possibly a {@link DefaultCategoryDataset} or a
	 * {@link DefaultPieDataset}) so that the displayed data is the union of
	 * this additional data and the current data.
	 * 
	 * @param dataset
	 *            the data to be added.
	 */
	public void addDataset(K object, V dataset) {
		// A null key or dataset is ignored. A key comparing equal to an existing one replaces that
		// dataset.
		if ((object != null) && (dataset != null)) {
			datasets.put(object, dataset);
			updateDigestDataset();

			// since the data has changed renew the detail frame
			disposeFrame();
		}
	}

	/**
	 * Removes the given dataset.
	 * 
	 * @param object
	 *            the data key to remove.
	 */
	public void removeDataset(Object object) {
		if (object != null) {
			// Only refreshes when an entry was actually removed.
			if (datasets.remove(object) != null) {
				updateDigestDataset();

				// since the data has changed renew the detail frame
				disposeFrame();
			}
		}
	}

	/**
	 * Sets the displayed dataset.
	 * 
	 * @param dataset
	 *            the dataset to be substituted.
	 */
	public void setDataset(V dataset) {
		datasets.clear();
		if (dataset != null) {
			// A lone dataset is stored under the null key, which sorts first and is read back by
			// getDataset(). A null dataset leaves the map empty.
			datasets.put(null, dataset);
		}
		updateDigestDataset();

		// since the data has changed renew the detail frame
		disposeFrame();
	}

	/**
	 * Gets the previously given dataset.
	 * 
	 * @param object
	 *            the dataset key to get
	 * @return the dataset.
	 */
	public V getDataset(Object object) {
		return datasets.get(object);
	}

	/**
	 * Gets the first given dataset associated with a <code>null</code> key.
	 * 
	 * @return the first given dataset.
	 */
	public V getDataset() {
		return datasets.get(null);
	}

	/**
	 * Sets the show detail flag.
	 * 
	 * @param showDetail
	 *            <code>true</code> means that a detail dialog can be shown. If
	 *            <code>false</code>, the detail dialog is disposed.
	 */
	public void setShowDetail(boolean showDetail) {
		this.showDetail = showDetail;

		// when showing details is no more possible, dispose the detail frame
		if (!this.showDetail) {
			disposeFrame();
		}
	}

	/**
	 * Gets the show detail flag.
	 * 
	 * @return the showDetail
	 */
	public boolean isShowDetail() {
		return showDetail;
	}

	/**
	 * Sets the chart properties for the main and detail charts. This
	 * automatically resets this chart panel's current JFreeChart with (only)
	 * the newly given {@link JFreeChartProperties}.
	 * 
	 * @param barChart
	 *            if <code>true</code>, displays a bar-chart, else a pie-chart.
	 * @param chartProperties
	 *            properties that will be applied at rendering time.
	 */
	public void setChartProperties(boolean barChart,
			JFreeChartProperties chartProperties) {
		// Must come first, because the create methods read it. The new chart starts with an empty
		// digest dataset that updateDigestDataset fills from the current map.
		this.chartProperties = chartProperties;

		// build a new chart
		setChart(barChart ? createBarChart(new DigestCategoryDataset())
				: createPieChart(new DigestPieDataset()));
		updateDigestDataset();
	}

	/**
	 * Gets the chart properties.
	 * 
	 * @return the chartProperties.
	 */
	public JFreeChartProperties getChartProperties() {
		return chartProperties;
	}

	/**
	 * Build a bar chart using the given data. If a subclass wants to provide
	 * more customization than {@link JFreeChartProperties} allow, it should
	 * override this method to provide this customization.
	 * 
	 * @param categoryDataset
	 *            the bar chart data. Can be <code>null</code> (will never be
	 *            <code>null</code> when called by this class instances).
	 * @return a chart built with the given data and properties.
	 * @see JFreeChartProperties#createBarChart(CategoryDataset)
	 */
	protected JFreeChart createBarChart(CategoryDataset categoryDataset) {
		// Called from the constructor through setChartProperties. An override therefore runs
		// before the subclass's own fields are initialised.
		return chartProperties.createBarChart(categoryDataset);
	}

	/**
	 * Build a pie chart using the given data. If a subclass wants to provide
	 * more customization than {@link JFreeChartProperties} allow, it should
	 * override this method to provide this customization.
	 * 
	 * @param pieDataset
	 *            the pie chart data. Can be <code>null</code> (will never be
	 *            <code>null</code> when called by this class instances).
	 * @return a chart built with the given data and properties.
	 * @see JFreeChartProperties#createPieChart(PieDataset)
	 */
	protected JFreeChart createPieChart(PieDataset pieDataset) {
		return chartProperties.createPieChart(pieDataset);
	}

	/**
	 * Updates the currently displayed data with the map's data.
	 */
	protected void updateDigestDataset() {
		// Only the digest datasets built by setChartProperties follow the map. After
		// setDigestDataset installs another kind of dataset, map changes no longer reach the main
		// chart.
		if (isPiePlot()
				&& (getPiePlot().getDataset() instanceof DigestPieDataset)) {
			((DigestPieDataset) getPiePlot().getDataset()).setDatasets(datasets
					.values());
		} else if (!isPiePlot()
				&& (getCategoryPlot().getDataset() instanceof DigestCategoryDataset)) {
			((DigestCategoryDataset) getCategoryPlot().getDataset())
					.setDatasets(datasets.values());
		}
	}

	/**
	 * Shows the detail frame.
	 */
	private void showDetail() {
		// if already displayed, just show it
		if (detailFrame != null) {
			// deiconify if necessary
			if ((detailFrame.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
				// Clears only the iconified bit so a maximized state survives.
				detailFrame.setExtendedState(detailFrame.getExtendedState()
						& ~Frame.ICONIFIED);
			}
			detailFrame.setVisible(true);
			return;
		}

		// retrieve the detaild component
		Component stackedDetailComponent = getDetailComponent();
		// Null means details are off or there is no data; no frame is created and detailFrame
		// stays null.
		if (stackedDetailComponent == null) {
			return;
		}

		// create detail frame and display it
		detailFrame = new JFrame(getDetailTitle());
		// Closing is routed to doDisposeFrame so the frame is never merely hidden. That keeps
		// detailFrame null after a close and releases the detail plots.
		detailFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		detailFrame.setIconImages(IconDatabase.C3T_IMAGES);
		detailFrame.addWindowListener(new WindowAdapter() {
			/** {@inheritDoc} */
			@Override
			public void windowClosing(WindowEvent e) {
				doDisposeFrame();
			}
		});
		detailFrame.getContentPane().add(stackedDetailComponent,
				BorderLayout.CENTER);

		// handle ESCAPE to close the frame
		detailFrame.getRootPane().registerKeyboardAction(
				new ActionListener() {
					public void actionPerformed(ActionEvent actionEvent) {
						doDisposeFrame();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);

		// center and show
		SwingUtil.centerFrame(detailFrame, true, true);
	}

	/**
	 * Gets the detail component.
	 * <p/>
	 * This method can be overriden to give more customization.
	 * 
	 * @return the detail component, <code>null</code> in case of no dataset is
	 *         given or details are not shown.
	 */
	protected Component getDetailComponent() {
		Component stackedDetailComponent;

		// build panels with all the datasets
		if (isShowDetail() && !datasets.isEmpty()) {
			// create the detail list of plots
			detailPlots = new LinkedList<Plot>();

			// stacking components (2 per row)
			JPanel panel = new JPanel(new GridLayout((datasets.size() > 2) ? 0
					: 1, (datasets.size() > 2) ? 2 : 0));
			// Entries come in key order, filling the grid row by row. Up to two datasets share one
			// row; beyond that there are two columns, so five datasets give three rows.
			for (Map.Entry<K, V> entry : datasets.entrySet()) {
				// get chart title from the map's key
				String title = getTitle(entry.getKey());

				// create the chart
				JFreeChart jFreeChart = chartProperties.createChart(entry
						.getValue());
				// Detail charts come from chartProperties directly, so overrides of createBarChart
				// and createPieChart shape only the main chart. The title is null when no handler
				// is set.
				jFreeChart.setTitle(title);
				JFreeChartUtil.inferPaintsFromChart(getChart(), jFreeChart);
				ChartPanel chartPanel = new ChartPanel(jFreeChart);
				// Each chart asks for 600 by 300; the scroll pane takes over when the grid
				// outgrows the frame.
				chartPanel.setPreferredSize(new Dimension(600, 300));
				panel.add(chartPanel);

				// add plot to the list
				detailPlots.add(jFreeChart.getPlot());
			}
			stackedDetailComponent = new JScrollPane(panel);
		} else {
			return null;
		}

		return stackedDetailComponent;
	}

	/**
	 * Disposes the detail frame.
	 */
	private void disposeFrame() {
		// Deferred to the event thread, so it can be called from any thread. A frame shown before
		// the queued task runs is still disposed by it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				doDisposeFrame();
			}
		});
	}

	/**
	 * Disposes the detail frame. This method must be invoked on the event
	 * dispatcher thread.
	 */
	private void doDisposeFrame() {
		// Repeat calls do nothing once the frame is gone.
		if (detailFrame != null) {
			detailFrame.dispose();
			detailFrame = null;

			// clear all plots so that they can be collected
			disposeDetailComponent();
		}
	}

	/**
	 * Disposes detail components. This method can be overriden to dispose
	 * additional components.
	 */
	protected void disposeDetailComponent() {
		// Setting each detail plot's dataset to null unhooks the plot from the live datasets in
		// the map, so the detail charts are not kept reachable through them.
		if (detailPlots != null) {
			for (Plot plot : detailPlots) {
				if (plot instanceof PiePlot) {
					((PiePlot) plot).setDataset(null);
				} else if (plot instanceof CategoryPlot) {
					((CategoryPlot) plot).setDataset(null);
				}
			}
			detailPlots = null;
		}
	}

	/**
	 * Gets the title from the given key.
	 * 
	 * @param key
	 *            the key from which the title is built.
	 * @return <code>null</code> in case of no {@link TitleHandler} were
	 *         previously set.
	 */
	private String getTitle(K key) {
		// A null here sends the comparator to its hash-code fallback.
		return (titleHandler != null) ? Strings
				.ensureLeadingCapitalLetter(titleHandler.getTitle(key)) : null;
	}

	/**
	 * A handler used by this chart panel to retrieve the titles of datasets.
	 */
	public interface TitleHandler<K> {
		/**
		 * Gets the title of the given key.
		 * 
		 * @param key
		 *            the key which the title must be built.
		 * @return the title of the given key.
		 */
		public String getTitle(K key);
	}
}
