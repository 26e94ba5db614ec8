package fr.c3t.sql.specific;

import fr.c3t.io.StreamUtil;
import fr.c3t.sql.DatabaseDataType;
import fr.c3t.util.PropertiesUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * define specificity for microsoft access database
 */
public class AccessDatabaseSpecific extends AbstractDatabaseSpecific
{
    private static Logger logger = Logger.getLogger(AccessDatabaseSpecific.class);

    public AccessDatabaseSpecific(String databaseName)
    {
        super(databaseName);
    }

    public AccessDatabaseSpecific(Connection connection) throws SQLException
    {
        super(connection);
    }

    /**
     * long values are stored as currency (decimal with 4 digits scale),
     * so the unscaled value of the big decimal is returned.
     *
     * @param resultSet      resultSet to read
     * @param columnIndex    column to get
     * @return long from resultSet
     * @throws SQLException if unable to read column
     */
    public long getLong(ResultSet resultSet, int columnIndex) throws SQLException
    {
        // The currency value's scale is ignored and only its unscaled digits are kept. So 1.2345
        // (unscaled 12345, scale 4) reads back as 12345. A null column reads as 0, the same as a
        // stored zero.
        BigDecimal bigDecimal = resultSet.getBigDecimal(columnIndex);
        return bigDecimal != null ? bigDecimal.unscaledValue().longValue() : 0;
    }

    /**
     * ms-access data type currency can have up to 15 before the decimal point and
     * 4 after. so to set a long to prepared statement, we need first cast long to
     * BigDecimal with 4 scale.
     *
     * @param preparedStatement the prepare statement to which set value
     * @param index             the index (1 based) of the parameter
     * @param value             the long value to set.
     * @throws SQLException if unable to set value
     */
    public void setLong(PreparedStatement preparedStatement, int index, long value)
        throws SQLException
    {
        // This is the inverse of getLong: 12345 is sent as 1.2345, whose unscaled value is 12345
        // again. Going through Long.toString keeps every digit of the long exactly.
        preparedStatement.setBigDecimal(index, new BigDecimal(new BigInteger(Long.toString(value)), 4));
    }

    /**
     * jet driver cannot use REAL so change it to DOUBLE
     *
     * @param preparedStatement the prepared statement in which to set float value
     * @param index             the index (1 based) of the parameter where to set value
     * @param value             float value to set
     * @throws SQLException if unable to set value
     */
    public void setFloat(PreparedStatement preparedStatement, int index, float value)
        throws SQLException
    {
        // The float is widened to double, so the driver always receives a DOUBLE parameter.
        preparedStatement.setDouble(index, value);
    }

    /**
     * ms access jdbc driver doesn't support ascii stream correctly,
     * so long varchar columns are read from the ascii stream and copied into a string.
     *
     * @param resultSet      resultSet to read
     * @param columnIndex    column to get
     * @return the given column as string
     * @throws SQLException if unable to read column
     */
    public String getString(ResultSet resultSet, int columnIndex) throws SQLException
    {
        // Only LONGVARCHAR columns take the ascii stream path; every other type goes through plain
        // getString.
        String value = null;
        ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        int sqlType = resultSetMetaData.getColumnType(columnIndex);
        if (sqlType == Types.LONGVARCHAR)
        {
            // The stream is read in 4096-byte chunks, each decoded with the platform default
            // charset and appended.
            byte[] buffer = new byte[4096];
            InputStream inputStream = resultSet.getAsciiStream(columnIndex);
            if (inputStream != null)
            {
                try
                {
                    // The value starts as empty rather than null, so a present but empty stream
                    // yields "". A null stream leaves the value null.
                    value = "";
                    int length;
                    while ((length = inputStream.read(buffer)) != -1)
                    {
                        value += new String(buffer, 0, length);
                    }
                }
                catch (IOException e)
                {
                    // Only the message of the IOException is carried into the SQLException.
                    throw new SQLException("error while reading string value from column #" + columnIndex + ". Error message: " + e.getMessage());
                }
            }
        }
        else
        {
            value = resultSet.getString(columnIndex);
        }
        return value;
    }

    /**
     * jdbc driver doesn't support mass of data
     * so long strings are set as an ascii stream.
     *
     * @param preparedStatement the prepare statement to which set value
     * @param index             the index (1 based) of the parameter
     * @param value             the string value to set.
     * @throws SQLException if unable to set value
     */
    public void setString(PreparedStatement preparedStatement, int index, String value)
        throws SQLException
    {
        if (value != null)
        {
            int length = value.length();
            // The 255 threshold counts characters. The stream length passed below counts the bytes
            // of the default-charset encoding, so 300 chars give 300 bytes only when each char
            // encodes to one byte.
            if (length > 255)
            {
                // use ascii stream
                byte[] buffer = value.getBytes();   // convert string to bytes array
                preparedStatement.setAsciiStream(index, new ByteArrayInputStream(buffer), buffer.length);
            }
            else
            {
                // use setString method
                preparedStatement.setString(index, value);
            }
        }
        else
        {
            // set null string
            preparedStatement.setString(index, value);
        }
    }

    /**
     * Remap a long to a string to a decimal. we use a  Big decimal with 4 decimal digits.
     *
     * @param value the value to convert in big decimal
     * @return the string representation of converted value
     */
    public String toString(long value)
    {
        // This uses the same scale as setLong: 12345 becomes "1.2345", which parseLong turns back
        // into 12345.
        return new BigDecimal(new BigInteger(Long.toString(value)), 4).toString();
    }

    /**
     * Remap a string value to a long value. We parse string value as a big decimal
     * and return its unscaled value.
     *
     * @param longValue the big decimal value to parse
     * @return a long value obtained from converted big decimal
     */
    public long parseLong(String longValue)
    {
        // Only the unscaled digits count, so the input's own scale matters. "1.2345" gives 12345,
        // but "1.23" gives 123 and "5" gives 5. A string that is not a decimal number throws
        // NumberFormatException.
        return new BigDecimal(longValue).unscaledValue().longValue();
    }

    /**
     * BIGINT resolves to the NUMERIC entry, which holds the currency-backed longs.
     * getGenericSqlType maps NUMERIC back to BIGINT.
     */
    public DatabaseDataType getDatabaseDataType(int type)
    {
        switch (type)
        {
        case Types.BIGINT:
            return super.getDatabaseDataType(Types.NUMERIC);
        default:
            return super.getDatabaseDataType(type);
        }
    }

    public DatabaseDataType getDatabaseDataType(String type)
    {
        // Names are matched upper-case. The BIGINT redirect calls this same method with CURRENCY,
        // which falls through to the superclass, so it does not loop.
        type = type.toUpperCase();
        if (type.equals("BIGINT"))
        {
            // microsoft jet engine doesn't support big integer ?!
            // To be able to set the parameter we must use the adequate MsAccess datatype
            return getDatabaseDataType("CURRENCY");
        }
        return super.getDatabaseDataType(type);
    }

    /**
     * This is the reverse of getDatabaseDataType(int): every NUMERIC column, including genuine
     * decimals, is reported as BIGINT.
     */
    public int getGenericSqlType(int type)
    {
        if (type == Types.NUMERIC)
        {
            // numeric columns hold the long values stored as currency
            type = Types.BIGINT;
        }
        return super.getGenericSqlType(type);
    }

    /**
     * some ms access type are not correct.
     * so it's necessary to transform their type. for now, we only transform BIGINT to CURRENCY.
     *
     * @param sql the sql to transform
     * @return an transformed sql
     * @throws SQLException if an exception occurs while transforming 
     */
    protected String sqlTypeTransform(String sql) throws SQLException {
        // We need to transform BIGINT to CURRENCY (whole word only)
        return sql.replaceAll("(?i) BIGINT\\b", " CURRENCY");
    }

    /**
     * creates and declare a new DSN for an access database
     *
     * @param   name                name for database
     * @param   databaseFile        directory of database
     * @param   parameters          creation parameters
     * @return  the properties of the created database
     * @throws Exception  if an exception occurs.
     */
    public Properties createDatabase(String name, File databaseFile, Map<Object, Object> parameters) throws Exception
    {
        // if databaseFile already exist then do nothing
        File mdbFile = new File(databaseFile, name + ".mdb");
        // An existing file is reused as is, and only the connection properties are rebuilt.
        if (mdbFile.isFile())
        {
            logger.warn("access database file " + mdbFile + " already exists ?!");
            return createDSN(name, parameters, mdbFile);
        }
        else
        {
            // create directory if needed
            databaseFile.mkdirs();

            // create database from empty resource
            URL url = getClass().getResource("access.mdb");
            // access.mdb is looked up next to this class in its package; the copied file becomes
            // the new empty database.
            if (url != null)
            {
                InputStream empty = url.openStream();
                StreamUtil.copy(empty, new FileOutputStream(mdbFile));
            }
            else
            {
                throw new Exception("Unable to find acces.mdb in resources ?!");
            }
        }
        return createDSN(name, parameters, mdbFile);
    }

    /**
     * The file path is stored as DBQ. Every property loaded from access.properties, DBQ included,
     * is appended as ";key=value" after "jdbc:odbc:" in Properties iteration order. url, path and
     * databaseName are set after the url is built, so they never appear in it.
     */
    public Properties createDSN(String dsnName, Map<Object, Object> parameters, File mdbFile)
    {
        Properties properties = new Properties();
        PropertiesUtil.loadProperties(properties, getClass().getResource("access.properties"));
        properties.setProperty("DBQ", mdbFile.getAbsolutePath());
        String url = "jdbc:odbc:";
        for (Map.Entry<Object, Object> entry : properties.entrySet())
        {
            url += ";" + entry.getKey() + "=" + entry.getValue();
        }
        properties.setProperty("url", url);
        properties.setProperty("path", mdbFile.getParentFile().getAbsolutePath());
        properties.setProperty("databaseName", dsnName);
        return properties;
    }

    /**
     * destroy database by removing its file
     *
     * @param properties properties of database to destroy
     * @throws Exception if an exception occurs.
     */
    public void destroyDatabase(Properties properties) throws Exception
    {
        // This deletes the file named by DBQ, as set by createDSN. A failed delete, including a
        // missing file, throws.
        String url = properties.getProperty("DBQ");
        File fileToRemove = new File(url);
        if (!fileToRemove.delete())
        {
            throw new Exception("cannot remove database file " + url + " ?!");
        }
    }

    /**
     * Builds a connection using a give file.
     *
     * @param accessFile the file used as database
     *
     * @return the ms access connection
     *
     * @throws java.sql.SQLException if an exception occurs
     */
    public static SpecificConnectionProxy getConnection(File accessFile) throws java.sql.SQLException
    {
        // must set UserCommitSync=no
        return new SpecificConnectionProxy(DriverManager.getConnection("jdbc:odbc:;UserCommitSync=no;DRIVER=Microsoft Access Driver (*.mdb);ImplicitCommitSync=yes;SafeTransactions=0;DBQ=" + accessFile.getAbsolutePath()));
    }

    /**
     * Access changes a column type with ALTER COLUMN followed by the column name.
     */
    public String getModifyKeyword()
    {
        return "ALTER COLUMN";
    }
}
