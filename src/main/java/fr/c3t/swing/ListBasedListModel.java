package fr.c3t.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model backed by an ArrayList.
 * <p><em>Note: list model is thread safe. This is useful when
 * putting a lock on model can be deadly (for example, while
 * dealing with mouse event).</em></p>
 */
public class ListBasedListModel<T> extends AbstractListModel {

  /**
   * Delegate list to work on.
   */
  private List<T> delegate;

  /**
   * Construct an empty <tt>ListBasedListModel</tt> backed by an ArrayList.
   */
  public ListBasedListModel() {
    this(null);
  }

  /**
   * Construct a <tt>ListBasedListModel</tt> backed by an ArrayList and
   * initialize it with the collection elements given in parameter.
   */
  public ListBasedListModel(List<? extends T> vector) {
   // The given list is copied, so later changes to it do not reach the model. A null list gives an
   // empty model.
   this.delegate = vector != null ? new ArrayList<T>(vector) : new ArrayList<T>();
 }

 @Override
public String toString() {
   // Every synchronized method locks the delegate list itself. Code using getList() can
   // synchronize on the same object.
   synchronized (delegate) {
	   return delegate.toString();
   }
 }

  /**
   * Returns the number of objects present in the list.
   */
  @Override
public int getSize() {
    return size();
  }

  /* (non-Javadoc)
   * @see javax.swing.ListModel#getElementAt(int)
   */
  @Override
public Object getElementAt(int index) {
    // An out-of-range index yields null instead of an exception.
    return get(index);
  }

  /**
   * Synchronized version of {@link List#add(int, Object)}.
   */
  public void add(int index, T element) {
    // Null elements are refused silently, and no event is fired.
    if (element == null) {
      return ;
    }

    // Indexes are computed under the lock, but events are fired after it is released. Listeners
    // that read the model back therefore never run while the lock is held.
    synchronized (delegate) {
      // An index outside 0..size is clamped to an append, and the event reports the clamped index.
      if (index < 0 || index > delegate.size()) {
        index = delegate.size();
      }

      delegate.add(index, element);
    }

    // Notify listeners.
    fireIntervalAdded(this, index, index);
  }

  /**
   * Synchronized version of {@link List#add(Object)}.
   */
  public boolean add(T element) {
    if (element == null) {
      return false;
    }
    
    boolean	returnValue;
    int index;
    
    synchronized (delegate) {
      // The size taken before adding is the position of the appended element.
      index = delegate.size();
      returnValue = delegate.add(element);
    }

    // Notify listeners.
    fireIntervalAdded(this, index, index);
    return returnValue;
  }

  /**
   * Synchronized version of {@link List#addAll(Collection)}.
   */
  public boolean addAll(Collection<? extends T> vector) {
    // A null or empty collection returns false and fires no event.
    if (vector == null || vector.isEmpty()) {
      return false;
    }

    int index;
    boolean returnValue;
    int toIndex;
    
    synchronized (delegate) {
      // For example, a size of 3 plus two new elements fires an event for interval 3..4.
      index = delegate.size();
      returnValue = delegate.addAll(vector);
      toIndex = delegate.size() - 1;
    }

    // Notify listeners.
    if (returnValue) {
      fireIntervalAdded(this, index, toIndex);
    }
    return returnValue;
  }

  /**
   * Synchronized version of {@link List#clear()}.
   */
  public void clear() {
    int index;
    
    synchronized (delegate) {
      // An empty list gives -1, so no removal event is fired.
      index = delegate.size() - 1;
      delegate.clear();
    }

    if (index >= 0) {
      // Notify listeners.
      fireIntervalRemoved(this, 0, index);
    }
  }

  /**
   * Synchronized version of {@link List#contains(Object)}.
   */
  public boolean contains(Object element) {
    synchronized (delegate) {
    	return delegate.contains(element);
    }
  }

  /**
   * Synchronized version of {@link List#containsAll(Collection)}.
   */
  public boolean constainsAll(Collection<?> vector) {
    synchronized (delegate) {
      return delegate.containsAll(vector);
    }
  }

  /**
   * Synchronized version of {@link List#get(int)}.
   * @return Null is returned if there is no element to the specified index.
   *   In either case null does not mean there is no index (specified indexes
   *   can contains null values).
   */
  public Object get(int index) {
    synchronized (delegate) {
      if (index >= 0 && index < delegate.size()) {
        return delegate.get(index);
      } else {
        return null;
      }
    }
  }

  /**
   * Synchronized version of {@link List#indexOf(Object)}.
   */
  public int indexOf(Object element) {
    synchronized (delegate) {
      return delegate.indexOf(element);
    }
  }

  /**
   * Synchronized version of {@link List#isEmpty()}.
   */
  public boolean isEmpty() {
    synchronized (delegate) {
      return delegate.isEmpty();
    }
  }

  /**
   * Synchronized version of {@link List#lastIndexOf(Object)}.
   */
  public int lastIndexOf(Object element) {
    synchronized (delegate) {
      return delegate.lastIndexOf(element);
    }
  }

  /**
   * Synchronized version of {@link List#remove(int)}.
   * @return Null if specified index is out of bounds or returned desired
   *   non-null value.
   */
  public Object remove(int index) {
    Object element;
    
    synchronized (delegate) {
      if (index >= 0 && index < delegate.size()) {
        element = delegate.remove(index);
      } else {
        element = null;
      }
    }

    // A null result is treated as "nothing removed".
    if (null != element) {
      // Fire event only if element was removed.
      fireIntervalRemoved(this, index, index);
    }
    return element;
  }

  /**
   * Synchronized version of {@link List#remove(Object)}.
   */
  public boolean remove(Object element) {
    // An absent element gives index -1, which remove(int) treats as out of range, so false is
    // returned.
    return null != remove(indexOf(element));
  }

  /**
   * Synchronized version of {@link List#set(int, Object)}.
   * @return Returns previous value or null if value was not set.
   */
  public T
  set(int index, T element) {
    T oldValue;
    
    synchronized (delegate) {
      if (index >= 0 && index < delegate.size()) {
        oldValue = delegate.set(index, element);
      } else {
        oldValue = null;
      }
    }

    // No event is fired when the index was out of range or the previous value was null.
    if (null != oldValue) {
      // Fire event.
      fireContentsChanged(this, index, index);
    }
    return oldValue;
  }

  /**
   * Returns the number of elements in the list (see {@link List#size()}).
   */
  public int size() {
    return delegate.size();
  }

  /**
   * Synchronized version of {@link List#toArray()}.
   */
  public Object[] toArray() {
    synchronized (delegate) {
      return delegate.toArray();
    }
  }

  /**
   * Synchronized version of {@link List#toArray(Object[])}.
   */
  public Object[] toArray(Object[] a) {
    synchronized (delegate) {
      return delegate.toArray(a);
    }
  }

  /**
   * Returns the list backed with this model.
   */
  public List<T> getList() {
	  // This is the live list. Changes made through it fire no events and take no lock unless the
	  // caller synchronizes on it.
	  return delegate;
  }

  /**
   * Sorts the content of the list model. Sorting algorithm is the same as
   * {@link Collections#sort(List)}.
   * The two methods are synchronized to prevent from concurrent access.
   * @see #sort(Comparator)
   * @see Collections#sort(List)
   */
  @SuppressWarnings("unchecked")
  public void
  sort() {
    int i;
    synchronized (delegate) {
      i = delegate.size() - 1;
      // The elements must be mutually Comparable, otherwise sorting throws ClassCastException. The
      // event covers the whole list.
      Collections.sort((List<Comparable>)delegate);
    }

    fireContentsChanged(this, 0, i);
  }

  /**
   * Sorts the content of the list model. Sorting algorithm is the same as
   * {@link Collections#sort(List, Comparator)}.
   * The two methods are synchronized to prevent from concurrent access.
   * @see #sort()
   * @see Collections#sort(List, Comparator)
   */
  public void
  sort(Comparator<? super T> c) {
    int i;
    synchronized (delegate) {
      i = delegate.size() - 1;
      Collections.sort(delegate, c);
    }

    fireContentsChanged(this, 0, i);
  }

  /**
   * Utilitary method that invokes
   * {@link #fireContentsChanged(Object, int, int)} on an object contained
   * by the list and, therefore, modifies the visual representation of the
   * list model.
   */
  public void
  fireUpdated(Object value) {
    // Only the first equal occurrence is repainted.
    int index = indexOf(value);

    if (index != -1) {
      fireContentsChanged(this, index, index);
    }
  }

  /**
   * Utilitary method that invokes
   * {@link #fireContentsChanged(Object, int, int)} with 0 for the first
   * index and <tt>getSize() - 1</tt> for the last one and, therefore,
   * forces the update of the whole list.
   */
  public void
  fireContentsChanged() {
    fireContentsChanged(this, 0, getSize() - 1);
  }
}
