package fr.c3t.swing.text;

import javax.swing.text.AttributeSet;

/**
 * A length-limited document which can also restrict input to integer values
 * or to java variable identifier syntax.
 */
public class LimitedDocument extends AbstractConstrainedDocument {

    private boolean numericOnly;
    private boolean variableSyntax = false;

    /**
     * Constructor for limitedDocument
     *@param maxLength : Max. length for the string.
     */
    public LimitedDocument (int maxLength) {
        this(maxLength, false, false);
    }

    /**
     * Constructor for limitedDocument
     *@param maxLength : Max. length for the string.
     * @param numericOnly: allow only integer values.
     * @param variableSyntax: force to respect java variable identifier syntax.
     */
    public LimitedDocument(int maxLength, boolean numericOnly, boolean variableSyntax) {
        super(maxLength);
        this.numericOnly = numericOnly;
        this.variableSyntax = variableSyntax;
    }
    
    /**
     * Define if this document can only contains numeric value.
     * Setting this property true also set {@link #setVariableSyntax(boolean)} to false.
     * @param numericOnly true: numerical value expected. false: text expected.
     */
    public void setNumericOnly(boolean numericOnly) {
        this.numericOnly = numericOnly;
        if(this.numericOnly){
            this.variableSyntax = false;
        }
    }

    public boolean getNumericOnly() {
        return numericOnly;
    }

    /**
     * Force or not input text to respect java variable identifier syntax.
     * Setting this property true also set {@link #setNumericOnly(boolean)} to false.
     * @param variableSyntax true: only java variable identifier syntax accepted. false: any text accepted.
     */
    public void setVariableSyntax(boolean variableSyntax) {
        this.variableSyntax = variableSyntax;
        if(this.variableSyntax){
            this.numericOnly = false;
        }
    }

    public boolean getVariableSyntax() {
        return variableSyntax;
    }
    
    /**
     * Limited to BASIC_LATIN, so accented or other non-ASCII letters are rejected even though Java
     * accepts them.
     */
    private boolean isVariableIdentifierStart(char character){
        return Character.UnicodeBlock.of(character) == Character.UnicodeBlock.BASIC_LATIN
            && Character.isJavaIdentifierStart(character);
    }
    
    private boolean isVariableIdentifierPart(char character){
        return Character.UnicodeBlock.of(character) == Character.UnicodeBlock.BASIC_LATIN
            && Character.isJavaIdentifierPart(character);
    }

    /**
     * Check if the text can be entered
     * @param offset : position to start from.
     * @param newStr : Text being inserted
     * @param attrSet : Attributes of the inserted text
     */
    
    @Override
    protected boolean check(int offset, String newStr, AttributeSet attrSet) {
        try{
            if(numericOnly) {
                Integer.parseInt(newStr);
                return true;
            } else if (variableSyntax) {
                for (int i = 0; i < newStr.length(); i++) {
                    char character = newStr.charAt(i);
                    if (offset +i == 0) {
                        if (!isVariableIdentifierStart(character)) {
                            return false;
                        }
                    }
                    if (!isVariableIdentifierPart(character)) {
                        return false;
                    }
                }
                return true;
            }
            return true;
        } catch(NumberFormatException nfe){
            return false;
        }
    }

}
