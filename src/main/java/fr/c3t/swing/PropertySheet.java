package fr.c3t.swing;

/**
 * Interface for property sheet (i.e. a window that displays and allows
 * modification of object properties).
 *
 */
public interface PropertySheet {
  /**
   * Sets the object whose properties are displayed by property sheet.
   */
  public void setEditedObject(Object editedObject);

  /**
   * This method is called when user clicks the help button.
   */
  public void help();

  /**
   * This method can be called if object is changed by something else than
   * property sheet.
   */
  public void editedObjectPropertiesChanged();
}
