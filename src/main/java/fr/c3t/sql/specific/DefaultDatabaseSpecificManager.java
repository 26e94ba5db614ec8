package fr.c3t.sql.specific;

import fr.c3t.component.DefaultComponentFactory;
import fr.c3t.util.ObjectFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * builds the {@link DatabaseSpecific} object associated to a database engine
 */
public class DefaultDatabaseSpecificManager implements DatabaseSpecificManager
{
    /** map used to define driver name for "known" databases */
    protected static Map<String, String> databaseSpecificClassMap;

    /** map used to memorize all instantiate DatabaseSpecific */
    protected static Map<String, DatabaseSpecific> databaseSpecificMap = new HashMap<String, DatabaseSpecific>();


    /**
     * Keys are lowercase because every lookup lowercases the name first. Both sql server spellings
     * map to the same class.
     */
    static
    {
        databaseSpecificClassMap = new HashMap<String, String>();
        databaseSpecificClassMap.put(GENERIC_DATABASE, DefaultDatabaseSpecific.class.getName());
        databaseSpecificClassMap.put(ACCESS_DATABASE, AccessDatabaseSpecific.class.getName());
        databaseSpecificClassMap.put(MYSQL_DATABASE, MySqlDatabaseSpecific.class.getName());
        databaseSpecificClassMap.put(SQLSERVEUR_DATABASE, SqlServerDatabaseSpecific.class.getName());
        databaseSpecificClassMap.put(SQLSERVER_DATABASE, SqlServerDatabaseSpecific.class.getName());
    }

    public DatabaseSpecific getDatabaseSpecific(Connection connection) throws SQLException
    {
        DatabaseMetaData databaseMetaData = connection.getMetaData();
        // Product names are lowercased, so "MySQL" matches the "mysql" key.
        String databaseName = databaseMetaData.getDatabaseProductName().toLowerCase();
        // The cache is static and shared by every manager instance, keyed by lowercased product
        // name.
        DatabaseSpecific databaseSpecific = databaseSpecificMap.get(databaseName);
        if (databaseSpecific == null)
        {
            String className = databaseSpecificClassMap.get(databaseName);
            if (className == null)
            {
                // don't known database driver, get generic implementation
                databaseName = GENERIC_DATABASE;
                className = databaseSpecificClassMap.get(databaseName);
            }

            // build a new database specific object
            try
            {
                // The implementation is built through its Connection constructor, so it can read
                // that connection's metadata.
                ObjectFactory factory = new DefaultComponentFactory(Class.forName(className), new Class[]{Connection.class}, new Object[]{connection}, null);
                databaseSpecific = (DatabaseSpecific)factory.newInstance();
            }
            catch (Exception e)
            {
                // if an exception occurs, it's a nonsense
                throw new SQLException("cannot create database specific object for " + databaseName + " database ?!");
            }
            // Generic instances stay out of the cache. Each connection to an unknown product gets
            // its own instance, built from its own connection.
            if (!databaseName.equals(GENERIC_DATABASE))
            {
                // don't put generic in database specific cache
                databaseSpecificMap.put(databaseName, databaseSpecific);
            }
        }
        return databaseSpecific;
    }

    /**
     * get {@link DatabaseSpecific} object associated to a giving database in a lazy implementation
     *
     * @param databaseName the database type.
     *
     * @return the {@link DatabaseSpecific} associated to given database
     *
     * @throws Exception if unable to build {@link DatabaseSpecific} for given database
     */
    public DatabaseSpecific getDatabaseSpecific(String databaseName) throws Exception
    {
        // The name is lowercased to match the map keys; a null name throws NullPointerException
        // here.
        databaseName = databaseName.toLowerCase();
        DatabaseSpecific databaseSpecific = databaseSpecificMap.get(databaseName);
        // Instances built below are not stored in the cache, so each call for an uncached name
        // builds a new one.
        if (databaseSpecific == null)
        {
            String className = databaseSpecificClassMap.get(databaseName);
            if (className == null)
            {
                // don't known database driver, get generic implementation
                databaseName = GENERIC_DATABASE;
                className = databaseSpecificClassMap.get(databaseName);
            }

            // build a new database specific object
            try
            {
                // An unknown name was replaced by "generic" above, so that instance receives
                // "generic" as its name.
                ObjectFactory factory = new DefaultComponentFactory(Class.forName(className), new Class[]{String.class}, new Object[]{databaseName}, null);
                databaseSpecific = (DatabaseSpecific)factory.newInstance();
            }
            catch (Exception e)
            {
                // if an exception occurs, it's a nonsense
                throw new Exception("cannot create database specific object for " + databaseName + " database ?!");
            }
        }
        return databaseSpecific;
    }
}
