package fr.c3t.swing;

import fr.c3t.swingx.SwingXUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Définit une boîte de dialogue disposant à sa création d'une PropertySheetEditor.
 * <p>La référence à la PropertySheetEditor peut être obtenue à l'aide de la méthode
 * {@link #getPropertySheetEditor()}. Une fois que l'utilsateur a validé son choix (OK),
 * la feuille de propriétés peut être obtenue à l'aide de la méthode
 * <code>getPropertySheetEditor().getPropertySheet()</code>.</p>
 * <p>La plupart des variables sont <code>protected</code>.
 * Attention, modifier ces variables directement impose de savoir ce que l'on fait !
 * Certaines méthodes notamment réalisent des opérations précises qu'il serait beaucoup
 * plus dangereux d'exécuter directement en accedant directement à ces variables.
 * </p>
 */
public class DefaultPropertySheetEditorDialog extends AbstractDialog {
    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(DefaultPropertySheetEditorDialog.class);

    /**
     * Editeur de feuille de propriétés.
     */
    protected PropertySheetEditor propertySheetEditor = new PropertySheetEditor(this);

    /**
     * Créer une nouvelle boîte de dialogue modale d'édition de feuille de
     * propriétés sans propriétaire.
     */
    public DefaultPropertySheetEditorDialog() {
        // Without an explicit modality, every constructor of this class creates a modal dialog.
        this((Frame) null, null, true);
    }

    /**
     * Créer une nouvelle boîte de dialogue modale d'édition de feuille de
     * propriétés.
     *
     * @param owner propriétaire de la boîte de dialogue.
     */
    public DefaultPropertySheetEditorDialog(Frame owner) {
        this(owner, null, true);
    }

    /**
     * Créer une nouvelle boîte de dialogue d'édition de feuille de
     * propriétés.
     *
     * @param owner propriétaire de la boîte de dialogue.
     * @param modal true si la boîte de dialogue doit être modale.
     */
    public DefaultPropertySheetEditorDialog(Frame owner, boolean modal) {
        this(owner, null, modal);
    }

    /**
     * Créer une nouvelle boîte de dialogue modale d'édition de feuille de
     * propriétés.
     *
     * @param owner  propriétaire de la boîte de dialogue.
     * @param title  titre de la boîte de dialogue.
     */
    public DefaultPropertySheetEditorDialog(Frame owner, String title) {
        this(owner, title, true);
    }

    /**
     * Créer une nouvelle boîte de dialogue d'édition de feuille de
     * propriétés.
     *
     * @param owner  propriétaire de la boîte de dialogue.
     * @param title  titre de la boîte de dialogue.
     * @param modal true si la boîte de dialogue doit être modale.
     */
    public DefaultPropertySheetEditorDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    /**
     * Créer une nouvelle boîte de dialogue modale d'édition de feuille de
     * propriétés.
     *
     * @param owner propriétaire de la boîte de dialogue.
     */
    public DefaultPropertySheetEditorDialog(Dialog owner) {
        this(owner, null, true);
    }

    /**
     * Créer une nouvelle boîte de dialogue d'édition de feuille de
     * propriétés.
     *
     * @param owner propriétaire de la boîte de dialogue.
     * @param modal true si la boîte de dialogue doit être modale.
     */
    public DefaultPropertySheetEditorDialog(Dialog owner, boolean modal) {
        this(owner, null, modal);
    }

    /**
     * Créer une nouvelle boîte de dialogue modale d'édition de feuille de
     * propriétés.
     *
     * @param owner  parent de la boîte de dialogue.
     * @param title  titre de la boîte de dialogue.
     */
    public DefaultPropertySheetEditorDialog(Dialog owner, String title) {
        this(owner, title, true);
    }

    /**
     * Créer une nouvelle boîte de dialogue d'édition de feuille de
     * propriétés.
     *
     * @param owner  parent de la boîte de dialogue.
     * @param title  titre de la boîte de dialogue.
     * @param modal true si la boîte de dialogue doit être modale.
     */
    public DefaultPropertySheetEditorDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    private void initialize() {
        // The editor fills the center. createDialog may later swap it for a wrapped version.
        getContentPane().add(propertySheetEditor, BorderLayout.CENTER);
    }

    /**
     * Renvoi la référence à l'éditeur de feuille de propriétés.
     * <p>Cette méthode permet de configurer l'éditeur depuis l'extérieur, notamment la feuille de
     * propriétés.</p>
     *
     * @return éditeur de feuille de propriétés.
     *
     * @see PropertySheetEditor#setPropertySheet(PropertySheet)
     */
    public PropertySheetEditor getPropertySheetEditor() {
        return propertySheetEditor;
    }

    /**
     * Renvoi true si l'utilisateur a confirmé son choix, false sinon.
     *
     * @return true si l'utilisateur a confirmé son choix, false sinon.
     */
    public boolean confirmed() {
        return getPropertySheetEditor().getClickedButton() == ButtonConstants.OK_ACTION_COMMAND;
    }

    /**
     * Permet de créer une nouvelle boite de dialogue DefaultPropertySheetEditorDialog.
     * <p>Cette méthode créer une nouvelle boite de dialogue de classe DefaultPropertySheetEditorDialog en fonction
     * du type de parent spécifié et de la modalité. L'éditeur est ensuite configuré à l'aide de la feuille de
     * propriétés {@param propertySheet} et avec les boutons demandés {@param buttonDisplayed}.</p>
     * <p>Si la feuille de propriétés est une JComponent pouvant être enclosé par un composant Header
     * {@link fr.c3t.swingx.SwingXUtil#canBeEnclosed(javax.swing.JComponent)}, alors l'éditeur de feuille de
     * propriétés est enclosé et ce composant est affiché dans la boite de dialogue au lieu de
     * l'éditeur de feuille de propriétés lui même.</p>
     *
     * @param parent          fenêtre parent.
     * @param title           titre de la boite de dialogue
     * @param modal           true si la boite de dialogue doit être modale.
     * @param propertySheet   feuille de propriétés à éditer.
     * @param buttonDisplayed masque d'affichage des boutons.
     *
     * @see DefaultButtonPanel#setButtonDisplayed(int)
     */
    public static DefaultPropertySheetEditorDialog createDialog(Component parent, String title, boolean modal,
            PropertySheet propertySheet, int buttonDisplayed) {
        // The dialog type is chosen from the parent's window. A null result is passed back to the
        // caller as is.
        DefaultPropertySheetEditorDialog dialog = SwingUtil.createDialog(DefaultPropertySheetEditorDialog.class,
                parent, title, modal);
        // With a null property sheet, the dialog is returned unconfigured, uncentered, and with
        // the editor's default buttons.
        if (dialog != null && propertySheet != null) {
            PropertySheetEditor propertySheetEditor = dialog.getPropertySheetEditor();
            // The sheet is set before the button mask, so the buttons are configured for the sheet
            // actually edited.
            propertySheetEditor.setPropertySheet(propertySheet);
            propertySheetEditor.setButtonDisplayed(buttonDisplayed);
            if (propertySheet instanceof JComponent && SwingXUtil.canBeEnclosed((JComponent) propertySheet)) {
                // The editor is removed first so that the CENTER region holds only the enclosing
                // component wrapped around it.
                dialog.getContentPane().remove(propertySheetEditor);
                dialog.getContentPane().add(SwingXUtil.encloseWithHeader(propertySheetEditor), BorderLayout.CENTER);
            }
            // Centering comes last, once the final content decides the size.
            SwingUtil.centerDialog(dialog);
        }
        return dialog;
    }

}
