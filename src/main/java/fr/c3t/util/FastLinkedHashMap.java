package fr.c3t.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implémentation non synchronisée de <code>Map</code> dont l'ordre de tri peut être conservé
 * à la fois pour les clés {@link FastLinkedHashMap#keySet()} et les valeurs {@link FastLinkedHashMap#values()}.
 */
public class FastLinkedHashMap<K, V> extends FastHashMap<K, V> {

  /**
   * Ordre d'accès : chaque lecture déplace l'entrée lue, c'est donc une modification.
   */
  private boolean accessOrder;

  public FastLinkedHashMap(final int initialCapacity, final float loadFactor) {
    hashMap = new LinkedHashMap<K, V>(initialCapacity, loadFactor);
  }

  public FastLinkedHashMap(final int initialCapacity) {
    hashMap = new LinkedHashMap<K, V>(initialCapacity);
  }

  public FastLinkedHashMap() {
    hashMap = new LinkedHashMap<K, V>();
  }

  public FastLinkedHashMap(final Map<K, V> t) {
    hashMap = new LinkedHashMap<K, V>(t);
  }

  /**
   * <p>
   * Constructs an empty <tt>LinkedHashMap</tt> instance with the
   * specified initial capacity, load factor and ordering mode.
   *
   * @param  initialCapacity the initial capacity.
   * @param  loadFactor      the load factor.
   * @param  accessOrder     the ordering mode - <tt>true</tt> for
   *         access-order, <tt>false</tt> for insertion-order.
   * @throws IllegalArgumentException if the initial capacity is negative
   *         or the load factor is nonpositive.
   */
  public FastLinkedHashMap(final int initialCapacity, final float loadFactor, final boolean accessOrder) {
    hashMap = new LinkedHashMap<K, V>(initialCapacity, loadFactor, accessOrder);
    this.accessOrder = accessOrder;
  }

  /**
   * {@inheritDoc}.
   * En ordre d'accès, la lecture réordonne une copie du dictionnaire interne.
   */
  @Override
  @SuppressWarnings("unchecked")
  public V get(final Object key) {
    if (!accessOrder) {
      return super.get(key);
    }
    V result;
    synchronized (this) {
      final HashMap<K, V> tempMap = (HashMap<K, V>) hashMap.clone();
      result = tempMap.get(key);
      hashMap = tempMap;
    }
    return result;
  }

}
