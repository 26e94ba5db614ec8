package fr.c3t.swing;

import java.awt.Component;

/**
 * Exception thrown by a property sheet when a property is not set correctly.
 * It holds a message explaining the exceptional situation and the component
 * that raised the exception.
 *
 * @see PropertySheetErrorException
 * @see PropertySheetWarningException
 */
public abstract class PropertySheetException
  extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * The component that raised the exception (may be null).
   */
  private final transient Component component;

  /**
   * Creates a PropertySheetException. It holds a message explaining the
   * exceptional situation and the component that raised the exception.
   */
  public PropertySheetException(String msg, Component component) {
    super(msg);
    // The component is transient, so it comes back null after serialization. Callers of
    // getComponent must handle null.
    this.component = component;
  }

  /**
   * Returns the component that raised the exception.
   *
   * @return the faulty component, or null.
   */
  public Component getComponent() {
    return component;
  }
}
