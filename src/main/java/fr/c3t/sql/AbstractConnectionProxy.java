/*
 * Wraps a JDBC connection and forwards each call to it, while the Statement and PreparedStatement
 * objects it hands out go through a reflective factory that can replace them with proxy instances
 * chosen by subclass hooks. Statement proxies call the static helpers here to wrap their result
 * sets and meta data, looking the hooks up on whatever their getConnection returns. The closed
 * flag is set only by close and decides whether finalization still closes the wrapped connection.
 * Callable statements, database meta data, LOBs and savepoints come back exactly as the driver
 * returns them.
 */
package fr.c3t.sql;

import java.lang.reflect.InvocationTargetException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Base class of the connection proxies: every call is delegated to the proxied
 * connection. The statements it creates are wrapped in the proxy classes given by
 * {@link #getStatementProxyClass()} and {@link #getPreparedStatementProxyClass()}
 * (built with a <code>(Connection, Statement)</code> or
 * <code>(Connection, PreparedStatement)</code> constructor), whose result sets and
 * meta data are wrapped in {@link #getResultSetProxyClass()} and
 * {@link #getResulSetMetaDataProxyClass()}. A <code>null</code> class means no proxy.
 * A proxy collected while still open is closed through {@link #finalizerClose()}.
 *
 * @see AbstractStatementProxy
 * @see AbstractPreparedStatementProxy
 * @see AbstractResultSetProxy
 * @see AbstractResultSetMetaDataProxy
 */
public abstract class AbstractConnectionProxy implements Connection {

    /** the proxied connection */
    protected Connection connection;

    /** true once this proxy has been closed */
    private boolean closed;

    /**
     * Builds a proxy.
     *
     * @param connection the connection to proxy
     * @throws SQLException if the connection cannot be proxied
     */
    public AbstractConnectionProxy(Connection connection) throws SQLException {
        // Stored as given, with no check; every later call dereferences it, and subclasses reach
        // it directly through the protected field.
        this.connection = connection;
    }

    /**
     * @return the class wrapping the prepared statements, or null
     */
    protected Class getPreparedStatementProxyClass() {
        // The default null makes proxyPreparedStatement return the driver's object itself; an
        // override must name a class with a public constructor taking exactly (Connection,
        // PreparedStatement), because proxy looks the constructor up by those parameter types.
        return null;
    }

    /**
     * @return the class wrapping the statements, or null
     */
    protected Class getStatementProxyClass() {
        // An override must name a class with a public constructor taking exactly (Connection,
        // Statement); a class that declares only (Connection, PreparedStatement) is not found and
        // creation fails with SQLException.
        return null;
    }

    /**
     * @return the class wrapping the result sets, or null
     */
    protected Class getResultSetProxyClass() {
        // Asked for each result set, on the connection proxy reached through the statement; the
        // class needs a public (Statement, ResultSet) constructor.
        return null;
    }

    /**
     * @return the class wrapping the result set meta data, or null
     */
    protected Class getResulSetMetaDataProxyClass() {
        // The class needs a public constructor taking (ResultSetMetaData, Statement) in that
        // order, the reverse of the other hooks.
        return null;
    }

    /**
     * Closes the proxied connection if this proxy was lost without being closed.
     *
     * @throws SQLException if the connection cannot be closed
     */
    protected void finalizerClose() throws SQLException {
        // Both tests must pass: a proxy already closed through close is skipped, and a wrapped
        // connection already closed some other way, for example by abort, is not closed a second
        // time.
        if (!closed && !connection.isClosed()) {
            connection.close();
        }
    }

    /**
     * super.finalize sits in finally so it runs even when finalizerClose throws; any exception
     * leaving finalize is ignored by the JVM.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() throws Throwable {
        try {
            finalizerClose();
        } finally {
            super.finalize();
        }
    }

    @Override
    public String toString() {
        // Logs and messages therefore show the driver connection's own text rather than the proxy
        // class.
        return connection.toString();
    }

    /**
     * Passing this as the Connection argument lets the statement proxy refer back to this proxy
     * instead of to the driver connection.
     */
    Statement proxyStatement(Statement statement) throws SQLException {
        return proxy(getStatementProxyClass(), statement, new Class[] { Connection.class, Statement.class }, this, statement);
    }

    PreparedStatement proxyPreparedStatement(PreparedStatement preparedStatement) throws SQLException {
        return proxy(getPreparedStatementProxyClass(), preparedStatement, new Class[] { Connection.class, PreparedStatement.class }, this, preparedStatement);
    }

    /**
     * Wraps a result set of a statement proxy.
     */
    static ResultSet proxyResultSet(Statement statement, ResultSet resultSet) throws SQLException {
        // The hooks come from whatever statement.getConnection returns; if that is the raw driver
        // connection or any other type, the result set is returned unwrapped.
        Connection connection = statement.getConnection();
        if (!(connection instanceof AbstractConnectionProxy)) {
            return resultSet;
        }
        return proxy(((AbstractConnectionProxy) connection).getResultSetProxyClass(), resultSet, new Class[] { Statement.class, ResultSet.class }, statement, resultSet);
    }

    /**
     * Wraps result set meta data read through a statement proxy.
     */
    static ResultSetMetaData proxyMetaData(Statement statement, ResultSetMetaData resultSetMetaData) throws SQLException {
        // A null statement gives a null connection, which fails the instanceof test, so the meta
        // data come back unwrapped.
        Connection connection = statement != null ? statement.getConnection() : null;
        if (!(connection instanceof AbstractConnectionProxy)) {
            return resultSetMetaData;
        }
        // The argument order matches the types array, meta data first and statement second.
        return proxy(((AbstractConnectionProxy) connection).getResulSetMetaDataProxyClass(), resultSetMetaData, new Class[] { ResultSetMetaData.class, Statement.class }, resultSetMetaData, statement);
    }

    /**
     * Builds a proxy of a JDBC object through the proxy class constructor.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<?> proxyClass, T object, Class<?>[] types, Object... arguments) throws SQLException {
        // A null class means no wrapping, and a null JDBC object is passed through instead of
        // being handed to a constructor; for example, with getStatementProxyClass left at null,
        // createStatement returns the driver's Statement itself.
        if (proxyClass == null || object == null) {
            return object;
        }
        try {
            // getConstructor finds only a public constructor whose parameter types equal the types
            // array exactly; one declared with wider types such as (Object, Statement) is not
            // matched and ends in the catch below.
            return (T) proxyClass.getConstructor(types).newInstance(arguments);
        } catch (InvocationTargetException e) {
            // Unwrapping makes the cause of the SQLException the exception the proxy constructor
            // itself threw rather than the reflective wrapper.
            throw new SQLException("cannot create " + proxyClass.getName() + " ?!", e.getCause());
        } catch (ReflectiveOperationException e) {
            // Covers a missing constructor, an abstract proxy class and an inaccessible
            // constructor.
            throw new SQLException("cannot create " + proxyClass.getName() + " ?!", e);
        }
    }

    /**
     * All three createStatement overloads pass the driver's result through proxyStatement, so each
     * one gets the same hook.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return proxyStatement(connection.createStatement());
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return proxyPreparedStatement(connection.prepareStatement(sql));
    }

    /**
     * Every prepareCall overload returns the driver's CallableStatement unwrapped, although it is
     * a PreparedStatement, so its result sets never reach the result set hook here.
     */
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return connection.prepareCall(sql);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return connection.nativeSQL(sql);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }

    @Override
    public void commit() throws SQLException {
        connection.commit();
    }

    @Override
    public void rollback() throws SQLException {
        connection.rollback();
    }

    /**
     * Closes the proxied connection.
     */
    @Override
    public void close() throws SQLException {
        // The flag is set before the delegated close, so a close that throws still keeps
        // finalizerClose from trying again; isClosed below reports the wrapped connection's state,
        // not this flag.
        closed = true;
        connection.close();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return connection.isClosed();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // Returned as the driver gives it; none of the hooks applies to DatabaseMetaData.
        return connection.getMetaData();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        connection.setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        connection.setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return connection.getCatalog();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        connection.setTransactionIsolation(level);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return connection.getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return connection.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        connection.clearWarnings();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return proxyStatement(connection.createStatement(resultSetType, resultSetConcurrency));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return proxyPreparedStatement(connection.prepareStatement(sql, resultSetType, resultSetConcurrency));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return connection.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return connection.getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        connection.setTypeMap(map);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        connection.setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return connection.getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return connection.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return connection.setSavepoint(name);
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        connection.rollback(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        connection.releaseSavepoint(savepoint);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return proxyStatement(connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return proxyPreparedStatement(connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return proxyPreparedStatement(connection.prepareStatement(sql, autoGeneratedKeys));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return proxyPreparedStatement(connection.prepareStatement(sql, columnIndexes));
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return proxyPreparedStatement(connection.prepareStatement(sql, columnNames));
    }

    @Override
    public Clob createClob() throws SQLException {
        return connection.createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return connection.createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return connection.createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return connection.createSQLXML();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        return connection.isValid(timeout);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        connection.setClientInfo(name, value);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        connection.setClientInfo(properties);
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        return connection.getClientInfo(name);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return connection.getClientInfo();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return connection.createArrayOf(typeName, elements);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return connection.createStruct(typeName, attributes);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        connection.setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return connection.getSchema();
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        // abort does not set the closed flag, so finalizerClose later relies on
        // connection.isClosed to skip the wrapped connection.
        connection.abort(executor);
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        connection.setNetworkTimeout(executor, milliseconds);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return connection.getNetworkTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // unwrap and isWrapperFor are answered by the wrapped connection alone; this proxy is
        // never offered as the result.
        return connection.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return connection.isWrapperFor(iface);
    }
}
