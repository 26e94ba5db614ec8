package fr.c3t.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Liste rapide implémentée à partir d'une <code>LinkedList</code>.
 * @param <E> Type des éléments de la liste.
 */
public class FastLinkedList<E> extends AbstractFastList<E> {

  /**
   * ID de sérialisation.
   */
  private static final long serialVersionUID = -6926397377144361281L;

  /**
   * Crée une nouvelle instance.
   */
  public FastLinkedList() {
    super(new LinkedList<E>());
  }

  /**
   * Contruit une liste à partir d'une {@link Collection}.
   * @param c Collection à utiliser pour créer cette liste.
   */
  public FastLinkedList(final Collection<? extends E> c) {
    super(new LinkedList<E>(c));
  }

  /**
   * Crée un clone de la liste courant <code>LinkedList</code>.
   * @return copie de la liste présente.
   */
  @SuppressWarnings("unchecked")
  @Override
  protected List<E> cloneList() {
    // LinkedList.clone copies every node but shares the elements, so each write costs time linear
    // in the size.
    return (List<E>) ((LinkedList<E>) list).clone();
  }

  /**
   * Ajoute un objet en premier dans cette liste.
   * @param o Objet à ajouter.
   */
  public void addFirst(final E o) {
    synchronized (this) {
      // The element is added to a copy, which then replaces list. Readers holding the old list do
      // not see the addition.
      final List<E> clonedList = cloneList();
      ((LinkedList<E>) clonedList).addFirst(o);
      list = clonedList;
    }
  }

  /**
   * Ajoute un objet dans la dernière place de la liste.
   * @param o Objet à ajouter.
   */
  public void addLast(final E o) {
    synchronized (this) {
      final List<E> clonedList = cloneList();
      ((LinkedList<E>) clonedList).addLast(o);
      list = clonedList;
    }
  }

  /**
   * Retourne le premier élément de la liste.
   * @return premier élément de la liste.
   */
  public E getFirst() {
    // This reads the current list without locking. On an empty list, LinkedList throws
    // NoSuchElementException.
    return ((LinkedList<E>) list).getFirst();
  }

  /**
   * Retourne le dernier élément de la liste.
   * @return dernier élément de la liste.
   */
  public E getLast() {
    return ((LinkedList<E>) list).getLast();
  }

  /**
   * Supprime le premier élément de la liste.
   * @return Objet supprimé de la liste.
   */
  public E removeFirst() {
    E result;
    synchronized (this) {
      final List<E> clonedList = cloneList();
      // On an empty list, removeFirst throws before the assignment, so list is left unchanged.
      result = ((LinkedList<E>) clonedList).removeFirst();
      list = clonedList;
    }
    return result;
  }

  /**
   * Supprime le dernier élément de cette liste.
   * @return élément supprimé de la liste.
   */
  public E removeLast() {
    E result;
    synchronized (this) {
      final List<E> clonedList = cloneList();
      result = ((LinkedList<E>) clonedList).removeLast();
      list = clonedList;
    }
    return result;
  }
}
