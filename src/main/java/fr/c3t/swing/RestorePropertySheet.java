package fr.c3t.swing;

/**
 * Interface to implement optional button actions on PropertySheet such as
 * "restore for default" etc.
 * All implementations like this one must be able to perform this operation
 * in thread safe context (i.e. synchronized methods).
 */
public interface RestorePropertySheet extends PropertySheet {

  /**
   * Restore last saved data in model.
   */
  public void restore();
}
