/*
 * Prepared statement wrapper that sends the boolean, long, float and string setters, and typed
 * nulls, through the DatabaseSpecific of the owning connection, so the values are bound the way
 * that database expects. Each call looks the DatabaseSpecific up again from the connection, which
 * must be a SpecificConnectionProxy. Every other setter is inherited.
 */
package fr.c3t.sql.specific;

import fr.c3t.sql.AbstractPreparedStatementProxy;
import fr.c3t.sql.DatabaseDataType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Proxying prepared statement.
 */
public class SpecificPreparedStatementProxy extends
        AbstractPreparedStatementProxy
{
    /** {@inheritDoc} */
    public SpecificPreparedStatementProxy(final Connection connection,
            final PreparedStatement preparedStatement) {
        super(connection, preparedStatement);
    }

    /** {@inheritDoc} */
    @Override
    public void setNull(final int parameterIndex, final int sqlType)
            throws SQLException {
        final int currentSqlType;
        // The generic SQL type is translated into the database's own type code; when no mapping
        // exists, the original code is passed through unchanged.
        final DatabaseDataType databaseDataType = getDatabaseSpecific()
                .getDatabaseDataType(sqlType);

        if (databaseDataType != null) {
            currentSqlType = databaseDataType.getType();
        } else {
            currentSqlType = sqlType;
        }

        super.setNull(parameterIndex, currentSqlType);
    }

    /** {@inheritDoc} */
    @Override
    public void setBoolean(final int parameterIndex, final boolean x)
            throws SQLException {
        getDatabaseSpecific().setBoolean(getPreparedStatement(),
                parameterIndex, x);
    }

    /** {@inheritDoc} */
    @Override
    public void setLong(final int parameterIndex, final long x)
            throws SQLException {
        getDatabaseSpecific().setLong(getPreparedStatement(), parameterIndex, x);
    }

    /** {@inheritDoc} */
    @Override
    public void setFloat(final int parameterIndex, final float x)
            throws SQLException {
        getDatabaseSpecific().setFloat(getPreparedStatement(), parameterIndex,
                x);
    }

    /** {@inheritDoc} */
    @Override
    public void setString(final int parameterIndex, final String x)
            throws SQLException {
        getDatabaseSpecific().setString(getPreparedStatement(), parameterIndex,
                x);
    }

    /** {@inheritDoc} */
    @Override
    public void setObject(final int parameterIndex, final Object value)
            throws SQLException {
        // Dispatch on the runtime type routes boxed values to the overriding setters above;
        // Integer, Double, null and every other type go to the inherited setObject untouched.
        if (value instanceof Boolean) {
            setBoolean(parameterIndex, (Boolean) value);
        } else if (value instanceof Long) {
            setLong(parameterIndex, (Long) value);
        } else if (value instanceof Float) {
            setFloat(parameterIndex, (Float) value);
        } else if (value instanceof String) {
            setString(parameterIndex, (String) value);
        } else {
            super.setObject(parameterIndex, value);
        }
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
        // Throws ClassCastException when getConnection does not return a SpecificConnectionProxy,
        // so this proxy only works on statements from that connection type.
        return ((SpecificConnectionProxy) getConnection()).getDatabaseSpecific();
    }
}
