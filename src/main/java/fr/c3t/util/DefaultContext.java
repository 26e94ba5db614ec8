/*
 * Keeps a Context in a HashMap guarded by the instance lock, since every method is synchronized.
 * toMap, keySet, values and entrySet return fresh snapshots, so callers may iterate or change them
 * without holding the lock and without touching the context. getCopy builds an independent context
 * whose map holds the same key and value objects.
 */
package fr.c3t.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implémentation de {@link Context} sur un dictionnaire, partageable par
 * plusieurs threads : toutes les méthodes sont synchronisées et les listes
 * et dictionnaires retournés sont des copies.
 */
public class DefaultContext implements Context {

	/** ID de sérialisation. */
	private static final long serialVersionUID = -6403470513285862781L;

	/** Valeurs du contexte. */
	private final Map<Object, Object> map = new HashMap<Object, Object>();

	/**
	 * Crée un contexte vide.
	 */
	public DefaultContext() {
		super();
	}

	public synchronized Object get(Object propertyName) {
		return map.get(propertyName);
	}

	public synchronized Object put(Object propertyName, Object value) {
		return map.put(propertyName, value);
	}

	public synchronized void putAll(Map properties) {
		map.putAll(properties);
	}

	public synchronized Map toMap() {
		return new HashMap<Object, Object>(map);
	}

	public synchronized Object remove(Object key) {
		return map.remove(key);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public synchronized boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	public synchronized List keySet() {
		return new ArrayList<Object>(map.keySet());
	}

	public synchronized List values() {
		return new ArrayList<Object>(map.values());
	}

	/**
	 * Each entry is wrapped in an immutable pair, so setValue on a returned entry throws instead
	 * of writing into the shared map, and the list stays valid after later puts.
	 */
	public synchronized List entrySet() {
		List<Map.Entry<Object, Object>> entries = new ArrayList<Map.Entry<Object, Object>>();
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			entries.add(new AbstractMap.SimpleImmutableEntry<Object, Object>(entry));
		}
		return entries;
	}

	public synchronized int size() {
		return map.size();
	}

	public synchronized Context getCopy() {
		DefaultContext copy = new DefaultContext();
		// The copy is not yet visible to any other thread, so its map is filled without taking its
		// lock.
		copy.map.putAll(map);
		return copy;
	}

	@Override
	public synchronized String toString() {
		return map.toString();
	}
}
