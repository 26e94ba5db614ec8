package fr.c3t.util;

import java.util.Collections;
import java.util.List;

/**
 * Méthodes utilitaires sur les collections.
 */
public final class CollectionsUtil {

	/**
	 * Cette classe ne peut pas être instanciée.
	 */
	private CollectionsUtil() {
		super();
	}

	/**
	 * Retourne la liste, ou une liste vide si elle est <code>null</code>.
	 * @param <T> type des éléments.
	 * @param list liste éventuellement <code>null</code>.
	 * @return <code>list</code> ou une liste vide.
	 */
	public static <T> List<T> emptyIfNull(List<T> list) {
		// The list itself is returned, not a copy. The empty list is immutable, so callers must
		// not add to it.
		return list == null ? Collections.<T>emptyList() : list;
	}
}
