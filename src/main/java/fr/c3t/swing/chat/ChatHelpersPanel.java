/*
 * Lets the user maintain named text snippets, mapping each title to its text, through an editable
 * list of titles. The list panel holds the titles and the helpers map holds each title's text.
 * Creating or editing an item opens a modal dialog, and removing an item drops its map entry.
 * getHelpers rebuilds a map in the list's current order, so only titles still listed are returned.
 */
package fr.c3t.swing.chat;

import fr.c3t.swing.AbstractMutableListPanel;
import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultPropertySheetEditorDialog;
import fr.c3t.swing.JMutableListPanel;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Panel permettant la définition des différentes aides à la rédaction d'un chat
 * 
 */
public class ChatHelpersPanel extends JPanel {

	/**
	 * Title-to-text store in insertion order. It can hold titles no longer in the list, such as
	 * the old title after a rename, so getHelpers filters by the list.
	 */
	private Map<String, String> helpers = new LinkedHashMap<String, String>();

	private JMutableListPanel<String> helpersListPanel;

	/**
	 * Constructeur
	 */
	public ChatHelpersPanel() {
		initComponents();

		helpersListPanel.setListener(new AbstractMutableListPanel.MutableListener<String>() {

			@Override
			public String editItem(String item) {
				return edit(item);
			}

			@Override
			public String createItem() {
				// Creation reuses the edit dialog with a null title, so the dialog opens blank.
				return editItem(null);
			}

			@Override
			public boolean canRemoveItem(String item) {
				// Removal is always allowed, and the text is dropped from the map before the list
				// removes the title.
				helpers.remove(item);
				return true;
			}
		});
	}

	public Map<String, String> getHelpers() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The list's order sets the result's order, and each value is looked up by title in the
		// map.
		for (String helper : helpersListPanel.getItems()) {
			map.put(helper, helpers.get(helper));
		}
		return map;
	}

	public void setHelpers(Map<String, String> helpers) {
		if (helpers != null) {
			// Merges into the existing entries rather than replacing them. A null argument leaves
			// both the map and the list unchanged.
			this.helpers.putAll(helpers);

			helpersListPanel.setItems(this.helpers.keySet());
		}
	}

	private String edit(String helper) {
		ChatHelperPanel chatHelperPanel = new ChatHelperPanel();
		if (helper != null) {
			chatHelperPanel.setTitle(helper);
			chatHelperPanel.setText(helpers.get(helper));
		}

		DefaultPropertySheetEditorDialog dialog = DefaultPropertySheetEditorDialog.createDialog(this,
				"Aide à la rédaction", true, chatHelperPanel, ButtonConstants.OK_BUTTON | ButtonConstants.CANCEL_BUTTON);
		dialog.setVisible(true);
		// A title equal to another listed item is refused by returning null, while keeping the
		// edited item's own title is allowed. For example, renaming "A" to "B" while "B" is listed
		// returns null.
		if (dialog.confirmed()) {
			for (String other : helpersListPanel.getItems()) {
				if (other.equals(chatHelperPanel.getTitle()) && !other.equals(helper)) {
					return null;
				}
			}
			// The map is written only after a confirmed, non-clashing title. Cancelling also
			// returns null.
			helpers.put(chatHelperPanel.getTitle(), chatHelperPanel.getText());
			return chatHelperPanel.getTitle();
		}
		return null;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {

		helpersListPanel = new JMutableListPanel<String>();
		helpersListPanel.setEnforceUnicity(true);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addComponent(helpersListPanel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addComponent(helpersListPanel, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE).addContainerGap()));
	}
}
