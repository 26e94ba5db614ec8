package fr.c3t.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

/**
 * <code>WizardPropertySheetEditor</code> is a property sheet editor
 * using a card pane to display the edited property sheets.
 * It adds a special-made bottom button panel containing
 * Previous, Next and Finish buttons, which enable / disable depending on the
 * current index being edited and the total number of property sheets to be
 * edited.
 */
public class WizardPropertySheetEditor extends PropertySheetEditor {

  private JCardPanePropertySheet cardPanePropertySheet;

  /**
   * Default constructor.
   */
  public WizardPropertySheetEditor() {
    cardPanePropertySheet = new JCardPanePropertySheet();
    setup();
  }

  /**
   * Constructor.
   * @param parent parent container
   */
  public WizardPropertySheetEditor(Container parent) {
    super(parent);
    cardPanePropertySheet = new JCardPanePropertySheet();
    setup();
  }
 
  /**
   * Add a property sheet to edit.
   * @param title property sheet title
   * @param propertySheet property sheet to edit
   * @throws IllegalArgumentException if property sheet is not a
   *         <code>Component</code> instance
   */ 
  @Override
  public void addPropertySheet(String title, PropertySheet propertySheet) {
    if (!(propertySheet instanceof Component)) {
      throw new IllegalArgumentException("propertySheet must be a Component ?!");
    }
    cardPanePropertySheet.addCard(title, (Component)propertySheet);
    updateNextButton();
    updatePreviousButton();
    updateFinishButton();
  }

  /**
   * Remove an edited property sheet.
   * @param propertySheet  property sheet to remove
   * @throws IllegalArgumentException if property sheet is not a
   *         <code>Component</code> instance
   */ 
  @Override
  public void removePropertySheet(PropertySheet propertySheet) {
    if (!(propertySheet instanceof Component)) {
      throw new IllegalArgumentException("propertySheet must be a Component ?!");
    }
    cardPanePropertySheet.remove((Component)propertySheet);
    updateNextButton();
    updatePreviousButton();
    updateFinishButton();
  }

  /**
   * Display next card.
   */
  public void next() {
    try {
      check();
    } catch (PropertySheetException e) {
      return;
    }
    cardPanePropertySheet.next();
    updateNextButton();
    updatePreviousButton();
    updateFinishButton();
  }

  /**
   * Display previous card.
   */
  public void previous() {
    cardPanePropertySheet.previous();
    updateNextButton();
    updatePreviousButton();
    updateFinishButton();
  }  

  /**
   * Setup buttons and target <code>PropertySheet</code> delegate.
   */
  private void setup() {
    this.setPropertySheet(cardPanePropertySheet);
    setButtonDisplayed(ButtonConstants.FINISH_BUTTON | ButtonConstants.NEXT_BUTTON | ButtonConstants.PREVIOUS_BUTTON | ButtonConstants.HELP_BUTTON | ButtonConstants.CANCEL_BUTTON);
    updateNextButton();
    updatePreviousButton();
    updateFinishButton();
  }

  /**
   * Update 'next' button
   */
  private void updateNextButton() {
    int selectedIndex = cardPanePropertySheet.getSelectedIndex(); 
    JButton nextButton = defaultButtonPanel.getButton(ButtonConstants.NEXT_BUTTON);
    if (nextButton != null) {
      nextButton.setEnabled((selectedIndex >= 0) && (selectedIndex < (cardPanePropertySheet.getCardCount() - 1)));
      if (nextButton.isEnabled()) {
        if (parent instanceof AbstractDialog) { 
          ((AbstractDialog)parent).setOkButton(nextButton);
        }
      }
    }
  }

  /**
   * Update 'previous' button
   */
  private void updatePreviousButton() {
    int selectedIndex = cardPanePropertySheet.getSelectedIndex(); 
    JButton previousButton = defaultButtonPanel.getButton(ButtonConstants.PREVIOUS_BUTTON);
    if (previousButton != null) {
      previousButton.setEnabled(selectedIndex > 0);
    }
  }

  /**
   * Update 'finish' button
   */
  private void updateFinishButton() {
    int selectedIndex = cardPanePropertySheet.getSelectedIndex(); 
    JButton finishButton = defaultButtonPanel.getButton(ButtonConstants.FINISH_BUTTON);
    if (finishButton != null) {
      finishButton.setEnabled(selectedIndex == (cardPanePropertySheet.getCardCount() - 1));
      if (finishButton.isEnabled()) {
        if ((parent != null) && (parent instanceof AbstractDialog)) {
          ((AbstractDialog)parent).setOkButton(finishButton);
        }
      }
    }
  } 
}
