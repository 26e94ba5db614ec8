package fr.c3t.sql.schema;

import java.io.Serializable;

/**
 * Representation de base d'un champ SQL
 */
public class DefaultField implements Field, Serializable {
	private static final long serialVersionUID = 617668104234180615L;

	private static final String DOT = ".";

	private String name;

	private int sqlType;

	private Object value;

	private int ordinalPosition;

	private int size;

	private Object defaultValue;

	private boolean isNullable = true;

	private Table table;

	/**
	 * Constructeur vide
	 */
	public DefaultField() {
		super();
	}

	/**
	 * Constructeur minimaliste
	 * @param name Nom
	 */
	public DefaultField(String name) {
		// With only a name, the SQL type is 0 and the value is null.
		this(name, 0, null);
	}

	/**
	 * Constructeur
	 * @param columnName Nom de la colonne
	 * @param sqlType Type SQL
	 */
	public DefaultField(String columnName, int sqlType) {
		this(columnName, sqlType, null);
	}

	/**
	 * Constructeur
	 * @param columnName Nom de la colonne
	 * @param sqlType Type SQL
	 * @param value Valeur
	 */
	public DefaultField(String columnName, int sqlType, Object value) {
		this.name = columnName;
		this.sqlType = sqlType;
		this.value = value;
	}

	/**
	 * Constructeur
	 * @param name Nom du champ
	 * @param type Type SQL
	 * @param size Taille
	 * @param ordinalPosition Numero d'ordre du champ dans la table
	 */
	public DefaultField(String name, int type, int size, int ordinalPosition) {
		this(name, type);
		this.ordinalPosition = ordinalPosition;
		this.size = size;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getSqlType() {
		return sqlType;
	}

	@Override
	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	@Override
	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setOrdinalPosition(int ordinalPosition) {
		this.ordinalPosition = ordinalPosition;
	}

	@Override
	public int getOrdinalPosition() {
		return ordinalPosition;
	}

	@Override
	public void setColumnSize(int value) {
		this.size = value;
	}

	@Override
	public int getColumnSize() {
		return size;
	}

	@Override
	public Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public boolean isNullable() {
		return isNullable;
	}

	@Override
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public void setNullable(boolean nullable) {
		isNullable = nullable;
	}

	/**
	 * Nom globable
	 * @return Nom global du champ sous forme table.champ
	 */
	public String getFullyQualifiedName() {
		// With a table this gives, for example, "orders" + "." + "id" = "orders.id". Without a
		// table it gives the bare name.
		if (this.table != null) {
			return this.table.getName() + DOT + getName();

		} else {
			return getName();
		}
	}

	@Override
	public Table getTable() {
		return table;
	}

	@Override
	public void setTable(Table table) {
		this.table = table;
	}

	@Override
	public boolean equals(Object object) {
		// Identity first. Otherwise any Field with the same name ignoring case, the same SQL type
		// and the same ordinal position is equal. Value, size, default, nullability and table are
		// not compared.
		if (super.equals(object)) {
			return true;
		}

		if (object instanceof Field) {
			if (name != null) {
				return name.equalsIgnoreCase(((Field) object).getName())
						&& sqlType == ((Field) object).getSqlType()
						&& ordinalPosition == ((Field) object).getOrdinalPosition();
			}

			// Two null names are equal when type and position match.
			if (((Field) object).getName() == null) {
				return sqlType == ((Field) object).getSqlType()
						&& ordinalPosition == ((Field) object).getOrdinalPosition();
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		int result = 31 * sqlType + ordinalPosition;
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				// Upper-casing then lower-casing each character mirrors equalsIgnoreCase, so
				// fields equal ignoring case get the same hash.
				result = 31 * result + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return name != null ? name : super.toString();
	}
}
