package fr.c3t.sql.schema;

/**
 * Clef primaire par defaut
 */
public class DefaultPrimaryKey extends DefaultIndex implements PrimaryKey {
	/**
	 * Constructeur
	 */
	public DefaultPrimaryKey() {
		this(null);
	}

	/**
	 * Constructeur
	 * @param name Nom de cette PK
	 */
	public DefaultPrimaryKey(String name) {
		this(name, null);
	}

	/**
	 * Constructeur
	 * @param name Nom de cette PK
	 * @param fieldName Nom de champ associe
	 */
	public DefaultPrimaryKey(String name, String fieldName) {
		// A primary key is always built with true passed for the uniqueness argument.
		super(name, true, fieldName);
	}

	@Override
	public void setUnique(boolean unique) {
		// Refused so a primary key cannot be made non-unique after construction.
		throw new UnsupportedOperationException();
	}
}
