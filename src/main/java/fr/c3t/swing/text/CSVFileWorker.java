package fr.c3t.swing.text;

import com.Ostermiller.util.CSVParse;
import com.Ostermiller.util.CSVParser;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;
import fr.c3t.swing.JTextArea;
import fr.c3t.swing.SwingUtil;
import fr.c3t.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Swing Worker pour lire un fichier CSV et le traiter ligne par ligne.
 */
public class CSVFileWorker extends SwingWorker<Void, Void> implements PropertyChangeListener {
	private static Logger logger = Logger.getLogger(CSVFileWorker.class);

	/** Composant parent du moniteur de progression et des boîtes de dialogue. */
	protected Component parentComponent;
	/** Nom du fichier CSV */
	protected String fileName;
	/** Délimiteur de colonnes. */
    protected char delimiter;
    /** Délimiteur de chaînes de caractères. */
    protected char quote;
    /** Si vrai, la 1ère ligne sera ignorée. */
    protected boolean skipFirstLine;
	/** Moniteur de progression. */
	private ProgressMonitor progressMonitor;
	/** Si vrai, seules les lignes ayant le bon nombre de colonnes seront gardées. */
	private boolean checkColumnsCount;
	/** Contient les lignes invalides à la fin du traitement. */
	private List<Line> invalidLines = new LinkedList<Line>();
	/** Nombre total de lignes. */
	private int totalLines = -1;
	
	/**
	 * Without a parent there is no progress monitor, so the read cannot be cancelled and dialogs
	 * have no owner.
	 */
	public CSVFileWorker(String fileName, char delimiter, char quote, boolean skipFirstLine) {
		this(null, fileName, delimiter, quote, skipFirstLine, null);
	}

	public CSVFileWorker(Component parentComponent, String fileName, char delimiter, char quote, boolean skipFirstLine, String progressMessage) {
		this.parentComponent = parentComponent;
		this.fileName = fileName;
		this.delimiter = delimiter;
		this.quote = quote;
		this.skipFirstLine = skipFirstLine;
		// The listener is only needed to feed the monitor, so it is registered only when one
		// exists.
		if (parentComponent != null) {
			progressMonitor = new ProgressMonitor(parentComponent, progressMessage, "", 0, 100);
			addPropertyChangeListener(this);
		}
	}
	
	/**
	 * Called when the worker's properties change. Forwards the progress to the progress monitor.
	 * 
	 * @param e
	 *            The event that has occured
	 */
	public void propertyChange(final PropertyChangeEvent e) {
		if (progressMonitor != null) {
			if (e.getPropertyName() == "state") {
				StateValue stateValue = (StateValue) e.getNewValue();
				if (stateValue == StateValue.STARTED || stateValue == StateValue.DONE) {
				}
			} else if (e.getPropertyName() == "progress") {
				int progress = (Integer) e.getNewValue();
				progressMonitor.setProgress(progress);
			}
		}
	}

	protected Void doInBackground() throws Exception {
		File file = new File(fileName);
		if (!file.isFile()) {
			throw new Exception("Le fichier " + fileName + " n'existe pas.");
		}
		// The file is read once in full to count lines, which gives the denominator for progress.
		// An empty file ends in the error dialog from done().
		int lines = FileUtil.countLines(file);
		if (lines <= 0) {
			throw new Exception("Le fichier " + fileName + " ne contient pas de ligne.");
		}

		LineNumberReader lineNumberReader = null;
		try {
			lineNumberReader = FileUtil.createLineNumberReader(file);
			CSVParse csvParse = new CSVParser(lineNumberReader, delimiter);
			// ' ' stands for "no quote character" and is passed to the parser as '\0'.
			csvParse.changeQuote(quote != ' ' ? quote : '\0');
			
			int fields = -1;
			String[] csvLine;
			// Cancellation is checked before each line is read.
			while ((progressMonitor == null || !progressMonitor.isCanceled()) && (csvLine = csvParse.getLine()) != null) {
				Line line = new Line(csvLine, csvParse.getLastLineNumber());
				// The first line sets the expected column count. When checking is on, a line with
				// a different count is marked invalid and not handled, and it does not change the
				// expectation. With 4 expected and 3 read, the cause is "3 colonnes au lieu de 4".
				if (fields != -1 && csvLine.length != fields && isCheckColumnsCount()) {
					line.setInvalid(csvLine.length + " colonnes au lieu de " + fields);
				} else {
					fields = csvLine.length;
					// A skipped first line still sets the column count but is not passed to
					// handleLine. A false return from handleLine stops the read.
					if ((!skipFirstLine || csvParse.getLastLineNumber() > 1) && !handleLine(line)) {
						break;
					}
				}
				if (line.isInvalid()) {
					invalidLines.add(line);
				}
				setProgress(Math.round(lineNumberReader.getLineNumber() / (float) lines * 100));
			}
			// Stays -1 if an exception is thrown before this point.
			totalLines = csvParse.getLastLineNumber();
			if (totalLines > 0 && skipFirstLine) {
				totalLines--;
			}
		} finally {
			StreamUtil.close(lineNumberReader);
		}
				
		return null;
	}

	@Override
	protected void done() {
		if (progressMonitor != null) {
			progressMonitor.close();
		}
		// get() rethrows any exception from doInBackground. An IOException gets a read-error
		// message; any other cause shows its own message. Invalid lines are shown only after a
		// successful read.
		try {
			// On appelle get() pour déclencher l'exception éventuellement levée dans le thread.
			get();
		} catch (InterruptedException e) {
			return;
		} catch (ExecutionException e) {
			// Access to probematic object threw an exception
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				logger.error("cannot read file " + fileName + " ?!", cause);
				SwingUtil.showErrorDialog(parentComponent, "Impossible de lire le fichier " + fileName + ".", cause);
			} else {
				logger.error("cannot parse lines ?!", cause);
				SwingUtil.showErrorDialog(parentComponent, cause.getMessage(), null);
			}
			return;
		}
		showInvalidLines();
	}
	
	public void setCheckColumnsCount(boolean checkColumnsCount) {
		this.checkColumnsCount = checkColumnsCount;
	}

	public boolean isCheckColumnsCount() {
		return checkColumnsCount;
	}

	protected void setProgressNote(String note) {
		if (progressMonitor != null) {
			progressMonitor.setNote(note);
		}
	}

	/**
	 * Ligne lue à traiter.
	 * 
	 * @param line
	 *            Ligne à traiter.
	 * @return Indique si la lecture du fichier doit se poursuivre.
	 * @throws Exception
	 *             Exception éventuellement levée lors du traitement de la ligne.
	 */
	protected boolean handleLine(Line line) throws Exception {
		return true;
	}
	
	public List<Line> getInvalidLines() {
		return invalidLines;
	}
	
	public boolean hasInvalidLines() {
		return !invalidLines.isEmpty();
	}
	
	public int getTotalLines() {
		return totalLines;
	}
	
	protected void showInvalidLines() {
		if (!invalidLines.isEmpty()) {
			String message = "Il y a " + invalidLines.size() + " ligne(s) invalide(s) (sur un total de " + totalLines + ") :";
			StringBuilder stringBuilder = new StringBuilder();
			for (Line line : invalidLines) {
				stringBuilder.append("Ligne ").append(line.getLineNumber()).append(" : ").append(Arrays.toString(line.getLine())).append('\n');
				if (!Strings.isEmpty(line.getCause())) {
					stringBuilder.append("\tCause : ").append(line.getCause()).append('\n');
				}
			}
			JTextArea textArea = new JTextArea(stringBuilder.toString());
			textArea.setEditable(false);
			JPanel panel = new JPanel(new BorderLayout(5, 5));
			panel.add(new JLabel(message), BorderLayout.NORTH);
			panel.add(new JScrollPane(textArea), BorderLayout.CENTER);
			panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
			JOptionPane optionPane = new JOptionPane(panel, JOptionPane.ERROR_MESSAGE);
			JDialog dialog = optionPane.createDialog(parentComponent, "Erreur");
			dialog.setSize(640, 480);
			SwingUtil.centerDialog(dialog, false);
			dialog.setVisible(true);
		}
	}
	
	/**
	 * Ligne d'un fichier CSV lue.
	 */
	public static class Line {
		/** Colonnes lues. */
		private String[] line;
		/** Indique si la ligne est invalide. */
		private boolean invalid;
		/** Explication de la l'invalidité de la ligne. */
		private String cause;
		/** Number de ligne dans le fichier CSV. */
		private int lineNumber;

		private Line(String[] line, int lineNumber) {
			this.line = line;
			this.lineNumber = lineNumber;
		}
		
		public int getLineNumber() {
			return lineNumber;
		}
		
		public String[] getLine() {
			return line;
		}
		
		/**
		 * Appelé pour indiquer que la ligne est invalide.
		 * @param cause Explication.
		 */
		public void setInvalid(String cause) {
			this.invalid = true;
			this.cause = cause;
		}
		
		public boolean isInvalid() {
			return invalid;
		}
		
		public String getCause() {
			return cause;
		}
	}
}
