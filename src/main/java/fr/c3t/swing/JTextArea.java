package fr.c3t.swing;

/**
 * Zone de texte de ce package.
 */
public class JTextArea extends javax.swing.JTextArea {
    /**
     * This class has the same simple name as javax.swing.JTextArea and adds no behaviour. A file
     * importing both must qualify one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Créer une zone de texte vide.
     */
    public JTextArea() {
        super();
    }

    /**
     * Créer une zone de texte affichant le texte {@param text}.
     *
     * @param text texte affiché.
     */
    public JTextArea(String text) {
        super(text);
    }
}
