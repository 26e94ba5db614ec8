package fr.c3t.sql;

import java.io.Serializable;

/**
 * Permet d'ajouter une condition sous forme d'une chaine dans la clause WHERE
 */
public class SqlRawCondition implements SqlTest, Serializable {
	private static final long serialVersionUID = 1L;

	/** La condition sous forme d'une chaine */
	private String rawCondition;

	/**
	 * Constructeur vide
	 */
	public SqlRawCondition() {
		super();
	}

	/**
	 * Constructeur
	 * @param rawCondition La "condition" tout pret
	 */
	public SqlRawCondition(String rawCondition) {
		super();
		this.rawCondition = rawCondition;
	}

	@Override
	public WhereClause toWhereClause() {
		// The returned clause holds only the raw text in parentheses, and its mode is AND.
		WhereClause whereClause = new WhereClause();
		fillWhereClause(whereClause);
		return whereClause;
	}

	@Override
	public void fillWhereClause(WhereClause whereClause) {
		// A null condition adds nothing. The parentheses keep an OR inside the raw text from
		// binding with the conditions around it. The text goes in verbatim and adds no bound
		// values.
		if (rawCondition != null) {
			whereClause.openBrace();
			whereClause.add(rawCondition);
			whereClause.closeBrace();
		}
	}

	/**
	 * Retourne la condition existante
	 * @return la condition
	 */
	public String getRawCondition() {
		return rawCondition;
	}

	/**
	 * Change la condition
	 * @param rawCondition la nouvelle condition
	 */
	public void setRawCondition(String rawCondition) {
		this.rawCondition = rawCondition;
	}
}
