package fr.c3t.sql;

/**
 * Test pour des conditions SELECT
 */
public interface SqlTest {
	/**
	 * Creer une clause where equivalente
	 * @return la clause where
	 */
	WhereClause toWhereClause();

	/**
	 * Ajoute les elements de cette clause dans le resultat specifie
	 * @param whereClause resultat a remplir
	 */
	void fillWhereClause(WhereClause whereClause);
}
