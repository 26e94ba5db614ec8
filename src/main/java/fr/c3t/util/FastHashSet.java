package fr.c3t.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Ensemble non synchronisé de type <code>HashSet</code> et offrant l'accès rapide
 * à ses éléments.
 * @param <E> Type des éléments de cet ensemble.
 */
public class FastHashSet<E> extends AbstractFastSet<E> {

  /**
   * ID de sérialisation.
   */
  private static final long serialVersionUID = 5002194039192278543L;

  /**
   * Crée un nouvel ensemble <code>FastHashSet</code>.
   */
  public FastHashSet() {
    super(new HashSet<E>());
  }

  /**
   * Crée un nouvel objet <code>FastHashSet</code> à partir de <code>col</code>.
   * @param col collection à ajouter au nouvel ensemble.
   */
  public FastHashSet(final Collection<? extends E> col) {
    super(new HashSet<E>(col));
  }

  /**
   * Crée un nouvel objet <code>FastHashSet</code> à partir d'un ensemble
   * <code>HashSet</code> ayant la capacité initiale spécifiée.
   * @param initialCapacity capacité initiale de l'ensemble.
   */
  public FastHashSet(final int initialCapacity) {
    // 0.75f is HashSet's default load factor, so this behaves like new HashSet(initialCapacity).
    this(initialCapacity, 0.75f);
  }

  /**
   * Crée un nouvel objet <code>FastHashSet</code> à partir d'un ensemble
   * <code>HashSet</code> ayant une capacité initiale et un facteur de charge spécifiés.
   * @param initialCapacity capacité initiale de l'ensemble.
   * @param loadFactor facteur de charge de l'ensemble.
   */
  public FastHashSet(final int initialCapacity, final float loadFactor) {
    super(new HashSet<E>(initialCapacity, loadFactor));
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  protected Set<E> cloneSet() {
    // HashSet.clone is shallow: the hash structure is copied, while the elements themselves are
    // shared.
    return (Set<E>) ((HashSet<E>) set).clone();
  }
}
