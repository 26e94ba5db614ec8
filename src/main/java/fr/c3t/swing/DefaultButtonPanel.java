package fr.c3t.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Définit un panneau de boutons standard.
 * <p>Par défaut, seuls les boutons OK, Annuler, Appliquer et Aide sont affichés. Les <b>boutons</b> disponibles sont:</p>
 * <ul>
 *  <li>Précédent</li>
 *  <li>Suivant</li>
 *  <li>Ok</li>
 *  <li>Annuler</li>
 *  <li>Appliquer</li>
 *  <li>Création</li>
 *  <li>Edition</li>
 *  <li>Suppression</li>
 *  <li>Restaurer</li>
 *  <li>Dupliquer</li>
 *  <li>Importer</li>
 *  <li>Exporter</li>
 *  <li>Aide</li>
 * </ul>
 * <p>Les boutons affichés sont définis par le champs {@link #buttonDisplayed} et peuvent être accédées à
 * l'aide de la méthode {@link #getButton(int)}</p>
 */
public class DefaultButtonPanel extends JPanel {

	/** Masque d'affichage des boutons. */
	private int buttonDisplayed = ButtonConstants.OK_BUTTON | ButtonConstants.CANCEL_BUTTON | ButtonConstants.APPLY_BUTTON | ButtonConstants.HELP_BUTTON;
	/**
	 * FlowLayout is kept in a field because setButtonDisplayed reads its gaps after construction.
	 */
	FlowLayout flowLayout1 = new FlowLayout();
	JButton okButton = new JButton();
	JButton cancelButton = new JButton();
	JButton applyButton = new JButton();
	JButton helpButton = new JButton();
	JButton newButton = new JButton();
	JButton editButton = new JButton();
	JButton deleteButton = new JButton();
	JButton previousButton = new JButton();
	JButton nextButton = new JButton();
	JButton restoreButton = new JButton();
	JButton duplicateButton = new JButton();
	JButton importButton = new JButton();
	JButton exportButton = new JButton();

	/**
	 * Créer un nouvelle instance de <code>DefaultButtonPanel</code> avec les boutons OK, Annuler, Appliquer et Aide visibles.
	 *
	 * @see #setButtonDisplayed(int)
	 */
	public DefaultButtonPanel() {
		// Every button gets its label, mnemonic and action command before the mask is applied. The
		// mask only toggles visibility.
		jbInit();
		setButtonDisplayed(buttonDisplayed);
	}

	/**
	 * Créer un nouvelle instance de <code>DefaultButtonPanel</code> avec les bouttons spécifié par le masque d'affichage.
	 *
	 * @param buttonDisplayed masque d'affichage des boutons (0 ou une combinaisons de flags).
	 *
	 * @see #setButtonDisplayed(int)
	 */
	public DefaultButtonPanel(int buttonDisplayed) {
		// The default mask is applied first through this(), then replaced by the given one. The
		// last call decides the final state.
		this();
		setButtonDisplayed(buttonDisplayed);
	}

	private void jbInit() {
		// The literals match the flag values listed on setButtonDisplayed. This keeps each
		// button's action command consistent with the flag used to fetch it in getButton.
		configureButton(okButton, 1); // ok
		configureButton(cancelButton, 2); // cancel
		configureButton(applyButton, 4); // apply
		configureButton(helpButton, 8); // help
		configureButton(newButton, 16);
		configureButton(editButton, 32);
		configureButton(deleteButton, 64);
		configureButton(previousButton, 128);
		configureButton(nextButton, 256);
		configureButton(restoreButton, 1024);
		configureButton(duplicateButton, 2048);
		configureButton(importButton, 4096);
		configureButton(exportButton, 8192);
		// With right alignment, the visible buttons are packed against the right edge. Hidden
		// buttons take no room.
		setLayout(flowLayout1);
		// Empty border of 0 at the top and 6 pixels on the left, bottom and right.
		setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		// The add order sets the left-to-right order on screen. It is also the order returned by
		// getButtonDisplayed, so the help button always comes last.
		add(previousButton);
		add(nextButton);
		add(okButton);
		add(cancelButton);
		add(applyButton);
		add(newButton);
		add(editButton);
		add(deleteButton);
		add(duplicateButton);
		add(importButton);
		add(exportButton);
		add(restoreButton);
		add(helpButton);
	}

	/**
	 * Renvoi l'objet JButton correspondant au bouton spécifié.
	 *
	 * @param buttonFlag bouton a récuperer.
	 *
	 * @return button demandé, null si le bouton n'est pas affiché.
	 */
	public JButton getButton(int buttonFlag) {
		// le bouton Terminer (512) réutilise le bouton OK
		if (buttonFlag == ButtonConstants.OK_BUTTON && (buttonDisplayed & ButtonConstants.FINISH_BUTTON) != 0) {
			// With the Terminer flag (512) set, asking for OK returns the OK button even when flag
			// 1 is absent, because Terminer is shown on that same button.
			return okButton;
		}
		// A button whose flag is absent from the mask gives null, even though the button exists.
		// Callers must handle null.
		if ((buttonDisplayed & buttonFlag) != 0) {
			// Only single flags match a case. A combined value such as 3 reaches default and gives
			// null.
			switch (buttonFlag) {
				case 1:
					return okButton;

				case 2:
					return cancelButton;

				case 4:
					return applyButton;

				case 8:
					return helpButton;

				case 16:
					return newButton;

				case 32:
					return editButton;

				case 64:
					return deleteButton;

				case 128:
					return previousButton;

				case 256:
					return nextButton;

				// Terminer has no button of its own and shares the OK button.
				case 512:
					return okButton;

				case 1024:
					return restoreButton;

				case 2048:
					return duplicateButton;

				case 4096:
					return importButton;

				case 8192:
					return exportButton;

				default:
					return null;
			}
		}
		return null;
	}

	/**
	 * Renseigne le masque d'affichage des boutons.
	 * <p>Flags: 1 OK, 2 Annuler, 4 Appliquer, 8 Aide, 16 Nouveau, 32 Modifier, 64 Détruire, 128 Précédent,
	 * 256 Suivant, 512 Terminer, 1024 Par défaut, 2048 Dupliquer, 4096 Importer, 8192 Exporter.</p>
	 *
	 * @param buttonDisplayed masque d'affichage des boutons (0 ou une combinaisons de flags).
	 */
	public void setButtonDisplayed(int buttonDisplayed) {
		this.buttonDisplayed = buttonDisplayed;
		// Visibility is recomputed for every button on each call, so a flag dropped from the mask
		// hides its button again.
		okButton.setVisible((this.buttonDisplayed & ButtonConstants.OK_BUTTON) != 0);
		cancelButton.setVisible((this.buttonDisplayed & ButtonConstants.CANCEL_BUTTON) != 0);
		applyButton.setVisible((this.buttonDisplayed & ButtonConstants.APPLY_BUTTON) != 0);
		helpButton.setVisible((this.buttonDisplayed & ButtonConstants.HELP_BUTTON) != 0);
		newButton.setVisible((this.buttonDisplayed & ButtonConstants.NEW_BUTTON) != 0);
		editButton.setVisible((this.buttonDisplayed & ButtonConstants.EDIT_BUTTON) != 0);
		deleteButton.setVisible((this.buttonDisplayed & ButtonConstants.DELETE_BUTTON) != 0);
		previousButton.setVisible((this.buttonDisplayed & ButtonConstants.PREVIOUS_BUTTON) != 0);
		nextButton.setVisible((this.buttonDisplayed & ButtonConstants.NEXT_BUTTON) != 0);
		// This block must run after the OK line above. Otherwise a mask with 512 but without 1
		// would hide the button that Terminer relies on.
		if ((this.buttonDisplayed & ButtonConstants.FINISH_BUTTON) != 0) {
			// Renaming the OK button to Terminer is not undone by a later call without 512.
			okButton.setVisible(true);
			okButton.setText("Terminer");
			okButton.setMnemonic('T');
		}
		restoreButton.setVisible((this.buttonDisplayed & ButtonConstants.RESTORE_BUTTON) != 0);
		duplicateButton.setVisible((this.buttonDisplayed & ButtonConstants.DUPLICATE_BUTTON) != 0);
		importButton.setVisible((this.buttonDisplayed & ButtonConstants.IMPORT_BUTTON) != 0);
		exportButton.setVisible((this.buttonDisplayed & ButtonConstants.EXPORT_BUTTON) != 0);
		SwingUtil.normalizeButtonDimension(this);
		Insets insets = getInsets();
		Dimension dimension = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
		dimension.height += 2 * flowLayout1.getVgap();
		dimension.width += flowLayout1.getHgap();
		List<JButton> buttons = getButtonDisplayed();
		for (JButton button : buttons) {
			dimension.width += button.getPreferredSize().width + flowLayout1.getHgap();
		}
		// Visibility changes only alter the layout once the panel is revalidated.
		revalidate();
	}

	/**
	 * Renvoi la liste des composants buttons qui sont affichés (visibles) par le panneau.
	 *
	 * @return liste des composants buttons qui sont affichés (visibles) par le panneau.
	 */
	public List<JButton> getButtonDisplayed() {
		// Visibility comes from the components themselves, not from the mask. This keeps the OK
		// button in the list when only 512 is set. A new list is built on each call, and it is
		// empty when nothing is visible.
		List<JButton> buttons = new ArrayList<JButton>();
		for (Component component : getComponents()) {
			if (component instanceof JButton && component.isVisible()) {
				buttons.add((JButton) component);
			}
		}
		return buttons;
	}

	/**
	 * Initialise le bouton spécifié avec les informations (label, mnemonic) associées au type passé en paramètre.
	 *
	 * @param button     bouton à configurer.
	 * @param buttonType type de bouton.
	 */
	public static void configureButton(JButton button, int buttonType) {
		// An unknown type leaves the button untouched.
		switch (buttonType) {
			case 1: // ok
				button.setActionCommand(ButtonConstants.OK_ACTION_COMMAND);
				button.setText("OK");
				break;

			case 2: // cancel
				button.setActionCommand(ButtonConstants.CANCEL_ACTION_COMMAND);
				button.setText("Annuler");
				break;

			case 4: // apply
				button.setActionCommand("apply");
				button.setMnemonic('A');
				button.setText("Appliquer");
				break;

			case 8: // help
				button.setActionCommand("help");
				button.setText("Aide");
				break;

			case 16:
				button.setActionCommand("create");
				button.setMnemonic('N');
				button.setText("Nouveau");
				break;

			case 32:
				button.setActionCommand("edit");
				button.setMnemonic('M');
				button.setText("Modifier");
				break;

			case 64:
				button.setActionCommand("delete");
				button.setMnemonic('D');
				button.setText("Détruire");
				break;

			case 128:
				button.setActionCommand("previous");
				button.setText("< Précédent");
				button.setMnemonic('P');
				break;

			case 256:
				button.setActionCommand("next");
				button.setText("Suivant >");
				button.setMnemonic('S');
				break;

			case 512:
				// Terminer sends the same action command as OK, so listeners cannot tell the two
				// apart by command.
				button.setActionCommand(ButtonConstants.OK_ACTION_COMMAND);
				button.setText("Terminer");
				button.setMnemonic('T');
				break;

			case 1024:
				button.setActionCommand("restore");
				button.setMnemonic('R');
				button.setText("Par défaut");
				break;

			case 2048:
				// Duplicate and delete both use mnemonic 'D'.
				button.setActionCommand("duplicate");
				button.setMnemonic('D');
				button.setText("Dupliquer");
				break;

			case 4096:
				button.setActionCommand("importation");
				button.setMnemonic('I');
				button.setText("Importer");
				break;

			case 8192:
				button.setActionCommand("export");
				button.setMnemonic('E');
				button.setText("Exporter");
				break;

			default:
				break;
		}
	}


}
