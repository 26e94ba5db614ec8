/*
 * Wraps another data source so that every connection it hands out is a SpecificConnectionProxy
 * around the wrapped source's connection; both newInstance variants ignore their parameters and
 * return such a connection.
 */
package fr.c3t.sql.specific;

import fr.c3t.sql.DataSource;
import fr.c3t.sql.DefaultDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Proxying data source.
 */
public class SpecificDataSource implements DataSource
{
    /** Proxied data source. */
    protected DataSource dataSource;

    /**
     * Constructor
     *
     * @param dataSource
     *            proxied data source
     *
     * @throws IllegalArgumentException
     *             if proxied data source is null
     */
    public SpecificDataSource(final DataSource dataSource) {
        // Rejecting null here lets getConnection use the wrapped source without further checks.
        if (dataSource == null) {
            throw new IllegalArgumentException("DataSource cannot be null ?!");
        }
        this.dataSource = dataSource;
    }

    /** {@inheritDoc} */
    @Override
    public Connection getConnection() throws SQLException, Exception {
        // Only a DefaultDataSource exposes configuration properties; for any other wrapped source
        // the proxy receives null.
        Properties properties = dataSource instanceof DefaultDataSource ? ((DefaultDataSource) dataSource).getProperties() : null;
        return new SpecificConnectionProxy(dataSource.getConnection(), properties);
    }

    /** {@inheritDoc} */
    @Override
    public Object newInstance() throws Exception {
        return getConnection();
    }

    /** {@inheritDoc} */
    @Override
    public Object newInstance(final Object[] parameters) throws Exception {
        return getConnection();
    }

    /** {@inheritDoc} */
    @Override
    public Class getCreatedClass() {
        // Matches what getConnection returns, not the wrapped source's class.
        return SpecificConnectionProxy.class;
    }

}
