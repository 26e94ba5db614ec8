package fr.c3t.sql.schema;

import java.util.Collection;
import java.util.List;

/**
 * Interface for <code>Table</code> class.
 * @see DefaultTable
 */
public interface Table
{
	/**
	 * Get the table name.
	 * @return The table name.
	 */
	public String getName();

	/**
	 * Get the fields of the table.
	 * @return The field list.
	 */
	public List<Field> getFields();

	/**
	 * Get the primary keys of the table.
	 * @return The primary keys.
	 */
	public List<Field> getPrimaryKeys();
	
	/**
	 * Get the primary key of the table.
	 * @return The primary key.
	 */
	public PrimaryKey getPrimaryKey();

	/**
	 * Get the field with a given name.
	 * @param columnName The name of the field to get.
	 * @return The field with the given name.
	 */
	public Field getField( String columnName);

	/**
	 * Get the list of fields corresponding to a list of column name.
	 * @param columnNames The list of column name.
	 * @return The field list.
	 */
	public List<Field> getFields( Collection<String> columnNames);
	
	/**
	 * Get the indexes of the table.
	 * @return The index list.
	 */
	public List<Index> getIndexes();
}
