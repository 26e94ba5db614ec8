package fr.c3t.sql.schema;

/**
 * Representation de base d'un champ SQL
 */
public interface Field {
	/**
	 * Nom
	 * @return Nom
	 */
	String getName();

	/**
	 * Nom
	 * @param name String
	 */
	void setName(String name);

	/**
	 * Type de la colonne
	 * @return Constante du type
	 */
	int getSqlType();

	/**
	 * Type de la colonne
	 * @param sqlType Constante du type
	 */
	void setSqlType(int sqlType);

	/**
	 * Valeur associee au champ
	 * @param value Object
	 */
	void setValue(Object value);

	/**
	 * Valeur associee au champ
	 * @return Object
	 */
	Object getValue();

	/**
	 * Index du champ dans la liste
	 * @param ordinalPosition Index du champ dans la liste
	 */
	void setOrdinalPosition(int ordinalPosition);

	/**
	 * Index du champ dans la liste
	 * @return int
	 */
	int getOrdinalPosition();

	/**
	 * Taille du champ (nombre de caracteres)
	 * @param value int
	 */
	void setColumnSize(int value);

	/**
	 * Taille du champ (nombre de caracteres)
	 * @return int
	 */
	int getColumnSize();

	/**
	 * Valeur par defaut
	 * @return Object
	 */
	Object getDefaultValue();

	/**
	 * Est-ce que ce champ peut etre null
	 * @return boolean
	 */
	boolean isNullable();

	/**
	 * @param defaultValue Object
	 */
	void setDefaultValue(Object defaultValue);

	/**
	 * @param nullable boolean
	 */
	void setNullable(boolean nullable);

	/**
	 * Nom globalise
	 * @return Table.Nom
	 */
	String getFullyQualifiedName();

	/**
	 * Table qui possede ce champ
	 * @return Table
	 */
	Table getTable();

	/**
	 * Table qui possede ce champ
	 * @param table Table
	 */
	void setTable(Table table);
}
