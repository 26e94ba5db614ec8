package fr.c3t.sql.specific;

import fr.c3t.sql.AbstractResultSetMetaDataProxy;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Proxying result set meta data.
 */
public class SpecificResultSetMetaDataProxy extends
        AbstractResultSetMetaDataProxy
{
    /**
     * Constructor.
     *
     * @param resultSetMetaData
     *            proxied result set meta data
     * @param statement
     *            statement creating proxied result set meta data
     */
    public SpecificResultSetMetaDataProxy(
            final ResultSetMetaData resultSetMetaData,
            final Statement statement) {
        super(resultSetMetaData, statement);
    }

    /** {@inheritDoc} */
    @Override
    public String getColumnClassName(final int column) throws SQLException {
        // Column class, type and type name are resolved by the database-specific layer instead of
        // being read straight from the driver metadata.
        return getDatabaseSpecific().getColumnClassName(resultSetMetaData,
                column);
    }

    /** {@inheritDoc} */
    @Override
    public int getColumnType(final int column) throws SQLException {
        return getDatabaseSpecific().getColumnType(resultSetMetaData, column);
    }

    /** {@inheritDoc} */
    @Override
    public String getColumnTypeName(final int column) throws SQLException {
        return getDatabaseSpecific().getColumnTypeName(resultSetMetaData,
                column);
    }

    /**
     * Gets database specific info.
     *
     * @return database specific info
     *
     * @throws SQLException
     *             if something goes wrong
     */
    protected DatabaseSpecific getDatabaseSpecific() throws SQLException {
        // This is looked up on every call through the creating statement. That statement's
        // connection must be a SpecificConnectionProxy or the cast fails.
        return ((SpecificConnectionProxy) statement.getConnection())
                .getDatabaseSpecific();
    }
}
