/*
 * Stacks child components as named cards and shows at most one at a time: the card whose index a
 * SingleSelectionModel holds. Every add and insert path ends in insertCard, which hides the new
 * card, while setSelectedIndex hides the previously selected card and shows the new one. The
 * nested Layout sizes the pane to its largest child and stretches the first visible child over the
 * inner area. Changes in the model are relayed by ModelListener to the pane's own ChangeListeners,
 * with the pane as the event source.
 */
package fr.c3t.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SingleSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class JCardPane extends JPanel {

  private static Logger logger = Logger.getLogger(JCardPane.class);

  //////////////////////
  // Members

  private Layout cardLayout = new Layout();
  /**
   * Set once a card with a tooltip has been added, so the pane registers with the ToolTipManager
   * at most once.
   */
  private boolean haveRegistered;
  /**
   * Holds the selected card index, or -1 for none; it must be set before any card is added,
   * because insertCard and setSelectedIndex read it.
   */
  protected SingleSelectionModel model;
  protected ChangeListener changeListener = null;
  /**
   * Created lazily on the first notification and then reused for all of them; transient, so it is
   * not serialized with the pane.
   */
  protected transient ChangeEvent changeEvent = null;

  //////////////////////
  // Constructors

  public JCardPane() {
    try {
      // A failure here is only logged, and construction goes on to install the model.
      jbInit();
    } catch (Exception ex) {
      logger.error("cannot initialize gui components ?!", ex);
    }
    setModel(new DefaultSingleSelectionModel());
  }

  //////////////////////
  // Public methods

  @Override
  public Component add(final Component comp) {
    // The component's own name becomes the card title, so an unnamed component becomes a card
    // titled null.
    addCard(comp.getName(), comp);
    return comp;
  }

  @Override
  public Component add(final Component comp, final int index) {
    insertCard(comp.getName(), comp, index);
    return comp;
  }

  @Override
  public void add(final Component comp, final Object constraints) {
    // An index of -1 means append after the last card.
    add(comp, constraints, -1);
  }

  @Override
  public void add(final Component comp, final Object constraints, final int index) {
    // Constraints that are not Strings are dropped, which leaves the component's name unchanged.
    final String title = constraints instanceof String ? (String)constraints : null;
    insertCard(title, comp, index);
  }

  @Override
  public Component add(final String name, final Component comp) {
    insertCard(name, comp, -1);
    return comp;
  }

  @Override
  public void remove(final Component comp) {
    final int index = indexOfComponent(comp);
    if (index != -1) {
      removeCard(index);
    }
  }

  @Override
  public void remove(final int index) {
    removeCard(index);
  }

  @Override
  public void removeAll() {
    // Deselecting first hides the selected card. Every child is then made visible again so
    // components leave the pane visible, as they do in removeCard.
    setSelectedIndex(-1);
    final int count = getCardCount();
    for (int i = 0; i < count; i++) {
      final Component comp = getComponent(i);
      if (comp != null) {
        comp.setVisible(true);
      }
    }
    super.removeAll();
    revalidate();
    repaint();
  }

  //////////////////////
  // Initialisation

  private void jbInit() throws Exception{
    // The custom Layout has to be installed before cards are added, because its addLayoutComponent
    // is what copies titles into component names.
    setLayout(cardLayout);
  }

  // ///////////////////////
  // Public methods

  public void addChangeListener(final ChangeListener listener) {
    listenerList.add(ChangeListener.class, listener);
  }

  public void addCard(final String title, final Component comp) {
    insertCard(title, comp, -1);
  }

  /**
   * setModel calls this for each new model, so subclasses can override it to supply a different
   * relay listener.
   */
  protected ChangeListener createChangeListener() {
    return new ModelListener();
  }

  protected void fireStateChanged() {
    final Object[] listeners = listenerList.getListenerList();
    // The listener list stores pairs of class and listener, so it is walked backwards in steps of
    // two; the most recently added listener is notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ChangeListener.class) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
      }
    }
  }

  public int getCardCount() {
    return getComponentCount();
  }

  public Rectangle getBoundsAt(final int index) {
    final Component comp = getComponent(index);
    if (comp != null) {
      return comp.getBounds();
    } else {
      return null;
    }
  }

  public SingleSelectionModel getModel() {
    return model;
  }

  /**
   * Returns null when no card is selected.
   */
  Component getSelectedComponent() {
    final int selIndex = getSelectedIndex();
    return (selIndex == -1) ? null : getComponent(selIndex);
  }

  public int getSelectedIndex() {
    return model.getSelectedIndex();
  }

  public String getTitleAt(final int index) {
    final Component component = getComponent(index);
    return component != null ? component.getName() : null;
  }

  /**
   * Matches by identity, not equals, and returns the first match or -1.
   */
  public int indexOfComponent(final Component comp) {
    final Component[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] == comp) {
        return i;
      }
    }
    return -1;
  }

  public int indexOfCard(final String title) {
    final Component[] components = getComponents();
    for (int i = 0; i < components.length; i++) {
      // A null title matches the first card without a name; otherwise names are compared with
      // equals.
      if (title == null ? components[i].getName() == null : title.equals(components[i].getName())) {
        return i;
      }
    }
    return -1;
  }

  public void insertCard(final String name, final Component comp, final int index) {
    int idx2;
    // Inserting a component that is already a card first removes it, so it is moved rather than
    // added twice, and index then counts positions after that removal.
    if (comp != null && (idx2 = indexOfComponent(comp)) != -1) {
      removeCard(idx2);
    }
    // For example, with 3 cards an index of -1 gives 3, so the card is appended.
    final int newIndex = (index == -1 ? getCardCount() : index);
    if (comp != null) {
      // New cards start hidden, so only the card that setSelectedIndex shows becomes visible.
      comp.setVisible(false);
      addImpl(comp, name, newIndex);
    }
    // Only the very first card is selected automatically, which also makes it visible; later
    // inserts leave the selection index unchanged.
    if (getComponentCount() == 1) setSelectedIndex(0);
    if (!haveRegistered && comp instanceof JComponent) {
      if (((JComponent)comp).getToolTipText() != null) {
        ToolTipManager.sharedInstance().registerComponent(this);
        haveRegistered = true;
      }
    }
    revalidate();
    repaint();
  }

  public void removeChangeListener(final ChangeListener listener) {
    listenerList.remove(ChangeListener.class, listener);
  }

  public void removeCard(final int index) {
    final int nTabs = getCardCount();
    final int cur = getSelectedIndex();
    // When the removed card is the selected last card, the selection moves back first. For
    // example, with 3 cards and card 2 selected, removing card 2 selects card 1.
    if (index == cur && cur >= nTabs - 1) {
      setSelectedIndex(cur - 1);
    }
    final Component component = getComponent(index);
    super.remove(index);
    // The removed component is handed back visible, whatever state it had as a card.
    component.setVisible(true);
    // Cards after the removed one shift down, so a later selection follows its card. For example,
    // with card 3 selected, removing card 1 selects card 2. Otherwise the current index is applied
    // again, which shows whichever card now sits at that index.
    setSelectedIndex(index < cur ? cur - 1 : getSelectedIndex());
    revalidate();
    repaint();
  }

  public void setModel(final SingleSelectionModel model) {
    // The relay listener is moved from the old model to the new one, so listeners of the pane are
    // only ever fed by the current model.
    final SingleSelectionModel oldModel = getModel();
    if (oldModel != null) {
      oldModel.removeChangeListener(changeListener);
      changeListener = null;
    }
    this.model = model;
    if (model != null) {
      changeListener = createChangeListener();
      model.addChangeListener(changeListener);
    }
    // Reports the swap as the bound property "model".
    firePropertyChange("model", oldModel, model);
    repaint();
  }

  public void setSelectedComponent(final Component comp) {
    final int index = indexOfComponent(comp);
    if (index != -1) {
      setSelectedIndex(index);
    } else {
      // Components that are not cards of this pane are rejected instead of silently ignored.
      throw new IllegalArgumentException("component not found in card pane");
    }
  }

  public void setSelectedIndex(final int index) {
    final int old = model.getSelectedIndex();
    try {
      // getComponent throws ArrayIndexOutOfBoundsException when old is -1 or past the end, which
      // is caught so that nothing is hidden in that case.
      final Component oldSelectedComp = getComponent(old);
      oldSelectedComp.setVisible(false);
    } catch (final ArrayIndexOutOfBoundsException ex) {
    }
    int newIndex = index;
    // Any out-of-range index means no selection. For example, with 3 cards both 5 and -2 become
    // -1.
    if (newIndex < 0 || newIndex > getCardCount() - 1) {
      newIndex = -1;
    }
    model.setSelectedIndex(newIndex);
    try {
      // With -1 the lookup throws, and the catch leaves every card hidden.
      final Component newSelectedComp = getComponent(newIndex);
      newSelectedComp.setVisible(true);
    } catch (final ArrayIndexOutOfBoundsException ex) {
    }
  }

  public void first() {
    setSelectedIndex(0);
  }

  /**
   * Stops at the last card without wrapping, and selects the first card when nothing is selected.
   */
  public void next() {
    final int idx = getSelectedIndex();
    if (idx != -1) {
      if (idx < getCardCount() - 1) {
        setSelectedIndex(idx + 1);
      }
    } else {
      first();
    }
  }

  /**
   * Stops at the first card without wrapping, and selects the last card when nothing is selected.
   */
  public void previous() {
    final int idx = getSelectedIndex();
    if (idx != -1) {
      if (idx > 0) {
        setSelectedIndex(idx - 1);
      }
    } else {
      last();
    }
  }

  public void last() {
    // With no cards this passes -1, which clears the selection.
    setSelectedIndex(getCardCount() - 1);
  }

  //////////////////////
  // Internal classes

  private static class Layout implements LayoutManager {

    @Override
    public void addLayoutComponent(final String name, final Component comp) {
      // Container.addImpl passes the title here as a String constraint; a null title leaves the
      // component's name unchanged.
      if(name != null) {
        comp.setName(name);
      }
    }

    @Override
    public void removeLayoutComponent(final Component comp) {}

    @Override
    public Dimension preferredLayoutSize(final Container parent) {
      // Each dimension is the larger of the insets total and the largest preferred child size. For
      // example, with 5-pixel insets and children 200x100 and 150x300, the result is 200x300.
      final int nComps = parent.getComponentCount();
      final Insets insets = parent.getInsets();
      int width = insets.left + insets.right;
      int height = insets.top + insets.bottom;
      for (int i = 0; i < nComps; i++) {
        final Dimension size = parent.getComponent(i).getPreferredSize();
        if (size.width > width) width = size.width;
        if (size.height > height) height = size.height;
      }
      return new Dimension(width, height);
    }

    @Override
    public Dimension minimumLayoutSize(final Container parent) {
      final int nComps = parent.getComponentCount();
      final Insets insets = parent.getInsets();
      int width = insets.left + insets.right;
      int height = insets.top + insets.bottom;
      for (int i = 0; i < nComps; i++) {
        final Component comp = parent.getComponent(i);
        final Dimension size = comp.getMinimumSize();
        if (comp instanceof JComponent) {
          // A child without an explicit minimum size has its current minimum stored as an explicit
          // value, so later changes to its computed minimum are not seen.
          if (!((JComponent)comp).isMinimumSizeSet()) {
            ((JComponent)comp).setMinimumSize(size);
          }
        }
        if (size.width > width) width = size.width;
        if (size.height > height) height = size.height;
      }
      return new Dimension(width, height);
    }

    @Override
    public void layoutContainer(final Container parent) {
      final int nComps = parent.getComponentCount();
      final Insets insets = parent.getInsets();
      // Only the first visible card is laid out, filling the inner area
      for (int i = 0; i < nComps; i++) {
        final Component comp = parent.getComponent(i);
        if (!comp.isVisible()) continue;
        // The parent's own width and height are used, minus insets, so the card fills the pane's
        // inner area.
        final Rectangle r = parent.getBounds();
        final int width = r.width - insets.left - insets.right;
        final int height = r.height - insets.top - insets.bottom;
        comp.setBounds(insets.left, insets.top, width, height);
        break;
      }
    }

  }

  /**
   * Installed on the model by setModel, so any change of the selected index reaches the pane's
   * ChangeListeners.
   */
  protected class ModelListener implements ChangeListener, Serializable {

    @Override
    public void stateChanged(final ChangeEvent e) {
      fireStateChanged();
    }

  }

}
