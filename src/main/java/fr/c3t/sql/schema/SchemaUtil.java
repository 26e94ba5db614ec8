package fr.c3t.sql.schema;

import fr.c3t.sql.SqlUtil;
import fr.c3t.sql.specific.DatabaseSpecific;
import fr.c3t.util.Strings;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Util class to manage schemas.
 * 
 */
public final class SchemaUtil
{
	/** Index of the column containing the column name. Used by getFieldMap(Connection, String). */
	private static final int COLUMN_NAME = 4;

	/** Index of the column containing the column size. Used by getFieldMap(Connection, String). */
	private static final int COLUMN_SIZE = 7;

	/** Column containing the datatype. */
	private static final int DATA_TYPE = 5;
	
	/** Index of the column containing the column position. Used by getFieldMap(Connection, String). */
	private static final int ORDINAL_POSITION = 17;

	/** NULLABLE column index. */
	public static final int NULLABLE = 11;

	// SQL statements /////////////////////////////////////////////////////////
	private static final String ALTER_TABLE = "ALTER TABLE";

	private static final String CHANGE = "CHANGE";

	private static final String ADD = "ADD";

	private static final String DROP_COLUMN = "DROP COLUMN";

	private static final String SEMICOLON = ";";

	private static final String SPACE = " ";

	/**
	 * Default and private constructor to prevent future instanciation of this class.
	 */
	private SchemaUtil()
	{
	}
	
	/**
	 * Get the table with a given name.
	 * @param connection The JDBC connection.
	 * @param tableName The table name.
	 * @return The table.
	 * @exception SQLException If a database error occured.
	 */
	public static Table getTable(Connection connection, String tableName) throws SQLException
	{
		// The existence check ignores case and lists every table again, so getTables repeats that
		// listing once per table.
		if (!tableExists(connection, tableName))
			return null;	
		List<Field> fields =  SchemaUtil.getFields(connection, tableName);
		List<Index> indexes = SchemaUtil.getIndexes(connection, tableName);
		PrimaryKey primaryKey = getPrimaryKey(connection, tableName);
		return new DefaultTable(tableName, fields, primaryKey, indexes);
	}
	
	/**
	 * Get all tables.
	 * @param connection The JDBC connection.
	 * @return The table list.
	 * @exception SQLException If a database error occured.
	 */
	public static List<Table> getTables(Connection connection) throws SQLException
	{
		List<Table> tables = new LinkedList<Table>();
		for (String tableName : getTableNames(connection))
		{
			Table table = getTable(connection, tableName);
			// A listed name can fail the existence check, for instance if the table was dropped in
			// between; such names are left out.
			if (table != null)
				tables.add(table);
		}
		return tables;
	}

	/**
	 * Get the fields of a table.
	 * @param connection The JDBC connection.
	 * @param tableName The table name.
	 * @return The field list.
	 * @exception SQLException If a database error occured.
	 */
	public static List<Field> getFields(Connection connection, String tableName) throws SQLException
	{
		return new LinkedList<Field>(getFieldMap(connection, tableName).values());
	}

	/**
	 * Get the list of columns for a given table.
	 * @param connection The connected database connection.
	 * @param tableName The table name.
	 * @return The column name list.
	 */
	public static List<String> getColumnNames(Connection connection, String tableName) throws SQLException
	{
		return new ArrayList<String>(getFieldMap(connection, tableName).keySet());
	}

	/**
	 * Get the list of columns for a given table. Map version.
	 * @param connection The connected database connection.
	 * @param tableName The table name.
	 * @return The column name map.
	 * @exception SQLException If a database error occured.
	 */
	public static Map<String, Field> getFieldMap(Connection connection, String tableName) throws SQLException
	{
		if (connection == null)
			throw new IllegalArgumentException("connection cannot be null");
		if (Strings.isEmpty(tableName))
			throw new IllegalArgumentException("tableName cannot be null nor empty");
		
		// Keeps the driver's row order, which JDBC sorts by schema, table and ordinal position. A
		// repeated column name replaces the earlier field but keeps its first position.
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		DatabaseMetaData databaseMetaData = connection.getMetaData();
		int position = tableName.indexOf('.');
		// A name such as "app.users" is split at its first dot into schema "app" and table
		// "users"; without a dot the schema is null, so columns of that table name in every schema
		// of the catalog are returned. The dot must be past index 0.
		ResultSet resultSet = databaseMetaData.getColumns(connection.getCatalog(), position > 0 ? tableName.substring(0, position) : null, position > 0 ? tableName.substring(position + 1) : tableName, "%");
		try
		{
			while (resultSet.next())
			{
				String name = resultSet.getString(COLUMN_NAME);
				Field field = new DefaultField(name, resultSet.getShort(DATA_TYPE), resultSet.getInt(COLUMN_SIZE), resultSet.getInt(ORDINAL_POSITION));
				// Is field nullable?
				field.setNullable((resultSet.getInt(NULLABLE) == DatabaseMetaData.columnNullable));
				fields.put(name, field);
			}
		}
		finally
		{
			// Closed even when reading a row fails; if getColumns itself throws, there is nothing
			// to close.
			resultSet.close();
		}

		return fields;
	}

	/**
	 * Check wether the given column exists or not.
	 * @param connection The JDBC connection.
	 * @param tableName The table name.
	 * @param columnName The column to check existance.
	 * @return A boolean dipicting wether the column exists or not.
	 */
	public static boolean columnExists(Connection connection, String tableName, String columnName) throws SQLException
	{
		Map<String, Field> fields = getFieldMap(connection, tableName);
		// Column names are compared ignoring case; a null columnName throws NullPointerException
		// once the table has a column.
		for (String name : fields.keySet())
			if (columnName.equalsIgnoreCase(name))
				return true;

		return false;
	}

	/**
	 * Get the indexes of a given connection and table.
	 * @param connection The JDBC connection.
	 * @param tableName The table name.
	 * @return The List of Index.
	 * @exception NullPointerException If the provided connection is <code>null</code>.
	 * @exception SQLException If an SQL error occures.
	 */
	public static List<Index> getIndexes(Connection connection, String tableName) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("connection cannot be null");

		if (Strings.isEmpty(tableName))
			throw new IllegalArgumentException("tableName cannot be null nor empty");

		List<Index> indexes = new LinkedList<Index>();
		// getIndexInfo returns one row per indexed column, so rows are grouped by index name. A
		// three-column index gives three rows and one Index with three field names.
		HashMap<String, Index> indexMap = new HashMap<String, Index>();
		ResultSet resultSet = null;
		try
		{
			DatabaseMetaData databaseMetaData = connection.getMetaData();

			// unique=false returns non-unique indexes as well; approximate=false asks for exact
			// values.
			resultSet = databaseMetaData.getIndexInfo(connection.getCatalog(), null, tableName, false, false);

			while (resultSet.next())
			{
				// Get informations about the indexes for the given table.
				boolean notUnique = resultSet.getBoolean(4);
				String keyName = resultSet.getString(6);
				String columnName = resultSet.getString(9);
				// Rows with a null INDEX_NAME are table statistics rows, not index entries.
				if (!Strings.isEmpty(keyName))
				{ // there is an index
					Index index = indexMap.get(keyName);
					if (index == null)
					{
						index = new DefaultIndex(keyName, !notUnique, columnName);
						indexes.add(index);
						indexMap.put(keyName, index);
					}
					else
						index.addFieldName(columnName);
				}
			}
		}
		finally
		{
			SqlUtil.close(resultSet);
		}

		return indexes;
	}

	/**
	 * Get the primary key of a given connection and table.
	 * @param connection The JDBC connection.
	 * @param tableName The table name.
	 * @return The primary key, or <code>null</code> if none or if reading it failed.
	 * @exception NullPointerException If the provided connection is <code>null</code>.
	 * @exception SQLException If an SQL error occures.
	 */
	public static PrimaryKey getPrimaryKey(Connection connection, String tableName) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("connection cannot be null");

		if (Strings.isEmpty(tableName))
			throw new IllegalArgumentException("tableName cannot be null nor empty");

		PrimaryKey primaryKey = null;
		ResultSet resultSet = null;
		try
		{
			// Column 6 of getPrimaryKeys is PK_NAME; column 4 is COLUMN_NAME there too, so
			// COLUMN_NAME is shared with getColumns.
			final int KEY_NAME = 6;
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			resultSet = databaseMetaData.getPrimaryKeys(connection.getCatalog(), null, tableName);
			while (resultSet.next())
			{
				String columnName = resultSet.getString(COLUMN_NAME);
				String keyName = resultSet.getString(KEY_NAME);
				// The key name is taken from the first row. JDBC returns these rows sorted by
				// COLUMN_NAME, so a composite key's columns are added alphabetically rather than
				// in key sequence.
				if (primaryKey == null)
					primaryKey = new DefaultPrimaryKey(keyName);
				primaryKey.addFieldName(columnName);
			}
		}
		catch (SQLException exception)
		{
			// Any driver error here gives the same null as a table without a key, and getTable
			// then builds the table with no primary key.
			primaryKey = null;
		}
		finally
		{
			SqlUtil.close(resultSet);
		}

		return primaryKey;
	}

	/**
	 * Method to get the unique index with the least number of columns.
	 * @param connection The JDBC connection.
	 * @param tableName The table name.
	 * @return The column name list of that index, or <code>null</code> if there is none.
	 * @exception SQLException If an SQL error occures.
	 */
	public static List<String> getIndexColumns(Connection connection, String tableName) throws SQLException
	{
		List<String> result = null;
		List<Index> indexes = getIndexes(connection, tableName);
		Iterator<Index> iterator = indexes.iterator();
		while (iterator.hasNext())
		{
			Index index = iterator.next();
			List<String> columns = index.getFieldNames();
			// The shortest unique index wins and ties keep the first one found. With unique
			// indexes (a, b) and (c), the result is [c]. Indexes without columns are ignored.
			if (index.isUnique() && columns != null && columns.size() > 0)
				if (result == null || result.size() > columns.size())
					result = columns;
		}
		return result;
	}

	/**
	 * Get the list of table names.
	 * @param connection The JDBC connection.
	 * @return The table name list of the schema.
	 * @exception SQLException If an SQL error occures.
	 */
	public static List<String> getTableNames(Connection connection) throws SQLException
	{
		if (connection == null)
			throw new NullPointerException("connection cannot be null");

		// Only the TABLE type is listed, so views are excluded. Every schema of the current
		// catalog is searched, so the same name can appear more than once.
		String[] types = { "TABLE" };
		List<String> tables = new LinkedList<String>();
		DatabaseMetaData databaseMetaData = connection.getMetaData();
		ResultSet resultSet = databaseMetaData.getTables(connection.getCatalog(), null, null, types);
		try
		{
			while (resultSet.next())
			{
				// Column 3 of getTables is TABLE_NAME, without its schema.
				tables.add(resultSet.getString(3));
			}
		}
		finally
		{
			resultSet.close();
		}

		return tables;
	}

	/**
	 * Check if a table exists in a given connection.
	 * @param connection The JDBC connection.
	 * @param tableName The name of the table to check.
	 * @return The is table exists.
	 * @exception SQLException If an SQL error occures.
	 */
	public static boolean tableExists(Connection connection, String tableName) throws SQLException
	{
		if (!Strings.isEmpty(tableName))
			for (String name : getTableNames(connection))
				if (tableName.equalsIgnoreCase(name))
					return true;

		return false;
	}

	/**
	 * Method to get the structure of a table.
	 * @param tablename The table name.
	 * @return The sql statements to generate table and indexes.
	 */
	public static String getTableStructure(Connection connection, String tablename) throws Exception
	{
		// An empty string means the table was not found.
		Table table = getTable(connection, tablename);
		if (table == null)
			return "";

		StringBuilder result = new StringBuilder();
		// table creation
		result.append(buildCreateTableQuery(connection, table)).append("\n");
		// indexes creation
		result.append(buildCreateIndexQueries(table));

		return result.toString();
	}

	/**
	 * Drop a table. No check for existance of the table is done before dropping.
	 */
	public static String buildDropTable(Table table)
	{
		StringBuilder result = new StringBuilder("DROP TABLE ").append(table.getName());
		return result.toString();
	}

	/**
	 * Add a field. No check for existance of the field is done before adding.
	 * @param field The field to use for the alteration.
	 * @exception SQLException If an SQL error occured.
	 */
	public static String buildAlterTableAdd(Connection connection, Field field) throws SQLException
	{
		DatabaseSpecific databaseSpecific = SqlUtil.getDatabaseSpecific(connection);
		StringBuilder query = new StringBuilder(ALTER_TABLE).append(SPACE).append(field.getTable().getName()).append(SPACE).append(ADD).append(SPACE);
		buildFieldDeclaration(field, databaseSpecific, query);
		query.append(SEMICOLON);
		return query.toString();
	}

	/**
	 * Build the create index query of each index.
	 * @param table The table to use for the creation.
	 * @return The generated request.
	 */
	public static String buildCreateIndexQueries(Table table)
	{
		StringBuilder request = new StringBuilder();

		PrimaryKey primaryKey = table.getPrimaryKey();
		for (Index index : table.getIndexes())
		{
			// An index named like the primary key, ignoring case, is skipped because
			// buildCreateTableQuery already declares that key as a constraint. If the key has no
			// name, every index is emitted.
			if (primaryKey != null && (primaryKey.getName() != null && primaryKey.getName().equalsIgnoreCase(index.getName())))
				// index is already in the primary key
				continue;
			// buildCreateIndexQuery returns "" for an index without columns, so that index adds a
			// bare ";" line.
			request.append(buildCreateIndexQuery(table, index)).append(";\n");
		}

		return request.toString();
	}

	/**
	 * Build the create index query of an index.
	 * @param table The table to use for the creation.
	 * @param index The index to use for the creation.
	 * @return The generated request.
	 */
	public static String buildCreateIndexQuery(Table table, Index index)
	{
		List<String> indexes = index.getFieldNames();
		// An index without columns gives an empty string, not a statement.
		if (indexes.isEmpty())
			return "";
		StringBuilder result = new StringBuilder("CREATE").append(index.isUnique() ? " UNIQUE" : "").append(" INDEX ").append(index.getName()).append(" ON ").append(table.getName()).append(" (")
			.append(Strings.listToString(indexes, ", ")).append(")");
		return result.toString();
	}

	/**
	 * Build the create table query. Note: this method won't create an index. It will only create the table with its primary key.
	 * @param connection The JDBC connection.
	 * @param table The table to use for the creation.
	 * @return The generated request.
	 * @exception SQLException If an SQL error occures.
	 */
	public static String buildCreateTableQuery(Connection connection, Table table) throws SQLException
	{
		StringBuilder query = new StringBuilder("CREATE TABLE ").append(table.getName()).append(" (");

		DatabaseSpecific databaseSpecific = SqlUtil.getDatabaseSpecific(connection);
		boolean first = true;
		// Add all fields.
		for (Field field : table.getFields())
		{
			// A comma goes before every field except the first, so no trailing comma precedes the
			// key constraint.
			if (!first)
				query.append(",");
			first = false;
			query.append("\n\t");
			buildFieldDeclaration(field, databaseSpecific, query);
		}

		PrimaryKey primaryKey = table.getPrimaryKey();
		if (primaryKey != null && !primaryKey.getFieldNames().isEmpty())
		{
			// Without a key name the table name is used: table ORDERS gives "CONSTRAINT
			// PK_ORDERS". A key already named PK_ORDERS gives "PK_PK_ORDERS".
			String keyName = primaryKey.getName() != null ? primaryKey.getName() : table.getName();
			query.append(",\n\tCONSTRAINT PK_").append(keyName).append(" PRIMARY KEY (").append(Strings.listToString(primaryKey.getFieldNames(), ", ")).append(")");
		}

		// The table statement ends with a semicolon, but index statements get theirs from
		// buildCreateIndexQueries.
		query.append("\n);");
		return query.toString();
	}

	/**
	 * Method to creating the field description.
	 * @param field The field to describe.
	 * @param databaseSpecific The database specific class.
	 * @param result The buffer to write to.
	 */
	private static void buildFieldDeclaration(Field field, DatabaseSpecific databaseSpecific, StringBuilder result)
	{
		// Add all fields.
		result.append(field.getName()).append(SPACE).append(databaseSpecific.getType(field.getSqlType()));
		// Add the size for VARCHAR(size)
		if (field.getSqlType() == java.sql.Types.VARCHAR)
			result.append("(").append(field.getColumnSize()).append(")");

		// Are nulls allowed ?
		if (!field.isNullable())
			result.append(" NOT");
		// NULL or NOT NULL is always written. A nullable VARCHAR of size 50 named "code" gives
		// "code VARCHAR(50) NULL" when the type name is VARCHAR.
		result.append(" NULL");
	}

	/**
	 * Drop a field. No check for existance of the field is done before dropping.
	 * @param field The field to use for the alteration.
	 * @exception SQLException If an SQL error occured.
	 */
	public static String buildAlterTableDrop(Field field) throws SQLException
	{
		// Unlike buildDropTable, this statement ends with a semicolon and needs no connection.
		StringBuilder result = new StringBuilder(ALTER_TABLE).append(SPACE).append(field.getTable().getName()).append(SPACE).append(DROP_COLUMN).append(SPACE).append(field.getName()).append(SEMICOLON);
		return result.toString();
	}

	/**
	 * Modify a column. No check for existance of the field is done before modifying.
	 * @param connection The connection variable.
	 * @param field The field to use for the alteration.
	 * @exception SQLException If an SQL error occured.
	 */
	public static String buildAlterTableModify(Connection connection, Field field) throws SQLException
	{
		DatabaseSpecific databaseSpecific = SqlUtil.getDatabaseSpecific(connection);
		// The keyword comes from the database specific; the default is MODIFY.
		StringBuilder result = new StringBuilder(ALTER_TABLE).append(SPACE).append(field.getTable().getName()).append(SPACE).append(databaseSpecific.getModifyKeyword()).append(SPACE);
		buildFieldDeclaration(field, databaseSpecific, result);
		result.append(SEMICOLON);
		return result.toString();
	}

	/**
	 * Modify a column. No check for existance of the field is done before modifying. The difference between this method and the preceding one is that here we can modify a data's
	 * column even if we're changing the name of that column. Caution this method is only supported for MySQL databases.
	 * @param connection The connection variable.
	 * @param oldFieldName The old name of the field.
	 * @param newField The field to use for the alteration.
	 * @exception SQLException If an SQL error occured or the database is not MySQL.
	 */
	public static String buildAlterTableChange(Connection connection, String oldFieldName, Field newField) throws SQLException
	{
		DatabaseSpecific databaseSpecific = SqlUtil.getDatabaseSpecific(connection);
		StringBuilder result = new StringBuilder(ALTER_TABLE).append(SPACE).append(newField.getTable().getName()).append(SPACE);
		String databaseName = databaseSpecific.getDatabaseName();
		// The product name reported by the database specific decides; any other database gets an
		// SQLException and no statement.
		if ("mysql".equalsIgnoreCase(databaseName))
		{
			result.append(CHANGE).append(SPACE).append(oldFieldName);
			result.append(SPACE);
			buildFieldDeclaration(newField, databaseSpecific, result);
			result.append(SEMICOLON);
		}
		else
			throw new SQLException("alter table change is only supported for mysql database.");
		return result.toString();
	}
}
