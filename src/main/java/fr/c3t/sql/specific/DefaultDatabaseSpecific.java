/*
 * Fallback used for database engines with no mapped class: it keeps the inherited generic
 * behaviour but refuses to create, register or destroy databases.
 */
package fr.c3t.sql.specific;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * generic operation and
 * type definition for a database engine without specific implementation
 */
public class DefaultDatabaseSpecific extends AbstractDatabaseSpecific
{
    public DefaultDatabaseSpecific(String databaseName)
    {
        super(databaseName);
    }

    /**
     * The manager calls this constructor by reflection when the connection's product name has no
     * mapped class.
     */
    public DefaultDatabaseSpecific(Connection connection) throws SQLException
    {
        super(connection);
    }

    /**
     * Each lifecycle method here throws UnsupportedOperationException, so callers must handle it
     * for unknown engines.
     */
    @Override
    public Properties createDatabase(String name, File databaseFile, Map<Object, Object> parameters) throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Properties createDSN(String name, Map<Object, Object> parameters, File databaseFile) throws Exception
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void destroyDatabase(Properties properties) throws Exception
    {
        throw new UnsupportedOperationException();
    }
}
