package fr.c3t.swing;

import fr.c3t.swing.text.LimitedDocument;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Simple implementation of a text field handling restrictions over string length and symbol set.
 * The default behaviour is to accept any length and any symbol set.
 </p>
 * It has to be clear that restrictions are applied on editable text.
 </p>
 * Note that if you set new properties while the underlying document is not a LimitedDocument, the
 * document is replaced. By doing this, all informations on the old document are lost! Transformations
 * and modifications made on the previous document have to be rebuilt on the new one.
 */
@Deprecated
@SuppressWarnings("serial")
public class JLimitedTextField extends JTextField {

  ///////////////////////
  // Members

  private int maxLength = Integer.MAX_VALUE;
  private boolean numericOnly = false;
  /**
   * numericOnly and variableSyntax exclude each other: turning one on turns the other off.
   */
  private boolean variableSyntax = false;

  ///////////////////////
  // Constructors

  /**
   * Creates a new <code>JLimitedTextField</code>.
   */
  public JLimitedTextField() {
    // Keeps the standard document. No limits apply until one of the setters runs.
    super();
  }

  /**
   * Creates a new <code>JLimitedTextField</code> initialized with the specified text. The maximal
   * length is initialized to the length of the text.
   * @param text - the text to be displayed.
   */
  public JLimitedTextField(final String text) {
    super(text);
    // The maximum length starts at the initial text length, so longer text is refused until the
    // limit is raised.
    setMaxLength(text.length());
  }

  /**
   * Creates a new <code>JLimitedTextField</code> with the specified number of columns.
   * @param columns - the number of columns.
   */
  public JLimitedTextField(final int columns) {
    super(columns);
  }

  /**
   * Creates a new <code>JLimitedTextField</code> with the specified text and columns. The maximal length
   * is initialized to the length of the text.
   * @param text - the text to be displayed.
   * @param columns - the number of columns.
   */
  public JLimitedTextField(final String text, final int columns) {
    super(text, columns);
    setMaxLength(text.length());
  }

  /**
   * Creates a new <code>JLimitedTextField</code> with a specified document, text and characteristics.
   * @param doc - the text storage to use.
   * @param text - the text to be displayed, or <code>null</code>.
   * @param columns - the number of columns.
   */
  public JLimitedTextField(final Document doc, final String text, final int columns) {
    // The given document is used as is. Limits apply only once a setter is called, which may
    // replace it.
    super(doc, text, columns);
  }

  /**
   * Creates a new <code>JLimitedTextField</code> with the specified maximal length, text and columns.
   * @param maxLength - the maximum length accepted by the widget.
   * @param text - the text to be displayed, or <code>null</code>.
   * @param columns - the number of columns.
   */
  public JLimitedTextField(final String text, final int columns, final int maxLength) {
    super(text, columns);
    setMaxLength(maxLength);
  }

  ///////////////////////
  // Properties

  /**
   * Sets the maximum length accepted by the document.
   * <p> Note that the document may be replaced, so handle properties accordingly.
   * @param maxLength The maximum length of the field.
   */
  public void setMaxLength(final int maxLength) {
    this.maxLength = maxLength;
    // Every change reconfigures the current document or replaces it.
    updateDocument();
  }
  public int getMaxLength() {
    return maxLength;
  }

  /**
   * Sets if the component contains numbers only.
   * <p> Note that the document may be replaced, so handle properties accordingly.
   * @param accept A flag indicating if digits are accepted only.
   */
  public void setNumericOnly(final boolean accept) {
    this.numericOnly = accept;
    // Turning this off leaves variable syntax as it was.
    if (numericOnly) variableSyntax = false;
    updateDocument();
  }
  public boolean getNumericOnly() {
    return numericOnly;
  }

  /**
   * Sets if the component allows variable syntax.
   * <p> Note that the document may be replaced, so handle properties accordingly.
   * @param allow A flag indicating if variable syntax is accepted.
   */
  public void setVariableSyntax(final boolean allow) {
    this.variableSyntax = allow;
    if (variableSyntax) numericOnly = false;
    updateDocument();
  }
  public boolean getVariableSyntax() {
    return variableSyntax;
  }

  ///////////////////////
  // Inner behaviour

  protected void updateDocument() {
    final Document doc = getDocument();
    // Text is read before the document may be replaced and set back afterwards, so the content
    // survives the replacement.
    String s = null;
    if (doc != null) s = getText();
    // A LimitedDocument is reconfigured in place. Any other document is replaced by a new one
    // built with all three settings.
    if (doc != null && doc instanceof LimitedDocument) {
      ((LimitedDocument)doc).setMaxLength(maxLength);
      ((LimitedDocument)doc).setNumericOnly(numericOnly);
      ((LimitedDocument)doc).setVariableSyntax(variableSyntax);
    } else {
      setDocument(new LimitedDocument(maxLength, numericOnly, variableSyntax));
    }
    if (s != null) setText(s);
  }

}
