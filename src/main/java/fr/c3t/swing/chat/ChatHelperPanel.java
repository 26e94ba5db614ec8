/*
 * Property sheet editing a chat writing aid: a title field and a wrapped multi-line text area laid
 * out in a two-column grid. Validation only rejects a blank title; the values are not copied
 * anywhere by apply, callers read them through getTitle and getText.
 */
package fr.c3t.swing.chat;

import fr.c3t.swing.PropertySheetErrorException;
import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.StandardPropertySheet;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Feuille de propriétés d'une aide à la rédaction d'un chat : un titre (chemin dans le menu, '#' séparant les
 * sous-menus) et le texte inséré.
 */
public class ChatHelperPanel extends JPanel implements StandardPropertySheet {

	private JTextField titleField = new JTextField(30);

	private JTextArea textArea = new JTextArea(6, 30);

	/**
	 * Constructeur
	 */
	public ChatHelperPanel() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		// Column 0 holds the labels with no weight; column 1 holds the fields with weightx 1.0, so
		// only the fields widen.
		add(new JLabel("Titre :"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
		add(titleField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
		add(new JLabel("Texte :"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
		// Weights 1.0 in both directions with BOTH fill give all extra space to the text area.
		add(new JScrollPane(textArea), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public String getTitle() {
		return titleField.getText();
	}

	public void setTitle(String title) {
		titleField.setText(title);
	}

	public String getText() {
		return textArea.getText();
	}

	public void setText(String text) {
		textArea.setText(text);
	}

	/** Refuse un titre vide. */
	public void check() throws PropertySheetException {
		// The title is trimmed, so a title of only spaces is refused like an empty one.
		if (getTitle().trim().length() == 0) {
			// The title field goes with the exception as the component that raised it.
			throw new PropertySheetErrorException("Le titre de l'aide est obligatoire.", titleField);
		}
	}

	/** Les valeurs sont lues par getTitle() et getText(). */
	public boolean apply() {
		// Always reports success since nothing is written back here.
		return true;
	}

	public void cancel() {
	}

	public void setEditedObject(Object editedObject) {
	}

	public void help() {
	}

	public void editedObjectPropertiesChanged() {
	}
}
