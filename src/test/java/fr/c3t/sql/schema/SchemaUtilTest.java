/*
 * Describes a four-column table, checks the CREATE TABLE and index DDL that the schema utilities
 * build for it on the MySQL test database, then creates the table for real. It then adds a column,
 * synchronizes again and reads the live columns, structure, primary key and indexes back. The
 * table is dropped before the test and again in the finally block, so a failed run leaves nothing
 * behind for the next one.
 */
package fr.c3t.sql.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.c3t.sql.DataSource;
import fr.c3t.sql.SqlUtil;
import fr.c3t.sql.SqlUtilTest;
import fr.c3t.sql.specific.SpecificDataSource;

import java.sql.Connection;
import java.sql.Types;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * Schema reading and DDL on the test database, through the MySQL specific.
 */
public class SchemaUtilTest {

    /**
     * Builds a field with its size and nullability; a size of 0 is used for types whose DDL shows
     * no length, so INTEGER renders bare while VARCHAR with 40 renders as VARCHAR(40).
     */
    private static DefaultField field(String name, int sqlType, int size, boolean nullable) {
        DefaultField field = new DefaultField(name, sqlType);
        field.setColumnSize(size);
        field.setNullable(nullable);
        return field;
    }

    @Test
    public void synchronizeAndReadTable() throws Exception {
        DataSource dataSource = new SpecificDataSource(SqlUtilTest.mysql());
        SqlUtilTest.execute(dataSource, "DROP TABLE IF EXISTS t_sync");
        // The fields are copied into a LinkedList because Arrays.asList alone gives a fixed-size
        // list, and the table later gets an extra field through addField.
        List<Field> fields = new LinkedList<Field>(Arrays.asList(field("id", Types.INTEGER, 0, false),
                field("name", Types.VARCHAR, 40, true), field("flag", Types.BIT, 0, true), field("big", Types.BIGINT, 0, true)));
        DefaultTable table = new DefaultTable("t_sync", fields, new DefaultPrimaryKey(null, "id"));
        // no index given: none to create
        assertEquals("", SchemaUtil.buildCreateIndexQueries(table));

        Connection connection = dataSource.getConnection();
        try {
            // Whitespace runs are collapsed to single spaces so the comparison ignores the line
            // breaks and indentation of the generated query; the MySQL specific renders BIT as
            // TINYINT.
            assertEquals("CREATE TABLE t_sync ( id INTEGER NOT NULL, name VARCHAR(40) NULL, flag TINYINT NULL, big BIGINT NULL,"
                    + " CONSTRAINT PK_t_sync PRIMARY KEY (id) );",
                    SchemaUtil.buildCreateTableQuery(connection, table).replaceAll("\\s+", " "));
            // The table was dropped above, so this first synchronization creates it from the
            // description.
            SqlUtil.synchronizeTable(dataSource, table);
            assertTrue(SchemaUtil.tableExists(connection, "t_sync"));
            // tables of other databases (mysql.db) are not seen
            assertFalse(SchemaUtil.tableExists(connection, "db"));

            table.addField(field("bitmask", Types.INTEGER, 0, true));
            assertEquals("ALTER TABLE t_sync ADD bitmask INTEGER NULL;", SchemaUtil.buildAlterTableAdd(connection, table.getField("bitmask")));
            // The table now exists, so synchronizing again only adds the missing bitmask column,
            // which lands after the four original columns in the read-back order.
            SqlUtil.synchronizeTable(dataSource, table);
            assertEquals(Arrays.asList("id", "name", "flag", "big", "bitmask"), SchemaUtil.getColumnNames(connection, "t_sync"));
            assertTrue(SchemaUtil.getTableStructure(connection, "t_sync").contains("bitmask INTEGER NULL"));
            assertEquals(Arrays.asList("id"), SchemaUtil.getPrimaryKey(connection, "t_sync").getFieldNames());
            assertEquals(Arrays.asList("id"), SchemaUtil.getIndexColumns(connection, "t_sync"));
            Field label = field("label", Types.VARCHAR, 40, true);
            // The label field is never added to the table; setTable only links it, and that link
            // is what gives the expected ALTER query its t_sync table name.
            label.setTable(table);
            assertEquals("ALTER TABLE t_sync CHANGE name label VARCHAR(40) NULL;", SchemaUtil.buildAlterTableChange(connection, "name", label));
        } finally {
            // The connection is closed first, and the final DROP then goes through the data source
            // on its own.
            connection.close();
            SqlUtilTest.execute(dataSource, "DROP TABLE IF EXISTS t_sync");
        }
    }
}
