/*
 * Checks the SqlUtil helpers on a MySQL-compatible server: inserts built from SqlUpdate, counts
 * and selects through WhereClause and SqlFilter, update, delete, CSV export and the script reader.
 * setUp drops both tables and recreates t_crud with three rows before each test, and tearDown
 * drops them again, so each test starts from the same data. The failure test expects errors to
 * come back as an empty list, -1 or false rather than exceptions. The static mysql() and execute()
 * helpers are also used by ConnectionPoolTest.
 */
package fr.c3t.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.c3t.sql.specific.SpecificDataSource;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * CRUD helpers, script runner and CSV export on the MariaDB server of .ci/run
 * (127.0.0.1:3306, database c3t, user c3t/c3t), through the MySQL specific.
 */
public class SqlUtilTest {

    /** @return a data source on the test database */
    public static DefaultDataSource mysql() {
        Properties properties = new Properties();
        properties.setProperty("url", "jdbc:mysql://127.0.0.1:3306/c3t");
        properties.setProperty("user", "c3t");
        properties.setProperty("password", "c3t");
        return new DefaultDataSource("c3t", properties);
    }

    /** runs statements on a connection of the data source */
    public static void execute(DataSource dataSource, String... sqls) throws Exception {
        // One statement runs all the given SQL in order; the connection is closed in the finally
        // block even when one fails.
        Connection connection = dataSource.getConnection();
        try {
            Statement statement = connection.createStatement();
            for (String sql : sqls) {
                statement.executeUpdate(sql);
            }
            statement.close();
        } finally {
            connection.close();
        }
    }

    /**
     * Every helper call goes through SpecificDataSource wrapping the plain data source.
     */
    private DataSource dataSource = new SpecificDataSource(mysql());

    @Before
    public void setUp() throws Exception {
        // Dropping both tables first clears whatever an earlier failed run left behind.
        execute(dataSource, "DROP TABLE IF EXISTS t_crud", "DROP TABLE IF EXISTS t_script",
                "CREATE TABLE t_crud (id INT, name VARCHAR(40), flag BIT, big BIGINT)");
        for (int id = 1; id <= 3; id++) {
            SqlUpdate row = new SqlUpdate();
            row.put("id", id);
            row.put("name", "n" + id);
            // Row 1 gets no flag, so its flag is NULL; row 2 is true and row 3 false.
            if (id > 1) {
                row.put("flag", id == 2);
            }
            // id × 10^10 does not fit in an int, hence the long literal and the BIGINT column:
            // 30000000000 for id 3.
            row.put("big", id * 10000000000L);
            assertTrue(SqlUtil.insert(dataSource, "t_crud", row));
        }
    }

    @After
    public void tearDown() throws Exception {
        execute(dataSource, "DROP TABLE IF EXISTS t_crud", "DROP TABLE IF EXISTS t_script");
    }

    @Test
    public void crudAndExport() throws Exception {
        WhereClause from2 = new WhereClause();
        from2.addGreaterOrEqual("id", 2);
        // Ids 2 and 3 match.
        assertEquals(2, SqlUtil.selectCount(dataSource, "t_crud", from2));

        from2.addOrderDesc("id");
        List<String> rows = SqlUtil.select(dataSource, "t_crud", from2,
                (SqlUtil.Factory<String>) resultSet -> resultSet.getString("name") + "/" + resultSet.getBoolean("flag") + "/" + resultSet.getLong("big"),
                Integer.MAX_VALUE);
        // Ordered by id descending, each row formatted as name/flag/big.
        assertEquals(Arrays.asList("n3/false/30000000000", "n2/true/20000000000"), rows);

        SqlFilter filter = new SqlFilter(false);
        filter.addTest(new SqlCondition("name", SqlOperator.LIKE, "n1"));
        filter.addTest(new SqlCondition("id", SqlOperator.BETWEEN, 3, 3));
        // SqlFilter(false) joins its tests with OR, and the values become ? placeholders.
        assertEquals("(name LIKE ? OR id BETWEEN ? AND ?)", filter.toString());
        // "n1" matches row 1 and BETWEEN 3 AND 3 matches row 3: two rows.
        assertEquals(2, SqlUtil.selectCount(dataSource, "t_crud", filter.toWhereClause()));

        WhereClause byName = new WhereClause();
        byName.addOrderAsc("name");
        assertEquals(Arrays.asList("n1", "n2", "n3"), SqlUtil.selectDistinct(dataSource, "t_crud", "name", byName, -1));
        // The maximum of the BIGINT column comes back as a Long.
        assertEquals(Long.valueOf(30000000000L), SqlUtil.selectMax(dataSource, "t_crud", "big", null));

        SqlUpdate update = new SqlUpdate();
        update.put("name", "two");
        WhereClause id2 = new WhereClause();
        id2.addEqual("id", 2);
        // One row changed; row 2's name is now "two".
        assertEquals(1, SqlUtil.update(dataSource, "t_crud", update, id2));
        assertEquals("two", SqlUtil.selectOne(dataSource, "t_crud", id2, resultSet -> resultSet.getString("name")));

        File file = File.createTempFile("t_crud", ".csv");
        try {
            // Ordered by name the rows are n1, n3, two, so with the header the file has 4 lines
            // and "two" (id 2) is last.
            SqlUtil.exportTableToFile(dataSource, "t_crud", byName, true, -1, file);
            List<String> lines = Files.readAllLines(file.toPath());
            assertEquals(4, lines.size());
            assertTrue(lines.get(0), lines.get(0).startsWith("id,name,flag,big"));
            assertTrue(lines.get(3), lines.get(3).startsWith("2,two,"));
        } finally {
            file.delete();
        }

        // A null where clause deletes every row: 3.
        assertEquals(3, SqlUtil.doDelete(dataSource, "t_crud", null));
        assertEquals(0, SqlUtil.selectCount(dataSource, "t_crud", null));
    }

    @Test
    public void sqlErrorsAreLoggedNotThrown() {
        // Errors on a missing table are not thrown: select gives an empty list, doDelete -1 and
        // insert false.
        assertTrue(SqlUtil.select(dataSource, "t_missing", null, (SqlUtil.Factory<String>) resultSet -> "x", 10).isEmpty());
        assertEquals(-1, SqlUtil.doDelete(dataSource, "t_missing", null));
        SqlUpdate row = new SqlUpdate();
        row.put("id", 1);
        assertEquals(false, SqlUtil.insert(dataSource, "t_missing", row));
    }

    @Test
    public void sqlFileReader() throws Exception {
        File file = File.createTempFile("script", ".sql");
        Connection connection = dataSource.getConnection();
        try {
            // A line starting with # and an empty line come before the statements, and the script
            // must still run to two inserted rows.
            Files.write(file.toPath(), Arrays.asList("# creates the table", "", "CREATE TABLE t_script (id INT)",
                    "INSERT INTO t_script VALUES (1)", "INSERT INTO t_script VALUES (2)"));
            SqlUtil.sqlFileReader(file.getPath(), connection);
            assertEquals(2, SqlUtil.selectCount(dataSource, "t_script", null));

            Files.write(file.toPath(), Arrays.asList("INSERT INTO t_script VALUES (3)", "#", "INSERT INTO t_script VALUES (4)"));
            // The second script also carries a lone # line; the connection must be left in
            // autocommit mode afterwards.
            SqlUtil.sqlFileReader(file, connection, true);
            assertTrue(connection.getAutoCommit());
            assertEquals(4, SqlUtil.selectCount(dataSource, "t_script", null));
        } finally {
            connection.close();
            file.delete();
        }
    }
}
