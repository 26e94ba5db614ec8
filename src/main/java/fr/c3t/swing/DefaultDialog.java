package fr.c3t.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Définit une boîte de dialogue par défaut, disposant de boutons OK,
 * Cancel, Apply ou Help.
 */
public class DefaultDialog extends AbstractDialog {
    private static Logger logger = Logger.getLogger(DefaultDialog.class);

    private JButton applyButton;
    private DefaultButtonPanel defaultButtonPanel;

    /**
     * true si {@link #ok()} a renvoyé true.
     */
    protected boolean okPerformed;

    /**
     * Créer une boîte de dialogue n'ayant pas de propriétaire, non modale et
     * n'affichant aucun bouton.
     */
    public DefaultDialog() {
        // Flags 0 build no button panel at all, so getButtonPanel returns null for this dialog.
        this((Frame) null, false, 0);
    }

    /**
     * Créer une boîte de dialogue n'ayant pas de propriétaire, non modale et
     * affichant les boutons demandés {@param displayFlags}.
     *
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(int displayFlags) {
        this((Frame) null, displayFlags);
    }

    /**
     * Créer une boîte de dialogue ayant la frame {@param owner} en tant
     * que propriétaire, non modale et n'affichant aucun bouton.
     */
    public DefaultDialog(Frame owner) {
        this(owner, 0);
    }

    /**
     * Créer une boîte de dialogue ayant la frame {@param owner} en tant
     * que propriétaire, non modale et affichant les boutons demandés {@param displayFlags}.
     *
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Frame owner, int displayFlags) {
        this(owner, false, displayFlags);
    }

    /**
     * Créer une boîte de dialogue ayant la frame {@param owner} en tant
     * que propriétaire, modalité spécifiée et affichant les boutons demandés
     * {@param displayFlags}.
     *
     * @param modal        true si la boîte de dialogue doit être modale.
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Frame owner, boolean modal, int displayFlags) {
        this(owner, null, modal, displayFlags);
    }

    /**
     * Créer une boîte de dialogue non modale ayant la frame {@param owner}
     * en tant que propriétaire, de titre spécifié par {@param title} et
     * affichant les boutons demandés {@param displayFlags}.
     *
     * @param owner        frame en tant que propriétaire
     * @param title        titre de la boîte de dialogue
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Frame owner, String title, int displayFlags) {
        this(owner, title, false, displayFlags);
    }

    /**
     * Créer une boîte de dialogue ayant la frame {@param owner} en tant
     * que propriétaire, de title spécifié par {@param title},  modalité
     * spécifiée et affichant les boutons demandés {@param displayFlags}.
     *
     * @param owner        frame en tant que propriétaire
     * @param title        titre de la boîte de dialogue
     * @param modal        true si la boîte de dialogue doit être modale.
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Frame owner, String title, boolean modal, int displayFlags) {
        super(owner, title, modal);
        initDialog(displayFlags);
    }

    /**
     * Créer une boîte de dialogue non modale ayant le dialog {@param owner}
     * en tant que propriétaire, et n'affichant aucun bouton.
     */
    public DefaultDialog(Dialog owner) {
        this(owner, false, 0);
    }

    /**
     * Créer une boîte de dialogue non modale ayant le dialog {@param owner}
     * en tant que propriétaire, et affichant les boutons demandés
     * {@param displayFlags}.
     *
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Dialog owner, int displayFlags) {
        this(owner, false, displayFlags);
    }

    /**
     * Créer une boîte de dialogue ayant le dialog {@param owner} en
     * tant que propriétaire, modalité spécifié et affichant les boutons demandés
     * {@param displayFlags}.
     *
     * @param modal        true si la boîte de dialogue doit être modale.
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Dialog owner, boolean modal, int displayFlags) {
        this(owner, null, modal, displayFlags);
    }

    /**
     * Créer une boîte de dialogue non modale ayant le dialog {@param owner}
     * en tant que propriétaire, de titre spécifié par {@param title} et
     * affichant les boutons demandés {@param displayFlags}.
     *
     * @param owner        dialog en tant que propriétaire
     * @param title        titre de la boîte de dialogue
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Dialog owner, String title, int displayFlags) {
        this(owner, title, false, displayFlags);
    }

    /**
     * Créer une boîte de dialogue ayant le dialog {@param owner} en tant
     * que propriétaire, de title spécifié par {@param title},  modalité
     * spécifiée et affichant les boutons demandés {@param displayFlags}.
     *
     * @param owner        dialog en tant que propriétaire
     * @param title        titre de la boîte de dialogue
     * @param modal        true si la boîte de dialogue doit être modale.
     * @param displayFlags masque d'affichage des boutons.
     */
    public DefaultDialog(Dialog owner, String title, boolean modal, int displayFlags) {
        super(owner, title, modal);
        initDialog(displayFlags);
    }

	/**
	 * Créer une boîte de dialogue non modale ayant la window {@param owner}
	 * en tant que propriétaire et n'affichant aucun bouton.
	 */
	public DefaultDialog(Window owner) {
		// A Window owner takes a ModalityType, so "non-modal" here means MODELESS.
		this(owner, ModalityType.MODELESS, 0);
	}

	/**
	 * Créer une boîte de dialogue non modale ayant la window {@param owner}
	 * en tant que propriétaire et affichant les boutons demandés {@param
	 * displayFlags}.
	 *
	 * @param displayFlags masque d'affichage des boutons.
	 */
	public DefaultDialog(Window owner, int displayFlags) {
		this(owner, ModalityType.MODELESS, displayFlags);
	}

	/**
	 * Créer une boîte de dialogue ayant la window {@param owner} en
	 * tant que propriétaire, modalité spécifié et affichant les boutons demandés
	 * {@param displayFlags}.
	 *
	 * @param modalityType type de modalitée.
	 * @param displayFlags masque d'affichage des boutons.
	 */
	public DefaultDialog(Window owner, ModalityType modalityType, int displayFlags) {
		this(owner, null, modalityType, displayFlags);
	}

	/**
	 * Créer une boîte de dialogue non modale ayant la window {@param owner}
	 * en tant que propriétaire, de titre spécifié par {@param title} et
	 * affichant les boutons demandés {@param displayFlags}.
	 *
	 * @param owner        window en tant que propriétaire
	 * @param title        titre de la boîte de dialogue
	 * @param displayFlags masque d'affichage des boutons.
	 */
	public DefaultDialog(Window owner, String title, int displayFlags) {
		this(owner, title, ModalityType.MODELESS, displayFlags);
	}

	/**
	 * Créer une boîte de dialogue ayant la window {@param owner} en tant
	 * que propriétaire, de title spécifié par {@param title},  modalité
	 * spécifiée et affichant les boutons demandés {@param displayFlags}.
	 *
	 * @param owner        window en tant que propriétaire
	 * @param title        titre de la boîte de dialogue
	 * @param modalityType type de modalitée.
	 * @param displayFlags masque d'affichage des boutons.
	 */
	public DefaultDialog(Window owner, String title, ModalityType modalityType, int displayFlags) {
		super(owner, title, modalityType);
		initDialog(displayFlags);
	}

    /**
     * Assigne ce bouton comme bouton OK.
     *
     * @param okButton Bouton devant servir de bouton OK.
     */
    @Override
    public void setOkButton(JButton okButton) {
        // The parent stores the button. This listener is only attached when the stored button is
        // not null, so a mask without OK or Terminer leaves OK unwired.
        super.setOkButton(okButton);
        if (this.okButton != null) {
            // ok() runs on a worker thread so a long validation does not freeze the event thread.
            // Code inside ok() that touches Swing components is therefore off the event thread.
            this.okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // il faut effectuer la méthode ok en background dans un thread
                    SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
                        @Override
                        protected Boolean doInBackground() {
                            return ok();
                        }

                        @Override
                        protected void done() {
                            // done() runs on the event thread, so the dialog is closed there and
                            // not from the worker.
                            try {
                                // If ok() returns false, the dialog simply stays open and
                                // okPerformed is left unchanged.
                                if (get()) {
                                    okPerformed = true;
                                    close();
                                }
                            } catch (InterruptedException e1) {
                            } catch (ExecutionException e) {
                                // An exception thrown by ok() surfaces here, wrapped. It is only
                                // logged and the dialog stays open.
                                logger.error("unexpected execution exception ?!", e);
                            }
                        }
                    };
                    worker.execute();
                }

            });
        }
    }

    /**
     * Assigne ce bouton comme bouton Cancel.
     *
     * @param cancelButton Bouton devant servir de bouton Cancel.
     */
    @Override
    public void setCancelButton(JButton cancelButton) {
        super.setCancelButton(cancelButton);
        if (this.cancelButton != null) {
            // Unlike OK, cancel() runs directly on the event thread. Closing happens only when it
            // returns true.
            this.cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (cancel()) {
                        // Reset so a dialog that was confirmed once and then cancelled reports
                        // false.
                        okPerformed = false;
                        close();
                    }
                }

            });
        }
    }

    /**
     * Assigne ce bouton comme bouton Help.
     *
     * @param helpButton Bouton devant servir de bouton Help.
     */
    @Override
    public void setHelpButton(JButton helpButton) {
        super.setHelpButton(helpButton);
        if (this.helpButton != null) {
            this.helpButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    help();
                }

            });
        }
    }

    /**
     * Assigne ce bouton comme bouton Apply.
     *
     * @param applyButton bouton devant servir de bouton Apply.
     */
    public void setApplyButton(JButton applyButton) {
        // Kept in this class rather than the parent, which has no Apply slot. With null, the field
        // is cleared and no listener is added.
        this.applyButton = applyButton;
        if (this.applyButton != null) {
            this.applyButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    apply();
                }

            });
        }
    }

    /**
     * Fonction appelée lorsque l'utilisateur clique sur le bouton OK. Si la fonction
     * retourne true, la boîte de dialogue est fermée, sinon rien ne se passe.
     */
    protected boolean ok() {
        // Called on a worker thread, not on the event thread. Returning false keeps the dialog
        // open.
        return true; // by default do nothing; return true so that we could quit
    }

    /**
     * Fonction appelée lorsque l'utilisateur clique sur le bouton Cancel. Si la fonction
     * retourne true, la boîte de dialogue est fermée, sinon rien ne se passe.
     */
    public boolean cancel() {
        return true; // by default do nothing; return true so that we could quit
    }

    /**
     * Fonction appelée lorsque l'utilisateur clique sur le bouton Help.
     */
    public void help() {
    }

    /**
     * Fonction appelée lorsque l'utilisateur clique sur le bouton Appliquer.
     */
    public void apply() {
    }

    private void initDialog(int displayFlags) {
        if (displayFlags != 0) {
            // The panel applies the mask itself. The getButton calls below then return null for
            // every button the mask leaves out.
            defaultButtonPanel = new DefaultButtonPanel(displayFlags);
            // The content pane is switched to BorderLayout before adding SOUTH. Content added
            // later by createDialog relies on this layout for CENTER.
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(defaultButtonPanel, BorderLayout.SOUTH);
            // Each setter receives null for absent buttons and then attaches no listener.
            setOkButton(defaultButtonPanel.getButton(ButtonConstants.OK_BUTTON));
            setCancelButton(defaultButtonPanel.getButton(ButtonConstants.CANCEL_BUTTON));
            setApplyButton(defaultButtonPanel.getButton(ButtonConstants.APPLY_BUTTON));
            setHelpButton(defaultButtonPanel.getButton(ButtonConstants.HELP_BUTTON));
        }
        // Applied with or without buttons. Closing through the title bar disposes the dialog
        // without calling ok() or cancel(), so okPerformed keeps its last value.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Indique si l'action demandée a été éffectuée.
     *
     * @return true si l'action demandée a été éffectuée.
     */
    public boolean okPerformed() {
        return okPerformed;
    }

    /**
     * Dimensionne la fenêtre à sa taille préférée, puis la centre.
     */
    @Override
    public final void pack() {
        // Centering must follow the packing because it depends on the final size. The method is
        // final so a subclass cannot split the two steps.
        super.pack();
        SwingUtil.centerDialog(this, false);
    }

    public JButton getApplyButton() {
        return applyButton;
    }

    /**
     * Renvoi le panneau des boutons.
     *
     * @return panneau des boutons.
     */
    public DefaultButtonPanel getButtonPanel() {
        return defaultButtonPanel;
    }

    /**
     * Créer une nouvelle boite de dialogue {@link DefaultDialog}.
     * <p>Le composant {@param content} est ajouté dans le centre du contentPane de la boite de dialogue
     * et celle-ci est dimensionnée automatiquement ({@link Window#pack()}). La fenêtre du paramètre
     * {@param parent} est utilisée en tant que propriétaire de la boîte de dialogue.</p>
     *
     * @param parent          composant parent.
     * @param title           titre de la boite de dialogue
     * @param modal           true si la boite de dialogue doit être modale
     * @param content         composant à placer au centre
     * @param buttonDisplayed masque d'affichage des boutons.
     *
     * @return nouvelle boite de dialogue {@link DefaultDialog}.
     *
     * @see DefaultButtonPanel#setButtonDisplayed(int)
     */
    public static DefaultDialog createDialog(Component parent, String title, boolean modal, Component content,
            int buttonDisplayed) {
        // A Window parent is its own owner. Any other component is resolved to its enclosing
        // window. A null parent gives a dialog with no owner.
        Window parentWindow =
                parent instanceof Window
                        ? (Window) parent : parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
        DefaultDialog dialog;
        // Dialog is tested first so a parent dialog becomes the owner and the new dialog stays
        // above it.
        if (parentWindow instanceof Dialog) {
            dialog = new DefaultDialog((Dialog) parentWindow, title, modal, buttonDisplayed);
        } else if (parentWindow instanceof Frame || parentWindow == null) {
            dialog = new DefaultDialog((Frame) parentWindow, title, modal, buttonDisplayed);
        } else {
            // Other window types are not used as owner. The dialog is created without one.
            logger.warn("parent window is neither a Dialog nor a Frame : " + parentWindow);
            dialog = new DefaultDialog((Frame) null, title, modal, buttonDisplayed);
        }
        // Without content the dialog is neither packed nor centered, so the caller must size it.
        if (content != null) {
            dialog.getContentPane().add(content, BorderLayout.CENTER);
            dialog.pack();
        }
        return dialog;
    }
}
