package fr.c3t.util;

import fr.c3t.io.FileChangeListener;
import fr.c3t.io.FileMonitor;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This class is a <code>Properties</code> subclass whose persistent file can be either stored, loaded or observed on changes.
 * Whenever the observed file changes, the local properties will be updated and a listener will be run (used for notification).
 * <p>
 * This class is thread-safe.</p>
 *
 * @see Properties
 * @see PropertiesUtil
 */
public class PropertiesFile extends Properties implements FileChangeListener
{
    private static Logger logger = Logger.getLogger(PropertiesFile.class);

    private File file;
    private boolean autoStore;
    private Runnable listener;

    /**
     * Initializes an instance of this class connected to the specified <code>File</code>.
     *
     * @param file the <code>File</code> to connect this class instance to the underlying file
     */
    public PropertiesFile(File file)
    {
        this.file = file;

        // A missing file is not an error; the properties simply start empty.
        if (this.file.isFile())
            reload();
        else
        {
            if (logger.isInfoEnabled())
                logger.info("file does not exist : " + this.file.getAbsolutePath());
        }
    }

    /**
     * Returns a sorted snapshot of the keys. Keys added or removed afterwards are not reflected,
     * and all keys must be mutually comparable.
     */
    public synchronized Enumeration<Object> keys()
    {
        return new Enumeration<Object>()
        {
            private Iterator iterator = new TreeSet(PropertiesFile.this.keySet()).iterator();

            public Object nextElement()
            {
                return iterator.next();
            }

            public boolean hasMoreElements()
            {
                return iterator.hasNext();
            }
        };
    }

    public synchronized Object setProperty(String key, String value)
    {
        Object o = super.setProperty(key, value);

        // The file is written only when the value actually changed, and the write happens while
        // holding the object lock.
        if (autoStore && (o == null || !o.equals(value)))
            store();

        return o;
    }

    //---------------------- implementation of 'FileChangeListener' ------------------

    /**
     * Refreshes the local properties and notifies the <code>Runnable</code> object specified
     * in method <code>startMonitoring</code>.
     * <p>
     * This method is part of the <code>FileChangeListener</code> interface.</p>
     *
     * @param localFile the local filename
     * @param timestamp the new modification date for the specified file
     */
    public void fileChanged(String localFile, long timestamp)
    {
        // The listener runs after reload has finished and outside the object lock.
        reload();
        if (listener != null)
            listener.run();
    }

    /**
     * Returns the underlying <code>File</code> object.
     *
     * @return the corresponding <code>File</code> object
     */
    public File getFile()
    {
        return file;
    }

    /**
     * Changes the <code>autoStore</code> flag. When property <code>autoStore</code> is set to <code>false</code>,
     * changing a property via the <code>setProperty</code> method is not immediately
     * reflected on disk ; otherwise, changing a property will synchronously update the underlying file. Defaults to
     * <code>false</code>.
     *
     * @param autoStore the new value (<code>true</code> to enable automatic storage)
     */
    public void setAutoStore(boolean autoStore)
    {
        this.autoStore = autoStore;
    }

    /**
     * Starts the file monitoring and registers the specified listener to be called on file modifications.
     *
     * @param listener the listener to be called on file modifications
     */
    public void startMonitoring(Runnable listener)
    {
        this.listener = listener;

        FileMonitor.getInstance().addFileChangeListener(this, file.getAbsolutePath(), 60 * 1000);
    }

    /**
     * Stops the file monitoring and unregisters the change listener set in <code>startMonitoring</code>.
     */
    public void stopMonitoring()
    {
        FileMonitor.getInstance().removeFileChangeListener(this, file.getAbsolutePath());
        this.listener = null;
    }

    private synchronized void reload()
    {
        // A file that has gone missing leaves the current properties untouched.
        if (file.isFile())
        {
            Properties loaded = new Properties();
            try
            {
                PropertiesUtil.loadProperties(loaded, file.toURI().toURL());
            }
            catch(MalformedURLException mue)
            {
                logger.error("cannot load properties from file " + file.getAbsolutePath() + " ?!", mue);
            }
            // Keys no longer in the file are dropped before the new values are put. Both steps run
            // under the lock, so synchronized readers never see a half-merged table.
            keySet().retainAll(loaded.keySet());
            putAll(loaded);
        }
    }

    /**
     * Synchronously writes the local properties to the <code>File</code> specified in the constructor.
     */
    public void store()
    {
        try
        {
            PropertiesUtil.storeProperties(this, file.toURI().toURL());
        }
        catch(MalformedURLException mue)
        {
            logger.error("cannot store properties into file " + file.getAbsolutePath() + " ?!", mue);
        }
    }
}
