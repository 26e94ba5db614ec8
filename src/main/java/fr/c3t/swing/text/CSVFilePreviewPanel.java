/*
 * Lets the user pick a CSV file and set its delimiter, quote character and header option, then
 * previews the file's contents. Picking a file or changing any format option goes through
 * formatModified. That call clears the field names and the preview, re-enables validation and
 * starts a background ValidateTask, which reads the file with the chosen settings. When the task
 * succeeds, validationFinished fills fileFieldNames and the table model and disables the validate
 * button. check() treats that disabled button as the sign that the current file and format have
 * been validated.
 */
package fr.c3t.swing.text;

import fr.c3t.swing.PropertySheetErrorException;
import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.StandardPropertySheet;
import fr.c3t.swing.SwingUtil;
import fr.c3t.swing.filechooser.GenericFileFilter;
import fr.c3t.util.Strings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTitledSeparator;

/**
 * Panneau de sélection et de prévisualisation de fichier CSV.
 */
public class CSVFilePreviewPanel extends JPanel implements StandardPropertySheet {
	/**
	 * delimiters and delimitersChar are parallel arrays: the combo index selects the character.
	 * For example, index 3 "Tabulation" gives '\t'. Both arrays must keep the same order and
	 * length.
	 */
	private static Object[] delimiters = new String[] { "Point-virgule", "Virgule", "Espace", "Tabulation" };
	private static char[] delimitersChar = new char[] { ';', ',', ' ', '\t' };
	private static Object[] quotes = new String[] { "Aucun", "' (apostrophe)", "\" (guillemet)" };
	/**
	 * Index 0 ("Aucun") maps to ' '. CSVFileWorker turns ' ' into '\0' before handing it to the
	 * parser, so a space cannot serve as a real quote character.
	 */
	private static char[] quotesChar = new char[] { ' ','\'', '"' };
	/**
	 * Caps how many parsed rows ValidateTask keeps for the preview table. The file is still read
	 * to the end so that the line count is complete.
	 */
	private static final int PREVIEW_LINES = 1000;
	
	/**
	 * Property name fired by enableValidation with old value = enabled and new value = !enabled. A
	 * new value of true therefore means validation has just completed.
	 */
	public static final String VALIDATED = "csvFileValidated";
	/**
	 * Column names of the preview table and source of getCSVFields. getFileFieldNames returns this
	 * same vector, which is cleared and refilled on each revalidation.
	 */
	private Vector<String> fileFieldNames = new Vector<String>();
	private File importFile;

	/**
	 * Shared by every panel instance; getFileChooser creates it on first use.
	 */
	private static JFileChooser fileChooser;

	/**
	 * Détecte si les noms des différents champs d'importation sont présent dans
	 * l'entête du fichier à importer.
	 */
	JCheckBox fieldNameInHeaderCheckBox = new JCheckBox();
	JLabel fileNameLabel = new JLabel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JComboBox delimiterComboBox = new JComboBox(delimiters);
	JTextField fileNameTextField = new JTextField();
	JButton browseButton = new JButton();
	JLabel delimitorLabel = new JLabel();
	JComboBox quoteComboBox = new JComboBox(quotes);
	JButton validateButton = new JButton();
	JTable previewTable = null;
	JLabel separatorLabel = new JLabel();

	{
		// Initializer block runs before the constructor body, so the table exists before jbInit
		// puts it in the scroll pane. initializeLocalVars is called from the JTable constructor,
		// and overriding it sets a small preferred viewport of 100x40.
		previewTable = new JTable() {
			@Override
			protected void initializeLocalVars() {
				super.initializeLocalVars();
				preferredViewportSize.height = 40;
				preferredViewportSize.width = 100;
			}
		};
	}
	private JXTitledSeparator titledSeparator;
	private JXTitledSeparator titledSeparator_1;

	private final JLabel label = new JLabel("Nombre de lignes dans le fichier :");

	private final JLabel lineCountLabel = new JLabel("0");

	/**
	 * The validate button starts enabled, so enableValidation(false) here disables it and fires
	 * VALIDATED without starting a read. The button is then hidden, so validation is only
	 * triggered through formatModified.
	 */
	public CSVFilePreviewPanel() {
		jbInit();
		enableValidation(false);
		putClientProperty(SwingUtil.TITLE_KEY, "Sélection du fichier d'import");
		putClientProperty(SwingUtil.DESCRIPTION_KEY, "Veuillez sélectionner le fichier d'import et définir son format.");
		this.validateButton.setVisible(false);
	}

	public boolean apply() {
		return true;
	}

	public void cancel() {
	}

	/**
	 * Fails when no file is chosen, or when the validate button is still enabled. An enabled
	 * button means the last validation has not finished, found invalid lines or read no rows.
	 */
	public void check() throws PropertySheetException {
		if (Strings.isEmpty(this.fileNameTextField.getText())) {
			throw new PropertySheetErrorException("Vous devez choisir un fichier d'import.", this.browseButton);
		}
		if (this.validateButton.isEnabled()) {
			throw new PropertySheetErrorException("Vous devez valider le fichier d'import.", this.validateButton);
		}
	}

	public void setEditedObject(final Object editedObject) {
	}

	public void editedObjectPropertiesChanged() {
	}

	public void help() {
	}

	public File getImportFile() {
		return importFile;
	}


	public Vector<String> getFileFieldNames() {
		return fileFieldNames;
	}

	/**
	 * Pairs each field name with the cell at the same column in the first preview row as an
	 * example. With a header "nom;age" and first data row "Dupont;42", the result is nom (ex :
	 * "Dupont") and age (ex : "42"). If the preview is empty, each example is null.
	 */
	public List<CSVField> getCSVFields() {
		List<CSVField> result = new LinkedList<CSVField>();
		int column = 0;
		for (String field : fileFieldNames) {
			if (previewTable.getRowCount() >= 1) {
				result.add(new CSVField(field, String.valueOf(previewTable.getModel().getValueAt(0, column))));
			} else {
				result.add(new CSVField(field, null));
			}
			column++;
		}
		return result;
	}

	public char getQuote() {
		return quotesChar[quoteComboBox.getSelectedIndex()];
	}

	/**
	 * A character absent from quotesChar leaves the selection unchanged. A real selection change
	 * fires the item listener, which revalidates.
	 */
	public void setQuote(char quote) {
		for (int i = 0; i < quotesChar.length; i++) {
			if (quote == quotesChar[i]) {
				quoteComboBox.setSelectedIndex(i);
				break;
			}
		}
	}

	public char getDelimiter() {
		return delimitersChar[delimiterComboBox.getSelectedIndex()];
	}

	/**
	 * Same lookup as setQuote, over delimitersChar.
	 */
	public void setDelimiter(char delimiter) {
		for (int i = 0; i < delimitersChar.length; i++) {
			if (delimiter == delimitersChar[i]) {
				delimiterComboBox.setSelectedIndex(i);
				break;
			}
		}
	}

	public boolean isFieldNameInHeader() {
		return fieldNameInHeaderCheckBox.isSelected();
	}

	public void setFieldNameInHeader(final boolean fieldNameInHeader) {
		fieldNameInHeaderCheckBox.setSelected(fieldNameInHeader);
	}

	/**
	 * Resets all derived state before enableValidation(true) starts a new read. Without the reset,
	 * getCSVFields could pair old names with a new format.
	 */
	private void formatModified() {
		fileFieldNames.clear();
		previewTable.setModel(new DefaultTableModel());
		this.lineCountLabel.setText("0");
		enableValidation(true);
	}

	/**
	 * Passes skipFirstLine = false so the header line reaches handleLine and becomes row 0. This
	 * task never enables column-count checking.
	 */
	private class ValidateTask extends CSVFileWorker {
		private Vector<Vector<String>> rows = new Vector<Vector<String>>();
		
		private ValidateTask(String fileName, char delimiter, char quote) {
			super(CSVFilePreviewPanel.this, fileName, delimiter, quote, false, "Validation du fichier");
		}

		@Override
		protected Void doInBackground() throws Exception {
			lineCountLabel.setText("lecture en cours...");
			return super.doInBackground();
		}
		
		@Override
		protected boolean handleLine(Line line) throws Exception {
			// Keeps only the first PREVIEW_LINES rows. Returning true keeps the worker reading, so
			// getTotalLines covers the whole file.
			if (rows.size() < PREVIEW_LINES) {
				rows.add(new Vector<String>(Arrays.asList(line.getLine())));
			}
			return true;
		}
		
		@Override
		protected void done() {
			// super.done closes the progress monitor and reports errors or invalid lines. The rows
			// are handed over only when the read produced rows and no invalid lines; otherwise the
			// button stays enabled and check() keeps failing.
			super.done();
			if (!hasInvalidLines() && !rows.isEmpty()) {
				validationFinished(rows);
			}
			int totalLines = getTotalLines();
			// The header line is included in the worker's count because skipFirstLine is false. An
			// 11-line file with a header shows 10.
			if (fieldNameInHeaderCheckBox.isSelected()) {
				totalLines--;
			}
			lineCountLabel.setText(String.valueOf(totalLines));
		}
	}
	
	/**
	 * Does nothing until a file is chosen. The delimiter and quote are read from the combos when
	 * the task starts, and each call launches a separate task.
	 */
	private void doValidate() {
		String fileName = fileNameTextField.getText();
		if (Strings.isEmpty(fileName)) {
			return;
		}
		char delimiter = delimitersChar[delimiterComboBox.getSelectedIndex()];
		char quote = quotesChar[quoteComboBox.getSelectedIndex()];
		new ValidateTask(fileName, delimiter, quote).execute();
	}

	/**
	 * With a header, the first row is removed from rows and becomes the column names. Otherwise
	 * names are generated from the width of the first row, for example three columns give Champ0,
	 * Champ1, Champ2. Disabling validation afterwards fires VALIDATED with new value true.
	 */
	private void validationFinished(Vector<Vector<String>> rows) {
		fileFieldNames.clear();
		if (fieldNameInHeaderCheckBox.isSelected()) {
			fileFieldNames.addAll(rows.remove(0));
		} else {
			for (int i = 0; i < rows.get(0).size(); i++) {
				fileFieldNames.add("Champ" + i);
			}
		}
		previewTable.setModel(new DefaultTableModel(rows, fileFieldNames));
		enableValidation(false);
	}

	/**
	 * The property change fires only on a real state change. However, enabled = true always starts
	 * doValidate, even if the button was already enabled.
	 */
	private void enableValidation(boolean enabled) {
		if (enabled != validateButton.isEnabled()) {
			validateButton.setEnabled(enabled);
			firePropertyChange(VALIDATED, enabled, !enabled);
		}
		if (enabled) {
			doValidate();
		}
	}

	/**
	 * Information sur un champ du fichier CSV: label et exemple.
	 */
	public static class CSVField {
		private String label;
		private String example;

		public CSVField(String label, String example) {
			this.label = label;
			// An empty example is stored as null, so toString omits the "(ex : ...)" suffix.
			this.example = !Strings.isEmpty(example) ? example : null;
		}

		@Override
		public String toString() {
			return label + (example != null ? " (ex : \"" + example + "\")" : "");
		}

		public String getLabel() {
			return label;
		}

		public String getExample() {
			return example;
		}
	}

	/**
	 * Restricts selection to files and adds the CSV filter once, when the chooser is created.
	 */
	private static JFileChooser getFileChooser() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.addChoosableFileFilter(GenericFileFilter.CSV_FILTER);
		}
		return fileChooser;
	}

	/**
	 * Every format control is wired to formatModified, so any change invalidates the current
	 * preview. Only the validate button calls doValidate without a reset.
	 */
	void jbInit() {
		jScrollPane1.setToolTipText("Décodage des premières lignes du fichier sélectionné pour l'importation");
		fileNameLabel.setText("Fichier d'import :");
		fileNameLabel.setDisplayedMnemonic('F');
		fieldNameInHeaderCheckBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				fieldNameInHeaderCheckBox_itemStateChanged(e);
			}
		});
		fieldNameInHeaderCheckBox.setText("Noms des champs en entête");
		fieldNameInHeaderCheckBox.setMnemonic('N');
		fieldNameInHeaderCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		fieldNameInHeaderCheckBox.setToolTipText("La première ligne du fichier contient-elle les noms des différents champs");
		delimiterComboBox.setToolTipText("Choix du caractère séparateur de champs");
		delimiterComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				delimiterComboBox_itemStateChanged(e);
			}
		});
		// Not editable: the file can only be set through the browse dialog, which also updates
		// importFile.
		fileNameTextField.setEditable(false);
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				browseButton_actionPerformed(e);
			}
		});
		browseButton.setText("Parcourir...");
		browseButton.setToolTipText("Sélection du fichier texte à importer");
		browseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		browseButton.setMnemonic('P');
		delimitorLabel.setToolTipText("Choix du caractère délimiteur de valeurs");
		delimitorLabel.setDisplayedMnemonic('D');
		delimitorLabel.setText("Délimiteur :");
		quoteComboBox.setToolTipText("Choix du caractère délimiteur de valeurs");
		quoteComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				quoteComboBox_itemStateChanged(e);
			}
		});
		validateButton.setToolTipText("Permet de valider le fichier à importer.");
		validateButton.setMnemonic('V');
		validateButton.setText("Valider");
		validateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				validateButton_actionPerformed(e);
			}
		});
		this.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		separatorLabel.setToolTipText("Choix du caractère séparateur de champs");
		separatorLabel.setDisplayedMnemonic('S');
		separatorLabel.setText("Séparateur :");
		jScrollPane1.setViewportView(previewTable);
		
				titledSeparator = new JXTitledSeparator();
				titledSeparator.setTitle("Fichier d'import");
				
						titledSeparator_1 = new JXTitledSeparator();
						titledSeparator_1.setTitle("Aperçu");
						// Horizontal layout rows: file selection, format controls, then the
						// validate button beside the line count and preview. Numeric sizes are
						// preferred widths, and the stretchable parts grow to Short.MAX_VALUE.
						GroupLayout groupLayout = new GroupLayout(this);
						groupLayout.setHorizontalGroup(
							groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(titledSeparator, GroupLayout.DEFAULT_SIZE, 590, Short.MAX_VALUE)
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(fileNameLabel)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(fileNameTextField, GroupLayout.DEFAULT_SIZE, 414, Short.MAX_VALUE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(browseButton))
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(separatorLabel)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(delimiterComboBox, 0, 139, Short.MAX_VALUE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(delimitorLabel)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addComponent(quoteComboBox, 0, 145, Short.MAX_VALUE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addComponent(fieldNameInHeaderCheckBox)
									.addContainerGap())
								.addComponent(titledSeparator_1, GroupLayout.DEFAULT_SIZE, 590, Short.MAX_VALUE)
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(validateButton)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addGroup(groupLayout.createSequentialGroup()
											.addComponent(label)
											.addPreferredGap(ComponentPlacement.RELATED)
											.addComponent(lineCountLabel)
											.addContainerGap(349, Short.MAX_VALUE))
										.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 519, Short.MAX_VALUE)))
						);
						// Vertical layout: the preview scroll pane is the only part that grows in
						// height, from a preferred 196.
						groupLayout.setVerticalGroup(
							groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
									.addComponent(titledSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(fileNameLabel)
										.addComponent(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addComponent(browseButton))
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(separatorLabel)
										.addComponent(delimiterComboBox, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
										.addComponent(delimitorLabel)
										.addComponent(quoteComboBox, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
										.addComponent(fieldNameInHeaderCheckBox))
									.addGap(18)
									.addComponent(titledSeparator_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
										.addComponent(validateButton)
										.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 196, Short.MAX_VALUE))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
										.addComponent(label)
										.addComponent(lineCountLabel)))
						);
						setLayout(groupLayout);
	}

	void fieldNameInHeaderCheckBox_itemStateChanged(ItemEvent e) {
		formatModified();
	}

	void delimiterComboBox_itemStateChanged(ItemEvent e) {
		formatModified();
	}

	void browseButton_actionPerformed(ActionEvent e) {
		final JFileChooser chooser = getFileChooser();
		// Cancelling the dialog keeps the current file and preview. Approving stores the file and
		// then revalidates through formatModified.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			importFile = chooser.getSelectedFile();
			fileNameTextField.setText(importFile.getAbsolutePath());
			formatModified();
		}
	}

	void quoteComboBox_itemStateChanged(ItemEvent e) {
		formatModified();
	}

	void validateButton_actionPerformed(ActionEvent e) {
		// Revalidates without clearing the preview or field names first.
		doValidate();
	}
}
