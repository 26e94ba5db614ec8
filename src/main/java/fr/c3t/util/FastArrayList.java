package fr.c3t.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Implémentation d'une {@link java.util.List} non synchronisée, offrant un accès
 * rapide à ses éléments, basée sur une {@link java.util.ArrayList}.
 * </p>
 * <p>
 * L'utilisation d'une liste rapide doit être réservée aux listes avec
 * beaucoup d'accès mais relativement peu de modifications. Dans le cas contraire,
 * une <code>ArrayList</code> reste plus performante.
 * </p>
 *
 * @param <E> Type des éléments de la liste.
 */
public class FastArrayList<E> extends AbstractFastList<E> {

  /**
   * ID de sérialisation.
   */
  private static final long serialVersionUID = -5341884823998396582L;

  /**
   * Crée une nouvelle instance.
   * @param initialCapacity Capacité initiale de la liste.
   */
  public FastArrayList(final int initialCapacity) {
    super(new ArrayList<E>(initialCapacity));
  }

  /**
   * Crée une nouvelle instance.
   */
  public FastArrayList() {
    super(new ArrayList<E>());
  }

  /**
   * Crée une nouvelle instance.
   * @param c {@link Collection} à utiliser pour créer la liste.
   */
  public FastArrayList(final Collection<? extends E> c) {
    super(new ArrayList<E>(c));
  }

  /**
   * Crée un clone de la liste courante <code>ArrayList</code>.
   * @return copie de la liste courante.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected List<E> cloneList() {
    // ArrayList.clone is shallow: the backing array is copied, while the elements themselves are
    // shared.
    return (List<E>) ((ArrayList<E>) list).clone();
  }

  /**
   * Augmente la capacité de cette ArrayList instance, s'il est nécessaire, pour lui
   * permettre de maintenir au moins le nombre d'éléments spécifié par l'argument de capacité
   * minimal.
   * @param minCapacity capacité minimum désirée.
   */
  public void ensureCapacity(final int minCapacity) {
    synchronized (this) {
      // The change is made on a copy that then replaces list, so a reader holding the previous
      // list never sees it half-resized.
      final List<E> clonedList = cloneList();
      ((ArrayList<E>) clonedList).ensureCapacity(minCapacity);
      list = clonedList;
    }
  }

  /**
   * Réduit la capacité de cette ArrayList instance à la taille courante de la liste.
   */
  public void trimToSize() {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      ((ArrayList<E>) clonedList).trimToSize();
      list = clonedList;
    }
  }
}
