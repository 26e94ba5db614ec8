package fr.c3t.sql.specific;

import fr.c3t.sql.AbstractConnectionProxy;
import fr.c3t.sql.SqlUtil;
import fr.c3t.util.Singleton;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * connection proxy class to call methods on {@link DatabaseSpecific} object.
 * This class works in pair with {@link SpecificPreparedStatementProxy},
 * {@link SpecificStatementProxy}, {@link SpecificResultSetMetaDataProxy} and
 * {@link SpecificResultSetProxy} to uses specific database implementation for all
 * object implementing {@link java.sql.Connection}, {@link java.sql.PreparedStatement},
 * {@link java.sql.Statement}, {@link java.sql.ResultSetMetaData}, {@link java.sql.ResultSet}.
 *
 * @see fr.c3t.sql.AbstractConnectionProxy
 * @see fr.c3t.sql.AbstractPreparedStatementProxy
 * @see fr.c3t.sql.AbstractStatementProxy
 * @see fr.c3t.sql.AbstractResultSetProxy
 * @see fr.c3t.sql.AbstractResultSetMetaDataProxy
 */
public class SpecificConnectionProxy extends AbstractConnectionProxy
{
    private static Logger logger = Logger.getLogger(SpecificConnectionProxy.class);

    /** this manager is used to build specific object for a giving database */
    private static DatabaseSpecificManager databaseSpecificManager = Singleton.getInstance(DefaultDatabaseSpecificManager.class);

    /** mysql connection watcher to watch connection status */
    private static MySqlWatcher mySqlWatcher;

    /** specific database object used to call specific methods on */
    protected DatabaseSpecific databaseSpecific;

    /**
     * builds new connection
     *
     * @param connection the connection to proxy
     *
     * @throws SQLException
     *          if unable to get database specific object for a giving connection
     */
    public SpecificConnectionProxy(Connection connection) throws SQLException
    {
        // Without properties, the watcher's test connection uses an empty Properties.
        this(connection, null);
    }

    /**
     * builds new connection
     *
     * @param connection the connection to proxy
     * @param properties the connection properties (user, password) of its data source, or null
     *
     * @throws SQLException
     *          if unable to get database specific object for a giving connection
     */
    public SpecificConnectionProxy(Connection connection, Properties properties) throws SQLException
    {
        super(connection);

        // get database specific object
        databaseSpecific = databaseSpecificManager.getDatabaseSpecific(connection);
        // Only MySQL connections are watched. The watcher and its thread are created on the first
        // one and shared by all later ones.
        if (databaseSpecific instanceof MySqlDatabaseSpecific)
        {
            // register connection
            if (mySqlWatcher == null)
            {
                mySqlWatcher = new MySqlWatcher();
            }
            mySqlWatcher.addConnection(this, properties);
        }
    }

    public void close() throws SQLException
    {
        super.close();
        // mySqlWatcher is non-null here, because constructing any MySQL proxy created it.
        if (databaseSpecific instanceof MySqlDatabaseSpecific)
        {
            mySqlWatcher.removeConnection(this);
        }
    }

    // ---------------- overide create prepare statement methods
    // -------- change creation of statement and result set to build specific database object.

    protected Class getPreparedStatementProxyClass()
    {
        // These proxy classes make every statement, result set and metadata object created from
        // this connection go through databaseSpecific.
        return SpecificPreparedStatementProxy.class;
    }

    protected Class getStatementProxyClass()
    {
        return SpecificStatementProxy.class;
    }

    protected Class getResultSetProxyClass()
    {
        return SpecificResultSetProxy.class;
    }

    protected Class getResulSetMetaDataProxyClass()
    {
        return SpecificResultSetMetaDataProxy.class;
    }

    /**
     * get the {@link DatabaseSpecific}
     *
     * @return the DatabaseSpecific used by this cconecction object.
     */
    public DatabaseSpecific getDatabaseSpecific()
    {
        return databaseSpecific;
    }

    /**
     * watches opened mysql connections.
     * <br/>
     * A low priority daemon thread periodically tests the mysql server with
     * a dedicated test connection. When the test fails, all watched
     * connections are closed.
     */
    private static class MySqlWatcher implements Runnable
    {
        /** list of opened connections to check */
        private List<Connection> connections = new LinkedList<Connection>();

        /** used to know if task must be killed or not */
        private boolean alive = true;

        /** url used to open the test connection */
        private String url;

        /** properties (user, password) used to open the test connection */
        private Properties properties;

        /**
         * The thread starts inside the constructor; as a daemon it does not keep the JVM running.
         */
        MySqlWatcher()
        {
            // create thread
            Thread thread = new Thread(this);
            // set min priority to be very low
            thread.setPriority(Thread.MIN_PRIORITY);
            // name the thread
            thread.setName("Mysql Connection Watcher");
            // set as a daemon thread
            thread.setDaemon(true);
            // and start it
            thread.start();
        }

        /**
         * add a connection to watch.
         * Socket timeout and Max Reconnects are
         * fixed for the test connection url
         *
         * @param connection     connection to add
         * @param properties     connection properties (user, password), or null
         */
        public void addConnection(SpecificConnectionProxy connection, Properties properties)
        {
            try
            {
                synchronized (this)
                {
                    // The connection is listed before its url is read. If getMetaData fails, the
                    // connection stays watched while url may remain null, and no test runs.
                    connections.add(connection);
                    // The test url and properties come from the connection that makes the list
                    // non-empty. Later connections are tested through that url even if they point
                    // elsewhere. Once the list empties, the next first connection replaces them.
                    if (connections.size() == 1)
                    {
                        url = connection.getMetaData().getURL();
                        this.properties = properties != null ? properties : new Properties();
                        // jdbc url format : jdbc:mysql://localhost:3306/database?...
                        long socketTimeout = Long.getLong("fr.c3t.sql.specific.mysql.socketTimeout", 5000l);
                        // set socketTimeout and maxReconnects
                        url += (url.indexOf('?') < 0 ? "?" : "&") + "socketTimeout=" + socketTimeout + "&maxReconnects=1";
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("mysql test url set to : " + url);
                        }
                        // This wakes run, which waits on this monitor while the list is empty.
                        notify();
                    }
                }
            }
            catch (Throwable t)
            {
                // A failure here is only logged; the caller's proxy is still built.
                logger.error("unexpected error while adding connection ?!", t);
            }
        }

        /**
         * remove a connection....
         *
         * @param connection specifies a connection.
         */
        public void removeConnection(SpecificConnectionProxy connection)
        {
            synchronized (this)
            {
                connections.remove(connection);
            }
        }

        /**
         * DO NOT CALL THIS METHOD OUTSIDE THREAD ITSELF
         */
        public void run()
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("controller started");
            }
            Connection testConnection = null;
            // The default pause between tests is 60000 ms, overridable by system property.
            long sleepTime = Long.getLong("fr.c3t.sql.specific.mysql.sleepTime", 60000l);
            while (alive)
            {
                // check if there are connections
                synchronized (this)
                {
                    if (connections.isEmpty())
                    {
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("no more connections, waiting");
                        }
                        // no pending connection, must wait one new connection is added
                        try
                        {
                            // The wait uses the same monitor addConnection holds for notify. An
                            // interruption falls through to the loop check.
                            wait();
                        }
                        catch (InterruptedException e)
                        {
                            // must continue running
                        }
                    }
                }

                // there is at least one connection to test
                while (!connections.isEmpty())
                {
                    // Each pass sleeps first, so the first test runs one sleepTime after a
                    // connection is added.
                    try
                    {
                        // sleep...
                        Thread.sleep(sleepTime);
                    }
                    catch (InterruptedException e)
                    {
                        // ignored, go on testing
                    }

                    // The test connection is opened once and reused across passes. If opening
                    // fails, the next pass tries again.
                    if (testConnection == null && url != null)
                    {
                        // open test connection
                        try
                        {
                            testConnection = DriverManager.getConnection(url, properties);
                        }
                        catch (SQLException e)
                        {
                            logger.error("cannot get test connection on " + url + " ?!", e);
                        }
                    }

                    // test all connections
                    if (!connections.isEmpty() && testConnection != null && !SqlUtil.check(testConnection))
                    {
                        // Closing a proxy calls removeConnection on this watcher. The list is
                        // therefore copied under the lock and closed from the copy, so it is not
                        // modified during iteration.
                        logger.warn("test failed, closing all connections...");

                        // copy the list to avoid concurrent modification while closing
                        List<Connection> copy;
                        synchronized (this)
                        {
                            // create shallow copy
                            copy = new LinkedList<Connection>(connections);
                        }
                        for (Connection connection : copy)
                        {
                            // close all connection to be sure they failed
                            SqlUtil.close(connection);
                        }
                    }
                    else if (logger.isDebugEnabled())
                    {
                        logger.debug("mysql server seems to be ok");
                    }
                }
                // Once the list is empty, the test connection is closed and dropped, so the next
                // round opens one from whatever url is then current.
                SqlUtil.close(testConnection);
                testConnection = null;
            }
            if (logger.isDebugEnabled())
            {
                logger.debug("controller stopped");
            }
        }
    }
}
