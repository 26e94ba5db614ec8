package fr.c3t.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

/**
 * A JTabbedPane that could be used as a PropertySheet (follow the PropertySheet
 * mechanism instead (inspired) of using Swing ChangeListener mecanism)<br>
 * Its sum as is, of all inner PropertySheet children.<br>
 */
public class JTabbedPanePropertySheet extends JTabbedPane implements PropertySheet, StandardPropertySheet, EditPropertySheet, RestorePropertySheet {

  /**
   * This map is static, so it is shared by every instance. The key is the class name of the
   * nearest ancestor whose class name starts with "fr", and the value is a tab title. Sheets under
   * ancestors of the same class therefore share one remembered tab.
   */
  private static Map<String, String> lastTabMap = new HashMap<String, String>();

  private boolean lastTabMemoryEnabled = true;

  private boolean saveLastTab = false;

  public JTabbedPanePropertySheet() {
    // Field initializers run before this body and set the flag to true, so the listeners are
    // always installed.
    if (lastTabMemoryEnabled) {
      addAncestorListener(new javax.swing.event.AncestorListener() {
        @Override
        public void ancestorAdded(javax.swing.event.AncestorEvent event) {
          // The remembered tab is restored first and only then is saving switched on. Otherwise,
          // selection changes made while tabs are added and shown would overwrite the stored
          // title.
          if (event.getAncestor() == JTabbedPanePropertySheet.this) {
            selectTab();
            saveLastTab = true;
          }
        }

        @Override
        public void ancestorMoved(javax.swing.event.AncestorEvent event) {
        }

        @Override
        public void ancestorRemoved(javax.swing.event.AncestorEvent event) {
        }
      });
      addContainerListener(new ContainerAdapter() {
        @Override
        public void componentAdded(final ContainerEvent e) {
        }
      });
      addChangeListener(new javax.swing.event.ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
          final int index = getSelectedIndex();
          // The index is -1 when there are no tabs.
          if (saveLastTab && index >= 0) {
            setLastTab(getTitleAt(index));
          }
        }
      });
    }
  }

  /**
   * Tabs are matched by title. If no title matches, or there is no matching ancestor, the current
   * selection is kept.
   */
  private void selectTab() {
    String lastTab = getLastTab();
    if (lastTab != null) {
      for (int count = 0; count < getTabCount(); count++) {
        if (lastTab.equals(getTitleAt(count))) {
          setSelectedIndex(count);
          return;
        }
      }
    }
  }

  private void setLastTab(String lastTab) {
    Container parent = this;
    // Only the first ancestor whose class name starts with "fr" is used. Without one, nothing is
    // stored.
    while ((parent = parent.getParent()) != null) {
      if (parent.getClass().getName().startsWith("fr")) {
        lastTabMap.put(parent.getClass().getName(), lastTab);
        break;
      }
    }
  }

  private String getLastTab() {
    Container parent = this;
    while ((parent = parent.getParent()) != null) {
      if (parent.getClass().getName().startsWith("fr")) {
        return lastTabMap.get(parent.getClass().getName());
      }
    }
    return null;
  }

  /**
   * Distribute to all components (that implements PropertySheet) the
   * editedObject
   */
  public void setEditedObject(Object editedObject) {
    for (int i = 0; i < getTabCount(); i++) {
      Component component = getComponentAt(i);
      if (component instanceof PropertySheet) {
        ((PropertySheet) component).setEditedObject(editedObject);
      }
    }
  }

  /**
   * Cancel all components (that implement StandardPropertySheet)
   */
  public void cancel() {
    for (int i = 0; i < getTabCount(); i++) {
      Component component = getComponentAt(i);
      if (component instanceof StandardPropertySheet) {
        ((StandardPropertySheet) component).cancel();
      }
    }
  }

  /**
   * Check all component (that implement StandardPropertySheet), and asking
   * question for choosing if whe replace the edited objets (in case of a
   * PropertySheetWarningException) for all components. If user choose to not
   * replace we rethrow a PropertySheetException
   */
  public void check() throws PropertySheetException {
    // Tabs are checked in order and the first failure stops the loop. Warnings are chained, and
    // each one is asked in turn. A "No" on any warning highlights its component, selects the tab
    // and throws. If every warning is accepted, checking moves on to the next tab.
    for (int i = 0; i < getTabCount(); i++) {
      Component component = getComponentAt(i);
      if (component instanceof StandardPropertySheet) {
        try {
          ((StandardPropertySheet) component).check();
        } catch (PropertySheetWarningException e1) {
          PropertySheetWarningException e2 = e1;
          for (; e2 != null; e2 = e2.getNextException()) {
            if (JOptionPane.showConfirmDialog(this, e2.getMessage(), "Attention", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
              SwingUtil.highlightComponent(e2.getComponent());
              setSelectedComponent(component);
              throw new PropertySheetException(e2.getMessage(), e2.getComponent()) {
              };
            }
          }

        } catch (PropertySheetException e1) {
          setSelectedComponent(component);
          throw e1;
        }
      }
    }
  }

  /**
   * Apply all components (that implement StandardPropertySHeet)
   */
  public boolean apply() {
    // Stops at the first tab that returns false. Tabs already applied before it are not rolled
    // back.
    for (int i = 0; i < getTabCount(); i++) {
      Component component = getComponentAt(i);
      if (component instanceof StandardPropertySheet) {
        if (!((StandardPropertySheet) component).apply()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Management of the help request. Is that the selected component implements
   * the PropertySheet distribute the help request to this component
   * 
   */
  public void help() {
    // Help goes only to the selected tab, as does restore below.
    Component component = getSelectedComponent();
    if (component instanceof PropertySheet) {
      ((PropertySheet) component).help();
    }
  }

  /**
   * Distribute the editedObjectPropertiesChanged request for all components
   * (that implements the PropertySheet).
   */
  public void editedObjectPropertiesChanged() {
    for (int i = 0; i < getTabCount(); i++) {
      Component component = getComponentAt(i);
      if (component instanceof PropertySheet) {
        ((PropertySheet) component).editedObjectPropertiesChanged();
      }
    }

  }

  /**
   * Does nothing.
   */
  public void create() {
  }

  /**
   * Does nothing.
   */
  public void edit() {
  }

  /**
   * Does nothing.
   */
  public void canDelete() throws PropertySheetException {
  }

  /**
   * Does nothing.
   */
  public void delete() {
  }

  /**
   * Call Restore for the selected components (that implements
   * RestorePropertySheet)
   */
  public void restore() {
    Component component = getSelectedComponent();
    if (component instanceof RestorePropertySheet) {
      ((RestorePropertySheet) component).restore();
    }
  }

}
