package fr.c3t.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Dictionnaire offrant un accès rapide en lecture ; chaque modification
 * remplace le dictionnaire interne par une copie modifiée.
 * </p>
 */
public class FastHashMap<K, V> implements Map<K, V>, Cloneable, Serializable {

  /**
   * ID de sérialisation.
   */
  private static final long serialVersionUID = -5273459064596184966L;

  /**
   * Liste interne.
   */
  protected volatile HashMap<K, V> hashMap;

  /**
   * Crée une nouvelle instance de <code>FastHashMap</code> à partir d'un dictionnaire
   * <code>HashMap</code> ayant une capacité initiale et un facteur de charge spécifiés
   * @param initialCapacity la capacité initiale de de dictionnaire.
   * @param loadFactor le facteur de charge du dictionnaire.
   */
  public FastHashMap(final int initialCapacity, final float loadFactor) {
    super();
    // All reads go straight to hashMap without locking. Every write builds a full copy and
    // publishes it through the volatile field.
    hashMap = new HashMap<K, V>(initialCapacity, loadFactor);
  }

  /**
   * Crée une nouvelle instance de <code>FastHashMap</code> à partir d'un dictionnaire
   * <code>HashMap</code> ayant une capacité initiale spécifiée.
   * @param initialCapacity capacité initiale du dictionnaire.
   */
  public FastHashMap(final int initialCapacity) {
    super();
    hashMap = new HashMap<K, V>(initialCapacity);
  }

  /**
   * Crée un nouveau dictionnaire <code>FastHashMap</code> vide.
   */
  public FastHashMap() {
    super();
    hashMap = new HashMap<K, V>();
  }

  /**
   * Crée un nouveau dictionnaire <code>FastHashMap</code> à partir du dictionnaire <code>t</code>.
   * @param t dictionnaire à utiliser pour remplir le nouvel objet.
   */
  public FastHashMap(final Map<K, V> t) {
    super();
    hashMap = new HashMap<K, V>(t);
  }

  // ---------------------------------------------------------------------------------
  // Méthodes de l'interface Map
  // ---------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public int size() {
    return hashMap.size();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEmpty() {
    return hashMap.isEmpty();
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsKey(final Object key) {
    return hashMap.containsKey(key);
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsValue(final Object value) {
    return hashMap.containsValue(value);
  }

  /**
   * {@inheritDoc}
   */
  public V get(final Object key) {
    // A reader sees whichever complete copy was published last. It never sees a put that is only
    // half applied.
    return hashMap.get(key);
  }

  /**
   * {@inheritDoc}
   */
  public V put(final K key, final V value) {
    V result;
    synchronized (this) {
      // The clone is shallow: keys and values are shared, and only the table is copied. The lock
      // orders writers among themselves, so two concurrent puts cannot lose each other's change.
      final HashMap<K, V> tempMap = (HashMap<K, V>) hashMap.clone();
      result = tempMap.put(key, value);
      hashMap = tempMap;
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  public V remove(final Object key) {
    // A missing key returns null without copying the map. A key mapped to null is removed and also
    // returns null.
    if (this.containsKey(key)) {
      V result;
      synchronized (this) {
        final HashMap<K, V> tempMap = (HashMap<K, V>) hashMap.clone();
        result = tempMap.remove(key);
        hashMap = tempMap;
      }
      return result;
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void putAll(final Map<? extends K, ? extends V> t) {
    synchronized (this) {
      @SuppressWarnings("unchecked")
      final HashMap<K, V> tempMap = (HashMap<K, V>) hashMap.clone();
      tempMap.putAll(t);
      hashMap = tempMap;
    }
  }

  /**
   * {@inheritDoc}
   */
  public void clear() {
    synchronized (this) {
      // No copy is needed here: a fresh empty map is simply published.
      hashMap = new HashMap<K, V>();
    }
  }

  /**
   * {@inheritDoc}.
   * Le <code>Set</code> retourné est un tableau des clés du dictionnaire.
   */
  public Set<K> keySet() {
    // The views hold no data of their own. Each size, contains or iterator call reads the map
    // current at that moment.
    return new FastAbstractSet(FastAbstractSet.KEYS);
  }

  /**
   * {@inheritDoc}.
   * Le tableau retourné est un tableau des valeurs du dictionnaire.
   */
  public Collection<V> values() {
    return new FastAbstractCollection<V>();
  }

  /**
   * {@inheritDoc}.
   * Le <code>Set</code> retourné est un tableau des entrées du dictionnaire.
   */
  public Set<Map.Entry<K, V>> entrySet() {
    return new FastAbstractSet(FastAbstractSet.ENTRIES);
  }

  /**
   * Compare l'objet spécifié avec ce contrat {@link Map}.
   * @param o l'objet à comparer
   * @return <code>true</code> si les deux objets sont égaux, <code>false</code> sinon.
   */
  @Override
  public boolean equals(final Object o) {
    // Equality is by entries against any Map, as HashMap defines it.
    return hashMap.equals(o);
  }

  /**
   * Retourne le code de ce {@link Map}.
   * @return code de cette instance.
   */
  @Override
  public int hashCode() {
    return hashMap.hashCode();
  }

  /**
   * Retourne serialisation de {@link Map} sous forme de {@link String}.
   * @return cette instance sous forme de <code>String</code>.
   */
  @Override
  public String toString() {
    return hashMap.toString();
  }

  // --------------------------------
  // Iterateur
  // --------------------------------
  /**
   * Itérateur pour l'accès rapide au dictionnaire.
   * Il n'y a pas de test de concurrence d'accès puisque toutes les modifications au tableau
   * créent une nouvelle instance de celui-ci.
   */
  private class FastHashIterator implements Iterator {

    /** Type de dictionnaire. */
    private static final int KEYS = 1;

    /** Type de valeurs. */
    private static final int VALUES = 2;

    /** Type d'entrées du dictionnaire. */
    private static final int ENTRIES = 3;

    /** Type d'isntance. */
    private int type;

    /** iterateur. */
    private Iterator iterator;

    /** Dernier objet retourné. */
    private Map.Entry lastNext;

    /**
     * Crée un nouvelle instance.
     * @param type type à conserver.
     */
    FastHashIterator(final int type) {
      this.type = type;
      // The iterator is bound to the copy current when it was created. Later writes publish new
      // copies, so this iteration continues over the old one and never throws
      // ConcurrentModificationException because of them.
      iterator = FastHashMap.this.hashMap.entrySet().iterator();
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasNext() {
      return iterator.hasNext();
    }

    /**
     * {@inheritDoc}
     */
    public Object next() {
      lastNext = (Map.Entry) iterator.next();
      if (type == KEYS) {
        return lastNext.getKey();
      }
      if (type == VALUES) {
        return lastNext.getValue();
      }
      return lastNext;
    }

    /**
     * {@inheritDoc}
     */
    public void remove() {
      // This removes through the outer map, which publishes a new copy. The ongoing iteration
      // still walks the old snapshot.
      FastHashMap.this.remove(lastNext.getKey());
    }
  }

  /**
   * {@link Collection} implémentée avec un itérateur basé sur {@link FastHashIterator}.
   *
   * @param <E> type d'éléments.
   */
  private class FastAbstractCollection<E> extends AbstractCollection<E> {

    /**
     * Crée une nouvelle instance.
     */
    public FastAbstractCollection() {
      super();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<E> iterator() {
      return new FastHashIterator(FastHashIterator.VALUES);
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
      return FastHashMap.this.size();
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(final Object o) {
      // This is a linear scan over all values.
      return FastHashMap.this.containsValue(o);
    }

    /**
     * {@inheritDoc}
     */
    public void clear() {
      FastHashMap.this.clear();
    }
  }

  /**
   * {@link Set} implémentée avec un itérateur basé sur {@link FastHashIterator}.
   */
  private class FastAbstractSet extends AbstractSet {

    /** Dictionnaire. */
    private static final int KEYS = 1;

    /** Entrées du dictionnaire. */
    private static final int ENTRIES = 2;

    /** Type d'instance. */
    private int type;

    /**
     * Crée une nouvelle instance et arrange les éléments du dictionnaire.
     * @param type type d'instance.
     */
    @SuppressWarnings("unchecked")
    public FastAbstractSet(final int type) {
      super();
      this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator iterator() {
      // This maps the set's type codes onto the iterator's. The two numberings differ: ENTRIES is
      // 2 here and 3 in FastHashIterator.
      if (type == KEYS) {
        return new FastHashIterator(FastHashIterator.KEYS);
      }
      return new FastHashIterator(FastHashIterator.ENTRIES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
      return currentSet().size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean contains(final Object o) {
      return currentSet().contains(o);
    }

    /**
     * Retourne la vue courante du dictionnaire interne.
     * @return vue des clés ou des entrées.
     */
    private Set currentSet() {
      return type == KEYS ? hashMap.keySet() : hashMap.entrySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean remove(final Object o) {
      // For the entry set, the entry is removed by key only after contains has matched both its
      // key and its value.
      if (!contains(o)) {
        return false;
      }
      if (type == KEYS) {
        FastHashMap.this.remove(o);
      }
      else {
        if (!(o instanceof Map.Entry)) {
          return false;
        }
        FastHashMap.this.remove(((Map.Entry) o).getKey());
      }
      return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
      FastHashMap.this.clear();
    }
  }
}
