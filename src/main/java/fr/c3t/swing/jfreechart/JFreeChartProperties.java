package fr.c3t.swing.jfreechart;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;

/**
 * JFreeChart properties. Used to display a chart in a predefined way.
 */
public class JFreeChartProperties {
	/** Chart title. */
	private String title;

	/** Shows chart's legend. */
	private boolean legend;

	/** Shows chart's tooltips. */
	private boolean tooltips = true;

	/** Bar chart bars are stacked. */
	private boolean stacked; // false

	/** Creates a duration chart. */
	private boolean duration; // false

	/** Labels displayed in pie-chart. */
	private boolean pieLabels; // false

	/** Displays this chart in 3D/perspective mode. */
	private boolean chart3D; // false

	/**
	 * Constructor with title and legend flag.
	 * 
	 * @param title
	 *            chart's title.
	 * @param legend
	 *            <code>true</code> means the legend is shown.
	 */
	public JFreeChartProperties(String title, boolean legend) {
		// Duration, stacked and pie labels are off, tooltips are on and 3D is on.
		this(title, legend, false);
	}

	/**
	 * Constructor with title, legend, and duration flag.
	 * 
	 * @param title
	 *            chart's title.
	 * @param legend
	 *            <code>true</code> means the legend is shown.
	 * @param duration
	 *            if <code>true</code>, builds a chart for durations.
	 */
	public JFreeChartProperties(String title, boolean legend, boolean duration) {
		this(title, legend, duration, false);
	}

	/**
	 * Constructor with title, legend, duration & stacked flags.
	 * 
	 * @param title
	 *            chart's title.
	 * @param legend
	 *            <code>true</code> means the legend is shown.
	 * @param duration
	 *            if <code>true</code>, builds a chart for durations.
	 * @param stacked
	 *            if <code>true</code>, the bar chart(s) will be stacked.
	 */
	public JFreeChartProperties(String title, boolean legend, boolean duration,
			boolean stacked) {
		this(title, legend, duration, stacked, false);
	}

	/**
	 * Constructor with title, legend, duration & stacked and pieLabels flags.
	 * 
	 * @param title
	 *            chart's title.
	 * @param legend
	 *            <code>true</code> means the legend is shown.
	 * @param duration
	 *            if <code>true</code>, builds a chart for durations.
	 * @param stacked
	 *            if <code>true</code>, the bar chart(s) will be stacked.
	 * @param pieLabels
	 *            if <code>true</code>, labels are shown in pie chart.
	 */
	public JFreeChartProperties(String title, boolean legend, boolean duration,
			boolean stacked, boolean pieLabels) {
		// Every shorter constructor ends here with chart3D true, so charts are 3D unless the
		// six-argument constructor or newInstance says otherwise.
		this(title, legend, duration, stacked, pieLabels, true);
	}

	/**
	 * Constructor with title, legend, duration, stacked, pieLabels and chart3D
	 * flags.
	 * 
	 * @param title
	 *            chart's title.
	 * @param legend
	 *            <code>true</code> means the legend is shown.
	 * @param duration
	 *            if <code>true</code>, builds a chart for durations.
	 * @param stacked
	 *            if <code>true</code>, the bar chart(s) will be stacked.
	 * @param pieLabels
	 *            if <code>true</code>, labels are shown in pie chart.
	 * @param chart3D
	 *            if <code>true</code>, displays this chart in 3D/perspective
	 *            mode.
	 */
	public JFreeChartProperties(String title, boolean legend, boolean duration,
			boolean stacked, boolean pieLabels, boolean chart3D) {
		this.title = title;
		this.legend = legend;
		this.duration = duration;
		this.stacked = stacked;
		this.pieLabels = pieLabels;
		this.chart3D = chart3D;
	}

	/**
	 * Gets current title.
	 * 
	 * @return the Title.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets current title.
	 * 
	 * @param title
	 *            the new title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Gets current legend flag.
	 * 
	 * @return <code>true</code> if the legend is shown.
	 */
	public boolean isLegend() {
		return legend;
	}

	/**
	 * Sets current legend flag.
	 * 
	 * @param legend
	 *            the new legend flag.
	 */
	public void setLegend(boolean legend) {
		this.legend = legend;
	}

	/**
	 * Gets current 3D flag.
	 * 
	 * @return <code>true</code> if this chart is displayed in 3D/perspective
	 *         mode.
	 */
	public boolean isChart3D() {
		return chart3D;
	}

	/**
	 * Sets the 3D flag. It is not effective for already created charts.
	 * 
	 * @param chart3d
	 *            the new 3D flag.
	 */
	public void setChart3D(boolean chart3d) {
		// Charts created earlier keep the 3D setting they were built with.
		chart3D = chart3d;
	}

	/**
	 * Gets current tooltips flag.
	 * 
	 * @return the tooltips
	 */
	public boolean isTooltips() {
		return tooltips;
	}

	/**
	 * Sets current tooltips flag.
	 * 
	 * @param tooltips
	 *            the new tooltips flag
	 */
	public void setTooltips(boolean tooltips) {
		this.tooltips = tooltips;
	}

	/**
	 * Gets current stacked flag.
	 * 
	 * @return the stacked
	 */
	public boolean isStacked() {
		return stacked;
	}

	/**
	 * Sets current stacked flag.
	 * 
	 * @param stacked
	 *            the new stacked
	 */
	public void setStacked(boolean stacked) {
		this.stacked = stacked;
	}

	/**
	 * Gets current duration flag.
	 * 
	 * @return <code>true</code> means that the chart is displayed for durations.
	 */
	public boolean isDuration() {
		return duration;
	}

	/**
	 * Sets current duration flag.
	 * 
	 * @param duration
	 *            the new duration flag.
	 */
	public void setDuration(boolean duration) {
		this.duration = duration;
	}

	/**
	 * Sets current pie-chart labels.
	 * 
	 * @param pieLabels
	 *            if <code>true</code>, labels are shown in pie chart.
	 */
	public void setPieLabels(boolean pieLabels) {
		this.pieLabels = pieLabels;
	}

	/**
	 * Gets current pie-chart labels.
	 * 
	 * @return <code>true</code> means that the chart is displayed with
	 *         captions.
	 */
	public boolean isPieLabels() {
		return pieLabels;
	}

	/**
	 * Creates a chart of either pie or bar type depending on the nature of the
	 * given dataset. The following properties are used to build the chart :
	 * {@link #getTitle()}, {@link #isLegend()}, {@link #isChart3D()},
	 * {@link #isTooltips()}, {@link #isStacked()}, {@link #isDuration()}. So
	 * any change in the former properties is not reflected in an already created
	 * chart.
	 * 
	 * @param dataset
	 *            can be an instance of {@link CategoryDataset} or
	 *            {@link PieDataset}.
	 * @return a new chart built with former properties and the given dataset.
	 */
	public JFreeChart createChart(Dataset dataset) {
		// Anything not a CategoryDataset takes the pie path. A null dataset builds an empty pie
		// chart, and any other dataset type throws ClassCastException.
		return (dataset instanceof CategoryDataset) ? createBarChart((CategoryDataset) dataset)
				: createPieChart((PieDataset) dataset);
	}

	/**
	 * Creates a pie chart using the given dataset. The following properties are
	 * used to build the chart : {@link #getTitle()}, {@link #isLegend()},
	 * {@link #isChart3D()}, {@link #isTooltips()}, {@link #isDuration()},
	 * {@link #isPieLabels()}. So any change in the former properties is not
	 * reflected in an already created chart.
	 * 
	 * @param pieDataset
	 *            could be <code>null</code>.
	 * @return a new chart built with former properties and the given dataset.
	 */
	public JFreeChart createPieChart(PieDataset pieDataset) {
		JFreeChart ret = JFreeChartUtil.createPieChart(chart3D, title,
				pieDataset, legend, tooltips, duration);
		// The cast requires the created chart to carry a PiePlot.
		PiePlot piePlot = (PiePlot) ret.getPlot();
		// With labels off the generator is removed whatever it was, which hides section labels.
		if (isPieLabels()) {
			// A label generator already on the plot is kept; the default is installed only when
			// there is none.
			if (piePlot.getLabelGenerator() == null) {
				piePlot
						.setLabelGenerator(JFreeChartUtil.PIE_SECTION_LABEL_GENERATOR);
			}
		} else {
			// if necessary this will suppress labels
			piePlot.setLabelGenerator(null);
		}
		return ret;
	}

	/**
	 * Creates a bar chart using the given dataset. The following properties are
	 * used to build the chart : {@link #getTitle()}, {@link #isLegend()},
	 * {@link #isChart3D()}, {@link #isTooltips()}, {@link #isStacked()},
	 * {@link #isDuration()}. So any change in the former properties is not
	 * reflected in an already created chart.
	 * 
	 * @param categoryDataset
	 *            can be <code>null</code>.
	 * @return a new chart built with former properties and the given dataset.
	 */
	public JFreeChart createBarChart(CategoryDataset categoryDataset) {
		// pieLabels has no effect on bar charts.
		return JFreeChartUtil.createBarChart(chart3D, stacked, title,
				categoryDataset, legend, tooltips, duration);
	}

	/**
	 * Creates a new instance with the title, legend and 3D flags.
	 * 
	 * @param title
	 *            chart's title.
	 * @param legend
	 *            <code>true</code> means the legend is shown.
	 * @param chart3D
	 *            if <code>true</code>, displays this chart in 3D/perspective
	 *            mode.
	 */
	public static JFreeChartProperties newInstance(String title,
			boolean legend, boolean chart3D) {
		// Duration, stacked and pie labels are off; tooltips stay on.
		return new JFreeChartProperties(title, legend, false, false, false,
				chart3D);
	}
}
