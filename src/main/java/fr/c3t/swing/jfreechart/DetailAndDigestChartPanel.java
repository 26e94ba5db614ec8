/*
 * Panel stacking a digest chart above a detail chart, both fed from the same category dataset.
 * configure builds the detail chart and sets the digest panel to bar or pie mode. The panel
 * listens to the digest dataset, so any change there reapplies colors to both charts. Colors come
 * either from a category-to-paint map, which wins once set, or from a color array. For a pie
 * digest, a total can be shown in the legend, and it is applied when a dataset or digest dataset
 * is set.
 */
package fr.c3t.swing.jfreechart;

import fr.c3t.swing.CommonColor;

import java.awt.Color;
import java.awt.Paint;
import java.util.Collection;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;

/**
 * Displays a stuck pair of a detailed chart and a digest chart.
 * The figures contained in the detail chart is shown in form of an aggrgate
 * in the digest chart.
 */
public class DetailAndDigestChartPanel extends JPanel implements DatasetChangeListener {
   /**
    * Default base colors, replaced by setColors.
    */
   private Color[] colors = CommonColor.COLORS;

   /**
    * Once non-null, refreshColors uses these paints and no longer the color array.
    */
   private Map<? extends Comparable<?>, ? extends Paint> paints;
   private boolean showTotal;

   private javax.swing.GroupLayout groupLayout = new javax.swing.GroupLayout(this);
   /**
    * This component displays a detailed chart.
    */
   private ChartPanel detailPanel = new ChartPanel(null);

   /**
    * This component displays a digest chart.
    */
   private DigestChartPanel digestPanel = new DigestChartPanel();

   public DetailAndDigestChartPanel() {
      this(false, false);
   }

   /**
    * The layout must be built before configure; the digest panel's detail display is then switched
    * off.
    */
   public DetailAndDigestChartPanel(boolean duration, boolean digestAsBarChart) {
      initialize();
      configure(duration, digestAsBarChart);
      digestPanel.setShowDetail(false);
   }

   public void datasetChanged(DatasetChangeEvent event) {
      refreshColors();
   }

   public void configure(boolean duration, boolean digestAsBarChart) {
      // Keeps the current dataset across reconfiguration; on the first call from the constructor
      // no chart exists yet, so the chart starts with no data.
      CategoryDataset dataset = detailPanel.getChart() != null ? getDataset() : null;
      if (digestAsBarChart) {
         detailPanel.setChart(JFreeChartUtil.createBarChart(false, null, dataset, false, true, duration));
      }
      else {
         // The two branches differ only in the first argument to createBarChart, which is true
         // when the digest is a pie chart.
         detailPanel.setChart(JFreeChartUtil.createBarChart(true, null, dataset, false, true, duration));
      }
      digestPanel.setChartProperties(digestAsBarChart, new JFreeChartProperties(null, true, duration, !digestAsBarChart));
      // Listening here makes any change in the digest data reapply colors.
      digestPanel.getDigestDataset().addChangeListener(this);
      // Legend totals are enabled only for a pie digest.
      setShowTotal(!digestAsBarChart);
   }

   public boolean isDigestAsBarChart() {
      return !digestPanel.isPiePlot();
   }

   /**
    * sets the category dataset for both detail and digest chart, refresh the color map and update the total in pie chart legend
    */
   public void setDataset(CategoryDataset dataset) {
      // The detail plot is updated first and the digest panel next; colors and totals are applied
      // only after both hold the new dataset.
      detailPanel.getChart().getCategoryPlot().setDataset(dataset);
      digestPanel.setDataset(dataset);
      refreshColors();
      doShowTotal();
   }
   
   public void setDatasets(Collection<? extends CategoryDataset> datasets) {
      // No datasets clears both charts, a single one is used as is, and several are merged into a
      // DigestCategoryDataset that sums values per column and category.
      if (datasets == null || datasets.isEmpty()) {
         setDataset(null);
      }
      else if (datasets.size() == 1) {
         setDataset(datasets.iterator().next());
      }
      else {
         setDataset(new DigestCategoryDataset(datasets));
      }
   }

   public CategoryDataset getDataset() {
      return detailPanel.getChart().getCategoryPlot().getDataset();
   }

   /**
    * sets the dataset for digest chart, refresh the color map and update the total in pie chart legend
    */
   public void setDigestDataset(Dataset dataset) {
      // The listener moves from the old digest dataset to the new one, so only the current one
      // triggers recoloring; the argument must not be null.
      digestPanel.getDigestDataset().removeChangeListener(this);
      dataset.addChangeListener(this);
      digestPanel.setDigestDataset(dataset);
      refreshColors();
      doShowTotal();
   }

   private void refreshColors() {
      // A paint map, once set, takes priority over the color array.
      if (paints != null) {
         setPaints(paints);
      }
      else {
         setColors(colors);
      }
   }

   /**
    * change base colors and refresh chart
    * @see {@link JFreeChartUtil#setColors(java.awt.Color[], org.jfree.chart.JFreeChart[])}
    */
   public void setColors(Color[] colors) {
      if (colors != null) {
         this.colors = colors;
         JFreeChartUtil.setColors(colors, getDetailChart());
      }
      // Runs even when colors is null, so a null call only reruns inferPaintsFromChart on both
      // charts.
      JFreeChartUtil.inferPaintsFromChart(getDetailChart(), getDigestChart());
   }

   /**
    * change base colors and refresh chart
    * @see {@link JFreeChartUtil#setPaints(java.util.Map, org.jfree.chart.plot.Plot[])}
    */
   public void setPaints(Map<? extends Comparable<?>, ? extends Paint> paints) {
      if (paints != null) {
         this.paints = paints;
         JFreeChartUtil.setPaints(this.paints, getDetailChart().getPlot());
      }
      JFreeChartUtil.inferPaintsFromChart(getDetailChart(), getDigestChart());
   }

   public void setShowTotal(boolean showTotal) {
      this.showTotal = showTotal;
   }

   private void doShowTotal() {
      // Totals apply only to pie digests; a bar digest's legend is left as is.
      if (getDigestPanel().isPiePlot()) {
         if (showTotal) {
            JFreeChartUtil.addTotalToPieLegend(getDigestPanel().getChart(), digestPanel.getChartProperties().isDuration());
         }
         else {
            JFreeChartUtil.removeTotalFromPieLegend(getDigestPanel().getChart());
         }
      }
   }

   public JFreeChart getDetailChart() {
      return detailPanel.getChart();
   }

   public JFreeChart getDigestChart() {
      return getDigestPanel().getChart();
   }

   public DigestChartPanel getDigestPanel() {
      return digestPanel;
   }

   private void initialize() {
      // The border is 12 pixels at top and left and 11 at bottom and right. Both charts span the
      // full width (preferred 300, growing without limit) and stack vertically, digest first, each
      // preferring 150 pixels of height.
      setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
      setLayout(groupLayout);
      groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(digestPanel, GroupLayout.PREFERRED_SIZE, 300, Short.MAX_VALUE).addComponent(
      detailPanel, GroupLayout.PREFERRED_SIZE, 300, Short.MAX_VALUE));
      groupLayout.setVerticalGroup(groupLayout.createSequentialGroup().addComponent(digestPanel, GroupLayout.PREFERRED_SIZE, 150, Short.MAX_VALUE).addComponent(detailPanel, GroupLayout.PREFERRED_SIZE, 150,
      Short.MAX_VALUE));
   }

}
