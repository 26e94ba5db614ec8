package fr.c3t.sql.schema;

import fr.c3t.util.Strings;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Table SQL par defaut
 */
public class DefaultTable implements Table, Serializable {
	private static final long serialVersionUID = -4782709027922699410L;

	private String name;

	private List<Field> fields = new LinkedList<Field>();

	private PrimaryKey primaryKey;

	/**
	 * Without indexes this stays an immutable empty list, so adding to getIndexes() throws. A
	 * given index list is kept as is, not copied.
	 */
	private List<Index> indexes = Collections.emptyList();

	/**
	 * Constructeur
	 * @param name Nom de la table
	 * @param fields Champs
	 */
	public DefaultTable(String name, List<Field> fields) {
		this(name, fields, null);
	}

	/**
	 * Constructeur
	 * @param name Nom de la table
	 * @param fields Champs
	 * @param primaryKey Clef primaire
	 */
	public DefaultTable(String name, List<Field> fields, PrimaryKey primaryKey) {
		this(name, fields, primaryKey, null);
	}

	/**
	 * Constructeur
	 * @param name Nom de la table
	 * @param fields Champs
	 * @param primaryKey Clef primaire
	 * @param indexes Reste des index
	 */
	public DefaultTable(String name, List<Field> fields, PrimaryKey primaryKey, List<Index> indexes) {
		super();

		// Fields are copied into this table's own list, and each one is attached to this table. A
		// null list gives a table with no fields.
		if (fields != null) {
			for (Field field : fields) {
				field.setTable(this);
				this.fields.add(field);
			}
		}

		if (indexes != null)
			this.indexes = indexes;
		this.name = name;
		this.primaryKey = primaryKey;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<Field> getFields() {
		return fields;
	}

	@Override
	public List<Field> getPrimaryKeys() {
		// Fields come back in the key's field-name order. Names with no matching field are
		// dropped.
		return primaryKey != null ? getFields(primaryKey.getFieldNames()) : Collections.<Field> emptyList();
	}

	@Override
	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}

	@Override
	public Field getField(String fieldName) {
		// Matching ignores case and returns the first hit. Null or empty names, or no match, give
		// null.
		if (!Strings.isEmpty(fieldName)) {
			for (Field field : fields) {
				if (fieldName.equalsIgnoreCase(field.getName())) {
					return field;
				}
			}
		}

		return null;
	}

	@Override
	public List<Field> getFields(Collection<String> names) {
		List<Field> list = new LinkedList<Field>();

		// Unknown names are skipped, so the result can be shorter than names. A null collection
		// throws NullPointerException.
		for (String name : names) {
			Field field = getField(name);

			if (field != null) {
				list.add(field);
			}
		}

		return list;
	}

	@Override
	public List<Index> getIndexes() {
		return indexes;
	}

	/**
	 * Ajout d'un champ
	 * @param field Champ
	 */
	public void addField(Field field) {
		fields.add(field);
		field.setTable(this);
	}

	/**
	 * Ajout d'un champ a la position indiquee
	 * @param index Position dans la liste
	 * @param field Champ
	 */
	public void addField(int index, Field field) {
		// An index outside 0..size throws IndexOutOfBoundsException before the field is attached.
		fields.add(index, field);
		field.setTable(this);
	}
}
