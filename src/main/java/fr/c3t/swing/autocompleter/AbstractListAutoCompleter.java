/*
 * Attaches a popup completion list to a text component and keeps it in step with typing. Each
 * insert or removal in the document hides the popup; it reopens below the start of the caret
 * selection only if the component is enabled and showing and the subclass's updateListData returns
 * true. Enter is bound to the accept action only while the popup is visible. Accepting hides the
 * popup and passes the selection to acceptedListItem with the document listener detached, so text
 * the subclass writes does not reopen the popup.
 */
package fr.c3t.swing.autocompleter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Completion of a text component with a list shown in a popup under it.
 * <p>The popup opens when the text changes and {@link #updateListData()} returns true;
 * Up/Down move the selection, Enter (or a click) accepts the selected item, Esc hides the popup.</p>
 */
public abstract class AbstractListAutoCompleter {

  /**
   * The completed text component.
   */
  protected JTextComponent textComponent;

  /**
   * The completion list.
   */
  protected JList list = new JList();

  private JPopupMenu popup = new JPopupMenu();

  /**
   * The same KeyStroke instance is used to register and to unregister Enter, so the two calls
   * address the same binding.
   */
  private static final KeyStroke ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

  private DocumentListener documentListener = new DocumentListener() {
    public void insertUpdate(DocumentEvent e) {
      showPopup();
    }

    public void removeUpdate(DocumentEvent e) {
      showPopup();
    }

    public void changedUpdate(DocumentEvent e) {
      // attributes only
    }
  };

  /**
   * The listener is removed before acceptedListItem and re-added in finally, so it is restored
   * even if the subclass throws.
   */
  private ActionListener acceptAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      popup.setVisible(false);
      textComponent.getDocument().removeDocumentListener(documentListener);
      try {
        // getSelectedValue gives null when nothing is selected, so null reaches acceptedListItem;
        // a non-String list item would fail this cast.
        acceptedListItem((String) list.getSelectedValue());
      } finally {
        textComponent.getDocument().addDocumentListener(documentListener);
      }
    }
  };

  /**
   * @param textComponent the completed text component
   */
  public AbstractListAutoCompleter(JTextComponent textComponent) {
    this.textComponent = textComponent;
    JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(null);
    // List, scrollbar and popup are made non-focusable so keystrokes keep going to the text
    // component, which holds the Up, Down, Esc and Enter bindings.
    list.setFocusable(false);
    scrollPane.getVerticalScrollBar().setFocusable(false);
    popup.setBorder(BorderFactory.createLineBorder(Color.black));
    popup.setFocusable(false);
    popup.add(scrollPane);
    popup.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Enter is bound only while the popup shows, so at other times Enter keeps the text
        // component's normal behaviour.
        AbstractListAutoCompleter.this.textComponent.registerKeyboardAction(acceptAction, ENTER,
            JComponent.WHEN_FOCUSED);
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        AbstractListAutoCompleter.this.textComponent.unregisterKeyboardAction(ENTER);
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
        // nothing
      }
    });
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Passes a null event; the accept action never reads it.
        acceptAction.actionPerformed(null);
      }
    });

    textComponent.getDocument().addDocumentListener(documentListener);
    textComponent.registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (popup.isVisible()) {
          // With no selection the index is -1, so Down selects item 0; at the last item the
          // out-of-range index is ignored by select.
          select(list.getSelectedIndex() + 1);
        } else {
          showPopup();
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_FOCUSED);
    textComponent.registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (popup.isVisible()) {
          // From item 0 or from no selection the index goes negative and select ignores it.
          select(list.getSelectedIndex() - 1);
        }
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_FOCUSED);
    textComponent.registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        popup.setVisible(false);
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_FOCUSED);
  }

  private void select(int index) {
    if (index >= 0 && index < list.getModel().getSize()) {
      list.setSelectedIndex(index);
      list.ensureIndexIsVisible(index);
    }
  }

  private void showPopup() {
    // Hiding first means the popup stays closed when updateListData returns false.
    popup.setVisible(false);
    if (textComponent.isEnabled() && textComponent.isShowing() && updateListData()) {
      int size = list.getModel().getSize();
      // Shows at most 10 rows: 25 items give 10 visible rows and a scrollbar, 3 items give 3.
      list.setVisibleRowCount(Math.min(size, 10));
      int x = 0;
      try {
        // Places the popup at the x of the selection start (the smaller of dot and mark); a null
        // rectangle or a BadLocationException leaves x at 0.
        Rectangle2D r = textComponent.modelToView2D(
            Math.min(textComponent.getCaret().getDot(), textComponent.getCaret().getMark()));
        x = (r != null) ? (int) r.getX() : 0;
      } catch (BadLocationException e) {
        // keep x = 0
      }
      // A y of the component's height puts the popup just under the text component.
      popup.show(textComponent, x, textComponent.getHeight());
      textComponent.requestFocusInWindow();
    }
  }

  /**
   * Fills the list according to the text component's text.
   *
   * @return true if the list must be shown
   */
  protected abstract boolean updateListData();

  /**
   * Called when the user accepts an item of the list.
   *
   * @param selected the accepted item (null if none is selected)
   */
  protected abstract void acceptedListItem(String selected);
}
