package fr.c3t.util;

import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Get/set properties. Default values should be loaded from <code>defaultPropertyLocation</code>.
 * User values should be loaded from <code>userPropertyLocation</code>. 
 * If <code>defaultPropertyLocation</code> isn't specified, getProperty(key) will just return null
 * for an unknown key.
 */
public final class PropertiesUtil
{
    /** Logger. */
    private static Logger logger = Logger.getLogger(PropertiesUtil.class);

    /**
     * Locations are kept so that storeProperties() can later write back to the user location.
     * userProperties is created by setup and stays null until then.
     */
    private static URL defaultPropertiesLocation;
    private static URL userPropertiesLocation;
    private static Properties userProperties;

    private static TimerTask systemPropertiesUpdaterTask;
    
    
    /**
     * Create a new instance of PropertiesUtil.
     */
    private PropertiesUtil() {
    }
    
    
    /**
     * Sets the locations where default properties can be found and user properties
     * should be stored.
     * 
     * @param defaultPropertiesLocation the location of default properties (can be null).
     *                                  Just load the properties, no default value is used.
     * @param userPropertiesLocation the location where user properties are stored. Default
     *                               values are taken from default properties file.
     */
    public static void setup(
            final URL defaultPropertiesLocation,
            final URL userPropertiesLocation) {
        // Each call replaces the previous user properties as a whole. Values set earlier and not
        // stored are dropped.
        PropertiesUtil.defaultPropertiesLocation = defaultPropertiesLocation;
        PropertiesUtil.userPropertiesLocation = userPropertiesLocation;

        Properties defaultProperties = new Properties();
        // User properties are chained to the defaults. Lookups fall back to default values, but
        // Properties.store writes only the entries set directly on userProperties.
        userProperties = new Properties(defaultProperties);

        // A null location skips loading, so that layer stays empty.
        loadProperties(defaultProperties, defaultPropertiesLocation);
        loadProperties(userProperties, userPropertiesLocation);
    }

    
    /**
     * Sets the locations where default properties can be found and user properties
     * should be stored.
     * 
     * @param defaultPropertiesLocation the location of default properties (can be null).
     *                                  Just load the properties, no default value is used.
     * @param userPropertiesLocation the location where user properties are stored. Default
     *                               values are taken from default properties file.
     */
    public static void setup(
            final String defaultPropertiesLocation,
            final String userPropertiesLocation) {
        if (defaultPropertiesLocation != null) {
            try {
                PropertiesUtil.defaultPropertiesLocation =
                    new URL("file:///" + defaultPropertiesLocation);
            } catch (MalformedURLException mue) {
                logger.error("invalid default properties location ?!", mue);
            }
        }
        if (userPropertiesLocation != null) {
            try {
                PropertiesUtil.userPropertiesLocation =
                    new URL("file:///" + userPropertiesLocation);
            } catch (MalformedURLException mue) {
                logger.error("invalid user properties location ?!", mue);
            }
        }

        // This passes the fields, not the arguments, so a location kept from an earlier call is
        // reused.
        setup(PropertiesUtil.defaultPropertiesLocation, PropertiesUtil.userPropertiesLocation);
    } 

    
    /**
     * Save properties to disk.
     */
    public static void storeProperties() {
        // Does nothing before setup, because a null properties object or location returns early.
        storeProperties(userProperties, userPropertiesLocation);
    } 
        
    
    /**
     * Get user properties. 
     * @return the properties.
     */
    public static Properties getProperties() {
        return userProperties;
    }

    
    /**
     * Load system properties.
     * 
     * @param systemPropertiesLocation the location to load from.
     */
    public static void loadSystemProperties(final URL systemPropertiesLocation) {
        // Loaded entries go into the JVM-wide System properties and overwrite existing keys with
        // the same name.
        loadProperties(System.getProperties(), systemPropertiesLocation);
    } 
    
    
    /**
     * Load system properties.
     * 
     * @param systemPropertiesLocation the location to load from.
     */
    public static void loadSystemProperties(final String systemPropertiesLocation) {
        try {
            loadSystemProperties(new File(systemPropertiesLocation).toURI().toURL());
        } catch (MalformedURLException mue) {
            logger.error("invalid system properties location ?!", mue);
        }
    } 
    
    
    /**
     * Load some properties.
     * 
     * @param properties the properties to load.
     * @param propertiesLocation the location.
     */
    public static void loadProperties(
            final Properties properties,
            final URL propertiesLocation) {
        // Null arguments are ignored without logging.
        if (properties == null || propertiesLocation == null) {
            return;
        }
        InputStream inputStream = null;
        try {
            // The stream is assigned inside the call so that the finally block can close it. If
            // loading fails partway, entries read before the failure stay in the properties.
            properties.load(inputStream = propertiesLocation.openStream());
        } catch (FileNotFoundException e) {
            // A missing file is logged without a stack trace; other I/O errors are logged with
            // one.
            logger.error("file " + propertiesLocation + " does not exist");
        } catch (IOException e) {
            logger.error("cannot load properties from " + propertiesLocation + " ?!", e);
        } finally {
            StreamUtil.close(inputStream);
        }
    }
    
    
    /**
     * Store properties.
     * 
     * @param properties the properties to store.
     * @param propertiesLocation the location to store properties in.
     */
    public static void storeProperties(
            final Properties properties,
            final URL propertiesLocation) {
        if (properties == null || propertiesLocation == null) {
            return;
        }
        // Concurrent stores of the same object write one at a time, each from a complete snapshot.
        synchronized (properties) {
            OutputStream outputStream = null;
            try {
                // Only file: URLs can be written. Any other protocol is logged and nothing is
                // written. An existing file is truncated before writing.
                if (propertiesLocation.getProtocol().equals("file")) {
                    outputStream = new FileOutputStream(new File(propertiesLocation.toURI()));
                    properties.store(outputStream, null);
                } else {
                    logger.error("cannot store properties : url protocol isn't " + "\"file\".");
                }
            } catch (Exception e) {
                // Every failure, including a bad URI, is logged and never thrown.
                logger.error("cannot store properties in " + propertiesLocation + " ?!", e);
            } finally {
                StreamUtil.close(outputStream);
            }
        }
    } 
    

    /**
     * Get a property, with default value null.
     * 
     * @param property the property to get.
     * @return the property value.
     */
    public static String getProperty(final String property) {
        return getProperty(property, null);
    }

    
    /**
     * Get a property.
     * 
     * @param property the property to get.
     * @param defaultValue the default value (used if property hasn't been set).
     * @return the property value.
     */
    public static String getProperty(final String property, final String defaultValue) {
        // Before setup, every lookup returns defaultValue.
        return userProperties != null 
                ? userProperties.getProperty(property, defaultValue)
                : defaultValue;
    }

    
    /**
     * Sets the value of a particular property.
     * 
     * @param property the property to set.
     * @param value the new value.
     * 
     * @return an eventual old value of this property or null
     */
    public static Object setProperty(final String property, final String value) {
        // Before setup, nothing changes and null is returned. The returned old value is the user
        // value only, never the default.
        if (userProperties != null) {
            if (value != null) {
                return userProperties.setProperty(property, value);                
            }
            else {
                // A null value removes the user entry, so any default for the key becomes visible
                // again through getProperty.
                return userProperties.remove(property);
            }
        }
        return null;
    }

    
    /**
     * Get a property.
     * 
     * @param property the property to get.
     * @return the property value (returns 0 if property not set).
     */
    public static int getIntProperty(final String property) {
        return getIntProperty(property, 0);
    }

    
    /**
     * Get a property.
     * 
     * @param property the property to get.
     * @param defaultValue the default value (used if property hasn't been set).
     * @return the property value.
     */
    public static int getIntProperty(final String property, final int defaultValue) {
        // An empty or non-numeric value gives defaultValue. For example "12a" returns the default.
        String propertyString = getProperty(property);
        if (propertyString == null || propertyString.length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(propertyString);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    } 

    
    /**
     * Gets property values indexed as *[n] (starting at *[0]) for the given key.
     * 
     * @param props the properties container.
     * @param key the key (without index).
     * @return the values found for successive indices or an empty list if none was found.
     */
    public static List<String> getPropertyList(final Properties props, final String key) {
        // Lookups also read the defaults. The list stops at the first missing index, so key[0],
        // key[1], key[3] gives two values.
        List<String> list = new LinkedList<String>();
        int index = 0;
        while (true) {
            String pattern = key + "[" + index + "]";
            String property = props.getProperty(pattern);
            if (property == null) {
                return list;
            }
            list.add(property);
            ++index;
        }
    }

    
    /**
     * Sets property values indexed as *[n] (starting at *[0]) for the given key.
     * Previous values aren't affected if they are out of range.
     * 
     * @param props the properties container.
     * @param key the key (without index).
     * @param list the values to set. The method doesn't do anything if list argument is null.
     */
    public static void setPropertyList(final Properties props, final String key, final List<String> list) {
        // Null elements are skipped without using an index, so ["a", null, "b"] writes key[0]=a
        // and key[1]=b. Higher indices left from a longer earlier list are not removed, and
        // getPropertyList still reads them back.
        if (list != null) {
            int     index = 0;
            for (String element : list) {
                if (element != null) {
                    props.setProperty(key + "[" + (index++) + "]", element);
                }
            }
        }
    }

    
    /**
     * Logs System properties, if debug enabled.
     */
    public static void logSystemProperties() {
        logProperties("System properties: ", System.getProperties());
    } 


    /**
     * Logs the given properties.
     * 
     * @param header the message header: this is what is printed before the properties
     *        list.
     * @param props the properties to log.
     */
    public static void logProperties(final String header, final Properties props) {
        // No formatting work is done unless debug is enabled.
        if (!logger.isDebugEnabled()) {
            return;
        }
        StringBuilder buf = new StringBuilder(1024).append(header);
        // The TreeMap sorts keys for stable output. propertyNames() includes keys inherited from
        // defaults.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            treeMap.put(key, props.getProperty(key));
        }
        String LINE_SEP = System.getProperty("line.separator", "\n");
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            buf.append(LINE_SEP).append(entry.getKey()).append('=').append(entry.getValue());
        }
        logger.debug(buf);
    }
    
    
    /**
     * Start the system properties updater.
     * 
     * @param systemPropertiesLocation the system properties file location (to update).
     * @param updatePropertiesLocation the properties file containing the properties
     *                                 to update.
     */
    public static void startSystemPropertiesUpdater(
            final String systemPropertiesLocation,
            final String updatePropertiesLocation) {
        // The class lock makes stopping the old task and installing the new one atomic with
        // respect to other start and stop calls.
        synchronized (PropertiesUtil.class) {
            // A null update location returns before stopping, so a running updater stays
            // scheduled.
            if (updatePropertiesLocation == null) {
                return;
            }
            stopSystemPropertiesUpdater();
            final File updateFile = new File(updatePropertiesLocation);
            // On each run, an existing update file is merged into System properties, appended
            // after a newline to the system properties file, and then deleted, so each update is
            // applied once. If the copy fails, the file stays and is loaded again on the next run.
            systemPropertiesUpdaterTask = new TimerTask() {
                    public void run() {
                        if (updateFile.isFile()) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("adding updated properties from " + updateFile);
                            }
                            loadSystemProperties(updateFile.getAbsolutePath());
                            try {
                                FileOutputStream fos = new FileOutputStream(systemPropertiesLocation, true);
                                fos.write("\n".getBytes());
                                StreamUtil.copy(new FileInputStream(updateFile), fos);
                                updateFile.delete();
                            } catch (IOException ioe) {
                                logger.error("cannot update system properties file ?!", ioe);
                            }
                        }
                    }
                };
            // The first run is after 60000 ms, and the task then repeats every 60000 ms.
            DefaultTimer.getInstance().schedule(systemPropertiesUpdaterTask, 60000, 60000);
        }
    }
    
    
    /**
     * Stops the system properties updater.
     */
    public static void stopSystemPropertiesUpdater() {
        synchronized (PropertiesUtil.class) {
            if (systemPropertiesUpdaterTask != null) {
                // cancel() prevents future runs; a run already in progress still completes.
                systemPropertiesUpdaterTask.cancel();
                systemPropertiesUpdaterTask = null;
            }
        }
    }

    
    /**
     * A null map gives empty Properties. Properties is a Hashtable, so a null key or value throws
     * NullPointerException.
     */
    public static Properties mapToProperties(Map<String, String> map) {
        Properties res = new Properties();
        if (map != null) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            for(Map.Entry<String, String> e : set) {
                res.put(e.getKey(), e.getValue());
            }            
        }
        return res;
    }
    

    public static Map<String, String> propertiesToMap(Properties properties) {
        HashMap<String, String> props2 = new HashMap<String, String>();
        
        if (properties != null) {
            // keys() covers only entries set directly, not inherited defaults, unlike
            // propertyNames() in logProperties. A non-String key fails the cast.
            Enumeration<Object> e = properties.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                props2.put(key, properties.getProperty(key));
            }
        }
        
        return props2;
    }

}
