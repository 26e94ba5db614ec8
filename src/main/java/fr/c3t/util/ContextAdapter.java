package fr.c3t.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Implémentation vide de {@link Context} : chaque méthode ne fait rien et
 * retourne une valeur par défaut. Les sous-classes surchargent les seules
 * méthodes dont elles ont besoin.
 */
public class ContextAdapter implements Context {

	/** ID de sérialisation. */
	private static final long serialVersionUID = 2883712652915463402L;

	public Object get(Object propertyName) {
		return null;
	}

	public Object put(Object propertyName, Object value) {
		return null;
	}

	public void putAll(Map properties) {
	}

	public Map toMap() {
		// The empty map is immutable, so a caller that writes into the result gets an exception,
		// not a silent no-op.
		return Collections.EMPTY_MAP;
	}

	public Object remove(Object key) {
		return null;
	}

	public void clear() {
	}

	public boolean containsKey(Object key) {
		return false;
	}

	public boolean containsValue(Object value) {
		return false;
	}

	public List keySet() {
		return Collections.EMPTY_LIST;
	}

	public List values() {
		return Collections.EMPTY_LIST;
	}

	public List entrySet() {
		return Collections.EMPTY_LIST;
	}

	public int size() {
		return 0;
	}

	/**
	 * Returns the same instance. A subclass that keeps state must override this, or every copy
	 * shares that state.
	 */
	public Context getCopy() {
		return this;
	}
}
