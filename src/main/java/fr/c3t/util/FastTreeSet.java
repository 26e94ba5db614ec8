package fr.c3t.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * <p>
 * Ensemble non synchronisé de type <code>TreeSet</code> et offrant l'accès rapide
 * à ses principaux éléments.
 * </p>
 * <p>
 * Les différentes copies des listes sont effectuées en copiant la <code>backing collection</code>.
 * </p>
 *
 * @param <E> Type des éléments de cet ensemble.
 */
public class FastTreeSet<E> extends AbstractFastSet<E> implements SortedSet<E> {

  /**
   * ID de sérialisation.
   */
  private static final long serialVersionUID = 3376551797205382509L;

  /**
   * Crée un nouvel ensemble <code>FastTreeSet</code>.
   */
  public FastTreeSet() {
    super(new TreeSet<E>());
  }

  /**
   * Crée un nouvel objet <code>FastTreeSet</code> à partir de <code>col</code>.
   * @param col collection à ajouter au nouvel ensemble.
   */
  public FastTreeSet(final Collection<? extends E> col) {
    super(new TreeSet<E>(col));
  }

  /**
   * Crée un nouvel objet <code>FastTreeSet</code> à partir d'un ensemble
   * <code>TreeSet</code> utilisant le comparateur spécifié.
   * @param comparator comparateur à utiliser pour tri l'ensemble.
   */
  public FastTreeSet(final Comparator<? super E> comparator) {
    // A null comparator means the elements are ordered by their natural ordering.
    super(new TreeSet<E>(comparator));
  }

  /**
   * Crée un nouvel objet <code>FastTreeSet</code> à partir d'un ensemble
   * <code>TreeSet</code> utilisant un comparateur et contenant les éléments
   * de <code>sortedSet</code>.
   * @param sortedSet ensemble à utiliser pour construire l'objet.
   */
  public FastTreeSet(final SortedSet<E> sortedSet) {
    // TreeSet(SortedSet) keeps the source's comparator, not just its elements.
    super(new TreeSet<E>(sortedSet));
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  protected Set<E> cloneSet() {
    // The clone keeps the comparator, so each copy sorts the same way as the original.
    return (Set<E>) ((TreeSet<E>) set).clone();
  }

  /**
   * {@inheritDoc}
   */
  public Comparator<? super E> comparator() {
    return ((TreeSet<E>) set).comparator();
  }

  /**
   * {@inheritDoc}
   */
  public E first() {
    // first and last throw NoSuchElementException when the set is empty.
    return ((TreeSet<E>) set).first();
  }

  /**
   * {@inheritDoc}
   */
  public SortedSet<E> headSet(final E toElement) {
    // The returned view is backed by the TreeSet held in set at call time.
    return ((TreeSet<E>) set).headSet(toElement);
  }

  /**
   * {@inheritDoc}
   */
  public E last() {
    return ((TreeSet<E>) set).last();
  }

  /**
   * {@inheritDoc}
   */
  public SortedSet<E> subSet(final E fromElement, final E toElement) {
    return ((TreeSet<E>) set).subSet(fromElement, toElement);
  }

  /**
   * {@inheritDoc}
   */
  public SortedSet<E> tailSet(final E fromElement) {
    return ((TreeSet<E>) set).tailSet(fromElement);
  }

}
