/*
 * Wraps a JDBC ResultSetMetaData so that each method, including unwrap and isWrapperFor, is
 * answered by the wrapped object with the same arguments. Its result or SQLException comes back
 * unchanged. The constructor is the only place in this class that sets the two fields. No method
 * here reads the stored statement. A subclass can override single methods and inherit the
 * pass-through behaviour for the rest.
 */
package fr.c3t.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base class of the result set meta data proxies: every call is delegated to the
 * proxied meta data.
 *
 * @see AbstractConnectionProxy
 */
public abstract class AbstractResultSetMetaDataProxy implements ResultSetMetaData {

    /** the proxied meta data */
    protected ResultSetMetaData resultSetMetaData;

    /** the statement (proxy) the meta data come from */
    protected Statement statement;

    /**
     * Builds a proxy.
     *
     * @param resultSetMetaData the meta data to proxy
     * @param statement the statement (proxy) the meta data come from
     */
    public AbstractResultSetMetaDataProxy(ResultSetMetaData resultSetMetaData, Statement statement) {
        // There is no null check: a null meta data object is accepted here and fails with a
        // NullPointerException at the first forwarded call.
        this.resultSetMetaData = resultSetMetaData;
        // Stored as given; subclasses and classes of this package can reach it through the
        // protected field.
        this.statement = statement;
    }

    /**
     * The column arguments of the other methods are 1-based as in JDBC, so valid values run from 1
     * to this count. The wrapped object decides how to handle anything outside that range.
     */
    @Override
    public int getColumnCount() throws SQLException {
        return resultSetMetaData.getColumnCount();
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        return resultSetMetaData.isAutoIncrement(column);
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return resultSetMetaData.isCaseSensitive(column);
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        return resultSetMetaData.isSearchable(column);
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        return resultSetMetaData.isCurrency(column);
    }

    /**
     * Returns one of the ResultSetMetaData constants columnNoNulls, columnNullable or
     * columnNullableUnknown, as chosen by the wrapped object, not a boolean.
     */
    @Override
    public int isNullable(int column) throws SQLException {
        return resultSetMetaData.isNullable(column);
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        return resultSetMetaData.isSigned(column);
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        return resultSetMetaData.getColumnDisplaySize(column);
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        return resultSetMetaData.getColumnLabel(column);
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return resultSetMetaData.getColumnName(column);
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        return resultSetMetaData.getSchemaName(column);
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        return resultSetMetaData.getPrecision(column);
    }

    @Override
    public int getScale(int column) throws SQLException {
        return resultSetMetaData.getScale(column);
    }

    @Override
    public String getTableName(int column) throws SQLException {
        return resultSetMetaData.getTableName(column);
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        return resultSetMetaData.getCatalogName(column);
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        return resultSetMetaData.getColumnType(column);
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        return resultSetMetaData.getColumnTypeName(column);
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return resultSetMetaData.isReadOnly(column);
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        return resultSetMetaData.isWritable(column);
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return resultSetMetaData.isDefinitelyWritable(column);
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        return resultSetMetaData.getColumnClassName(column);
    }

    /**
     * Only the wrapped meta data is asked. A request for this proxy's own class is therefore
     * judged by the driver object, not checked against this proxy.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return resultSetMetaData.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return resultSetMetaData.isWrapperFor(iface);
    }
}
