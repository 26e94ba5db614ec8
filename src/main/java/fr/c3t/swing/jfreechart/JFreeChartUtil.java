package fr.c3t.swing.jfreechart;

import fr.c3t.util.CheckArgument;
import fr.c3t.util.Duration;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.text.AttributedString;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis3D;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberAxis3D;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.block.Block;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.labels.CategorySeriesLabelGenerator;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.Size2D;

/**
 * Utilities for {@link JFreeChart}
 *
 */
public abstract class JFreeChartUtil {

	private static Logger logger = Logger.getLogger(JFreeChartUtil.class);

	/** show percent */
	public static final NumberFormat PERCENT_FORMAT = NumberFormat.getPercentInstance();

	/** show integer */
	public static final NumberFormat INTEGER_FORMAT = NumberFormat.getIntegerInstance();

	/** show number with up to two fraction digits */
	public static final NumberFormat UP_TO_TWO_FRACTION_DIGITS_FORMAT = NumberFormat.getNumberInstance();

	static {
		// These shared formats are used by every generator in this class, so changing them affects
		// all charts; 0.1234 prints as "12.34%".
		PERCENT_FORMAT.setMinimumFractionDigits(2);
		PERCENT_FORMAT.setMaximumFractionDigits(2);
		UP_TO_TWO_FRACTION_DIGITS_FORMAT.setMaximumFractionDigits(2);
	}

	/** generate pie sections & ignore null/non-positive values */
	public static final PieSectionLabelGenerator PIE_SECTION_LABEL_GENERATOR = new StandardPieSectionLabelGenerator("{2} {0}",
			INTEGER_FORMAT, PERCENT_FORMAT) {
		@Override
		public String generateSectionLabel(PieDataset dataset, Comparable key) {
			Number number = dataset.getValue(key);
			// Only sections whose integer part is at least 1 get a label, so a value of 0.7
			// truncates to 0 and is left unlabelled, just like null, zero and negative values.
			if (number == null || number.intValue() <= 0) {
				return null;
			} else {
				return super.generateSectionLabel(dataset, key);
			}
		}
	};

	/** prepare duration pieces */
	public static final DurationPieGenerator DURATION_PIE_GENERATOR = new DurationPieGenerator();

	/** show duration for each pie section, only for sections with a non-null value */
	public static class DurationPieGenerator extends StandardPieToolTipGenerator implements PieSectionLabelGenerator {

		public DurationPieGenerator() {
			// This pattern only reaches the tooltips, through the super call in generateToolTip.
			super("{2} {0}", INTEGER_FORMAT, PERCENT_FORMAT);
		}

		@Override
		public String generateToolTip(PieDataset dataset, Comparable key) {
			// The super call skips the override below, so tooltips use the constructor pattern
			// "{2} {0}", e.g. "25.00% A", while legend labels use the duration form.
			return super.generateSectionLabel(dataset, key);
		}

		@Override
		public AttributedString generateAttributedSectionLabel(PieDataset dataset, Comparable key) {
			return null;
		}

		@Override
		public String generateSectionLabel(PieDataset dataset, Comparable key) {
			Number value = dataset.getValue(key);
			if (value != null) {
				// The value is read as milliseconds and any fractional part is dropped by
				// longValue.
				return key + " : " + Duration.format(value.longValue());
			} else {
				return null;
			}
		}
	}

	/*----------------------------------------------*
	 * paints/colors
	 *----------------------------------------------*/

	/**
	 * Force {@link Paint} for Pie and Bar charts
	 *
	 * @param colors
	 *            {@link Paint}s you want to apply, in the same order as the underlying {@link Dataset} values. Null values keep default color.
	 * @param jFreeChart
	 *            modifies chart
	 */
	public static void setColors(Color[] colors, JFreeChart jFreeChart) {
		if (jFreeChart != null) {
			setColors(colors, jFreeChart.getPlot());
		}
	}

	/**
	 * Force {@link Paint} for Pie and Bar plots
	 *
	 * @param colors
	 *            {@link Paint}s you want to apply, in the same order as the underlying {@link Dataset} values. Null values keep default color.
	 * @param plot
	 *            category or pie plot, modifies plot
	 */
	public static void setColors(Color[] colors, Plot plot) {
		if (colors == null || plot == null) {
			return;
		}
		if (plot instanceof PiePlot) {
			PiePlot piePlot = (PiePlot) plot;
			PieDataset dataSet = piePlot.getDataset();
			if (dataSet != null) {
				for (int i = 0; i < colors.length; i++) {
					// Colours beyond the number of pie sections are ignored, and sections beyond
					// the colour array keep their current paint.
					if (i >= dataSet.getItemCount()) {
						break;
					}
					piePlot.setSectionPaint(dataSet.getKey(i), colors[i]);
				}
			}
		} else if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			CategoryItemRenderer renderer = categoryPlot.getRenderer();
			if (renderer != null) {
				for (int i = 0; i < colors.length; i++) {
					// Category colours are applied by series index, not by key, and are not
					// limited to the dataset's row count, so the array order must match the row
					// order.
					renderer.setSeriesPaint(i, colors[i]);
				}
			}
		}
	}

	/**
	 * Infers {@link Paint}s from 'sourceChart', to apply to 'destinationChart', matching categories by key. <B>Note:</B> immediately applies
	 * {@link Paint}s to 'destinationChart', changing {@link Paint}s for any category in source chart!
	 *
	 * @param sourceChart
	 * @param destinationChart
	 *            modified
	 */
	public static void inferPaintsFromChart(JFreeChart sourceChart, JFreeChart destinationChart) {
		if (sourceChart == null || destinationChart == null) {
			return;
		}
		inferPaintsFromPlot(sourceChart.getPlot(), destinationChart.getPlot());
	}

	/**
	 * See {@link #inferPaintsFromChart(JFreeChart, JFreeChart)}: applies to categories (based on string identifiers, NOT on series index => useful if order changes)
	 *
	 * @param sourcePlot
	 * @param destinationPlot
	 *            modifies plot
	 */
	public static void inferPaintsFromPlot(Plot sourcePlot, Plot destinationPlot) {
		if (sourcePlot == null || destinationPlot == null) {
			return;
		}
		// Paints are matched by key, so series that are reordered keep their colour, and
		// destination keys absent from the source are left untouched.
		setPaints(getPaints(sourcePlot), destinationPlot);
	}

	/**
	 * Retrieves all {@link Paint}s associated to categories.
	 *
	 * @param plot
	 * @return keys: category; values: {@link Paint}
	 */
	@SuppressWarnings("unchecked")
	public static Map<Comparable<?>, ? extends Paint> getPaints(Plot plot) {
		Map<Comparable<?>, Paint> categoryToPaints = new HashMap<Comparable<?>, Paint>();
		if (plot instanceof PiePlot) {
			PiePlot piePlot = (PiePlot) plot;
			PieDataset datas = piePlot.getDataset();
			if (datas != null) {
				for (Comparable<?> key : (List<Comparable<?>>) datas.getKeys()) {
					Paint paint = piePlot.getSectionPaint(key);
					if (paint != null) {
						categoryToPaints.put(key, paint);
					}
				}
			}
		} else if (plot instanceof CombinedDomainCategoryPlot) {
			List<CategoryPlot> subplots = ((CombinedDomainCategoryPlot) plot).getSubplots();
			for (CategoryPlot subplot : subplots) {
				// When several subplots define the same key, the paint from the later subplot
				// wins.
				categoryToPaints.putAll(getPaints(subplot));
			}
		} else if (plot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) plot;
			CategoryItemRenderer categoryItemRenderer = categoryPlot.getRenderer();
			CategoryDataset categoryDataSet = categoryPlot.getDataset();
			if (categoryItemRenderer != null && categoryDataSet != null) {
				for (Comparable<?> category : (List<Comparable<?>>) categoryDataSet.getRowKeys()) {
					// Only series that report a non-null paint are recorded; the others are simply
					// absent from the map.
					Paint paint = categoryItemRenderer.getSeriesPaint(categoryDataSet.getRowIndex(category));
					if (paint != null) {
						categoryToPaints.put(category, paint);
					}
				}
			}
		}
		return categoryToPaints;
	}

	/**
	 * See {@link #inferPaintsFromChart(JFreeChart, JFreeChart)}: applies to categories (based on string identifiers, NOT on series index => useful if order changes)
	 *
	 * @param paints
	 * @param destinationPlot
	 *            modifies plot
	 */
	@SuppressWarnings("unchecked")
	public static void setPaints(Map<? extends Comparable<?>, ? extends Paint> paints, Plot destinationPlot) {
		// An empty map returns early, so the destination plot is never touched.
		if (paints == null || paints.isEmpty() || destinationPlot == null) {
			return;
		}
		if (destinationPlot instanceof PiePlot) {
			PiePlot piePlot = (PiePlot) destinationPlot;
			for (Map.Entry<? extends Comparable<?>, ? extends Paint> entry : paints.entrySet()) {
				Comparable<?> key = entry.getKey();
				// A null key cannot name a pie section, so it is logged and skipped rather than
				// passed to setSectionPaint.
				if (key != null) {
					piePlot.setSectionPaint(key, entry.getValue());
				} else {
					logger.warn("ignoring null key (paint " + entry.getValue() + ")");
				}
			}
		} else if (destinationPlot instanceof CombinedDomainCategoryPlot) {
			List<CategoryPlot> subplots = ((CombinedDomainCategoryPlot) destinationPlot).getSubplots();
			for (CategoryPlot subplot : subplots) {
				setPaints(paints, subplot);
			}
		} else if (destinationPlot instanceof CategoryPlot) {
			CategoryPlot categoryPlot = (CategoryPlot) destinationPlot;
			CategoryItemRenderer categoryItemRenderer = categoryPlot.getRenderer();
			CategoryDataset categoryDataSet = categoryPlot.getDataset();
			if (categoryItemRenderer != null && categoryDataSet != null) {
				for (Comparable<?> category : (List<Comparable<?>>) categoryDataSet.getRowKeys()) {
					Paint paint = paints.get(category);
					if (paint != null) {
						// The paint goes to this subplot's own row index for the key, so one
						// category keeps one colour across subplots even when it sits at a
						// different position in each.
						categoryItemRenderer.setSeriesPaint(categoryDataSet.getRowIndex(category), paint);
					}
				}
			}
		}
	}

	/*----------------------------------------------*
	 * misc.
	 *----------------------------------------------*/

	/**
	 * Toottips: counts up for a number of Y values.
	 *
	 * @param duration
	 *            format (millis.) // TODO manage month/week/day/second granularity
	 * @return JFree toottip geerator
	 */
	public static CategoryToolTipGenerator createCategoryToolTipGenerator(final boolean duration) {
		return new CategoryToolTipGenerator() {

			@Override
			public String generateToolTip(CategoryDataset dataset, int row, int column) {
				StringBuilder result = new StringBuilder();
				Number number = dataset.getValue(row, column);
				if (number != null) {
					// series name
					String seriesName = dataset.getRowKey(row).toString();
					if (seriesName != null) {
						result.append(seriesName);
					}
					// hourly series: display the hour range, e.g. " (0h - 1h)"
					if (dataset.getColumnCount() == 24) {
						Comparable<?> columnKey = dataset.getColumnKey(column);
						if (columnKey instanceof Number && ((Number) columnKey).intValue() == column) {
							int hour = ((Number) columnKey).intValue();
							result.append(" (").append(hour).append("h - ").append(++hour).append("h)");
						}
					}
					// column value
					if (result.length() != 0) {
						result.append(" : ");
					}
					result.append(formatNumber(number, duration));
				}
				// A null value gives an empty tooltip rather than null.
				return result.toString();
			}
		};
	}

	public static void patchFont(JFreeChart freeChart) {
		CheckArgument.nonNull(freeChart, "freechart");
		patchFont(freeChart.getPlot());
		// The font comes from the current look and feel; a 12pt label font gives a 13pt bold
		// title.
		Font labelFont = (Font) UIManager.get("Label.font");
		TextTitle textTitle = freeChart.getTitle();
		if (labelFont != null && textTitle != null) {
			textTitle.setFont(labelFont.deriveFont(Font.BOLD, labelFont.getSize2D() + 1f));
		}
	}

	public static void patchFont(Plot plot) {
		Font labelFont = (Font) UIManager.get("Label.font");
		if (labelFont != null) {
			if (plot instanceof PiePlot) {
				((PiePlot) plot).setLabelFont(labelFont);
			} else if (plot instanceof CombinedDomainCategoryPlot) {
				@SuppressWarnings("unchecked")
				List<CategoryPlot> subplots = ((CombinedDomainCategoryPlot) plot).getSubplots();
				for (CategoryPlot subplot : subplots) {
					patchFont(subplot);
				}
			} else if (plot instanceof CategoryPlot) {
				Axis axis = ((CategoryPlot) plot).getRangeAxis();
				if (axis != null) {
					axis.setTickLabelFont(labelFont);
					axis.setLabelFont(labelFont);
				}
				axis = ((CategoryPlot) plot).getDomainAxis();
				if (axis != null) {
					axis.setTickLabelFont(labelFont);
					axis.setLabelFont(labelFont);
				}
			}
		}
	}

	/**
	 * Generic pie creator.
	 *
	 * @param wantTitle
	 * @param pieDataset
	 * @param duration
	 *            format (millis.) // TODO manage month/week/day/second granularity
	 * @return a JFree pie chart 2D
	 */
	public static JFreeChart createPieChart(String wantTitle, PieDataset pieDataset, boolean duration) {
		return createPieChart(wantTitle, pieDataset, true, true, duration);
	}

	/**
	 * Generic pie creator.
	 *
	 * @param wantTitle
	 * @param pieDataset
	 * @param showLegend
	 * @param wanttooltips
	 * @param duration
	 *            format (millis.) // TODO manage month/week/day/second granularity
	 * @return a JFree pie chart 2D
	 */
	public static JFreeChart createPieChart(String wantTitle, PieDataset pieDataset, boolean showLegend, boolean wanttooltips, boolean duration) {
		return createPieChart(false, wantTitle, pieDataset, showLegend, wanttooltips, duration);
	}

	/**
	 * Generic pie creator.
	 *
	 * @param is3D
	 * @param wantTitle
	 * @param pieDataset
	 * @param showLegend
	 * @param wanttooltips
	 * @param duration
	 *            format (millis.)
	 * @return a JFree pie chart
	 */
	public static JFreeChart createPieChart(boolean is3D, String wantTitle, PieDataset pieDataset, boolean showLegend, boolean wanttooltips, boolean duration) {
		// Defaults are applied inside createDefaultPieChart, so configurePiePlot runs afterwards
		// and its generators take precedence.
		JFreeChart chart = createDefaultPieChart(is3D, wantTitle, pieDataset, showLegend, wanttooltips);

		// This cast holds because both ChartFactory pie methods build a PiePlot, and the 3D plot
		// is a subclass of it.
		PiePlot plot = (PiePlot) chart.getPlot();
		configurePiePlot(plot, duration);
		return chart;
	}

	public static JFreeChart createDefaultPieChart(boolean is3D, String wantTitle, PieDataset pieDataset, boolean showLegend, boolean wanttooltips) {
		JFreeChart chart;
		if (is3D) {
			chart = ChartFactory.createPieChart3D(wantTitle, pieDataset, showLegend, wanttooltips, false);
		} else {
			chart = ChartFactory.createPieChart(wantTitle, pieDataset, showLegend, wanttooltips, false);
		}
		setDefaults(chart);
		return chart;
	}

	/**
	 * Generic vertical bar creator 3D mode.
	 *
	 * @param stacked
	 * @param wantTitle
	 * @param categoryDataset
	 * @param showLegend
	 * @param wanttooltips
	 * @param duration
	 *            format (millis.) // TODO manage month/week/day/second granularity
	 * @return a JFree bar chart 3D
	 */
	public static JFreeChart createBarChart(boolean stacked, String wantTitle, CategoryDataset categoryDataset, boolean showLegend, boolean wanttooltips, boolean duration) {
		return createBarChart(true, stacked, wantTitle, categoryDataset, showLegend, wanttooltips, duration);
	}

	/**
	 * Generic vertical bar creator, 2D or 3D mode.
	 *
	 * @param is3D
	 * @param stacked
	 * @param wantTitle
	 * @param categoryDataset
	 * @param showLegend
	 * @param wanttooltips
	 * @param duration
	 *            format (millis.) // TODO manage month/week/day/second granularity
	 * @return a JFree bar chart 2 or 3 D
	 */
	public static JFreeChart createBarChart(boolean is3D, boolean stacked, String wantTitle, CategoryDataset categoryDataset, boolean showLegend, boolean wanttooltips, boolean duration) {
		JFreeChart chart = createDefaultBarChart(is3D, stacked, wantTitle, categoryDataset, showLegend, wanttooltips);
		CategoryPlot plot = chart.getCategoryPlot();
		// This runs after setDefaults, so the duration tooltips and tick units replace the integer
		// defaults set there.
		configureCategoryPlot(plot, duration);
		return chart;
	}

	public static JFreeChart createDefaultBarChart(boolean is3D, boolean stacked, String wantTitle, CategoryDataset categoryDataset, boolean showLegend, boolean wanttooltips) {
		JFreeChart chart;
		if (is3D) {
			if (stacked) {
				chart = ChartFactory.createStackedBarChart3D(wantTitle, null, null, categoryDataset, PlotOrientation.VERTICAL,
						showLegend, wanttooltips, false);
			} else {
				chart = ChartFactory.createBarChart3D(wantTitle, null, null, categoryDataset, PlotOrientation.VERTICAL,
						showLegend, wanttooltips, false);
			}
		} else {
			if (stacked) {
				chart = ChartFactory.createStackedBarChart(wantTitle, null, null, categoryDataset, PlotOrientation.VERTICAL,
						showLegend, wanttooltips, false);
			} else {
				chart = ChartFactory.createBarChart(wantTitle, null, null, categoryDataset, PlotOrientation.VERTICAL,
						showLegend, wanttooltips, false);
			}
		}
		setDefaults(chart);
		return chart;
	}

	/**
	 * Generic vertical bar combined creator 3D mode.
	 *
	 * @param stacked
	 * @param wantTitle
	 * @param showLegend
	 * @param tooltips
	 * @param categoryDatasets
	 *            datas
	 * @return combined bar charts
	 */
	public static JFreeChart createCombinedDomainBarChart(boolean stacked, String wantTitle, boolean showLegend, boolean tooltips, Collection<? extends CategoryDataset> categoryDatasets) {
		// Every subplot shares this single domain axis, which is why each CategoryPlot below is
		// given a null domain axis.
		CombinedDomainCategoryPlot combinedDomainCategoryPlot = new CombinedDomainCategoryPlot(new CategoryAxis3D());
		for (CategoryDataset categoryDataset : categoryDatasets) {
			BarRenderer3D barRenderer;
			if (stacked) {
				barRenderer = new StackedBarRenderer3D();
			} else {
				barRenderer = new BarRenderer3D();
			}
			if (tooltips) {
				barRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
			}

			NumberAxis3D rangeAxis = new NumberAxis3D(null);
			CategoryPlot subPlot = new CategoryPlot(categoryDataset, null, // no own domain axis
					rangeAxis, barRenderer);
			combinedDomainCategoryPlot.add(subPlot);
		}

		combinedDomainCategoryPlot.setOrientation(PlotOrientation.VERTICAL);

		// Generate the graph
		JFreeChart chart = new JFreeChart(wantTitle, JFreeChart.DEFAULT_TITLE_FONT, combinedDomainCategoryPlot, showLegend);
		// This runs after all subplots are added, so the recursion in setDefaults reaches each of
		// them.
		setDefaults(chart);
		return chart;
	}

	/**
	 * Applies default settings.
	 *
	 * @param freeChart
	 *            modifies freeChart parameters
	 */
	public static void setDefaults(JFreeChart freeChart) {
		setDefaults(freeChart.getPlot());
		if (freeChart.getLegend() != null) {
			freeChart.getLegend().setPosition(RectangleEdge.LEFT);
		}

		patchFont(freeChart);
	}

	/**
	 * Applies default settings.
	 *
	 * @param plot
	 *            modifies plot
	 */
	public static void setDefaults(Plot plot) {
		// At 0.75 alpha, overlapping 3D faces and the grid stay partly visible.
		plot.setForegroundAlpha(0.75f);
		plot.setBackgroundPaint(Color.WHITE);

		if (plot instanceof PiePlot) {
			setPiePlotDefaults((PiePlot) plot);
		} else if (plot instanceof CategoryPlot) {
			setCategoryPlotDefaults((CategoryPlot) plot);
		}
	}

	private static void setPiePlotDefaults(PiePlot plot) {
		plot.setIgnoreNullValues(true);
		plot.setCircular(true);
	}

	private static void setCategoryPlotDefaults(CategoryPlot plot) {
		if (plot instanceof CombinedDomainCategoryPlot) {
			@SuppressWarnings("unchecked")
			List<CategoryPlot> subplots = ((CombinedDomainCategoryPlot) plot).getSubplots();
			for (CategoryPlot subPlot : subplots) {
				setCategoryPlotDefaults(subPlot);
			}
		} else {
			if (plot.getRangeAxis() != null) {
				NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
				// Integer tick units keep fractional steps off the count axis; in duration mode
				// configureCategoryPlot later replaces them.
				numberAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits()); // force axis to display integers
			}
			plot.getRenderer().setBaseToolTipGenerator(new StandardCategoryToolTipGenerator("{0} : {2}", INTEGER_FORMAT));
		}
	}

	/**
	 * Configures plot (after it is created; does not recreate).
	 *
	 * @param plot
	 *            modifies categoryPlot
	 * @param duration
	 *            format (millis.) // TODO manage month/week/day/second granularity
	 */
	public static void configureCategoryPlot(CategoryPlot plot, final boolean duration) {
		if (plot instanceof CombinedDomainCategoryPlot) {
			@SuppressWarnings("unchecked")
			List<CategoryPlot> subplots = ((CombinedDomainCategoryPlot) plot).getSubplots();
			for (CategoryPlot categoryPlot : subplots) {
				configureCategoryPlot(categoryPlot, duration);
			}
		} else {
			// This replaces the "{0} : {2}" tooltip set by setCategoryPlotDefaults.
			plot.getRenderer().setBaseToolTipGenerator(createCategoryToolTipGenerator(duration));
			if (plot.getRenderer() instanceof BarRenderer) {
				((BarRenderer) plot.getRenderer()).setLegendItemLabelGenerator(new CategorySeriesLabelGenerator() {
					@Override
					public String generateLabel(CategoryDataset dataset, int series) {
						// The legend label sums the whole row and skips nulls, e.g. values 2, null
						// and 3.5 give "key : 5.5".
						double total = 0;
						for (int i = 0; i < dataset.getColumnCount(); i++) {
							Number value = dataset.getValue(series, i);
							if (value != null) {
								total += value.doubleValue();
							}
						}
						return dataset.getRowKey(series) + " : " + formatNumber(total, duration);
					}
				});
			}
			if (duration) {
				NumberAxis numberAxis = (NumberAxis) plot.getRangeAxis();
				numberAxis.setStandardTickUnits(createDurationTickUnits()); // force axis to display durations

				// axis range need not include zero
				numberAxis.setAutoRangeIncludesZero(false);
			}
		}
	}

	/**
	 * Configures plot (after it is created; does not recreate).
	 *
	 * @param plot
	 *            modifies
	 * @param duration
	 *            format (millis.) // TODO manage month/week/day/second granularity
	 */
	public static void configurePiePlot(PiePlot plot, boolean duration) {
		// The positive-only label generator is used in both modes; duration mode changes only
		// tooltips and legend labels.
		plot.setLabelGenerator(PIE_SECTION_LABEL_GENERATOR);

		if (duration) {
			plot.setToolTipGenerator(DURATION_PIE_GENERATOR);
			plot.setLegendLabelGenerator(DURATION_PIE_GENERATOR);
		} else {
			// Pattern keys are: {0} key, {1} value, {3} total and {2} percent, e.g. "A = 3 / 12
			// (25.00%)".
			plot.setToolTipGenerator(new StandardPieToolTipGenerator("{0} = {1} / {3} ({2})", INTEGER_FORMAT, PERCENT_FORMAT));
			plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0} : {1}", INTEGER_FORMAT, PERCENT_FORMAT));
		}
	}

	/**
	 * Set label to duration
	 */
	public static class DurationTickUnit extends NumberTickUnit {

		public DurationTickUnit(long value) {
			// Tick labels come from valueToString below, not from this format.
			super(value, NumberFormat.getInstance());
		}

		@Override
		public String valueToString(double milliseconds) {
			// The axis value is read as milliseconds and truncated to a long.
			return Duration.format((long) milliseconds);
		}

	}

	/**
	 * @return axis ticks for duration format.
	 */
	public static TickUnits createDurationTickUnits() {

		TickUnits standardTickUnits;

		standardTickUnits = new TickUnits();
		// steps of 10 sec
		standardTickUnits.add(new DurationTickUnit(10000L));
		standardTickUnits.add(new DurationTickUnit(20000L));
		standardTickUnits.add(new DurationTickUnit(30000L));
		standardTickUnits.add(new DurationTickUnit(40000L));
		standardTickUnits.add(new DurationTickUnit(50000L));
		// steps of 1 min
		standardTickUnits.add(new DurationTickUnit(60000L));
		standardTickUnits.add(new DurationTickUnit(120000L));
		standardTickUnits.add(new DurationTickUnit(180000L));
		standardTickUnits.add(new DurationTickUnit(240000L));
		standardTickUnits.add(new DurationTickUnit(300000L));
		// 10 and 15 min
		standardTickUnits.add(new DurationTickUnit(600000L));
		standardTickUnits.add(new DurationTickUnit(900000L));
		// steps of 5 min up to 1 hour
		standardTickUnits.add(new DurationTickUnit(1200000L));
		standardTickUnits.add(new DurationTickUnit(1500000L));
		standardTickUnits.add(new DurationTickUnit(1800000L));
		standardTickUnits.add(new DurationTickUnit(2100000L));
		standardTickUnits.add(new DurationTickUnit(2400000L));
		standardTickUnits.add(new DurationTickUnit(2700000L));
		standardTickUnits.add(new DurationTickUnit(3000000L));
		standardTickUnits.add(new DurationTickUnit(3300000L));
		standardTickUnits.add(new DurationTickUnit(3600000L));
		return standardTickUnits;
	}

	/**
	 * Sums up all labels of a pie plot & adds the total at the end of the labels
	 *
	 * @param freeChart
	 *            pie chart
	 * @param duration
	 *            format
	 */
	public static void addTotalToPieLegend(JFreeChart freeChart, final boolean duration) {
		final LegendTitle legendTitle = freeChart.getLegend();
		if (legendTitle == null) {
			return;
		}
		// This assumes the chart's plot is a PiePlot; charts built by createPieChart satisfy that.
		final PieDataset datas = ((PiePlot) freeChart.getPlot()).getDataset();
		if (datas == null) {
			return;
		}

		BlockContainer wrapper = new BlockContainer() {
			@Override
			@SuppressWarnings("unchecked")
			public Size2D arrange(Graphics2D g2, RectangleConstraint constraint) {
				// Without clear, every layout pass would append the legend items and the total
				// again; rebuilding also keeps the total in step with the dataset.
				clear(); // reconstruit à chaque appel
				// Reusing the legend's own arrangement lays out the items exactly as they would
				// appear without the wrapper.
				setArrangement(legendTitle.getItemContainer().getArrangement());
				for (Block block : (List<Block>) legendTitle.getItemContainer().getBlocks()) {
					add(block);
				}
				double total = 0;
				for (Comparable<?> key : (List<Comparable<?>>) datas.getKeys()) {
					Number value = datas.getValue(key);
					if (value != null) {
						total += value.doubleValue();
					}
				}
				String label = "Total : " + formatNumber(total, duration);

				// global container
				BlockContainer itemContainer = new BlockContainer(new BorderArrangement());
				// add text to container
				LabelBlock labelBlock = new LabelBlock(label, legendTitle.getItemFont().deriveFont(Font.BOLD), legendTitle.getItemPaint());
				// A top padding of 5 separates the total from the last legend item.
				labelBlock.setPadding(5, 0, 0, 0);
				itemContainer.add(labelBlock, RectangleEdge.RIGHT);
				add(itemContainer);
				return super.arrange(g2, constraint);
			}
		};
		// The wrapper is laid out in place of the legend's item container;
		// removeTotalFromPieLegend sets it back to null.
		legendTitle.setWrapper(wrapper);
	}

	public static void removeTotalFromPieLegend(JFreeChart freeChart) {
		LegendTitle legendTitle = freeChart.getLegend();
		if (legendTitle != null) {
			legendTitle.setWrapper(null);
		}
	}

	/**
	 * Generic formatter.
	 *
	 * @param number
	 * @param duration
	 *            displays number as duration (millis.) or as a number with up to two fraction digits
	 * @return display object
	 */
	public static String formatNumber(Object number, boolean duration) {
		if (duration) {
			return Duration.format(number);
		} else {
			// In number mode a null value prints as 0, while in duration mode it is passed on to
			// Duration.format unchanged.
			return UP_TO_TWO_FRACTION_DIGITS_FORMAT.format(number != null ? number : Integer.valueOf(0));
		}
	}
}
