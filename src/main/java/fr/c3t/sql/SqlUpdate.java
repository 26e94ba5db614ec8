package fr.c3t.sql;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Regroupe les variables d'une requete UPDATE
 */
public class SqlUpdate extends HashMap<String, Object> {
	/**
	 * Constructeur
	 */
	public SqlUpdate() {
		super();
	}

	/**
	 * Constructeur
	 * @param values Valeurs initiales
	 */
	public SqlUpdate(Map<String, ?> values) {
		super(values);
	}

	/**
	 * Met a jour la valeur d'un champ
	 *
	 * @param name Nom de champ a modifier
	 * @param value Nouvelle valeur
	 */
	public void put(String name, int value) {
		// Boxing makes this call resolve to HashMap.put(String, Object) instead of recursing into
		// this overload.
		put(name, Integer.valueOf(value));
	}

	/**
	 * Met a jour la valeur d'un champ
	 *
	 * @param name Nom de champ a modifier
	 * @param value Nouvelle valeur
	 */
	public void put(String name, long value) {
		put(name, Long.valueOf(value));
	}

	/**
	 * Met a jour la valeur d'un champ
	 *
	 * @param name Nom de champ a modifier
	 * @param value Nouvelle valeur
	 */
	public void put(String name, boolean value) {
		put(name, (value ? Boolean.TRUE : Boolean.FALSE));
	}

	/**
	 * Supprimer un element sans tenir compte de la casse de la cle
	 * @param key Cle de l'element connu
	 * @return Valeur existante
	 */
	public Object removeIgnoreCase(String key) {
		// A null key returns null. A null return can also mean the matching key held a null value.
		if (key != null) {
			Iterator<Map.Entry<String, Object>> iterator = entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();
				// Only the first case-insensitive match is removed. HashMap iteration order is
				// unspecified, so if keys differ only by case, which one goes is not fixed.
				if (key.equalsIgnoreCase(entry.getKey())) {
					iterator.remove();
					return entry.getValue();
				}
			}
		}
		return null;
	}
}
