/*
 * Combines several property sheets, one per card, into a single sheet. Editing the object,
 * refreshing it, applying and cancelling are passed to every card that implements the matching
 * interface. Help, checking and restoring are passed only to the selected card. Cards that do not
 * implement an interface are skipped.
 */
package fr.c3t.swing;

import java.awt.Component;

@SuppressWarnings("serial")
public class JCardPanePropertySheet extends JCardPane implements PropertySheet, StandardPropertySheet, RestorePropertySheet {

  //////////////////////
  // Public methods

  @Override
  public void help() {
    // With no card selected this is null, and the call does nothing.
    final Component selComp = getSelectedComponent();
    if (selComp instanceof PropertySheet) {
      ((PropertySheet)selComp).help();
    }
  }

  @Override
  public void setEditedObject(final Object obj) {
    // Every card gets the same object, whether it is visible or not.
    final int count = getCardCount();
    for (int i = 0; i < count; i++) {
      final Component comp = getComponent(i);
      if (comp instanceof PropertySheet) {
        ((PropertySheet)comp).setEditedObject(obj);
      }
    }
  }

  @Override
  public void editedObjectPropertiesChanged() {
    final int count = getCardCount();
    for (int i = 0; i < count; i++) {
      final Component comp = getComponent(i);
      if (comp instanceof PropertySheet) {
        ((PropertySheet)comp).editedObjectPropertiesChanged();
      }
    }
  }

  @Override
  public void check() throws PropertySheetException {
    // Only the selected card is checked, and its PropertySheetException goes straight to the
    // caller.
    final Component selComp = getSelectedComponent();
    if (selComp instanceof StandardPropertySheet) {
      ((StandardPropertySheet)selComp).check();
    }
  }

  @Override
  public boolean apply() {
    final int count = getCardCount();
    for (int i = 0; i < count; i++) {
      final Component comp = getComponent(i);
      if (comp != null && comp instanceof StandardPropertySheet) {
        // Stops at the first card that refuses. Cards before it stay applied, and later cards are
        // not applied at all.
        if (!((StandardPropertySheet)comp).apply()) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void cancel() {
    // Every card is cancelled, regardless of which one is selected.
    final int count = getCardCount();
    for (int i = 0; i < count; i++) {
      final Component comp = getComponent(i);
      if (comp != null && comp instanceof StandardPropertySheet) {
        ((StandardPropertySheet)comp).cancel();
      }
    }
  }

  @Override
  public void restore() {
    final Component selComp = getSelectedComponent();
    if (selComp instanceof RestorePropertySheet) {
      ((RestorePropertySheet)selComp).restore();
    }
  }

}
