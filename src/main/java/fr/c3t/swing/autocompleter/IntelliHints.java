package fr.c3t.swing.autocompleter;

import javax.swing.JComponent;

/**
 * An <code>IntelliHints</code> object gives hints to user when editing text.
 */
public interface IntelliHints {

  /**
   * Use this client property name to set IntelliHints on a text component and retrieve IntelliHints attached to text component.
   */
  public final static String CLIENT_PROPERTY_INTELLI_HINTS = "INTELLI_HINTS";
  
  /**
   * Create hints component.
   * @return a new hints component instance
   */
  public JComponent createHintsComponent();
  
  /**
   * Update hint component according to hint string associated with user current input.
   * @param currentHint current hint
   * @return <code>true</code> if hints are to be displayed, <code>false</code> otherwise.
   */
  public boolean updateHints(Object currentHint);

  /**
   * Get hint component selected hint.
   * @return selected hint or <code>null</code> if nothing is selected
   */
  public Object getSelectedHint();

  /**
   * Apply selected hint to text component.
   * @param selectedHint selected hint returned by call to {@link #getSelectedHint()}
   */
  public void acceptHint(Object selectedHint);
}
