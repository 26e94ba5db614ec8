/*
 * Adapts the generic database-specific layer to SQL Server using the jTDS URL format. It narrows
 * the type map, resolves long binary and long character types as BLOB and CLOB, strips IDENTITY
 * from column type strings and limits rows with SELECT TOP. A new database is created by
 * connecting to the database named by IREFLET and issuing CREATE DATABASE. createDSN then builds
 * the new database's connection properties, URL included, from the bundled sqlserver.properties
 * resource.
 */
package fr.c3t.sql.specific;

import fr.c3t.sql.DatabaseDataType;
import fr.c3t.util.PropertiesUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;

/**
 * SQL server specific manager.
 */
public class SqlServerDatabaseSpecific extends AbstractDatabaseSpecific {
    /** Database used for create a new one. */
    private static final String IREFLET = "iReflet";

    /** {@inheritDoc} */
    public SqlServerDatabaseSpecific(final String databaseName) {
        super(databaseName);
    }

    /** {@inheritDoc} */
    public SqlServerDatabaseSpecific(final Connection connection)
            throws SQLException {
        super(connection);
    }

    /** {@inheritDoc} */
    @Override
    public void initialize() throws Exception {
        // The parent must fill dataTypeMap first, because the removals below only take effect on a
        // populated map.
        super.initialize();

        // data types not handled
        dataTypeMap.remove("SYSNAME");
        dataTypeMap.remove("SQL_VARIANT");
    }

    /** {@inheritDoc} */
    @Override
    public Properties createDatabase(final String name,
            final File databaseDirectory, final Map<Object, Object> parameters)
            throws Exception {
        Connection connection = getConnection();
        Properties p = null;

        if (connection != null) {
            // The name is concatenated unquoted, so it must already be a valid SQL Server
            // identifier.
            String sql = "CREATE DATABASE " + name;
            Statement statement = connection.createStatement();
            statement.executeUpdate(sql);
            // Statement and connection are closed before createDSN, which opens no connection of
            // its own.
            statement.close();
            connection.close();

            p = createDSN(name, parameters, databaseDirectory);
        }

        return p;
    }

    /** {@inheritDoc} */
    @Override
    public Properties createDSN(final String dbname,
            final Map<Object, Object> parameters, final File databaseDirectory) {
        Properties properties = new Properties();
        // Precedence is bundled defaults first, then caller parameters override them, and finally
        // databaseName is forced to dbname whatever the parameters said.
        PropertiesUtil.loadProperties(properties, getClass().getResource(
                "sqlserver.properties"));
        if (parameters != null) {
            properties.putAll(parameters);
        }
        properties.setProperty("databaseName", dbname);

        String url = createUrl(properties);
        properties.setProperty("url", url);
        properties.setProperty("path", databaseDirectory.getPath());

        return properties;
    }

    /** {@inheritDoc} */
    @Override
    public void destroyDatabase(final Properties properties) throws Exception {
    }

    /** {@inheritDoc} */
    @Override
    public String getModuloString() {
        return "%";
    }

    /** {@inheritDoc} */
    @Override
    public String getType(final int type) {
        String typeString = super.getType(type);

        // replace keyword IDENTITY by nothing
        int index = typeString == null ? -1 : typeString.toUpperCase()
                .indexOf(" IDENTITY");
        return index != -1 ? typeString.substring(0, index) : typeString;
    }

    /**
     * Gets the database datatype.
     *
     * @param type
     *            datatype type
     *
     * @return the corresponding database datatype
     */
    @Override
    public DatabaseDataType getDatabaseDataType(final int type) {
        DatabaseDataType databaseDataType;

        switch (type) {
            // LONGVARBINARY and LONGVARCHAR are resolved as BLOB and CLOB respectively; every
            // other code goes to the parent unchanged.
            case Types.LONGVARBINARY:
                databaseDataType = super.getDatabaseDataType(Types.BLOB);
                break;

            case Types.LONGVARCHAR:
                databaseDataType = super.getDatabaseDataType(Types.CLOB);
                break;

            default:
                databaseDataType = super.getDatabaseDataType(type);
                break;
        }

        return databaseDataType;
    }

    /** {@inheritDoc} */
    @Override
    public DatabaseDataType getDatabaseDataType(final String type) {
        DatabaseDataType databaseDataType;
        // type must be non-null; upper-casing makes the lookup case-insensitive, so text resolves
        // like TEXT.
        String upperCaseType = type.toUpperCase();

        if (upperCaseType.equals("TEXT")
                || upperCaseType.equals("LONGCHAR")) {
            // This call re-enters the override, where CLOB falls through to the parent lookup.
            databaseDataType = getDatabaseDataType("CLOB");
        } else if (upperCaseType.equals("BLOB")
                || upperCaseType.equals("LONGBINARY")) {
            databaseDataType = super.getDatabaseDataType("BLOB");
        } else {
            databaseDataType = super.getDatabaseDataType(upperCaseType);
        }

        return databaseDataType;
    }

    /** {@inheritDoc} */
    @Override
    public String getModifyKeyword() {
        return "ALTER COLUMN";
    }

    /** {@inheritDoc} */
    @Override
    public String setRowLimit(final String sql, final int number) {
        // Only the first SELECT followed by a space, in any case, gets the prefix, e.g. select a
        // from t with 10 becomes SELECT TOP 10 a from t; nested selects are left as they are.
        return sql.replaceFirst("(?i)SELECT ", "SELECT TOP " + number + " ");
    }

    /**
     * Gets connection for SQL server.
     *
     * @return connection
     *
     * @throws SQLException
     *             if something goes wrong
     */
    private Connection getConnection() throws SQLException {
        Properties properties = new Properties();
        PropertiesUtil.loadProperties(properties, getClass().getResource(
                "sqlserver.properties"));
        // Connects to the database named by IREFLET rather than a target database, since
        // createDatabase runs before the new database exists; credentials travel inside the URL.
        properties.setProperty("databaseName", IREFLET);

        String url = createUrl(properties);

        return DriverManager.getConnection(url);
    }

    /**
     * Gets URL for SQL server driver.
     *
     * @param properties
     *            configuration properties
     *
     * @return corresponding URL
     */
    private static String createUrl(final Properties properties) {
        // Works on a clone so the caller's properties keep the keys removed below; these keys
        // become fixed URL parts and would otherwise be appended again as generic pairs.
        Properties propertiesCloned = (Properties) properties.clone();

        // hostname
        String hostname = (String) properties.get("hostname");
        propertiesCloned.remove("hostname");

        // port
        String port = (String) properties.get("port");
        propertiesCloned.remove("port");

        // user
        String user = (String) properties.get("user");
        propertiesCloned.remove("user");

        // password
        String password = (String) properties.get("password");
        propertiesCloned.remove("password");

        // database name
        String dbname = (String) properties.get("databaseName");
        propertiesCloned.remove("databaseName");

        // database instance
        String instance = (String) properties.get("instance");
        propertiesCloned.remove("instance");

        // url
        String url = "jdbc:jtds:sqlserver://" + hostname + ":" + port + "/"
                + dbname;

        // instance mode
        if (Boolean.getBoolean("fr.c3t.datasourcemanager.databaseInstanceMode")) {
            url += ";instance=" + instance;
        }

        // login
        if (user != null && user.length() != 0) {
            url += ";USER=" + user;

            if (password != null && password.length() != 0) {
                url += ";PASSWORD=" + password;
            }
        }

        // other properties
        for (Map.Entry<Object, Object> entry : propertiesCloned.entrySet()) {
            url += ";" + entry.getKey() + "=" + entry.getValue();
        }

        return url;
    }
}
