package fr.c3t.sql;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import com.Ostermiller.util.ExcelCSVPrinter;

/**
 * Writes result sets and table models as CSV text (Excel quoting), through
 * Ostermiller's {@link ExcelCSVPrinter}.
 */
public class CSVWriter {

    /** Logger. */
    private static final Logger logger = Logger.getLogger(CSVWriter.class);

    /** The underlying printer. */
    private final ExcelCSVPrinter printer;

    /** Format of <code>java.util.Date</code> values, <code>null</code> for <code>toString()</code>. */
    private DateFormat dateFormat;

    /**
     * Creates a writer using ',' as separator.
     *
     * @param writer the destination
     */
    public CSVWriter(Writer writer) {
        this(writer, ',');
    }

    /**
     * Creates a writer.
     *
     * @param writer the destination
     * @param separator the field separator
     */
    public CSVWriter(Writer writer, char separator) {
        // The printer writes to the given writer. closeSilently closes it, and writeAll only
        // flushes it.
        printer = new ExcelCSVPrinter(writer);
        printer.changeDelimiter(separator);
    }

    /**
     * Sets the format of the date values.
     *
     * @param dateFormat the date format
     */
    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Writes all the rows of a result set.
     *
     * @param resultSet the result set
     * @param includeColumnNames <code>true</code> to write the column labels first
     * @throws SQLException in case of an SQL error
     * @throws IOException in case of an I/O error
     */
    public void writeAll(ResultSet resultSet, boolean includeColumnNames) throws SQLException, IOException {
        ResultSetMetaData metaData = resultSet.getMetaData();
        int count = metaData.getColumnCount();
        // One array is reused for the header and for every row. Each pass overwrites all count
        // cells before writeln, so no value carries over from the previous row.
        String[] line = new String[count];
        if (includeColumnNames) {
            for (int i = 0; i < count; i++) {
                // JDBC columns are 1-based, hence i + 1. The label is used rather than the name,
                // so aliases given with AS appear in the header.
                line[i] = metaData.getColumnLabel(i + 1);
            }
            printer.writeln(line);
        }
        while (resultSet.next()) {
            for (int i = 0; i < count; i++) {
                // A null column value becomes an empty cell through toString below.
                line[i] = toString(resultSet.getObject(i + 1));
            }
            printer.writeln(line);
        }
        // Flushes so the text reaches the destination even if the caller never closes. The
        // destination is left open.
        printer.flush();
    }

    /**
     * Writes all the rows of a table model.
     *
     * @param model the table model
     * @param includeColumnNames <code>true</code> to write the column names first
     * @throws IOException in case of an I/O error
     */
    public void writeAll(TableModel model, boolean includeColumnNames) throws IOException {
        int count = model.getColumnCount();
        String[] line = new String[count];
        if (includeColumnNames) {
            for (int i = 0; i < count; i++) {
                line[i] = model.getColumnName(i);
            }
            printer.writeln(line);
        }
        // getRowCount is read again on each pass rather than cached.
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int i = 0; i < count; i++) {
                line[i] = toString(model.getValueAt(row, i));
            }
            printer.writeln(line);
        }
        printer.flush();
    }

    /**
     * Flushes and closes the destination, logging any error.
     */
    public void closeSilently() {
        try {
            printer.close();
        } catch (IOException e) {
            logger.warn("cannot close CSV writer", e);
        }
    }

    /**
     * Null becomes an empty cell. A java.util.Date, including its java.sql subclasses, goes
     * through dateFormat when one is set. Anything else uses toString().
     */
    private String toString(Object value) {
        if (value == null) {
            return "";
        }
        if (dateFormat != null && value instanceof Date) {
            return dateFormat.format((Date) value);
        }
        return value.toString();
    }
}
