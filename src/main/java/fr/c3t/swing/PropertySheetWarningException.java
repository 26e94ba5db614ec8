package fr.c3t.swing;

import java.awt.Component;

/**
 * This exception must be throw when a property is not set correctly but can be
 * taken in account after given property sheet.
 *
 */
public class PropertySheetWarningException
  extends PropertySheetException {
 /**
  * Next exception.
  */
 private PropertySheetWarningException nextException;

 /**
  * Creates a PropertySheetException. It holds a message explaining the
  * exceptional situation and the component that raised the exception.
  */
 public PropertySheetWarningException(String msg, Component component) {
    // Warnings form a chain that the editor confirms in order, stopping at the first one the user
    // declines.
    super(msg, component);
  }

  /**
   * Appends to this exception another exception of the same type.
   */
  public void setNextException(PropertySheetWarningException e) {
    // This replaces the current next link rather than appending. To build a longer chain, call it
    // on the last warning.
    nextException = e;
  }

  public boolean hasNextException() {
    return nextException != null;
  }

  public PropertySheetWarningException getNextException() {
    return nextException;
  }
}
