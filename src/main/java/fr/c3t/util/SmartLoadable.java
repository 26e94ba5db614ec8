package fr.c3t.util;

import java.io.Serializable;
import java.util.Map;

/**
 * The loader may put several keys into the map besides the requested one. Returning false marks
 * every loaded entry dirty.
 */
public interface SmartLoadable<K, V> extends Serializable {

    /**
     * Loads or reloads a key.
     * 
     * @param key the key to load
     * @param map the map to load into
     * 
     * @return If key is definitively loaded (no more work is required)
     */
    public boolean load(K key, Map<K, V> map);
}
