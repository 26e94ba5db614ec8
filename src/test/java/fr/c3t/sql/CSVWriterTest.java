/*
 * Checks CSV output in two ways: SqlUtil.exportTableToFile reading an in-memory HSQLDB table into
 * a file, and CSVWriter writing a Swing table model with a chosen separator and date format. The
 * expected strings pin quoting, doubled quotes, NULL as an empty field and the header line.
 */
package fr.c3t.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fr.c3t.io.FileUtil;

/**
 * CSV export of a table (SqlUtil, over an in-memory HSQLDB) and of a table model (as ExcelAdapter does).
 */
public class CSVWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void exportsATableToAFile() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("url", "jdbc:hsqldb:mem:csvwriter");
		properties.setProperty("user", "SA");
		properties.setProperty("password", "");
		// An in-memory database named csvwriter, which lives only as long as it stays open in this
		// JVM.
		DefaultDataSource dataSource = new DefaultDataSource("csv", properties);
		Connection connection = dataSource.getConnection();
		try {
			Statement statement = connection.createStatement();
			statement.execute("CREATE TABLE T (ID INT, NAME VARCHAR(20))");
			statement.execute("INSERT INTO T VALUES (1, 'a,b')");
			statement.execute("INSERT INTO T VALUES (2, NULL)");
			File file = new File(folder.getRoot(), "t.csv");
			SqlUtil.exportTableToFile(dataSource, "T", null, true, -1, file);
			// The comma inside "a,b" forces quotes; the NULL name becomes an empty field after the
			// comma.
			assertEquals("ID,NAME\n1,\"a,b\"\n2,\n", FileUtil.load(file));
			try {
				// A failed select on a missing table reaches the caller here as SQLException.
				SqlUtil.exportTableToFile(dataSource, "MISSING", null, true, -1, new File(folder.getRoot(), "m.csv"));
				fail("a failed select must be thrown");
			} catch (SQLException expected) {
			}
		} finally {
			// SHUTDOWN closes the in-memory database, dropping table T before another test could
			// reuse the name.
			connection.createStatement().execute("SHUTDOWN");
			connection.close();
		}
	}

	@Test
	public void writesATableModelWithDatesAndSeparator() throws Exception {
		DefaultTableModel model = new DefaultTableModel(new Object[] {"When", "What"}, 0);
		// GregorianCalendar months count from zero, so the month in the expected text is one
		// higher than the argument.
		model.addRow(new Object[] {new GregorianCalendar(2025, 11, 25, 10, 7).getTime(), "say \"hi\"; go"});
		StringWriter out = new StringWriter();
		CSVWriter writer = new CSVWriter(out, ';');
		writer.setDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm"));
		writer.writeAll(model, true);
		writer.closeSilently();
		// The separator ';' inside the text forces quotes, and each inner quote is doubled.
		assertEquals("When;What\n25/12/2025 10:07;\"say \"\"hi\"\"; go\"\n", out.toString());
	}
}
