package fr.c3t.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Base des boîtes de dialogue de ce package.
 * <p>Les boutons OK, Cancel et Help assignés par les sous-classes sont reliés au clavier :
 * Entrée clique sur OK (bouton par défaut), Echap sur Cancel (ferme la boîte de dialogue
 * s'il n'y en a pas) et F1 sur Help. Aucun ActionListener n'est ajouté aux boutons : c'est aux
 * sous-classes de le faire.</p>
 */
public abstract class AbstractDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Bouton OK (peut être null).
     */
    protected JButton okButton;

    /**
     * Bouton Cancel (peut être null).
     */
    protected JButton cancelButton;

    /**
     * Bouton Help (peut être null).
     */
    protected JButton helpButton;

    /**
     * Composant recevant le focus à l'ouverture.
     */
    private Component initialFocus;

    /**
     * Créer une boîte de dialogue ayant la frame {@param owner} en tant que propriétaire.
     *
     * @param owner propriétaire (peut être null).
     * @param title titre de la boîte de dialogue.
     * @param modal true si la boîte de dialogue doit être modale.
     */
    public AbstractDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        // Every constructor ends with initialize, so the key bindings exist before any subclass
        // constructor runs. createRootPane is called earlier, from inside the JDialog constructor,
        // and uses no field of this class.
        initialize();
    }

    /**
     * Créer une boîte de dialogue ayant le dialog {@param owner} en tant que propriétaire.
     *
     * @param owner propriétaire (peut être null).
     * @param title titre de la boîte de dialogue.
     * @param modal true si la boîte de dialogue doit être modale.
     */
    public AbstractDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    /**
     * Créer une boîte de dialogue ayant la window {@param owner} en tant que propriétaire.
     *
     * @param owner        propriétaire (peut être null).
     * @param title        titre de la boîte de dialogue.
     * @param modalityType type de modalité.
     */
    public AbstractDialog(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
        initialize();
    }

    private void initialize() {
        JRootPane rootPane = getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Esc and F1 work whichever child has focus. Enter is not
        // bound here: it goes through the root pane's default button, set in setOkButton.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
        rootPane.getActionMap().put("cancel", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // With no Cancel button, Esc closes the dialog. With a disabled one, Esc does
                // nothing. doClick runs the button's own listeners, so Esc and a click behave
                // alike.
                if (cancelButton == null) {
                    close();
                } else if (cancelButton.isEnabled()) {
                    cancelButton.doClick();
                }
            }
        });
        rootPane.getActionMap().put("help", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // F1 does nothing when there is no Help button or it is disabled.
                if (helpButton != null && helpButton.isEnabled()) {
                    helpButton.doClick();
                }
            }
        });
        // Focus is requested once the window is open, because requestFocusInWindow fails on a
        // component that is not displayed. windowOpened fires only on the first showing.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                if (initialFocus != null) {
                    initialFocus.requestFocusInWindow();
                }
            }
        });
    }

    /**
     * Renvoi une {@link DefaultDialogRootPane}, qui garde la boîte de dialogue à sa taille minimale.
     */
    @Override
    protected JRootPane createRootPane() {
        JRootPane rootPane = new DefaultDialogRootPane(this);
        rootPane.setOpaque(true);
        return rootPane;
    }

    /**
     * Assigne ce bouton comme bouton OK (touche Entrée).
     *
     * @param okButton Bouton devant servir de bouton OK.
     */
    public void setOkButton(JButton okButton) {
        this.okButton = okButton;
        // Passing null clears the default button, so Enter no longer clicks anything.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Assigne ce bouton comme bouton Cancel (touche Echap).
     *
     * @param cancelButton Bouton devant servir de bouton Cancel.
     */
    public void setCancelButton(JButton cancelButton) {
        // The field is read on each Esc press, so it can be changed at any time. No listener is
        // attached to the button here.
        this.cancelButton = cancelButton;
    }

    /**
     * Assigne ce bouton comme bouton Help (touche F1).
     *
     * @param helpButton Bouton devant servir de bouton Help.
     */
    public void setHelpButton(JButton helpButton) {
        this.helpButton = helpButton;
    }

    /**
     * Renvoi le bouton OK.
     *
     * @return bouton OK, ou null.
     */
    public JButton getOkButton() {
        return okButton;
    }

    /**
     * Indique le composant qui recevra le focus à l'ouverture de la boîte de dialogue.
     *
     * @param initialFocus composant (null : aucun).
     */
    public void setInitialFocus(Component initialFocus) {
        this.initialFocus = initialFocus;
    }

    /**
     * Cache puis libère la boîte de dialogue.
     */
    protected void close() {
        // Hidden first, then its native resources are released. The dialog can still be shown
        // again later.
        setVisible(false);
        dispose();
    }
}
