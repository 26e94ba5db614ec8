/*
 * Pie dataset backed by a LinkedHashMap, so item indices follow key insertion order. Index lookups
 * walk or copy the keys on each call, and each mutator fires a change event.
 */
package fr.c3t.swing.jfreechart;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.data.general.AbstractDataset;
import org.jfree.data.general.PieDataset;

public class DefaultPieDataset<K extends Comparable<? super K>, V extends Number> extends AbstractDataset implements PieDataset {
   private Map<K, V> data = new LinkedHashMap<K, V>();

   /**
    * Linear scan in insertion order; -1 when the key is absent.
    */
   public int getIndex(Comparable key) {
      int index = 0;
      for (K comparable : data.keySet()) {
         if (comparable.equals(key)) {
            return index;
         }
         index++;
      }
      return -1;
   }

   public K getKey(int index) {
      return getKeys().get(index);
   }

   public List<K> getKeys() {
      // A fresh copy is made on each call, so each index access copies every key and callers may
      // change the returned list freely.
      return new LinkedList<K>(data.keySet());
   }

   public V getValue(Comparable key) {
      return data.get(key);
   }

   public int getItemCount() {
      return data.size();
   }

   public V getValue(int index) {
      return getValue(getKey(index));
   }

   public List<K> getCategories() {
      return getKeys();
   }

   /**
    * Replaces all data with the given keys mapped to null values in list order; a duplicate key
    * keeps its first position.
    */
   public void setCategories(List<K> categories) {
      Map<K, V> map = new LinkedHashMap<K, V>();
      if (categories != null) {
         for (K category : categories) {
            map.put(category, null);
         }
      }
      data = map;
      fireDatasetChanged();
   }

   public void set(K key, V value) {
      // An existing key keeps its index; a new key is appended at the end.
      data.put(key, value);
      fireDatasetChanged();
   }

   public void setData(Map<? extends K, ? extends V> newData) {
      Map<K, V> map = new LinkedHashMap<K, V>();
      if (newData != null) {
         map.putAll(newData);
      }
      data = map;
      fireDatasetChanged();
   }

   public void sortKeys() {
      // The TreeMap sorts the keys by natural order, and setData copies them back into an
      // insertion-ordered map so the sorted order stays.
      setData(new TreeMap<K, V>(data));
   }
}
