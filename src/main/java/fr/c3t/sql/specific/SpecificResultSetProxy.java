/*
 * Result set wrapper whose boolean, long and string getters by column index read values through
 * the DatabaseSpecific of the connection that created the statement.
 */
package fr.c3t.sql.specific;

import fr.c3t.sql.AbstractResultSetProxy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Proxying result set.
 */
public class SpecificResultSetProxy extends AbstractResultSetProxy {

    /** {@inheritDoc} */
    public SpecificResultSetProxy(final Statement statement, final ResultSet rs) {
        super(statement, rs);
    }

    /** {@inheritDoc} */
    @Override
    public boolean getBoolean(final int columnIndex) throws SQLException {
        return getDatabaseSpecific().getBoolean(resultSet, columnIndex);
    }

    /** {@inheritDoc} */
    @Override
    public long getLong(final int columnIndex) throws SQLException {
        return getDatabaseSpecific().getLong(resultSet, columnIndex);
    }

    /** {@inheritDoc} */
    @Override
    public String getString(final int columnIndex) throws SQLException {
        return getDatabaseSpecific().getString(resultSet, columnIndex);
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
        // Looked up on every call from the statement, whose connection must be a
        // SpecificConnectionProxy or the cast throws ClassCastException.
        return ((SpecificConnectionProxy) statement.getConnection())
                .getDatabaseSpecific();
    }

}
