package fr.c3t.swing;

import java.awt.Component;

/**
 * This exception must be throw when a property is not set correctly and cannot
 * be taken in account after given property sheet.
 *
 */
public class PropertySheetErrorException
  extends PropertySheetException {

  /**
   * Creates a PropertySheetException. It holds a message explaining the
   * exceptional situation and the component that raised the exception.
   */
  public PropertySheetErrorException(String msg, Component component) {
    // The editor always shows an error and rethrows it; the user cannot accept it.
    super(msg, component);
  }
}
