/*
 * Wraps any category object with a label fixed when the wrapper is built, so the shown text,
 * equality, hashing and ordering all depend on that label and never on later changes to the
 * category. The static helpers wrap a whole collection through a caller-supplied factory and find
 * a wrapper again by its category.
 */
package fr.c3t.swing.jfreechart;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Wraps a category to give it a fixed toString, even if the object toString
 * value changes. Useful to display categories as combo box items, among others.
 */
public class CategoryWrapper<T> implements Comparable<CategoryWrapper<T>> {
   private T category;
   private String toString;

   public CategoryWrapper(T category) {
      // The label is taken once here; a null category throws NullPointerException.
      this(category.toString(), category);
   }

   public CategoryWrapper(String toString, T category) {
      this.category = category;
      this.toString = toString;
   }

   @Override
   public boolean equals(Object obj) {
      // Two wrappers are equal when their labels match, even if they hold different categories,
      // which agrees with hashCode and compareTo.
      return (obj instanceof CategoryWrapper) && toString().equals(obj.toString());
   }

   @Override
   public int hashCode() {
      return this.toString.hashCode();
   }

   @Override
   public String toString() {
      return this.toString;
   }


   public int compareTo(CategoryWrapper<T> o) {
      return this.toString.compareTo(o.toString);
   }

   public T getCategory() {
      return category;
   }

   public static interface Factory<K> {
      public CategoryWrapper<K> newInstance(K o);
   }

   /**
    * A null collection gives an empty list; otherwise the factory is called once per element, in
    * iteration order.
    */
   public static <K> Collection<CategoryWrapper<K>> wrap(Collection<K> categories, Factory<K> factory) {
      List<CategoryWrapper<K>> list = new LinkedList<CategoryWrapper<K>>();
      if (categories != null) {
         for (K category : categories) {
            list.add(factory.newInstance(category));
         }
      }
      return list;
   }

   /**
    * Linear search returning the first wrapper whose category equals the given one, or null if
    * none does; the category itself must not be null.
    */
   public static <T, W extends CategoryWrapper<T>> W getWrapper(Collection<W> wrappers, T category) {
      for (W wrapper : wrappers) {
         if (category.equals(wrapper.getCategory())) {
            return wrapper;
         }
      }
      return null;
   }
}
