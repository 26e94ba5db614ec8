/*
 * Provides incremental search over a Swing component through a popup text field. Invoking the
 * action from a component records it as the target, shows the field in a popup just above the
 * component's visible area, and starts listening to the field. Each text edit, and each Up or Down
 * key press, reshows the popup and calls the abstract changed(component, text, bias); its boolean
 * result turns the text black on success or red otherwise. Enter or Escape hides the popup, and
 * hiding returns focus to the target component.
 */
package fr.c3t.swing.search;

import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Position;

public abstract class FindAction extends AbstractAction implements
		DocumentListener, KeyListener, PopupMenuListener {

	private JPopupMenu popup;
	private boolean ignoreCase;

	protected JTextField searchField;
	protected JComponent component;
	protected JLabel searchLabel;

	public FindAction(boolean ignoreCase) {
		super("incremental-search-case" + (ignoreCase ? "in" : "")
				+ "sensitive");

		popup = new JPopupMenu();
		searchField = new JTextField();
		searchLabel = new JLabel();
		this.ignoreCase = ignoreCase;

		int modifiers = Event.CTRL_MASK;
		if (ignoreCase)
			modifiers |= Event.SHIFT_MASK;
		putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I,
				modifiers));

		initPopup();
	}

	private void initPopup() {
		searchField.setOpaque(false);
		searchField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		searchField.setFont(new Font("DialogInput", Font.PLAIN, 12));
		searchLabel.setFont(new Font("DialogInput", Font.BOLD, 12));

		JPanel searchPanel = new JPanel(
				new FlowLayout(FlowLayout.LEFT, 5, 0));
		searchPanel.setBackground(UIManager.getColor("ToolTip.background"));
		searchPanel.add(searchLabel);
		searchPanel.add(searchField);
		searchPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		popup.setBorder(BorderFactory.createLineBorder(Color.black));
		popup.add(searchPanel);
		popup.addPopupMenuListener(this);

		// Escape only hides the popup; popupMenuWillBecomeInvisible then gives focus back to the
		// searched component.
		searchField.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popup.setVisible(false);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_FOCUSED);
	}

	public void actionPerformed(ActionEvent e) {
		// The field's own action event (Enter) ends the search. Any other source starts a search
		// on that source, which must be a JComponent.
		if (e.getSource() == searchField) {
			popup.setVisible(false);
			component = null;

		} else {

			component = ((JComponent) e.getSource());
			searchLabel.setText(getSearchLabelText());

			// The listeners are detached while initSearch sets the starting text, so seeding the
			// field does not trigger a search. Re-adding them afterwards also keeps them from
			// being registered twice when the action fires again.
			searchField.removeActionListener(this);
			searchField.removeKeyListener(this);
			searchField.getDocument().removeDocumentListener(this);

			initSearch(e);

			searchField.addActionListener(this);
			searchField.addKeyListener(this);
			searchField.getDocument().addDocumentListener(this);

			Rectangle rect = component.getVisibleRect();
			// The popup sits 5 pixels above the top of the visible area: with rect.y at 100 and a
			// popup 20 high, it is shown at y 75.
			popup.show(component, rect.x, rect.y
					- popup.getPreferredSize().height - 5);
			searchField.requestFocus();

		}
	}

	public void insertUpdate(DocumentEvent e) {
		changed(null);
	}

	public void removeUpdate(DocumentEvent e) {
		changed(null);
	}

	public void changedUpdate(DocumentEvent e) {
	}

	public void keyPressed(KeyEvent ke) {
		// Recorded on every key press so subclasses can read it through controlDown() while
		// changed runs.
		controlDown = ke.isControlDown();
		switch (ke.getKeyCode()) {
		case KeyEvent.VK_UP:
			// Up searches backward and Down forward; text edits pass a null bias.
			changed(Position.Bias.Backward);
			break;
		case KeyEvent.VK_DOWN:
			changed(Position.Bias.Forward);
			break;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		component.requestFocus();
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	protected void initSearch(ActionEvent e) {
		// Subclasses can override this to seed the field from the triggering event.
		searchField.setText(" ");
		searchField.setForeground(Color.black);
	}

	private void changed(Position.Bias searchPosition) {
		popup.setVisible(false);
		popup.setVisible(true);
		searchField.requestFocus();
		searchField.setForeground(changed(component, searchField.getText(),
				searchPosition) ? Color.black : Color.red);
	}

	private boolean controlDown = false;

	protected boolean controlDown() {
		return controlDown;
	}

	protected boolean ignoreCase() {
		return ignoreCase;
	}

	/**
	 * Compares through the StringConvertor stored as the component's client property, falling back
	 * to toString. A match is a substring test, with both sides lowercased when ignoreCase is set.
	 * For example, "Paris" contains "ari", and also "PAR" when case is ignored. A null value or a
	 * null converted string never matches.
	 */
	protected boolean match(Object value, String searchedValue) {
		if (value != null) {
			StringConvertor convertor = (StringConvertor) component
					.getClientProperty(StringConvertor.class);
			String stringValue = convertor != null ? convertor.toString(value)
					: value.toString();
			if (stringValue != null) {
				if (ignoreCase) {
					stringValue = stringValue.toLowerCase();
					searchedValue = searchedValue.toLowerCase();
				}
				return (stringValue.indexOf(searchedValue) != -1);
			}
		}
		return false;
	}

	/**
	 * Returns whether the text was found. The bias is null for text edits, Backward for Up and
	 * Forward for Down.
	 */
	protected abstract boolean changed(JComponent component, String text,
			Position.Bias searchPosition);

	protected String getSearchLabelText() {
		return "Rechercher :";
	}

}
