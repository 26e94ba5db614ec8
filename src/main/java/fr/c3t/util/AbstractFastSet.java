package fr.c3t.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * <p>
 * Base des ensembles à accès rapide ({@link FastHashSet}, {@link FastTreeSet}) :
 * les lectures ne sont jamais verrouillées ; chaque modification travaille sur une
 * copie de l'ensemble interne (obtenue par {@link #cloneSet()}) qui remplace ensuite
 * l'ensemble courant.
 * </p>
 * <p>
 * Les itérateurs parcourent l'ensemble tel qu'il était à leur création : il
 * peut donc être modifié par un autre thread pendant un parcours.
 * </p>
 *
 * @param <E> Type des éléments de l'ensemble.
 */
public abstract class AbstractFastSet<E> implements Set<E>, Cloneable, Serializable {

  /**
   * ID de sérialisation.
   */
  private static final long serialVersionUID = -2417763129476220395L;

  /**
   * Ensemble interne (jamais modifié une fois publié).
   */
  protected volatile Set<E> set;

  /**
   * Crée une nouvelle instance.
   * @param set ensemble interne initial.
   */
  protected AbstractFastSet(final Set<E> set) {
    super();
    this.set = set;
  }

  /**
   * Crée une copie de l'ensemble interne courant.
   * @return copie de l'ensemble courant.
   */
  protected abstract Set<E> cloneSet();

  // ---------------------------------------------------------------------------------
  // Lectures
  // ---------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public int size() {
    return set.size();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEmpty() {
    return set.isEmpty();
  }

  /**
   * {@inheritDoc}
   */
  public boolean contains(final Object o) {
    return set.contains(o);
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsAll(final Collection<?> c) {
    return set.containsAll(c);
  }

  /**
   * {@inheritDoc}
   */
  public Object[] toArray() {
    return set.toArray();
  }

  /**
   * {@inheritDoc}
   */
  public <T> T[] toArray(final T[] a) {
    return set.toArray(a);
  }

  /**
   * Retourne un itérateur sur l'ensemble courant ; sa méthode <code>remove</code>
   * retire l'élément de cet ensemble.
   * @return itérateur.
   */
  public Iterator<E> iterator() {
    final Iterator<E> iterator = set.iterator();
    return new Iterator<E>() {
      private E last;

      public boolean hasNext() {
        return iterator.hasNext();
      }

      public E next() {
        last = iterator.next();
        return last;
      }

      public void remove() {
        AbstractFastSet.this.remove(last);
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  public boolean add(final E o) {
    synchronized (this) {
      final Set<E> clonedSet = cloneSet();
      final boolean result = clonedSet.add(o);
      set = clonedSet;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean addAll(final Collection<? extends E> c) {
    synchronized (this) {
      final Set<E> clonedSet = cloneSet();
      final boolean result = clonedSet.addAll(c);
      set = clonedSet;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean remove(final Object o) {
    synchronized (this) {
      final Set<E> clonedSet = cloneSet();
      final boolean result = clonedSet.remove(o);
      set = clonedSet;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeAll(final Collection<?> c) {
    synchronized (this) {
      final Set<E> clonedSet = cloneSet();
      final boolean result = clonedSet.removeAll(c);
      set = clonedSet;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean retainAll(final Collection<?> c) {
    synchronized (this) {
      final Set<E> clonedSet = cloneSet();
      final boolean result = clonedSet.retainAll(c);
      set = clonedSet;
      return result;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void clear() {
    synchronized (this) {
      final Set<E> clonedSet = cloneSet();
      clonedSet.clear();
      set = clonedSet;
    }
  }

  // ---------------------------------------------------------------------------------
  // Object
  // ---------------------------------------------------------------------------------

  /**
   * Retourne une copie indépendante de cet ensemble.
   * @return copie de cet ensemble.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Object clone() {
    try {
      final AbstractFastSet<E> result = (AbstractFastSet<E>) super.clone();
      result.set = cloneSet();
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
    return o == this || set.equals(o);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return set.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return set.toString();
  }
}
