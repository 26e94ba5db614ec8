/*
 * Declares a serializable property store shaped like a Map, but returning keys, values and entries
 * as lists and able to produce a copy of itself.
 */
package fr.c3t.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Context extends Serializable {

	public Object get(Object propertyName);

	public Object put(Object propertyName, Object value);

	public void putAll(Map properties);

	public Map toMap();

	public Object remove(Object key);

	public void clear();

	public boolean containsKey(Object key);

	public boolean containsValue(Object value);

	public List keySet();

	public List values();

	public List entrySet();

	public int size();

	public Context getCopy();
}
