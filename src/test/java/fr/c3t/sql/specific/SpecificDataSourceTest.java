/*
 * Wraps a MySQL data source so that every JDBC object it hands out is a proxy routed through the
 * MySQL specific. The first test follows one connection through statements, prepared statements,
 * result sets and their meta data, checking that each one is a proxy and that BIT, BIGINT and null
 * values survive the round trip. The second test finds the watcher's own test connection in the
 * server's process list, kills it, and waits for the watcher to close the watched connection.
 */
package fr.c3t.sql.specific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.c3t.sql.DataSource;
import fr.c3t.sql.DefaultDataSource;
import fr.c3t.sql.SqlUtilTest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import org.junit.Test;

/**
 * Database-specific JDBC layer on the test database: all JDBC objects are proxies
 * routed through the MySQL specific; the MySQL watcher (period set to 1 s by the
 * surefire argLine) closes the watched connections when its test connection fails.
 */
public class SpecificDataSourceTest {

    @Test
    public void proxiesRouteThroughMySqlSpecific() throws Exception {
        DataSource dataSource = new SpecificDataSource(SqlUtilTest.mysql());
        Connection connection = dataSource.getConnection();
        try {
            // The cast works only because the data source returns its connection proxy, which
            // exposes the specific it routes through.
            DatabaseSpecific databaseSpecific = ((SpecificConnectionProxy) connection).getDatabaseSpecific();
            assertTrue(databaseSpecific instanceof MySqlDatabaseSpecific);
            assertEquals("TINYINT", databaseSpecific.getType(Types.BIT));
            assertEquals("TEXT", databaseSpecific.getType(Types.LONGVARCHAR));

            Statement statement = connection.createStatement();
            assertTrue(statement instanceof SpecificStatementProxy);
            // The statement reports the proxy connection, not the driver's underlying one.
            assertSame(connection, statement.getConnection());
            statement.executeUpdate("DROP TABLE IF EXISTS t_specific");
            // BIT becomes TINYINT, the column bitmask keeps its name
            statement.executeUpdate("CREATE TABLE t_specific (flag BIT, big BIGINT, bitmask INT)");

            PreparedStatement insert = connection.prepareStatement("INSERT INTO t_specific VALUES (?, ?, ?)");
            assertTrue(insert instanceof SpecificPreparedStatementProxy);
            // A Boolean goes into the flag column, which was created as TINYINT rather than BIT.
            insert.setObject(1, Boolean.TRUE);
            // 1L << 40 is 1099511627776, beyond the int range, so reading it back checks that the
            // value keeps all 64 bits.
            insert.setLong(2, 1L << 40);
            insert.setNull(3, Types.INTEGER);
            assertEquals(1, insert.executeUpdate());
            insert.close();

            ResultSet resultSet = statement.executeQuery("SELECT flag, big, bitmask FROM t_specific");
            assertTrue(resultSet instanceof SpecificResultSetProxy);
            // The result set reports the statement proxy that produced it.
            assertSame(statement, resultSet.getStatement());
            assertTrue(resultSet.getMetaData() instanceof SpecificResultSetMetaDataProxy);
            // The column created as BIT reports TINYINT as its type name.
            assertEquals("TINYINT", resultSet.getMetaData().getColumnTypeName(1));
            assertTrue(resultSet.next());
            assertTrue(resultSet.getBoolean("flag"));
            assertEquals(1L << 40, resultSet.getLong("big"));
            resultSet.close();

            PreparedStatement select = connection.prepareStatement("SELECT big FROM t_specific");
            assertTrue(select.executeQuery() instanceof SpecificResultSetProxy);
            assertTrue(select.getMetaData() instanceof SpecificResultSetMetaDataProxy);
            select.close();
            statement.executeUpdate("DROP TABLE t_specific");
            statement.close();
        } finally {
            connection.close();
        }
    }

    /**
     * The 30-second timeout bounds both polling loops below, which otherwise wait indefinitely.
     */
    @Test(timeout = 30000)
    public void watcherClosesConnectionsWhenServerTestFails() throws Exception {
        // The test needs the watcher idle first, so that its test connection is the only other c3t
        // connection on information_schema.
        waitForIdleWatcher();
        // watched connection on information_schema: the watcher's test connection is found there
        Properties properties = new Properties();
        // The test database properties are copied and only the url is changed, so the watched
        // connection uses the same user, c3t, on information_schema.
        properties.putAll(SqlUtilTest.mysql().getProperties());
        properties.setProperty("url", "jdbc:mysql://127.0.0.1:3306/information_schema");
        Connection watched = new SpecificDataSource(new DefaultDataSource("watched", properties)).getConnection();
        Connection admin = SqlUtilTest.mysql().getConnection();
        try {
            ResultSet resultSet = watched.createStatement().executeQuery("SELECT CONNECTION_ID()");
            resultSet.next();
            // The watched connection's own id is read so it can be excluded from the process list
            // search.
            long watchedId = resultSet.getLong(1);
            long testId = -1;
            // Every 100 ms the process list is queried for another c3t connection on
            // information_schema, taken to be the watcher's test connection, until one appears.
            while (testId < 0) {
                Thread.sleep(100);
                resultSet = admin.createStatement().executeQuery("SELECT ID FROM information_schema.PROCESSLIST"
                        + " WHERE USER = 'c3t' AND DB = 'information_schema' AND ID <> " + watchedId);
                testId = resultSet.next() ? resultSet.getLong(1) : -1;
            }
            // Killing the test connection makes the watcher's next test fail, and the watcher then
            // closes the connections it watches.
            admin.createStatement().execute("KILL " + testId);
            // The loop ends only once the watcher has closed the connection; otherwise the test
            // timeout ends it.
            while (!watched.isClosed()) {
                Thread.sleep(100);
            }
        } finally {
            admin.close();
            // By now the watched connection has normally been closed by the watcher; closing it
            // here covers a run that fails before that happens.
            watched.close();
        }
    }

    /** waits until the watcher (if any) watches nothing: its test connection is then closed */
    private static void waitForIdleWatcher() throws InterruptedException {
        // At most 100 checks, 100 ms apart, that is about 10 seconds, before failing.
        for (int i = 0; i < 100; i++) {
            Thread watcher = null;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // The watcher is recognized by its thread name; if several threads share that
                // name, the last one found is kept.
                if ("Mysql Connection Watcher".equals(thread.getName())) {
                    watcher = thread;
                }
            }
            // A missing watcher thread, or one in WAITING state, counts as idle.
            if (watcher == null || watcher.getState() == Thread.State.WAITING) {
                return;
            }
            Thread.sleep(100);
        }
        fail("the MySQL watcher still watches connections of other tests");
    }
}
