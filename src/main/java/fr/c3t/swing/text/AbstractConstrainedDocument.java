package fr.c3t.swing.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringUtils;

/**
 * Classe de base interprétant un {@link javax.swing.text.Document} redimentionnable mais ne
 * pouvant contenir que du texte spécifique différent selon l'implantation.
 * 
 */
public abstract class AbstractConstrainedDocument extends PlainDocument {
	/**
	 * Defaults to Integer.MAX_VALUE, so with the no-argument constructor only check() limits
	 * insertions.
	 */
	private int maxLength = Integer.MAX_VALUE; // Longueur maximale du texte.

	/**
	 * Initialise le <code>Document</code>.
	 */
	public AbstractConstrainedDocument() {
		super();
	}

	/**
	 * Initialise le <code>Document</code> avec une longueur maximal.
	 */
	public AbstractConstrainedDocument(final int maxLength) {
		super();
		this.maxLength = maxLength;
	}

	/**
	 * {@inheritDoc}
	 */
	public void insertString(final int offset, final String string,
			final AttributeSet attributeSet) throws BadLocationException {
		// A null or empty insertion is ignored without a beep.
		if (!StringUtils.isEmpty(string)) {
			// The whole string is accepted or rejected, never truncated. With maxLength 5 and 3
			// characters already present, inserting "abc" gives 6 > 5 and is refused.
			if ((getLength() + string.length() <= this.maxLength)
					&& check(offset, string, attributeSet)) {
				super.insertString(offset, string, attributeSet);
			} else {
				// Beeps for either refusal: the length limit or check().
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

	/**
	 * Vérifie la validitée de la chaîne à insérer.
	 * 
	 * @param offset
	 *            Emplacement du point d'insertion de la chaîne.
	 * @param string
	 *            Chaîne à insérer.
	 * @param attributeSet
	 *            Incorporation d'attributs optionnels pour la chaîne.
	 * @return Un booléen spécifiant la validitée de la chaîne à insérer.
	 */
	protected abstract boolean check(int offset, String string,
			AttributeSet attributeSet);

	/**
	 * @return Longueur maximum autorisée de la chaîne.
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * @param maxLength
	 *            Longueur maximum définie à la chaîne.
	 */
	public void setMaxLength(final int maxLength) {
		// Only later insertions are limited; text already present is not shortened.
		this.maxLength = maxLength;
	}
}
