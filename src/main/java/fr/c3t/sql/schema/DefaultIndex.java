package fr.c3t.sql.schema;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Index SQL par defaut
 */
public class DefaultIndex implements Index, Serializable {
	private static final long serialVersionUID = 3816459210643716052L;

	private String name;

	private boolean unique;

	/**
	 * List order is the order of the index columns. getFieldNames returns this list itself, so
	 * changes made through it change the index. Duplicates are not rejected.
	 */
	private List<String> fieldNames = new LinkedList<String>();

	/**
	 * Constructeur
	 * @param name Nom de l'index
	 * @param unique Index unique ?
	 * @param fieldName Premier champ de l'index (ignore si null)
	 */
	public DefaultIndex(String name, boolean unique, String fieldName) {
		super();
		this.name = name;
		this.unique = unique;
		// A null first field leaves the index with no field. addFieldName adds null without
		// checking.
		if (fieldName != null) {
			fieldNames.add(fieldName);
		}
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
	public boolean isUnique() {
		return unique;
	}

	@Override
	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	@Override
	public List<String> getFieldNames() {
		return fieldNames;
	}

	@Override
	public void addFieldName(String fieldName) {
		fieldNames.add(fieldName);
	}
}
