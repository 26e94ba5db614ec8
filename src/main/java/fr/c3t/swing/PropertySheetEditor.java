package fr.c3t.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * This class wraps a single PropertySheet in the centre, with the button panel below it. Optional
 * interface calls are forwarded only when the sheet implements that interface; otherwise they do
 * nothing.
 */
public class PropertySheetEditor
  extends JPanel
  implements PropertySheet, StandardPropertySheet, EditPropertySheet,
             RestorePropertySheet {
  private static Logger logger
    = Logger.getLogger(PropertySheetEditor.class);

  /**
   * Edited object.
   */
  protected Object editedObject;

  /**
   * Property sheet content.
   */
  private PropertySheet propertySheet;

  /**
   * String representing last clicked button. By default "cancel" since if user
   * close the dialog, no button was clicked and cancel action must be
   * performed.
   */
  protected String clickedButton = ButtonConstants.CANCEL_ACTION_COMMAND;

  /**
   * Panel that contains buttons.
   */
  protected DefaultButtonPanel defaultButtonPanel
    = new DefaultButtonPanel();

  /**
   * Stores parent component (normally a dialog) to close it when ok or cancel
   * is pressed.
   */
  protected Container parent;

  /**
   * This flag indicates if parent dialog should be closed when ok or cancel
   * are clicked.
   */
  private boolean closeParentFlag;

  /**
   * An action listener that forwards events to dispatchAction.
   */
  private ActionListener defaultActionListener
    = new ActionListener() {
      // A single listener instance lets setButtonDisplayed remove it from old buttons and add it
      // to new ones.
      @Override
	public void actionPerformed(ActionEvent actionEvent) {
        dispatchAction(actionEvent);
      }
    };

  public PropertySheetEditor() {
    setLayout(new BorderLayout());
    add(defaultButtonPanel, BorderLayout.SOUTH);
  }

  /**
   * setParent enables closing when the parent is a Dialog.
   */
  public PropertySheetEditor(Container parent) {
    this();
    setParent(parent);
  }

  @Override
public void setEditedObject(Object object) {
    // The object is stored even when no sheet is set. setPropertySheet does not pass it on to a
    // sheet set later.
    editedObject = object;

    if (propertySheet != null) {
      propertySheet.setEditedObject(object);
    }
  }

  /**
   * If possible, tells property sheet to cancel all modifications
   * (redisplay last values).
   * @see StandardPropertySheet#cancel()
   */
  @Override
public void cancel() {
    if (propertySheet instanceof StandardPropertySheet) {
      ((StandardPropertySheet)propertySheet).cancel();
    }
  }

 /**
  * If possible, tells property sheet to check values panel.
  */
 @Override
public void check()
   throws PropertySheetException {
   // Only error and warning exceptions are logged and shown to the user. Any other
   // PropertySheetException propagates unchanged. Warnings the user accepts are swallowed, so
   // check() returns normally.
   try {
     if (propertySheet instanceof StandardPropertySheet) {
       ((StandardPropertySheet)propertySheet).check();
     }
   } catch (PropertySheetErrorException e) {
     logger.error("error received while checking values of property sheet "
                  + e.getComponent());
     managePropertySheetException(e);
   } catch (PropertySheetWarningException e) {
     logger.warn("warning received while checking values of property sheet "
                 + e.getComponent());
     managePropertySheetException(e);
   }
 }

  /**
   * Calls {@link #check()} and, if applies on a
   * <tt>StandardPropertySheet</tt>, calls its
   * {@link StandardPropertySheet#apply() apply} method.
   * @return <tt>true</tt> if values could be applied properly
   *   (or if the property sheet does not implement <tt>StandardPropertySheet
   *   </tt>), <tt>false</tt> otherwise.
   */
  @Override
public boolean apply() {
    try {
      // A rejected check means the sheet's apply() is never called.
      check();
    } catch (PropertySheetException e) {
      return false;
    }

    if (propertySheet instanceof StandardPropertySheet) {
      return ((StandardPropertySheet)propertySheet).apply();
    } else {
      return true;
    }
  }

  /**
   * Calls {@link #apply()} and return its return value.
   */
public boolean ok() {
    return apply();
  }

  /**
   * Calls the {@link #help()} method on propertySheet hold by class.
   */
  @Override
public void help() {
    // A property sheet must be set here, otherwise NullPointerException is thrown.
    propertySheet.help();
  }

  /**
   * Calls {@link #editedObjectPropertiesChanged()} method on hold property
   * sheet.
   * @see PropertySheet#editedObjectPropertiesChanged()
   */
  @Override
public void editedObjectPropertiesChanged() {
    // A property sheet must be set here, otherwise NullPointerException is thrown.
    propertySheet.editedObjectPropertiesChanged();
  }

  /**
   * If possible, in other words if property sheet implements
   * <tt>EditPropertySheet</tt>, notifies the property sheet that object does
   * not exist when setting it.
   * @see EditPropertySheet#create()
   */
  @Override
public void create() {
    if (propertySheet instanceof EditPropertySheet) {
      ((EditPropertySheet)propertySheet).create();
    }
  }

  /**
   * If possible, in other words if property sheet implements
   * <tt>EditPropertySheet</tt>, notifies the property sheet that object
   * already exists when setting it.
   * @see EditPropertySheet#edit()
   */
  @Override
public void edit() {
    if (propertySheet instanceof EditPropertySheet) {
      ((EditPropertySheet)propertySheet).edit();
    }
  }

  /**
   * If possible, check if property sheet value can be deleted.
   * @see EditPropertySheet#canDelete()
   */
  @Override
public void canDelete() throws PropertySheetException {
    // Handled the same way as check(): only error and warning exceptions reach the user dialogs.
    try {
      if (propertySheet instanceof EditPropertySheet) {
        ((EditPropertySheet)propertySheet).canDelete();
      }
    } catch (PropertySheetErrorException e) {
      logger.error("error received while deleting of property sheet "
                   + e.getComponent());
      managePropertySheetException(e);
    } catch (PropertySheetWarningException e) {
      logger.warn("warning received while deleting values of property sheet "
                  + e.getComponent());
      managePropertySheetException(e);
    }
  }

  /**
   * If possible, tells property sheet to perform
   * <tt>EditPropertySheet</tt> <tt>delete</tt> method.
   * <p><strong>If you override this method, you must ensure that canDelete()
   * has been called with success.</strong></p>
   * @see EditPropertySheet#delete()
   */
  @Override
public void delete() {
    try {
      // When canDelete fails or a warning is declined, the sheet's delete() is not called.
      canDelete();
    } catch (PropertySheetException e) {
      return ;
    }

    if (propertySheet instanceof EditPropertySheet) {
      ((EditPropertySheet)propertySheet).delete();
    }
  }

  /* (non-Javadoc)
   * @see fr.c3t.swing.RestorePropertySheet#restore()
   */
  @Override
public void restore() {
    if (propertySheet instanceof RestorePropertySheet) {
      ((RestorePropertySheet)propertySheet).restore();
    }
  }

  /**
   * Replaces the current property sheet (if any) with the given one, which
   * must be a <tt>Component</tt>.
   */
  public void
  setPropertySheet(PropertySheet ps)
    throws ClassCastException {
    // The null check runs before the current sheet is removed, so a null argument leaves the
    // existing sheet in place.
    if (ps == null) {
      throw new NullPointerException("propertySheet cannot be null ?!");
    }

    // Remove current property sheet (if any).
    removePropertySheet();

    propertySheet = ps;
    // The sheet must be a Component, otherwise this cast throws ClassCastException.
    add((Component)propertySheet, BorderLayout.CENTER);
  }

  /**
   * Returns the added property sheet, or null if no property sheet was added.
   */
  public PropertySheet getPropertySheet() {
    return propertySheet;
  }

  /**
   * Calls {@link #setPropertySheet(PropertySheet)}; the title is ignored.
   */
  public void
  addPropertySheet(String title, PropertySheet ps) {
    setPropertySheet(ps);
  }

  /**
   * Removes the property sheet previously added (if any).
   */
  public void
  removePropertySheet() {
    if (propertySheet != null) {
      remove((Component)propertySheet);
      propertySheet = null;
    }
  }

  /**
   * The argument is ignored; whichever sheet is current is removed.
   */
  public void
  removePropertySheet(PropertySheet ps) {
    removePropertySheet();
  }

  /**
   * Returns the currently edited object by this PropertySheetEditor.
   */
  public Object
  getEditedObject() {
    return editedObject;
  }

  /**
   * @see DefaultButtonPanel#setButtonDisplayed(int)
   */
  public void setButtonDisplayed(int displayed) {
    // Remove listener on old buttons.
    Iterator oldButtons
      = defaultButtonPanel.getButtonDisplayed().iterator();
    // The listener is removed from the old buttons first. Otherwise buttons that stay displayed
    // would get it twice and dispatch every click twice.
    while (oldButtons.hasNext()) {
      ((JButton)oldButtons.next()).removeActionListener(defaultActionListener);
    }

    defaultButtonPanel.setButtonDisplayed(displayed);

    // Add listener to new buttons.
    Iterator newButtons
      = defaultButtonPanel.getButtonDisplayed().iterator();
    while (newButtons.hasNext()) {
      ((JButton)newButtons.next()).addActionListener(defaultActionListener);
    }

    // Each flag in the displayed mask hands that button to the dialog. Buttons previously given to
    // the dialog for flags now cleared are left as they were.
    if (parent != null && parent instanceof AbstractDialog) {
      // Update buttons in dialog in order to forward mnemonic events.
      if ((displayed & ButtonConstants.OK_BUTTON) != 0) {
        ((AbstractDialog)parent).setOkButton(
          defaultButtonPanel.getButton(ButtonConstants.OK_BUTTON));
      }
      if ((displayed & ButtonConstants.CANCEL_BUTTON) != 0) {
        ((AbstractDialog)parent).setCancelButton(
          defaultButtonPanel.getButton(ButtonConstants.CANCEL_BUTTON));
      }
      if ((displayed & ButtonConstants.HELP_BUTTON) != 0) {
        ((AbstractDialog)parent)
          .setHelpButton(
            defaultButtonPanel.getButton(ButtonConstants.HELP_BUTTON));
      }
    }
  }

  /**
   * @see DefaultButtonPanel#getButton(int)
   */
  public JButton getButton(int flag) {
    return defaultButtonPanel.getButton(flag);
  }

  /**
   * Dispatch an action event comming from predefined buttons. The following
   * buttons are predefined:
   * <ul>
   * <li>OK: string value is <tt>ok</tt>;</li>
   * <li>Cancel: string value is <tt>cancel</tt>;</li>
   * <li>Apply: string value is <tt>apply</tt>;</li>
   * <li>Help: string value is <tt>help</tt>;</li>
   * <li>Create, edit and delete: string values are <tt>create</tt>,
   * <tt>edit</tt> and <tt>delete</tt>.</li>
   * </ul>
   * Any other action command is invoked as a no-argument method of the same
   * name on this object, or else on the property sheet.
   * Method <tt>dispatchAction</tt> stores the clicked button name in
   * <tt>clickedButton</tt> field. It also calls corresponding method.
   * It is public in order to be called from keyboard accelerators.
   * @return <tt>true</tt> if action could be performed, <tt>false</tt>
   *   if an error occured.
   */
  public boolean dispatchAction(ActionEvent actionEvent) {
    String command = actionEvent.getActionCommand();

    // The command is recorded before the action runs, so it is kept even when the action fails or
    // the dialog stays open.
    clickedButton = command;
    if (command.equals(ButtonConstants.OK_ACTION_COMMAND)) {
      // When ok() fails, the dialog stays open so the user can correct the values.
      if (ok()) {
        closeParent();
      }
    } else if (command.equals(ButtonConstants.CANCEL_ACTION_COMMAND)) {
      // Cancel closes the parent whatever the sheet's cancel() does.
      cancel();

      // Cancel action must just close the property sheet.
      closeParent();
    } else if (command.equals(ButtonConstants.APPLY_ACTION_COMMAND)) {
      apply();
    } else if (command.equals(ButtonConstants.HELP_ACTION_COMMAND)) {
      help();
    } else if (command.equals(ButtonConstants.NEW_ACTION_COMMAND)) {
      create();
    } else if (command.equals(ButtonConstants.EDIT_ACTION_COMMAND)) {
      edit();
    } else if (command.equals(ButtonConstants.DELETE_ACTION_COMMAND)) {
      delete();
    } else {
      // First search method on current object,
      // then on property sheet object if not found.
      PropertySheet invokable = this;
      // getMethod finds only public no-argument methods, including those inherited from JPanel. A
      // matching method on this editor takes precedence over one on the sheet.
      Method method = getActionCommandMethod(invokable, command);
      if (method == null) {
        // This lookup requires a property sheet to be set.
        invokable = propertySheet;
        method = getActionCommandMethod(invokable, command);
      }

      if (method != null) {
        try {
          // Only a failed reflective call returns false. The predefined commands return true
          // whatever their outcome.
          method.invoke(invokable);
        } catch (Exception e) {
          logger.error("cannot invoke method for \"" + command
                       + "\" action command on " + invokable
                       + " propertySheet ?!", e);
          return false;
        }
      } else {
          logger.warn("cannot find method for \"" + command
                      + "\" action command ?!");
      }
    }

    return true;
  }

  /**
   * Returns the last button clicked.
   */
  public String getClickedButton() {
    return clickedButton;
  }

  /**
   * Calls {@link #handlePropertySheetException(Component, PropertySheetException)}
   * passing <tt>this</tt> as first argument.
   */
  protected void
  managePropertySheetException(PropertySheetException e)
    throws PropertySheetException {
    // Dialogs are centred on this panel.
    handlePropertySheetException(this, e);
  }

  /**
   * Handles property sheet exception.
   * <p>
   * It shows up dialogs with exception messages. If exception type is warning,
   * ask user to invalidate it. If an error occured, or a warning was not
   * invalidated, throws that exception.
   */
  public static void handlePropertySheetException(Component container,
                                                  PropertySheetException e)
    throws PropertySheetException {
    // An error is always rethrown after its dialog; the user cannot override it.
    if (e instanceof PropertySheetErrorException) {
      JOptionPane.showMessageDialog(container, e.getMessage(),
                                    "Erreur",
                                    JOptionPane.ERROR_MESSAGE);

      // Put focus on component that raised exception.
      SwingUtil.highlightComponent(e.getComponent());

      throw e;
    } else if (e instanceof PropertySheetWarningException) {
      // Show up a dialog for each warning in order to allow user to invalidate
      // warning.
      while (e != null) {
        // Warnings are confirmed one by one in chain order. The first declined warning is
        // rethrown, not the head of the chain. If all are accepted, the method returns normally.
        if (JOptionPane.showConfirmDialog(container, e.getMessage(),
                                          "Attention",
                                          JOptionPane.YES_NO_OPTION,
                                          JOptionPane.WARNING_MESSAGE)
            != JOptionPane.YES_OPTION) {
          SwingUtil.highlightComponent(e.getComponent());

          throw e;
        }

        e = ((PropertySheetWarningException)e).getNextException();
      }
    }
  }

  /**
   * Stores parent component (normally a dialog) to close it when ok or cancel
   * is pressed.
   * <p>
   * You can choose if parent should be closed or not by using
   * {@link #setCloseParentFlag(boolean)} method.
   */
  public void setParent(Container parent) {
    this.parent = parent;

    // A non-Dialog parent leaves the close flag unchanged; this method never clears it.
    if (this.parent instanceof Dialog) {
      setCloseParentFlag(true);
    }
  }

  /**
   * Closes parent component if and only if {@link #getCloseParentFlag()}
   * method returns <tt>true</tt>.
   * <p>
   * Calls {@link java.awt.Dialog#dispose()} if parent component is an instance
   * of <tt>Dialog</tt>.
   */
  private void
  closeParent() {
    if (closeParentFlag && parent != null) {
      // The parent is hidden first. Dialogs are also disposed, while other containers are only
      // hidden.
      parent.setVisible(false);
      if (parent instanceof Dialog) {
        ((Dialog)parent).dispose();
      }
    }
  }

  /**
   * Enable or disable method {@link #closeParent()} call if ok or cancel
   * actions are performed.
   */
  public void
  setCloseParentFlag(boolean flag) {
    closeParentFlag = flag;
  }

  /**
   * Returns the flag set by {@link #setCloseParentFlag(boolean)} method.
   */
  public boolean
  getCloseParentFlag() {
    return closeParentFlag;
  }

  /**
   * Returns the method for given action command on given property sheet.
   * @param propertySheet
   * @param actionCommand Action command to search for.
   * @return Method for given action command or
   * <code>null</code> if no method was found.
   */
  private Method
  getActionCommandMethod(PropertySheet propertySheet, String actionCommand) {
    Method result = null;
    try {
      // NoSuchMethodException yields null, so the caller can try the next target.
      result = propertySheet.getClass().getMethod(actionCommand);
    } catch (java.lang.NoSuchMethodException ignore) {}

    return result;
  }
}
