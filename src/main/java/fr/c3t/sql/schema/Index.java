package fr.c3t.sql.schema;

import java.util.List;

/**
 * Index
 */
public interface Index {
	/**
	 * Nom
	 * @return String
	 */
	String getName();

	/**
	 * Nom
	 * @param name String
	 */
	void setName(String name);

	/**
	 * Est ce un index unique ?
	 * @return boolean
	 */
	boolean isUnique();

	/**
	 * Est ce un index unique ?
	 * @param unique boolean
	 */
	void setUnique(boolean unique);

	/**
	 * Noms des champs qui composent l'index
	 * @return Collection de nom de champs
	 */
	List<String> getFieldNames();

	/**
	 * Ajout d'un nom de champ
	 * @param fieldName String
	 */
	void addFieldName(String fieldName);
}
