/*
 * Holds a JFreeChart category table made of column keys, row keys (categories) and a map from
 * column to category to value. Rows and columns are kept as separate lists, so their order can
 * differ from the map's. Most mutators update the map or key lists and then fire one dataset
 * change event. The private doAdd helpers merge keys without firing, so a caller can combine
 * several of them before that single event. Values are read through getValue, which routes to the
 * overridable doGetValue, and an optional Swing timer can fire change events periodically so
 * listeners redraw.
 */
package fr.c3t.swing.jfreechart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.PieDataset;

public class DefaultCategoryDataset<T extends Comparable<?>, K extends Comparable<? super K>, V extends Number> extends AbstractDataset implements
CategoryDataset {
   private static Logger logger = Logger.getLogger(DefaultCategoryDataset.class);

   private List<K> columns = new ArrayList<K>();
   private List<T> categories = new ArrayList<T>();
   // column --> {row/category --> value}
   private Map<K, Map<T, V>> data = new LinkedHashMap<K, Map<T, V>>();
   /**
    * When true, categories are kept in natural order; when false, in first-insertion order.
    * Duplicates are dropped either way.
    */
   private boolean sortCategories = true;
   private Timer autoRefreshTimer;

   public int getColumnIndex(Comparable columnKey) {
      return columns.indexOf(columnKey);
   }

   public K getColumnKey(int column) {
      return columns.get(column);
   }

   public List<K> getColumnKeys() {
      return columns;
   }

   public int getRowIndex(Comparable rowKey) {
      return categories.indexOf(rowKey);
   }

   public T getRowKey(int row) {
      return categories.get(row);
   }

   public List<T> getRowKeys() {
      return categories;
   }

   /**
    * The keys are cast unchecked, and any exception from the lookup, including one thrown by an
    * overriding doGetValue, is logged and turned into a null value.
    */
   public V getValue(Comparable rowKey, Comparable columnKey) {
      try {
         return doGetValue(((T) rowKey), (K) columnKey);
      }
      catch (Exception e) {
         logger.error("cannot get value for " + rowKey + "/" + columnKey + " ?!", e);
         return null;
      }
   }

   public int getColumnCount() {
      return columns.size();
   }

   public int getRowCount() {
      return categories.size();
   }

   /**
    * Both keys are resolved first, so an out-of-range index throws from the list lookup and is not
    * caught by the handler in getValue.
    */
   public V getValue(int row, int column) {
      return getValue(getRowKey(row), getColumnKey(column));
   }

   /**
    * Override point for subclasses that compute values; the default reads the stored map.
    */
   protected V doGetValue(T row, K column) throws Exception {
      return getData(row, column);
   }

   public PieDataset getDigestPieDataset() {
      return new DigestPieDataset(this);
   }

   public CategoryDataset getDigestCategoryDataset() {
      return new DigestCategoryDataset(this);
   }

   public void setSortCategories(boolean sortCategories) {
      this.sortCategories = sortCategories;
   }

   public void setCategories(Collection<? extends T> categories) {
      // Clearing first means the new collection replaces the rows instead of extending them;
      // addCategories then deduplicates, orders and fires the event.
      this.categories = Collections.emptyList();
      if (categories != null) {
         addCategories(categories);
      }
      else {
         fireDatasetChanged();
      }
   }

   public void addCategory(T category) {
      if (category != null) {
         addCategories(Arrays.asList(category));
      }
   }

   public void addCategories(Collection<? extends T> categories) {
      if (categories != null) {
         doAddCategories(categories);
         fireDatasetChanged();
      }
   }

   /**
    * With sorting, duplicates are those whose compareTo gives zero. For example, existing [b] plus
    * [a, b] becomes [a, b] when sorted, or [b, a] when not.
    */
   private void doAddCategories(Collection<? extends T> categories) {
      // make sure we remove duplicates
      // and sort unless disabled
      Set<T> set = sortCategories ? new TreeSet<T>(this.categories) : new LinkedHashSet<T>(this.categories);
      set.addAll(categories);
      this.categories = new ArrayList<T>(set);
   }

   public List<T> getCategories() {
      return categories;
   }

   public void setColumns(Collection<? extends K> columns) {
      // The columns are copied and then merged with themselves, which drops duplicates while
      // keeping first positions and fires the event; with null the list is emptied and no event
      // fires.
      this.columns = columns != null ? new ArrayList<K>(columns) : new ArrayList<K>();
      addColumns(columns);
   }

   public void addColumn(K column) {
      if (column != null) {
         addColumns(Arrays.asList(column));
      }
   }

   public void addColumns(Collection<? extends K> columns) {
      if (columns != null) {
         doAddColumns(columns);
         fireDatasetChanged();
      }
   }

   private void doAddColumns(Collection<? extends K> columns) {
      // Existing columns keep their positions, new ones are appended, and duplicates are dropped.
      Set<K> set = new LinkedHashSet<K>(this.columns);
      set.addAll(columns);
      this.columns = new ArrayList<K>(set);
   }

   /**
    * Replaces every column map, and the inner maps are shared with the caller, not copied.
    * updateColumns resets the columns to the map's key order; updateCategories adds the inner keys
    * to the existing categories without removing old ones. Either branch fires one event.
    */
   public void setData(Map<K, Map<T, V>> data, boolean updateColumns, boolean updateCategories) {
      this.data.clear();
      if (data != null) {
         this.data.putAll(data);
      }
      if (updateColumns) {
         columns = new ArrayList<K>(this.data.keySet());
      }
      if (updateCategories) {
         Set<T> set = new LinkedHashSet<T>();
         for (Map<T, V> map : this.data.values()) {
            if (map != null) {
               set.addAll(map.keySet());
            }
         }
         addCategories(set);
      }
      else {
         fireDatasetChanged();
      }
   }

   public void setColumnData(K column, Map<T, V> values) {
      setColumnData(column, values, true);
   }

   public void setColumnData(K column, Map<T, V> values, boolean updateCategories) {
      if (column != null) {
         // A new column is appended to the column list; an existing column keeps its position and
         // its whole value map is replaced.
         if (!data.containsKey(column)) {
            doAddColumns(Arrays.asList(column));
         }
         data.put(column, values);
         if (updateCategories && values != null) {
            doAddCategories(values.keySet());
         }
         fireDatasetChanged();
      }
   }

   public void setCategoryData(T category, Map<K, V> values) {
      setCategoryData(category, values, true);
   }

   /**
    * Spreads one category's values across columns. For values {c1=5, c2=7}, column c1's map gets
    * category→5 and c2's gets category→7, and a HashMap is created for any column without one.
    * Nothing happens if the category or the values are null.
    */
   public void setCategoryData(T category, Map<K, V> values, boolean updateColumns) {
      if (category != null && values != null) {
         Map<T, V> map;
         for (Map.Entry<K, V> entry : values.entrySet()) {
            map = data.get(entry.getKey());
            if (map == null) {
               map = new HashMap<T, V>();
               data.put(entry.getKey(), map);
            }
            map.put(category, entry.getValue());
         }
         doAddCategories(Arrays.asList(category));
         if (updateColumns) {
            doAddColumns(data.keySet());
         }
         fireDatasetChanged();
      }
   }

   public V getData(T category, K column) throws Exception {
      // Null when the column has no map or the map has no entry for the category.
      final Map<T, V> map = data.get(column);
      return map != null ? map.get(category) : null;
   }

   /**
    * Any running timer is stopped first, so repeated calls replace the timer instead of adding
    * more; a delay of zero or less only stops refreshing. The delay is in milliseconds, as for
    * javax.swing.Timer.
    */
   public void setAutoRefresh(int delay) {
      if (this.autoRefreshTimer != null) {
         this.autoRefreshTimer.stop();
         this.autoRefreshTimer = null;
      }
      if (delay > 0) {
         this.autoRefreshTimer = new Timer(delay, new RefreshListener(this));
         this.autoRefreshTimer.start();
      }
   }

   /**
    * Holds the dataset weakly so the running timer does not keep it reachable; once the dataset is
    * collected, the next tick stops the timer.
    */
   private static class RefreshListener implements ActionListener {
      private WeakReference<DefaultCategoryDataset<?, ?, ?>> weakReference;

      private RefreshListener(DefaultCategoryDataset<?, ?, ?> dataset) {
         this.weakReference = new WeakReference<DefaultCategoryDataset<?, ?, ?>>(dataset);
      }

      public void actionPerformed(ActionEvent e) {
         DefaultCategoryDataset<?, ?, ?> dataset = weakReference.get();
         if (dataset != null) {
            dataset.fireDatasetChanged();
         }
         else {
            logger.debug("cancelling timer...");
            ((Timer) e.getSource()).stop();
         }
      }
   }
}
