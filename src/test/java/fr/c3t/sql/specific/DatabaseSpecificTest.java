/*
 * Exercises database specifics looked up by product name: creating and destroying a MySQL database
 * on the test server, and creating an Access file that is then used through UCanAccess. It also
 * checks that the generic specific refuses provisioning, and that the SQL Server dialect builds
 * queries, DSNs, type names and DDL. The SQL Server part runs against proxy objects that answer
 * only the meta data calls it needs, so no SQL Server is required.
 */
package fr.c3t.sql.specific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.c3t.sql.SqlUtil;
import fr.c3t.sql.SqlUtilTest;
import fr.c3t.sql.schema.DefaultField;
import fr.c3t.sql.schema.DefaultPrimaryKey;
import fr.c3t.sql.schema.DefaultTable;
import fr.c3t.sql.schema.Field;
import fr.c3t.sql.schema.SchemaUtil;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.junit.Test;

/**
 * Database provisioning and dialects: MySQL on the test server, Access on an
 * UCanAccess file, SQL Server on a fake connection, generic.
 */
public class DatabaseSpecificTest {

    /**
     * One manager shared by every test; it hands out a specific for names such as "mysql",
     * "access", "postgresql" and "Microsoft SQL Server".
     */
    private static DatabaseSpecificManager manager = new DefaultDatabaseSpecificManager();

    @Test
    public void mySqlCreatesAndDestroysDatabase() throws Exception {
        // The admin connection is used only to drop leftovers and to list the server's databases
        // before and after provisioning.
        Connection admin = SqlUtilTest.mysql().getConnection();
        try {
            Statement statement = admin.createStatement();
            // Dropping first lets createDatabase start from nothing even after an earlier run died
            // before destroying its database.
            statement.executeUpdate("DROP DATABASE IF EXISTS c3t_new");
            Map<Object, Object> parameters = new HashMap<Object, Object>();
            parameters.put("hostname", "127.0.0.1");
            parameters.put("user", "c3t");
            parameters.put("password", "c3t");
            // No directory is given for a server database; the host, user and password parameters
            // end up in the DSN url, with password and user as query arguments in that order.
            Properties dsn = manager.getDatabaseSpecific("mysql").createDatabase("c3t_new", null, parameters);
            assertEquals("jdbc:mysql://127.0.0.1:3306/c3t_new?password=c3t&user=c3t", dsn.getProperty("url"));
            assertTrue(databases(statement).contains("c3t_new"));
            // The database is destroyed from the DSN alone, with nothing else passed.
            manager.getDatabaseSpecific("mysql").destroyDatabase(dsn);
            assertFalse(databases(statement).contains("c3t_new"));
        } finally {
            admin.close();
        }
    }

    /**
     * Returns the first column of every SHOW DATABASES row, that is, each database name on the
     * server.
     */
    private static List<String> databases(Statement statement) throws Exception {
        List<String> names = new ArrayList<String>();
        ResultSet resultSet = statement.executeQuery("SHOW DATABASES");
        while (resultSet.next()) {
            names.add(resultSet.getString(1));
        }
        return names;
    }

    @Test
    public void accessDatabaseFromEmptyFile() throws Exception {
        // A fresh temporary directory keeps the .mdb file apart from anything else on disk.
        File directory = Files.createTempDirectory("access").toFile();
        // The parameters are null here; the file is named after the database with an .mdb
        // extension inside the given directory.
        Properties dsn = manager.getDatabaseSpecific("access").createDatabase("base", directory, null);
        File file = new File(directory, "base.mdb");
        assertTrue(file.isFile());
        // The url is passed as the assertion message so a failure shows the whole DSN; the DSN is
        // an ODBC url whose DBQ entry is the file's absolute path.
        assertTrue(dsn.getProperty("url"), dsn.getProperty("url").startsWith("jdbc:odbc:;"));
        assertTrue(dsn.getProperty("url"), dsn.getProperty("url").contains(";DBQ=" + file.getAbsolutePath()));

        // The same file is opened through UCanAccess rather than ODBC; memory=false keeps the data
        // in the file instead of in memory.
        Connection connection = DriverManager.getConnection("jdbc:ucanaccess://" + file.getAbsolutePath() + ";memory=false");
        try {
            AccessDatabaseSpecific access = new AccessDatabaseSpecific(connection);
            // The specific is initialized on this connection before any of its statement or value
            // helpers are used.
            access.initialize();
            Statement statement = connection.createStatement();
            // BIGINT becomes CURRENCY, the column bigint_count keeps its name
            access.executeUpdate(statement, "CREATE TABLE t_access (big BIGINT, bigint_count INTEGER, memo MEMO)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO t_access VALUES (?, ?, ?)");
            // A 300-character string, built by replacing the nul characters of a new char array
            // with 'x', is written to the MEMO column.
            String text = new String(new char[300]).replace('\0', 'x');
            // The long and string values go through the specific's setters and getters rather than
            // straight to the JDBC objects, since the BIGINT column became CURRENCY.
            access.setLong(insert, 1, 12345);
            insert.setInt(2, 1);
            access.setString(insert, 3, text);
            insert.executeUpdate();
            ResultSet resultSet = statement.executeQuery("SELECT big, bigint_count, memo FROM t_access");
            assertTrue(resultSet.next());
            assertEquals(12345, access.getLong(resultSet, 1));
            assertEquals(text, access.getString(resultSet, 3));
        } finally {
            connection.close();
        }
        // The file is destroyed only after the connection is closed; afterwards the directory is
        // empty, so its delete can succeed.
        manager.getDatabaseSpecific("access").destroyDatabase(dsn);
        assertFalse(file.exists());
        directory.delete();
    }

    @Test
    public void genericHasNoProvisioning() throws Exception {
        try {
            // "postgresql" gets the generic specific, whose createDatabase throws
            // UnsupportedOperationException; fail() is reached only if nothing is thrown.
            manager.getDatabaseSpecific("postgresql").createDatabase("db", null, null);
            fail();
        } catch (UnsupportedOperationException e) {
            // expected
        }
    }

    @Test
    public void sqlServerDialect() throws Exception {
        DatabaseSpecific sqlServer = manager.getDatabaseSpecific("Microsoft SQL Server");
        // TOP 5 is inserted after an upper-cased SELECT, and the rest of the query, lower-case
        // "from" and the quoted literal included, is left as it was.
        assertEquals("SELECT TOP 5 name from t where x = 'abc'", sqlServer.setRowLimit("select name from t where x = 'abc'", 5));
        assertEquals("%", sqlServer.getModuloString());
        Map<Object, Object> parameters = new HashMap<Object, Object>();
        parameters.put("hostname", "localhost");
        parameters.put("port", "1433");
        parameters.put("user", "sa");
        parameters.put("password", "x");
        // The DSN url follows the jTDS form host:port/database with USER and PASSWORD appended;
        // the path property holds the directory exactly as given, here the relative "dir".
        Properties dsn = sqlServer.createDSN("db", parameters, new File("dir"));
        assertEquals("jdbc:jtds:sqlserver://localhost:1433/db;USER=sa;PASSWORD=x", dsn.getProperty("url"));
        assertEquals("dir", dsn.getProperty("path"));

        // This connection answers getMetaData only, so the assertions below can reach only its
        // product name and type list.
        Connection connection = sqlServerConnection();
        // SqlUtil picks the specific from the product name that the meta data report.
        DatabaseSpecific specific = SqlUtil.getDatabaseSpecific(connection);
        assertTrue(specific instanceof SqlServerDatabaseSpecific);
        // The expected names are upper case while the fake type rows list them in lower case, and
        // "int" is expected rather than the "int identity" row listed before it.
        assertEquals("INT", specific.getType(Types.INTEGER));
        assertEquals("TEXT", specific.getType(Types.LONGVARCHAR));
        assertEquals("IMAGE", specific.getType(Types.LONGVARBINARY));
        // sysname is among the fake type rows, yet no data type is expected for SYSNAME.
        assertNull(specific.getDatabaseDataType("SYSNAME"));

        // A fixed-size list is fine here because no field is added to this table later.
        List<Field> fields = Arrays.<Field> asList(new DefaultField("id", Types.INTEGER), new DefaultField("memo", Types.LONGVARCHAR));
        // Only id is made NOT NULL; memo keeps the default and renders as NULL.
        fields.get(0).setNullable(false);
        DefaultTable table = new DefaultTable("t", fields, new DefaultPrimaryKey(null, "id"));
        assertEquals("CREATE TABLE t ( id INT NOT NULL, memo TEXT NULL, CONSTRAINT PK_t PRIMARY KEY (id) );",
                SchemaUtil.buildCreateTableQuery(connection, table).replaceAll("\\s+", " "));
        // SQL Server changes a column with ALTER COLUMN, not MySQL's CHANGE.
        assertEquals("ALTER TABLE t ALTER COLUMN memo TEXT NULL;", SchemaUtil.buildAlterTableModify(connection, fields.get(1)));
    }

    /** a connection whose meta data report SQL Server and its types */
    private static Connection sqlServerConnection() throws Exception {
        // A cached row set with TYPE_NAME and DATA_TYPE columns stands in for the getTypeInfo
        // result.
        CachedRowSet types = RowSetProvider.newFactory().createCachedRowSet();
        RowSetMetaData metaData = new RowSetMetaDataImpl();
        metaData.setColumnCount(2);
        metaData.setColumnName(1, "TYPE_NAME");
        metaData.setColumnType(1, Types.VARCHAR);
        metaData.setColumnName(2, "DATA_TYPE");
        metaData.setColumnType(2, Types.SMALLINT);
        types.setMetaData(metaData);
        // Each row pairs a type name with its java.sql.Types code; the code is stored as a
        // SMALLINT, which is why it is narrowed to a short below.
        Object[][] rows = { { "int identity", Types.INTEGER }, { "int", Types.INTEGER }, { "text", Types.CLOB },
                { "image", Types.BLOB }, { "sysname", Types.VARCHAR } };
        for (Object[] row : rows) {
            // A row is added by moving to the insert row, setting both columns and inserting, in
            // that order.
            types.moveToInsertRow();
            types.updateString(1, (String) row[0]);
            types.updateShort(2, ((Integer) row[1]).shortValue());
            types.insertRow();
        }
        // Leaving the insert row and rewinding before the first row lets the reader walk all five
        // rows from the start.
        types.moveToCurrentRow();
        types.beforeFirst();
        // The meta data proxy answers the product name, the version and getTypeInfo; any other
        // call throws, so the test breaks if the code under test asks for more.
        DatabaseMetaData databaseMetaData = (DatabaseMetaData) Proxy.newProxyInstance(DatabaseSpecificTest.class.getClassLoader(),
                new Class[] { DatabaseMetaData.class }, (proxy, method, arguments) -> {
                    switch (method.getName()) {
                    case "getDatabaseProductName":
                        return "Microsoft SQL Server";
                    case "getDatabaseProductVersion":
                        return "fake";
                    case "getTypeInfo":
                        return types;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        // The connection proxy answers only getMetaData; creating a statement would throw, which
        // is why this test only builds query strings.
        return (Connection) Proxy.newProxyInstance(DatabaseSpecificTest.class.getClassLoader(), new Class[] { Connection.class },
                (proxy, method, arguments) -> {
                    if (method.getName().equals("getMetaData")) {
                        return databaseMetaData;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
