/*
 * Forwards each PreparedStatement call to the driver's prepared statement that the superclass
 * holds, reached through a cast in getPreparedStatement. Only executeQuery and getMetaData change
 * anything on the way back: they hand the driver's result to the static helpers of
 * AbstractConnectionProxy with this proxy as the statement, so the wrapper class is chosen by the
 * hooks of whatever connection this proxy reports. Parameter setters, batching, execute,
 * executeUpdate and parameter meta data go straight through with their arguments and results
 * untouched.
 */
package fr.c3t.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base class of the prepared statement proxies: every call is delegated to the
 * proxied prepared statement, result sets and meta data are wrapped by the
 * connection proxy.
 *
 * @see AbstractConnectionProxy
 */
public abstract class AbstractPreparedStatementProxy extends AbstractStatementProxy implements PreparedStatement {

    /**
     * Builds a proxy.
     *
     * @param connection the connection (proxy) creating this statement
     * @param preparedStatement the prepared statement to proxy
     */
    public AbstractPreparedStatementProxy(Connection connection, PreparedStatement preparedStatement) {
        // The parameter types match the lookup in AbstractConnectionProxy.proxyPreparedStatement,
        // so a subclass must keep a public constructor with exactly this signature for the
        // connection proxy to create it.
        super(connection, preparedStatement);
    }

    /**
     * @return the proxied prepared statement
     */
    protected PreparedStatement getPreparedStatement() {
        // The inherited statement field is read as a PreparedStatement; every delegating method
        // below goes through this cast.
        return (PreparedStatement) statement;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // Passing this rather than the driver statement means the result set proxy receives the
        // proxy as its statement, and the hook lookup uses this proxy's getConnection.
        return AbstractConnectionProxy.proxyResultSet(this, getPreparedStatement().executeQuery());
    }

    @Override
    public int executeUpdate() throws SQLException {
        // The update count is returned as the driver reports it; no wrapping is involved.
        return getPreparedStatement().executeUpdate();
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // The parameter index is 1-based as in JDBC and is not checked here; a bad index is
        // reported by the driver.
        getPreparedStatement().setNull(parameterIndex, sqlType);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        getPreparedStatement().setBoolean(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        getPreparedStatement().setByte(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        getPreparedStatement().setShort(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        getPreparedStatement().setInt(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        getPreparedStatement().setLong(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        getPreparedStatement().setFloat(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        getPreparedStatement().setDouble(parameterIndex, x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        getPreparedStatement().setBigDecimal(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        // A null string is passed on as is, leaving the driver to decide whether it binds SQL
        // NULL.
        getPreparedStatement().setString(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        getPreparedStatement().setBytes(parameterIndex, x);
    }

    @Override
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
        getPreparedStatement().setDate(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        getPreparedStatement().setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
        getPreparedStatement().setTimestamp(parameterIndex, x);
    }

    /**
     * The stream setters hand the stream to the driver without reading or closing it, so the
     * caller keeps ownership and must leave it open until execution.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        getPreparedStatement().setAsciiStream(parameterIndex, x, length);
    }

    /**
     * The deprecated annotation is repeated so this override stays marked like the interface
     * method it forwards.
     */
    @Override
    @Deprecated
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        getPreparedStatement().setUnicodeStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        getPreparedStatement().setBinaryStream(parameterIndex, x, length);
    }

    /**
     * Clears the driver's bound values; this proxy keeps no copy of the parameters, so nothing
     * else needs resetting.
     */
    @Override
    public void clearParameters() throws SQLException {
        getPreparedStatement().clearParameters();
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        getPreparedStatement().setObject(parameterIndex, x, targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        getPreparedStatement().setObject(parameterIndex, x);
    }

    /**
     * The boolean is the driver's answer on whether a result set is produced.
     */
    @Override
    public boolean execute() throws SQLException {
        return getPreparedStatement().execute();
    }

    /**
     * Adds the current parameters to the driver's batch; the batch itself lives only in the driver
     * statement.
     */
    @Override
    public void addBatch() throws SQLException {
        getPreparedStatement().addBatch();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        getPreparedStatement().setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        getPreparedStatement().setRef(parameterIndex, x);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        getPreparedStatement().setBlob(parameterIndex, x);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        getPreparedStatement().setClob(parameterIndex, x);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        getPreparedStatement().setArray(parameterIndex, x);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Meta data go through proxyMetaData with this proxy as the statement, so a null from the
        // driver or an unknown connection type leaves them unwrapped.
        return AbstractConnectionProxy.proxyMetaData(this, getPreparedStatement().getMetaData());
    }

    /**
     * The Calendar overloads forward the calendar unchanged, and the driver applies it when
     * converting the value.
     */
    @Override
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
        getPreparedStatement().setDate(parameterIndex, x, cal);
    }

    @Override
    public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
        getPreparedStatement().setTime(parameterIndex, x, cal);
    }

    @Override
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException {
        getPreparedStatement().setTimestamp(parameterIndex, x, cal);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        getPreparedStatement().setNull(parameterIndex, sqlType, typeName);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        getPreparedStatement().setURL(parameterIndex, x);
    }

    /**
     * Parameter meta data are not wrapped, unlike the result set meta data above.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return getPreparedStatement().getParameterMetaData();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        getPreparedStatement().setRowId(parameterIndex, x);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        getPreparedStatement().setNString(parameterIndex, value);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        getPreparedStatement().setNCharacterStream(parameterIndex, value, length);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        getPreparedStatement().setNClob(parameterIndex, value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        getPreparedStatement().setClob(parameterIndex, reader, length);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        getPreparedStatement().setBlob(parameterIndex, inputStream, length);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        getPreparedStatement().setNClob(parameterIndex, reader, length);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        getPreparedStatement().setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * The scale-or-length form is forwarded with all four arguments untouched.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        getPreparedStatement().setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    }

    /**
     * The long-length stream overloads forward the length as a long, while the older int forms
     * above keep their int argument.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        getPreparedStatement().setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        getPreparedStatement().setBinaryStream(parameterIndex, x, length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        getPreparedStatement().setCharacterStream(parameterIndex, reader, length);
    }

    /**
     * The length-less stream forms leave the driver to read the stream up to its end.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        getPreparedStatement().setAsciiStream(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        getPreparedStatement().setBinaryStream(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        getPreparedStatement().setCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        getPreparedStatement().setNCharacterStream(parameterIndex, value);
    }

    /**
     * The Reader and InputStream LOB forms bind the data from the caller's stream, unlike setClob
     * and setBlob with a LOB object above.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        getPreparedStatement().setClob(parameterIndex, reader);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        getPreparedStatement().setBlob(parameterIndex, inputStream);
    }

    /**
     * Last forwarding setter; like every setter in this class, it returns nothing and adds no
     * checks of its own.
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        getPreparedStatement().setNClob(parameterIndex, reader);
    }
}
