package fr.c3t.swing;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Label dont le texte peut être sélectionné et copié.
 */
public class SelectableLabel extends JTextField {
    private static final long serialVersionUID = 1L;

    /**
     * Créer un label vide.
     */
    public SelectableLabel() {
        // A read-only, borderless, transparent field with the label font and colour. It looks like
        // a JLabel, yet its text can be selected and copied.
        setEditable(false);
        setBorder(BorderFactory.createEmptyBorder());
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
