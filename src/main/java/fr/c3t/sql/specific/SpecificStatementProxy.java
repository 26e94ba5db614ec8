/*
 * Statement wrapper that hands executeUpdate to the DatabaseSpecific of its
 * SpecificConnectionProxy while keeping the JDBC exception contract.
 */
package fr.c3t.sql.specific;

import fr.c3t.sql.AbstractStatementProxy;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Proxying statement.
 *
 */
public class SpecificStatementProxy extends AbstractStatementProxy {
    /**
     * Constructor
     *
     * @param connection
     *            Connection used for creating this statement
     * @param statement
     *            proxied statement
     */
    public SpecificStatementProxy(final Connection connection,
            final Statement statement) {
        super(connection, statement);
    }

    /** {@inheritDoc} */
    @Override
    public int executeUpdate(final String sql) throws SQLException {
        SpecificConnectionProxy connectionProxy = (SpecificConnectionProxy) getConnection();

        try {
            // SQLException passes through unchanged; any other exception from the
            // database-specific call is wrapped as an SQLException with the original as its cause,
            // because this method may only throw SQLException.
            return connectionProxy.getDatabaseSpecific().executeUpdate(
                    statement, sql);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException("cannot executeUpdate proxy ?!", e);
        }
    }
}
