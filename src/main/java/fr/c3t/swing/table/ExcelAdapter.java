package fr.c3t.swing.table;

import fr.c3t.io.FileUtil;
import fr.c3t.sql.CSVWriter;
import fr.c3t.swing.filechooser.GenericFileFilter;
import fr.c3t.util.DateUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * This adapter implements "Copy" and "Paste" functions into a JTable. This code
 * uses KeyEvents: "Ctrl-C" is for copying and "Ctrl-V" is for pasting.
 * "Ctrl-E" exports the table model to a CSV file.
 * Otherwise, javax.swing.Action can also be used for similar functionality.
 */
public class ExcelAdapter implements ActionListener {
	private static Logger logger = Logger.getLogger(ExcelAdapter.class);
	/** The clipboard. */
	private Clipboard clipboard;

	/** The JTABLE. */
	private JTable table;

	/** CSV file chooser */
	private JFileChooser fileChooser;

	/**
	 * The Excel Adapter is constructed with a JTable on which it enables Copy
	 * \ Paste and CSV export.
	 * 
	 * @param table
	 *            the table
	 */
	public ExcelAdapter(JTable table) {
		// Key bindings are registered on this table only; a table set later through setJTable gets
		// no bindings.
		this.table = table;

		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C,
				InputEvent.CTRL_MASK, false);
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V,
				InputEvent.CTRL_MASK, false);

		// Identify the Copy KeyStroke user can modify this
		// to copy on some other Key combination.
		this.table.registerKeyboardAction(this, "Copy", copy,
				JComponent.WHEN_FOCUSED);

		// Identify the Paste KeyStroke user can modify this
		// to paste on some other Key combination.
		this.table.registerKeyboardAction(this, "Paste", paste,
				JComponent.WHEN_FOCUSED);

		KeyStroke exportCSV = KeyStroke.getKeyStroke(KeyEvent.VK_E,
				InputEvent.CTRL_MASK, false);
		this.table.registerKeyboardAction(this, "ExportCSV", exportCSV,
				JComponent.WHEN_FOCUSED);

		// let's get a system clipboard
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/**
	 * gets the JTABLE.
	 * 
	 * @return the table
	 */
	public JTable getJTable() {
		return this.table;
	}

	/**
	 * sets the JTABLE.
	 * 
	 * @param jtable
	 *            the table to set
	 */

	public void setJTable(JTable jtable) {
		this.table = jtable;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("Copy")) {
			StringBuilder buffer = new StringBuilder();
			StringBuilder row = new StringBuilder();

			// Falls back to a newline when the property is absent.
			String lineSeparator = System.getProperty("line.separator", "\n");

			for (int r = 0; r < table.getRowCount(); r++) {
				for (int c = 0; c < table.getColumnCount(); c++) {
					if (table.isCellSelected(r, c)) {
						Object valueAt = table.getValueAt(r, c);

						if (valueAt instanceof Date) {
							valueAt = DateUtil.formatFrenchDateTime((Date) valueAt);
						}

						
						// Every copied cell is followed by a tab, so each copied line ends with
						// one. Null cells become empty text, and dates use the French date-time
						// format.
						row.append(valueAt != null ? valueAt : "").append("\t");

					}
				}

				// Skips rows with no selected cell, and also rows whose selected cells are all
				// blank, since trimming removes the tabs.
				if (row.toString().trim().length() >= 1) {
					buffer.append(row).
						append(lineSeparator);
				}

				row.setLength(0);
			}

			StringSelection stringSelection = new StringSelection(buffer.toString());
			clipboard.setContents(stringSelection, stringSelection);
		} else

			if (e.getActionCommand().equals("Paste")) {
				// Pasting starts at the lowest selected row and column, the top-left of the
				// selection.
				int startRow = table.getSelectedRows()[0];
				int startCol = table.getSelectedColumns()[0];
				
				String toPaste = null; 
				try {
					toPaste = (String) (clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor));
					// Either CR or LF separates lines and empty lines are skipped, so a blank
					// clipboard line leaves no blank row.
					StringTokenizer lines = new StringTokenizer(toPaste, "\r\n");
					for (int i = 0; lines.hasMoreTokens(); i++) {
						// split drops trailing empty fields, so empty cells at the end of a line
						// are not pasted.
						String[] values = lines.nextToken().split("\t");
						for (int j = 0; j < values.length; j++) {
							String value = values[j];
							// Values falling outside the table are dropped and the table is never
							// extended. Values are stored as strings.
							if (startRow + i < table.getRowCount()
									&& startCol + j < table.getColumnCount()) {
								table.setValueAt(value, startRow + i, startCol + j);
							}
						}
					}
				} catch (Exception ex) {
					// Any failure, including clipboard content that is not text, is logged and the
					// paste stops where it was.
					logger.error("cannot paste " + toPaste + " ?!", ex);
				}
			} else if (e.getActionCommand().equals("ExportCSV")) {
				exportToCSV();
			}
	}

	public void exportToCSV() {
		// Created once and reused, so it keeps the last directory between exports.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.addChoosableFileFilter(GenericFileFilter.CSV_FILTER);
		}

		// The proposed name is reset on every export.
		fileChooser.setSelectedFile(new File("export.csv"));

		if (fileChooser.showSaveDialog(table) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			try {
				// Semicolon-separated, with dates as day/month/year hour:minute.
				CSVWriter csvWriter = new CSVWriter(FileUtil.createBufferedWriter(file), ';');
				csvWriter.setDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm"));

				try {
					// Exports the model, so rows and columns appear in model order, not as sorted
					// or moved in the view.
					csvWriter.writeAll(table.getModel(), true);
				} finally {
					// Closes the writer even when writing fails.
					csvWriter.closeSilently();
				}
			} catch (IOException e) {
				logger.error("cannot export to file " + file + " ?!", e);
			}
		}
	}
}
