package fr.c3t.sql.specific;

import fr.c3t.sql.DatabaseDataType;
import fr.c3t.sql.SqlUtil;
import fr.c3t.util.PropertiesUtil;
import fr.c3t.util.Strings;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * define specifity for mysql database
 */
public class MySqlDatabaseSpecific extends AbstractDatabaseSpecific
{
    /** name of property for host name */
    public static final String HOST_NAME = "hostname";

    /** name of property for tcp port */
    public static final String PORT = "port";

    /** name of property for user */
    public static final String USER = "user";

    /** name of property for password */
    public static final String PASSWORD = "password";

    public MySqlDatabaseSpecific(String databaseName)
    {
        super(databaseName);
    }

    public MySqlDatabaseSpecific(Connection connection) throws SQLException
    {
        super(connection);
    }

    /**
     * After the superclass fills dataTypeMap, the text and blob types are removed so name lookups
     * no longer resolve to them.
     */
    public void initialize() throws Exception
    {
        super.initialize();

        dataTypeMap.remove("LONGTEXT");
        dataTypeMap.remove("MEDIUMTEXT");
        dataTypeMap.remove("TINYTEXT");
        dataTypeMap.remove("LONG VARCHAR");

        // can not manage blob format
        dataTypeMap.remove("BLOB");
        dataTypeMap.remove("TINYBLOB");
        dataTypeMap.remove("MEDIUMBLOB");
    }

    /**
     * MySql doesn't support boolean type. boolean type is involved by
     * tinyint type (0/1 values).
     *
     * @param resultSet     resultSet to read
     * @param columnIndex   column to get
     * @return boolean value found in resultset
     * @throws java.sql.SQLException if any exception occurs
     */
    public boolean getBoolean(ResultSet resultSet, int columnIndex) throws SQLException
    {
        // Any nonzero byte reads as true. A SQL NULL reads as 0 through getByte, hence false.
        return resultSet.getByte(columnIndex) == 0 ? false : true;
    }

    /**
     * MySql doesn't support boolean type, a tinyint is used instead.
     *
     * @param preparedStatement the prepare statement to which set value
     * @param index             the index (1 based) of the parameter
     * @param value             the boolean value to set.
     * @throws SQLException     if an exception occurs
     */
    public void setBoolean(PreparedStatement preparedStatement, int index, boolean value) throws SQLException
    {
        // true is stored as 1 and false as 0, matching getBoolean.
        byte tinyInt = (byte)(value ? 1 : 0);
        preparedStatement.setByte(index, tinyInt);
    }

    /**
     * mysql doesn't support boolean type
     * in this case TINYINT will be used instead
     */
    public DatabaseDataType getDatabaseDataType(int type)
    {
        switch (type)
        {
        // BIT columns use the TINYINT data type, the same type setBoolean writes.
        case Types.BIT:
            return super.getDatabaseDataType(Types.TINYINT);
        default:
            return super.getDatabaseDataType(type);
        }
    }

    /**
     * override method to translate some information from jdbc driver but which are not ok for mysql
     */
    public DatabaseDataType getDatabaseDataType(String type)
    {
        // Names are matched upper-case. The BIT redirect calls this method with TINYINT, which
        // falls through to the superclass, so it does not loop.
        type = type.toUpperCase();
        if (type.equals("BIT"))
        {
            // To be able to set the parameter we must use the TINYINT
            return getDatabaseDataType("TINYINT");
        }
        return super.getDatabaseDataType(type);
    }

    /**
     * mysql doesn't support boolean type. So after transformation, Type.BIT is transformed
     * to TYPES.TINYINT
     */
    protected String sqlTypeTransform(String sql) throws SQLException {
        // we need to transform BIT to TINYINT (whole word only)
        return sql.replaceAll("(?i) BIT\\b", " TINYINT");
    }


    /**
     * The database is created on the server named by the parameters; databaseFile is not used.
     */
    public Properties createDatabase(String name, File databaseFile, Map<Object, Object> parameters) throws Exception
    {
        return createDatabase(name, parameters);
    }

    public Properties createDSN(String name, Map<Object, Object> parameters, File databaseFile)
    {
        return createDSN(name, createProperties(parameters));
    }

    public void destroyDatabase(Properties properties) throws Exception
    {
        // This connects with the url stored by createDSN, whose path names the database being
        // dropped.
        String databaseName = properties.getProperty(DATABASE_NAME);
        if (Strings.isEmpty(databaseName))
        {
            throw new Exception("database name not found");
        }
        Connection connection = DriverManager.getConnection(properties.getProperty(URL));
        Statement statement = null;
        try
        {

            statement = connection.createStatement();
            statement.executeUpdate("DROP DATABASE " + quoteIdentifier(databaseName));
        }
        finally
        {
            SqlUtil.close(statement);
            SqlUtil.close(connection);
        }
    }

    public String getModuloString()
    {
        return "%";
    }

    public String setRowLimit(String sql, int number)
    {
        // One trailing semicolon is removed first: "SELECT * FROM t;" with 5 gives "SELECT * FROM
        // t LIMIT 5".
        return StringUtils.removeEnd(sql, ";") + " LIMIT " + number;
    }

    private Properties createDatabase(String name, Map<Object, Object> parameters) throws Exception
    {
        Properties properties = createProperties(parameters);

        // The url is built before DATABASE_NAME is set to name, so this connection does not target
        // the database about to be created.
        Connection connection = DriverManager.getConnection(createUrl(properties));
        Statement statement = null;
        try
        {

            statement = connection.createStatement();
            statement.executeUpdate("CREATE DATABASE " + quoteIdentifier(name));
        }
        finally
        {
            SqlUtil.close(statement);
            SqlUtil.close(connection);
        }
        // Only after creation is the name recorded and the url rebuilt to point at the new
        // database.
        return createDSN(name, properties);
    }

    /** quotes a database name as a mysql identifier, doubling embedded backquotes */
    private static String quoteIdentifier(String name)
    {
        // The name is wrapped in backquotes and inner backquotes are doubled: a`b becomes `a``b`.
        // A null name becomes `null`.
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Defaults come from mysql.properties next to this class, and given parameters override them.
     * Null parameters leave only the defaults.
     */
    private Properties createProperties(Map<Object, Object> parameters)
    {
        Properties properties = new Properties();
        PropertiesUtil.loadProperties(properties, getClass().getResource("mysql.properties"));
        if (parameters != null)
        {
            properties.putAll(parameters);
        }
        return properties;
    }


    private static Properties createDSN(String name, Properties properties)
    {
        // The name is set before the url is built, so the url ends with this database.
        properties.setProperty(DATABASE_NAME, name);
        properties.setProperty(URL, createUrl(properties));
        return properties;
    }

    private static String createUrl(Properties properties)
    {
        Properties clone = (Properties)properties.clone();
        clone.remove(URL);
        String hostname = (String)clone.remove(HOST_NAME);
        String port = (String)clone.remove(PORT);
        String dbname = (String)clone.remove(DATABASE_NAME);
        String user = (String)clone.get(USER);
        if (Strings.isEmpty(user))
        {
            clone.remove(USER);
            clone.remove(PASSWORD);
        }
        String url = "jdbc:mysql://" + hostname + ":" + port + "/" + dbname;
        boolean first = true;
        for (Map.Entry<Object, Object> entry : clone.entrySet())
        {
            if (!Strings.isEmpty((String)entry.getKey()))
            {
                if (first)
                {
                    url += "?";
                    first = false;
                }
                else
                {
                    url += "&";
                }
                url += entry.getKey() + "=" + entry.getValue();
            }
        }
        return url;
    }
}
