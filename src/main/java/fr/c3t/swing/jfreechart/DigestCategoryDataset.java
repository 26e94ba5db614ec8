/*
 * Category dataset that merges several source datasets and recomputes itself whenever any of them
 * fires a change. With more than one source and only category sources, it keeps their columns and
 * sums values per column and row. Otherwise it collapses everything into one column keyed by the
 * empty string, summing each row across its columns and adding pie values by key. Categories keep
 * first-appearance order because sorting is turned off.
 */
package fr.c3t.swing.jfreechart;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.PieDataset;

/**
 * Dataset showing a global histogram of several category datasets.
 */
public class DigestCategoryDataset extends DefaultCategoryDataset<Comparable<?>, String, Double> implements DatasetChangeListener {
   private static Logger logger = Logger.getLogger(DigestCategoryDataset.class);

   private static final String DEFAULT_DIGEST_COLUMN = "";
   /**
    * Sources currently listened to; setDatasets replaces the whole list.
    */
   private List<Dataset> datasets = new LinkedList<Dataset>();

   public DigestCategoryDataset() {
      setSortCategories(false);
   }

   public DigestCategoryDataset(Dataset... sets) {
      this(Arrays.asList(sets));
   }

   public DigestCategoryDataset(Collection<? extends Dataset> sets) {
      setSortCategories(false);
      // The field is already an empty list here, so the detach loop in setDatasets has nothing to
      // do on this first call.
      setDatasets(sets);
   }

   public void datasetChanged(DatasetChangeEvent event) {
      refresh();
   }

   public void setDatasets(Collection<? extends Dataset> sets) {
      // Detaching from the old sources first stops them from triggering refreshes after
      // replacement.
      for (Dataset dataset : datasets) {
         dataset.removeChangeListener(this);
      }
      List<Dataset> list = new LinkedList<Dataset>();
      for (Dataset dataset : sets) {
         list.add(dataset);
         dataset.addChangeListener(this);
      }
      datasets = list;
      refresh();
   }

   public void setDatasets(Dataset... sets) {
      setDatasets(Arrays.asList(sets));

   }

   private void refresh() {
      // Zero datasets counts as all-category, but the size test below sends that case to the
      // single-column branch, which gives an empty column.
      boolean onlyCategoryDatasets = true;
      for (Dataset dataset : datasets) {
         if (!(dataset instanceof CategoryDataset)) {
            onlyCategoryDatasets = false;
            break;
         }
      }
      try {
         if (onlyCategoryDatasets && datasets.size() > 1) {
            Map<String,  Map<Comparable<?>, Double>> data = new LinkedHashMap<String, Map<Comparable<?>, Double>>();
            for (Dataset dataset : datasets) {
               final CategoryDataset categoryDataset = (CategoryDataset) dataset;
               final List<Comparable<?>> rows = categoryDataset.getRowKeys();
               final List<Comparable<?>> columns = categoryDataset.getColumnKeys();
               for (Comparable<?> column : columns) {
                  // Columns from different sources merge when their string forms match. For
                  // example, if A has column "Mon" with row x = 2 and B has "Mon" with x = 3, then
                  // "Mon"/x becomes 5.
                  Map<Comparable<?>, Double> columnData = data.get(String.valueOf(column));
                  if (columnData == null) {
                     columnData = new LinkedHashMap<Comparable<?>, Double>();
                     data.put(String.valueOf(column), columnData);
                  }
                  for (Comparable<?> row : rows) {
                     Number value = categoryDataset.getValue(row, column);
                     // A missing value counts as 0, so every row still gets an entry in every
                     // column it is read for.
                     double doubleValue = value != null ? value.doubleValue() : 0;
                     if (columnData.containsKey(row)) {
                        columnData.put(row, doubleValue + columnData.get(row));
                     }
                     else {
                        columnData.put(row, Double.valueOf(doubleValue));
                     }
                  }
               }
            }
            // Clearing the categories first drops rows left from an earlier refresh, since setData
            // only adds categories.
            setCategories(null);
            setData(data, true, true);
         }
         else {
            Map<Comparable<?>, Double> data = new LinkedHashMap<Comparable<?>, Double>();
            // Sources that are neither category nor pie datasets contribute nothing.
            for (Dataset dataset : datasets) {
               if (dataset instanceof CategoryDataset) {
                  final CategoryDataset categoryDataset = (CategoryDataset) dataset;
                  final List<Comparable<?>> rows = categoryDataset.getRowKeys();
                  final List<Comparable<?>> columns = categoryDataset.getColumnKeys();
                  for (Comparable<?> row : rows) {
                     double total = 0;
                     for (Comparable<?> column : columns) {
                        Number value = categoryDataset.getValue(row, column);
                        if (value != null) {
                           total += value.doubleValue();
                        }
                     }
                     // put returns the previous total for a row already met in an earlier source,
                     // and adding it back accumulates. For example, row x with 1 and 2 in one
                     // source gives 3, and x = 4 in a second source makes it 7.
                     final Double oldValue = data.put(row, total);
                     if (oldValue != null) {
                        data.put(row, total + oldValue);
                     }
                  }
               }
               else if (dataset instanceof PieDataset) {
                  final PieDataset pieDataset = (PieDataset) dataset;
                  final List<Comparable<?>> keys = pieDataset.getKeys();
                  for (Comparable<?> key : keys) {
                     final Number value = pieDataset.getValue(key);
                     // Null pie values are skipped instead of counted as 0, so such a key gets no
                     // entry.
                     if (value != null) {
                        final Double oldValue = data.put(key, value.doubleValue());
                        if (oldValue != null) {
                           data.put(key, value.doubleValue() + oldValue);
                        }
                     }
                  }
               }
            }
            setCategories(null);
            // The empty-string column is added on first use and its map is replaced on each
            // refresh; the categories are then re-added from the map's keys.
            setColumnData(DEFAULT_DIGEST_COLUMN, data);
         }

      }
      catch (Exception e) {
         // Logs the failure together with the current row keys, then rethrows it.
         logger.error("cannot refresh dataset ?!", e);
         logger.error("row keys are : " + getRowKeys());
         throw (RuntimeException) e;
      }
   }


}
