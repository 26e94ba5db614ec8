package fr.c3t.util;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Singleton design pattern implementation.
 *
 */
public abstract class Singleton {
    
    /** Logger. */
    private static Logger logger = Logger.getLogger(Singleton.class);

    /**
     * Instances are keyed by class name, with at most one per name.
     */
    private static Map<String, Object> instances = new HashMap<String, Object>();


    private Singleton() {
    }
    
    
    /**
     * Returns the singleton instance of the given class.
     * 
     * @param clazz the class of the singleton to get.
     * @return the singleton instance (should be of T class, though cast may fail).
     */
    public static final <T> T getInstance(Class<T> clazz) {
        // Lookup and creation run under one lock, so concurrent first calls create only one
        // instance.
        synchronized (instances) {
            String name = clazz.getName();
            if (!instances.containsKey(name)) {
                try {
                    Constructor<T> constructor = clazz.getDeclaredConstructor();
                    // This allows private no-argument constructors.
                    constructor.setAccessible(true);
                    instances.put(name, constructor.newInstance());
                } catch (Exception e) {
                    // On failure nothing is stored, so this call returns null and the next call
                    // tries again.
                    logger.error("cannot create instance of " + name + " ?!", e);
                }
            }
            return (T) instances.get(name);
        }    
    }
}
