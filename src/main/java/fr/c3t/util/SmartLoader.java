package fr.c3t.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Cache in front of a SmartLoadable. Clean values never expire. Dirty values stay valid for
 * dirtyTimeout ms after creation, and after that get() reloads them. Keys changed locally are
 * tracked for saving.
 */
public class SmartLoader<K, V> implements Serializable {

    /** UID de la classe */
    private static final long serialVersionUID = 1L;
    
    /** Logger */
    private static Logger logger = Logger.getLogger(SmartLoader.class);

    /** define system property to override it */
    public static final String DIRTY_TIMEOUT_PROPERTY = "fr.c3t.util.smartLoaderDirtyTimeout";
    
    /** timeout (in delay from now) after which a "dirty" value is no longer valid. */
    private static final long DIRTY_TIMEOUT = Long.getLong(DIRTY_TIMEOUT_PROPERTY, 10*1000L);

    /** map storing map entries: keys are map keys, values are map values. */
    private Map<K, SmartValue<V>>  map;

    /** the set of modified keys */
    private Set<K> modifiedKeys;

    /** loadable used for reloading before any get on a key */
    private SmartLoadable<K, V> loadable;
    
    /** TimeOut */
    private long dirtyTimeout;
    
    
    
    /**
     * Default constructor.
     */
    public SmartLoader() {
        this(null, null);
    }

    
    /**
     * Constructor with a loadable.
     * 
     * @param loadable loadable to use.
     */
    public SmartLoader(SmartLoadable<K, V> loadable) {
        this(loadable, null);
    }

    
    /**
     * Constructor with initial content.
     * 
     * @param initContent initial content of the map.
     */
    public SmartLoader(Map<K, V> initContent) {
        this(null, initContent);
    }

    
    /**
     * Main constructor.
     * 
     * @param loadable loadable to use.
     * @param initContent initial content of the map.
     */
    public SmartLoader(SmartLoadable<K, V> loadable, Map<K, V> initContent) {
        // The default comes from the system property, or 10000 ms, and is read once when the class
        // loads.
        this.dirtyTimeout = DIRTY_TIMEOUT;
        this.modifiedKeys = new FastHashSet<K>();
        this.map = new FastHashMap<K, SmartValue<V>>();

        this.loadable = loadable;

        if (initContent != null) {
            for (Map.Entry<K, V> entry : initContent.entrySet()) {
                // Initial content is clean, never reloaded, and not marked modified.
                this.map.put(entry.getKey(), new SmartValue<V>(entry.getValue(), true));
            }
        }
    }
 


    /**
     * Stores a pair key/value
     * 
     * @param key key to store
     * @param value associated value to key
     */
    public void set(K key, V value) {
        SmartValue<V> newSmartValue = new SmartValue<V>(value, true);
        SmartValue<V> oldSmartValue = map.put(key, newSmartValue);
        
        // The value is stored as clean even when equal to the old one. The key is marked modified
        // only when the value differs by equals().
        if (oldSmartValue == null || !oldSmartValue.equals(newSmartValue)) {
            modifiedKeys.add(key);
        }
    }
    

    /**
     * Return the content of a key.
     * 
     * @param key key of the value to retrieve
     * @return the searched content, or null if no value exists for this key
     */
    public V get(K key) {
        // The first check avoids locking for valid keys. The check is repeated inside the lock
        // because another thread may have loaded the key meanwhile.
        if (!isValid(key) && loadable != null) {
            // lock
            synchronized (this) {
                // idiom "check'n set"
                if (!isValid(key)) {
                    Map<K, V> newMap = new HashMap<K, V>();
                    // The loader fills a fresh map, and its single clean flag applies to every
                    // entry it returns.
                    boolean clean = loadable.load(key, newMap);
                    
                    if (logger.isTraceEnabled()) {
                        logger.trace("key " + key + " loaded (" + (clean ? "clean)" : "dirty)"));
                    }
                    
                    // construction de la map de nouveaux smartValues
                    Map<K, SmartValue<V>> values = new HashMap<K, SmartValue<V>>();
                    for (Map.Entry<K, V> entry : newMap.entrySet()) {
                        // Values already clean in the cache, such as unsaved set() values, are
                        // never overwritten by loaded data.
                        if (isClean(entry.getKey())) {
                            continue;
                        }
                        values.put(entry.getKey(), new SmartValue<V>(entry.getValue(), clean));
                    }
                    map.putAll(values);
                }
            }
        }
        
        // If the loader did not return the key, or there is no loader, the stored value is
        // returned even when expired.
        SmartValue<V> smartValue = map.get(key);
        return smartValue != null ? smartValue.value : null;
    }

    /**
     * Return the content of a key.
     * 
     * @param key key of the value to retrieve
     * @param defaultValue value to return if key not found
     * @return the searched content, or defaultValue if no value exists for this key
     */
    public V get(K key, V defaultValue) {
        V result = get(key);
        return result != null ? result : defaultValue;
    }

    /**
     * Tells if a key is present in the map and up-to-date
     * 
     * @param key the key to check
     * @return true if a key exits and it is up-to-date
     */
    public boolean isValid(K key) {
        SmartValue<V> smartValue = map.get(key);
        return smartValue != null && smartValue.isValid();
    }
    
    
    /**
     * Tells if the object stored at a key is "clean".
     * 
     * @param key key to check
     * @return true if the object of this key is "clean" and still referenced by the map
     */
    public boolean isClean(K key) {
        SmartValue<V> smartValue = map.get(key);
        return smartValue != null && smartValue.isClean();
    }

    
    /**
     * Gives the set of keys identifying the objects of the series to be saved
     * 
     * @return modified keys set
     */
    public Set<K> getModifiedKeys() {
        return modifiedKeys;
    }


    /**
     * Tells if a given key has been modified.
     * 
     * @param key the key to check
     * @return true if the key has been modified, false otherwise
     */
    public boolean keyModified(K key) {
        return modifiedKeys.contains(key);
    }


    /**
     * Clear modified keys.
     */
    public void clearModifiedKeys() {
        modifiedKeys.clear();
    }


    /**
     * Tells that a key will be/have been modified: typically, call it after an update
     * on one or more fields of a value.
     * 
     * @param key key to set modified
     */
    public void setKeyAsModified(K key) {
        // Marking the value clean stops later get() calls from reloading over the local change.
        modifiedKeys.add(key);

        SmartValue<V> smartValue = map.get(key);
        if (smartValue != null) {
            smartValue.setClean();
        }
    }


    /**
     * Remove a key from the modified key set.
     * 
     * @param key that must be removed
     */
    public void removeFromModifiedKeys(K key) {
        modifiedKeys.remove(key);
    }


    /**
     * Clears content: empties map and modified keys set
     */
    public void clear() {
        this.map.clear();
        this.modifiedKeys.clear();
    }


    /**
     * Clears a particular key (value is removed from map, key is removed 
     * from modified keys set).
     * 
     * @param key the key to remove
     */
    public void clearKey(K key) {
        map.remove(key);
        modifiedKeys.remove(key);
    }


    /**
     * Clear a given set of keys.
     * 
     * @param keys set of keys to remove. This argument cannot be null.
     */
    public void clearKeys(Set<K> keys) {
        for (K key : keys) {
            clearKey(key);
        }
    }

    
    /**
     * Returns the quantity of storage.
     * 
     * @return number of entries in the map.
     */
    public int size() {
        return map.size();
    }

    
    /**
     * Remove a key from the modified keys set and the population mapping.
     * 
     * @param key key to remove
     * @return previous value of this key (could be null)
     */
    public V remove(K key) {
        removeFromModifiedKeys(key);
        SmartValue<V> smartValue = map.remove(key);
        return smartValue != null ? smartValue.value : null;
    }

    
    /**
     * Manages optional integer values.
     * 
     * @param key container key
     * @param defaultValue default integer value to return if no content found
     * @return int value corresponding to k or default value if no content found
     */
    public int getInt(K key, int defaultValue) {
        V result = get(key);
        // Only Number values convert; a String such as "42" gives defaultValue.
        return (result instanceof Number) ? ((Number) result).intValue() : defaultValue;
    }
    

    /**
     * Manages optional long values.
     * 
     * @param key container key
     * @param defaultValue default long value to return if no content found
     * @return long value corresponding to k or default value if no content found
     */
    public long getLong(K key, long defaultValue) {
        V result = get(key);
        return (result instanceof Number) ? ((Number) result).longValue() : defaultValue;
    }


    /**
     * Sets value to dirty without delay.
     * 
     * @param key the key to set dirty
     */
    public void setDirty(K key) {
        SmartValue<V> smartValue = map.get(key);
        if (smartValue != null) {
            smartValue.setDirty();
        }
    }
 

    /**
     * Sets all values to dirty without delay.
     */
    public void setAllDirty() {
        // setDirty does not reset expirationDate. A value created clean has an expiry of 0 and
        // becomes invalid at once, but a value created dirty stays valid until its original
        // expiry. Pending modified keys are also forgotten.
        for (Map.Entry<K, SmartValue<V>> entry : map.entrySet()) {
            entry.getValue().setDirty();
        }
        clearModifiedKeys();
    }


    /**
     * Sets the timeout after which an unclean object is considered as really
     * dirty. With ZERO, unclean values are reloaded on every access.
     * 
     * @param dirtyTimeout the time during which "dirty" values will be accepted before reload.
     */
    public void setDirtyTimeout(long dirtyTimeout) {
        // Affects only values created after this call, because the expiry is computed when a value
        // is constructed.
        this.dirtyTimeout = dirtyTimeout;
    }
    
    
    /**
     * Stored value. &quot;Dirty&quot; values will have a timeout.
     */
    private class SmartValue<T> implements Serializable {
        
        /** UID de la classe */
        private static final long serialVersionUID = 1L;
        
        private T value;
        private long expirationDate;
        private boolean clean;
        
        
        /**
         * Constructeur.
         * 
         * @param content contenu du smartValue.
         * @param clean est nettoyé ou non.
         */
        public SmartValue(T content, boolean clean) {
            this.value = content instanceof String ? (T) Strings.getInterned((String) content, "") : content;
            if (!clean) {
                // Clean values leave expirationDate at 0, which matters once setDirty is called.
                this.expirationDate = System.currentTimeMillis() + dirtyTimeout;
            }
            this.clean = clean;
        }


        public boolean isValid() {
            // For example, a value created dirty at time t with the default timeout is valid until
            // t + 10000 ms.
            return clean || this.expirationDate > System.currentTimeMillis();
        }
        
        
        public boolean isClean() {
            return this.clean;
        }
        
        
        public void setClean() {
            this.clean = true;
        }
        
        
        public void setDirty() {
            this.clean = false;
        }

        
        /**
         * @param o l'objet à comparer
         * @return vrai si l'objet est égal à this
         */
        public boolean equals(Object o) {
            if (o instanceof SmartLoader.SmartValue) {
                SmartValue<?> oValue = (SmartValue<?>) o;
                // Only values are compared; the clean flag is ignored.
                return this.value != null ? this.value.equals(oValue.value) : oValue.value == null;
            } else {
                return false;
            }
        }
    }
    
    
    static {
        // Logs the effective timeout once, when the class loads.
        if (logger.isDebugEnabled()) logger.debug("DIRTY_TIMEOUT = " + DIRTY_TIMEOUT);
    }
    
}
