package fr.c3t.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * Base des listes à accès rapide ({@link FastArrayList}, {@link FastLinkedList}) :
 * les lectures ne sont jamais verrouillées ; chaque modification travaille sur une
 * copie de la liste interne (obtenue par {@link #cloneList()}) qui remplace ensuite
 * la liste courante.
 * </p>
 * <p>
 * Les itérateurs parcourent la liste telle qu'elle était à leur création : elle
 * peut donc être modifiée par un autre thread pendant un parcours.
 * </p>
 *
 * @param <E> Type des éléments de la liste.
 */
public abstract class AbstractFastList<E> implements List<E>, Cloneable, Serializable {

  /**
   * ID de sérialisation.
   */
  private static final long serialVersionUID = 1948210713624766524L;

  /**
   * Liste interne (jamais modifiée une fois publiée).
   */
  protected volatile List<E> list;

  /**
   * Crée une nouvelle instance.
   * @param list liste interne initiale.
   */
  protected AbstractFastList(final List<E> list) {
    super();
    this.list = list;
  }

  /**
   * Crée une copie de la liste interne courante.
   * @return copie de la liste courante.
   */
  protected abstract List<E> cloneList();

  // ---------------------------------------------------------------------------------
  // Lectures
  // ---------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public int size() {
    return list.size();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEmpty() {
    return list.isEmpty();
  }

  /**
   * {@inheritDoc}
   */
  public boolean contains(final Object o) {
    return list.contains(o);
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsAll(final Collection<?> c) {
    return list.containsAll(c);
  }

  /**
   * {@inheritDoc}
   */
  public E get(final int index) {
    return list.get(index);
  }

  /**
   * {@inheritDoc}
   */
  public int indexOf(final Object o) {
    return list.indexOf(o);
  }

  /**
   * {@inheritDoc}
   */
  public int lastIndexOf(final Object o) {
    return list.lastIndexOf(o);
  }

  /**
   * {@inheritDoc}
   */
  public Object[] toArray() {
    return list.toArray();
  }

  /**
   * {@inheritDoc}
   */
  public <T> T[] toArray(final T[] a) {
    return list.toArray(a);
  }

  /**
   * Retourne un itérateur sur la liste courante ; sa méthode <code>remove</code>
   * retire l'élément de cette liste.
   * @return itérateur.
   */
  public Iterator<E> iterator() {
    final Iterator<E> iterator = list.iterator();
    return new Iterator<E>() {
      private E last;
      private int index = -1;
      private int removed;

      public boolean hasNext() {
        return iterator.hasNext();
      }

      public E next() {
        last = iterator.next();
        index++;
        return last;
      }

      public void remove() {
        synchronized (AbstractFastList.this) {
          final int i = index - removed;
          if (i >= 0 && i < list.size() && list.get(i) == last) {
            AbstractFastList.this.remove(i);
            removed++;
          } else {
            AbstractFastList.this.remove(last);
          }
        }
      }
    };
  }

  /**
   * Retourne un itérateur en lecture seule sur la liste courante.
   * @return itérateur.
   */
  public ListIterator<E> listIterator() {
    return Collections.unmodifiableList(list).listIterator();
  }

  /**
   * Retourne un itérateur en lecture seule sur la liste courante.
   * @param index index du premier élément retourné.
   * @return itérateur.
   */
  public ListIterator<E> listIterator(final int index) {
    return Collections.unmodifiableList(list).listIterator(index);
  }

  /**
   * Retourne une vue en lecture seule d'une partie de la liste courante.
   * @param fromIndex index de début (inclus).
   * @param toIndex index de fin (exclus).
   * @return vue de la liste courante.
   */
  public List<E> subList(final int fromIndex, final int toIndex) {
    return Collections.unmodifiableList(list.subList(fromIndex, toIndex));
  }

  // ---------------------------------------------------------------------------------
  // Modifications
  // ---------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public boolean add(final E o) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final boolean result = clonedList.add(o);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void add(final int index, final E element) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      clonedList.add(index, element);
      list = clonedList;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean addAll(final Collection<? extends E> c) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final boolean result = clonedList.addAll(c);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean addAll(final int index, final Collection<? extends E> c) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final boolean result = clonedList.addAll(index, c);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public E set(final int index, final E element) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final E result = clonedList.set(index, element);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean remove(final Object o) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final boolean result = clonedList.remove(o);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public E remove(final int index) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final E result = clonedList.remove(index);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeAll(final Collection<?> c) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final boolean result = clonedList.removeAll(c);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean retainAll(final Collection<?> c) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      final boolean result = clonedList.retainAll(c);
      list = clonedList;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void clear() {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      clonedList.clear();
      list = clonedList;
    }
  }

  // ---------------------------------------------------------------------------------
  // Object
  // ---------------------------------------------------------------------------------

  /**
   * Retourne une copie indépendante de cette liste.
   * @return copie de cette liste.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Object clone() {
    try {
      final AbstractFastList<E> result = (AbstractFastList<E>) super.clone();
      result.list = cloneList();
      return result;
    }
    catch (final CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object o) {
    return o == this || list.equals(o);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return list.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return list.toString();
  }
}
