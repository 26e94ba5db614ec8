/*
 * Opens JDBC connections for the URL found under the "url" key of a Properties object, passing the
 * whole Properties to the driver as connection info. The driver is looked up through DriverManager
 * on first use and kept through a WeakReference, and is looked up again once that reference has
 * been cleared. Both factory methods delegate to getConnection, so every call opens a new physical
 * connection.
 */
package fr.c3t.sql;

import fr.c3t.util.PropertiesFile;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Define a default dataSource (jdbc)
 */
public class DefaultDataSource implements DataSource {

    private static Logger logger = Logger.getLogger(DefaultDataSource.class);

    protected String     name;
    protected Properties properties;
    protected String     url;
    private WeakReference<Driver> driverReference;

    /**
     * Properties.get does not consult default properties, and a non-String url value throws
     * ClassCastException; a missing url fails here rather than at connect time.
     */
    public DefaultDataSource(String name, Properties p) {
        super();
        this.name = name;
        this.properties = p;
        this.url = (String)this.properties.get("url");
        if(this.url == null) {
            throw new NullPointerException("no url provided for datasource " + name + " ?!");
        }
    }
    
    /**
     * The PropertiesFile built from configFile is used as the Properties, so it must hold the
     * "url" key.
     */
    public DefaultDataSource(String name, File configFile) {
        this(name, new PropertiesFile(configFile));
    }
    
    @Override
    public Connection getConnection() throws SQLException {
        if(this.properties != null) {
            if(logger.isDebugEnabled()) {
                logger.debug(this.name + " : getting connection for url : " + this.url);
            }
            // All properties, including the url entry itself, are passed to the driver as
            // connection info.
            return getDriver().connect(this.url, this.properties);
        }
        throw new SQLException("Properties are null for datasource " + this.name);
    }

    @Override
    public Object newInstance() throws Exception {
        return getConnection();
    }

    @Override
    public Object newInstance(Object[] parameters) throws Exception {
        return getConnection();
    }

    @Override
    public Class<Connection> getCreatedClass() {
        return Connection.class;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * DriverManager.getDriver throws SQLException when no registered driver accepts the URL; a
     * cleared weak reference triggers a fresh lookup.
     */
    private Driver getDriver() throws SQLException {
        if(driverReference == null || driverReference.get() == null) {
            driverReference = new WeakReference<Driver>(DriverManager.getDriver(this.url));
        }
        return driverReference.get();
    }

}
