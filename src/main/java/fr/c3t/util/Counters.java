package fr.c3t.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Compteurs entiers indexés par des clés. Cette classe n'est <em>pas</em>
 * synchronisée : les appelants partagés doivent se synchroniser sur l'instance.
 *
 * @param <K> Type des clés.
 */
public class Counters<K> {

	/** Valeurs des compteurs. */
	private final Map<K, Integer> map = new HashMap<K, Integer>();

	/**
	 * Incrémente de 1 le compteur de <code>key</code>.
	 * @param key clé du compteur.
	 */
	public void increment(K key) {
		add(key, 1);
	}

	/**
	 * Ajoute <code>value</code> au compteur de <code>key</code>.
	 * @param key clé du compteur.
	 * @param value valeur à ajouter.
	 */
	public void add(K key, int value) {
		// The read and the put are two steps. Concurrent callers that do not lock the instance can
		// lose updates. The sum wraps silently past Integer.MAX_VALUE.
		map.put(key, Integer.valueOf(getCount(key) + value));
	}

	/**
	 * Retourne la valeur du compteur de <code>key</code>.
	 * @param key clé du compteur.
	 * @return la valeur du compteur, 0 s'il n'existe pas.
	 */
	public int getCount(K key) {
		Integer count = map.get(key);
		// A key never added and a key whose count came back to 0 both read 0.
		return count == null ? 0 : count.intValue();
	}

	/**
	 * Supprime tous les compteurs.
	 */
	public void reset() {
		map.clear();
	}

	/**
	 * Retourne une copie des compteurs.
	 * @return copie clé &rarr; valeur des compteurs.
	 */
	public Map<K, Integer> getMap() {
		// This is a snapshot: later increments do not show in it, and changing it does not touch
		// the counters.
		return new HashMap<K, Integer>(map);
	}
}
