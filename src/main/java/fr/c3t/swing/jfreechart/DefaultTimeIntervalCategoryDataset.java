/*
 * Category dataset whose columns are the consecutive integers of a range, set once at
 * construction.
 */
package fr.c3t.swing.jfreechart;

import java.util.LinkedList;
import java.util.List;

public class DefaultTimeIntervalCategoryDataset<T extends Comparable<? super T>, V extends Number> extends DefaultCategoryDataset<T, Integer, V> {
   public DefaultTimeIntervalCategoryDataset(int intervals) {
      // For 3 intervals the columns are 0, 1, 2; zero intervals gives begin 0 and end -1, so there
      // are no columns.
      this(0, intervals - 1);
   }

   public DefaultTimeIntervalCategoryDataset(int begin, int end) {
      List<Integer> list = new LinkedList<Integer>();
      for (int i = begin; i <= end; i++) {
         list.add(i);
      }
      setColumns(list);
   }
}
