package fr.c3t.sql.specific;

import fr.c3t.component.Component;
import fr.c3t.component.Initializable;
import fr.c3t.sql.DatabaseDataType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class defines a basic database manager. The goal is to create a set a method that is common to all databases. That way, every database specific class will be able to use some default
 * behaviours.
 */
public abstract class AbstractDatabaseSpecific implements DatabaseSpecific, Component, Initializable
{
	private static Logger logger = Logger.getLogger(AbstractDatabaseSpecific.class);

	/** Databaser meta information (set to <code>null</code> once the initialize method has run). */
	protected DatabaseMetaData databaseMetaData;

	/** Current database type informations, keyed by type name. */
	protected Map<String, DatabaseDataType> dataTypeMap = new LinkedHashMap<String, DatabaseDataType>();

	/** Database product name as returned by {@link DatabaseMetaData#getDatabaseProductName()} method. */
	protected String databaseProductName;

	/** Database product version as returned by {@link DatabaseMetaData#getDatabaseProductVersion()} method. */
	protected String databaseProductVersion;

	/**
	 * Constructor.
	 * @param databaseName Database product name.
	 */
	public AbstractDatabaseSpecific(String databaseName)
	{
		// No metadata is kept, so initialize leaves the product name as given and the version
		// null.
		this.databaseProductName = databaseName;
	}

	/**
	 * Constructor to build the class using a connection.
	 * @param connection The database connection.
	 */
	public AbstractDatabaseSpecific(Connection connection) throws SQLException
	{
		// The product name stays null until initialize reads it from this metadata.
		this.databaseMetaData = connection.getMetaData();
	}

	/**
	 * Read the product information and the type informations from the database meta data.
	 */
	@Override
	public void initialize() throws Exception
	{
		// Without metadata nothing is read, so getType and getSqlType find no types.
		if (this.databaseMetaData != null)
		{
			this.databaseProductName = this.databaseMetaData.getDatabaseProductName();
			this.databaseProductVersion = this.databaseMetaData.getDatabaseProductVersion();

			if (logger.isDebugEnabled())
				logger.debug("Database product name: " + this.databaseProductName + ", version " + this.databaseProductVersion);

			ResultSet resultSet = this.databaseMetaData.getTypeInfo();
			while (resultSet.next())
			{
				DatabaseDataType databaseDataType = new DatabaseDataType(resultSet);
				// The map keeps getTypeInfo order. A repeated type name replaces the earlier entry
				// but keeps its first position.
				this.dataTypeMap.put(databaseDataType.getName(), databaseDataType);

				if (logger.isDebugEnabled())
					logger.debug(databaseDataType.toString());
			}

			// Each line shows which native type getType picks for a JDBC type, or "null" when none
			// maps.
			if (logger.isDebugEnabled())
			{
				String type;
				logger.debug(
					"BIT           type = " + ((type = this.getType(java.sql.Types.BIT)) != null ? type : "null"));
				logger.debug(
					"TINYINT       type = " + ((type = this.getType(java.sql.Types.TINYINT)) != null ? type : "null"));
				logger.debug(
					"SMALLINT      type = " + ((type = this.getType(java.sql.Types.SMALLINT)) != null ? type : "null"));
				logger.debug(
					"INTEGER       type = " + ((type = this.getType(java.sql.Types.INTEGER)) != null ? type : "null"));
				logger.debug(
					"BIGINT        type = " + ((type = this.getType(java.sql.Types.BIGINT)) != null ? type : "null"));

				logger.debug(
					"FLOAT         type = " + ((type = this.getType(java.sql.Types.FLOAT)) != null ? type : "null"));
				logger.debug(
					"REAL          type = " + ((type = this.getType(java.sql.Types.REAL)) != null ? type : "null"));
				logger.debug(
					"DOUBLE        type = " + ((type = this.getType(java.sql.Types.DOUBLE)) != null ? type : "null"));

				logger.debug(
					"NUMERIC       type = " + ((type = this.getType(java.sql.Types.NUMERIC)) != null ? type : "null"));
				logger.debug(
					"DECIMAL       type = " + ((type = this.getType(java.sql.Types.DECIMAL)) != null ? type : "null"));

				logger.debug(
					"CHAR          type = " + ((type = this.getType(java.sql.Types.CHAR)) != null ? type : "null"));
				logger.debug(
					"VARCHAR       type = " + ((type = this.getType(java.sql.Types.VARCHAR)) != null ? type : "null"));
				logger.debug(
					"LONGVARCHAR   type = " + ((type = this.getType(java.sql.Types.LONGVARCHAR)) != null ? type : "null"));

				logger.debug(
					"DATE          type = " + ((type = this.getType(java.sql.Types.DATE)) != null ? type : "null"));
				logger.debug(
					"TIME          type = " + ((type = this.getType(java.sql.Types.TIME)) != null ? type : "null"));
				logger.debug(
					"TIMESTAMP     type = " + ((type = this.getType(java.sql.Types.TIMESTAMP)) != null ? type : "null"));

				logger.debug(
					"BINARY        type = " + ((type = this.getType(java.sql.Types.BINARY)) != null ? type : "null"));
				logger.debug(
					"VARBINARY     type = " + ((type = this.getType(java.sql.Types.VARBINARY)) != null ? type : "null"));
				logger.debug(
					"LONGVARBINARY type = " + ((type = this.getType(java.sql.Types.LONGVARBINARY)) != null ? type : "null"));

				logger.debug(
					"OTHER         type = " + ((type = this.getType(java.sql.Types.OTHER)) != null ? type : "null"));
				logger.debug(
					"JAVA_OBJECT   type = " + ((type = this.getType(java.sql.Types.JAVA_OBJECT)) != null ? type : "null"));
				logger.debug(
					"DISTINCT      type = " + ((type = this.getType(java.sql.Types.DISTINCT)) != null ? type : "null"));
				logger.debug(
					"STRUCT        type = " + ((type = this.getType(java.sql.Types.STRUCT)) != null ? type : "null"));
				logger.debug(
					"ARRAY         type = " + ((type = this.getType(java.sql.Types.ARRAY)) != null ? type : "null"));
				logger.debug(
					"BLOB          type = " + ((type = this.getType(java.sql.Types.BLOB)) != null ? type : "null"));
				logger.debug(
					"CLOB          type = " + ((type = this.getType(java.sql.Types.CLOB)) != null ? type : "null"));
				logger.debug(
					"REF           type = " + ((type = this.getType(java.sql.Types.REF)) != null ? type : "null"));
			}
			// Cleared after the first run, so later calls do nothing. An instance built from a
			// name alone never had metadata, so its type map stays empty and every type lookup
			// returns null.
			this.databaseMetaData = null;
		}
	}

	/**
	 * Method to get the database name.
	 * @return The database name.
	 */
	@Override
	public String getDatabaseName()
	{
		// Null for a connection-built instance until initialize has run.
		return this.databaseProductName;
	}

	/**
	 * Executes the given SQL statement, which may be an INSERT, UPDATE, or DELETE statement or an SQL statement that returns nothing, such as an SQL DDL statement.
	 * @param statement The statement used to execute the SQL.
	 * @param sql An SQL INSERT, UPDATE or DELETE statement or an SQL statement that returns nothing
	 * @return Either the row count for INSERT, UPDATE or DELETE statements, or 0 for SQL statements that return nothing
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public int executeUpdate(Statement statement, String sql) throws SQLException
	{
		// trim
		sql = sql.trim();

		// If we are creating or altering a table call the transform method
		String tmp = sql.substring(0, 5);
		// The statement must be at least five characters after trimming, or substring throws
		// StringIndexOutOfBoundsException. A null statement throws NullPointerException. Only
		// CREATE and ALTER statements are passed to sqlTypeTransform.
		if (tmp.equalsIgnoreCase("CREAT") || tmp.equalsIgnoreCase("ALTER"))
		{
			sql = sqlTypeTransform(sql);
		}

		return statement.executeUpdate(sql);
	}

	/**
	 * Utility method to transform sql statements with generic types to database specific types.
	 * @param sql The statement.
	 * @return The transformed statement.
	 */
	protected String sqlTypeTransform(String sql) throws SQLException
	{
		// The default keeps the statement unchanged; subclasses replace generic type names here.
		return sql;
	}

	/**
	 * Read the value returned from the result set.
	 * @param resultSet The Result set.
	 * @param columnIndex The index of the column.
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public boolean getBoolean(ResultSet resultSet, int columnIndex) throws SQLException
	{
		return resultSet.getBoolean(columnIndex);
	}

	/**
	 * Set a value in a prepared statement.
	 * @param preparedStatement The prepared statement.
	 * @param index The parameter index.
	 * @param paramValue The parameter value.
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public void setBoolean(PreparedStatement preparedStatement, int index, boolean paramValue) throws SQLException
	{
		preparedStatement.setBoolean(index, paramValue);
	}

	/**
	 * Read the value returned from the result set.
	 * @param resultSet The Result set.
	 * @param columnIndex The index of the column.
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public long getLong(ResultSet resultSet, int columnIndex) throws SQLException
	{
		return resultSet.getLong(columnIndex);
	}

	/**
	 * Set a value in a prepared statement.
	 * @param preparedStatement The prepared statement.
	 * @param index The parameter index.
	 * @param paramValue The parameter value.
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public void setLong(PreparedStatement preparedStatement, int index, long paramValue) throws SQLException
	{
		preparedStatement.setLong(index, paramValue);
	}

	/**
	 * Set a value in a prepared statement.
	 * @param preparedStatement The prepared statement.
	 * @param index The parameter index.
	 * @param paramValue The parameter value.
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public void setFloat(PreparedStatement preparedStatement, int index, float paramValue) throws SQLException
	{
		preparedStatement.setFloat(index, paramValue);
	}

	/**
	 * Read the value returned from the result set.
	 * @param resultSet The Result set.
	 * @param columnIndex The index of the column.
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public String getString(ResultSet resultSet, int columnIndex) throws SQLException
	{
		return resultSet.getString(columnIndex);
	}

	/**
	 * Set a value in a prepared statement.
	 * @param preparedStatement The prepared statement.
	 * @param index The parameter index.
	 * @param paramValue The parameter value.
	 * @exception SQLException If an SQL error occured.
	 */
	@Override
	public void setString(PreparedStatement preparedStatement, int index, String paramValue) throws SQLException
	{
		preparedStatement.setString(index, paramValue);
	}

	/**
	 * String representation of a long value.
	 * @param value The value to convert in a String.
	 * @return String representation of the value.
	 */
	@Override
	public String toString(long value)
	{
		return Long.toString(value);
	}

	/**
	 * Parse a String to convert it into a Long.
	 * @param longValue The long value to parse.
	 * @return The converted value to a long.
	 */
	@Override
	public long parseLong(String longValue)
	{
		return Long.parseLong(longValue);
	}

	/**
	 * Find the column types.
	 * @param type The Sql type.
	 * @return The database data type, or null if unknown.
	 */
	@Override
	public DatabaseDataType getDatabaseDataType(int type)
	{
		Iterator<DatabaseDataType> ii = this.dataTypeMap.values().iterator();
		while (ii.hasNext())
		{
			DatabaseDataType databaseDataType = ii.next();
			// Several native types can share one JDBC type; the first one in getTypeInfo order is
			// returned, and getType uses that same choice.
			if (databaseDataType.getType() == type)
				return databaseDataType;
		}

		return null;
	}

	/**
	 * Find the column types.
	 * @param type The Sql type name.
	 * @return The database data type, or null if unknown.
	 */
	@Override
	public DatabaseDataType getDatabaseDataType(String type)
	{
		// Only the lookup key is upper-cased, so an entry is found only if its stored name is
		// upper case. A null name throws NullPointerException.
		return this.dataTypeMap.get(type.toUpperCase());
	}

	/**
	 * Find the column types.
	 * @param type The Sql type.
	 * @return The column type name.
	 */
	@Override
	public String getType(int type)
	{
		DatabaseDataType databaseDataType = getDatabaseDataType(type);
		return (databaseDataType != null ? databaseDataType.getName() : null);
	}

	/**
	 * Find the column types.
	 * @param type The Sql type name.
	 * @return The Sql type or 0 if unknown.
	 */
	@Override
	public int getSqlType(String type)
	{
		// The name is also upper-cased inside getDatabaseDataType.
		DatabaseDataType databaseDataType = getDatabaseDataType(type.toUpperCase());
		// 0 is also the value of java.sql.Types.NULL, so an unknown name cannot be told apart from
		// that type.
		return (databaseDataType != null ? databaseDataType.getType() : 0);
	}

	/**
	 * Find the column types.
	 * @param type The Sql type.
	 * @return The generic Sql type.
	 */
	@Override
	public int getGenericSqlType(int type)
	{
		return type;
	}

	/**
	 * Get the database types.
	 * @return The database types.
	 */
	@Override
	public Map<String, DatabaseDataType> getDatabaseTypes()
	{
		// This is the live map; changes made through it affect every later type lookup.
		return this.dataTypeMap;
	}

	/**
	 * Get the modulo string used by sql queries.
	 * @return The modulo string.
	 */
	@Override
	public String getModuloString()
	{
		// Default keyword for the modulo operation; a database that spells it differently
		// overrides this.
		return "MOD";
	}

	/**
	 * Add some informations about a query to signal the system to return only a given number of rows.<br>
	 * Example: MySql uses the LIMIT word at end of the query (SELECT * FROM TOTO LIMIT 5) however Oracle uses the ROWNUM word inside the query (SELECT * FROM TOTO WHERE ROWNUM < 5).<br>
	 * This default implementation returns the statement unchanged.
	 * @param sql The SQL statement to add the information.
	 * @param limit The limit number of row to return.
	 * @return The modified statement.
	 */
	@Override
	public String setRowLimit(String sql, int limit)
	{
		// Subclasses that support a row limit override this; here the limit is ignored.
		return sql;
	}

	/**
	 * Gets the fully-qualified name of the Java class whose instances should be passed to the method PreparedStatement.setObject.
	 * @param column The first column is 1, the second is 2, ...
	 * @exception SQLException If a database error occured.
	 */
	@Override
	public String getColumnClassName(ResultSetMetaData resultSetMetaData, int column) throws SQLException
	{
		return resultSetMetaData.getColumnClassName(column);
	}

	/**
	 * Get the designated column's SQL type.
	 * @param column The first column is 1, the second is 2, ...
	 * @return SQL type from java.sql.Types.
	 * @exception SQLException If a database error occured.
	 */
	@Override
	public int getColumnType(ResultSetMetaData resultSetMetaData, int column) throws SQLException
	{
		return resultSetMetaData.getColumnType(column);
	}

	/**
	 * Get the designated column's database-specific type name.
	 * @param column The first column is 1, the second is 2, ...
	 * @return Type name used by the database.
	 * @exception SQLException If a database error occured.
	 */
	@Override
	public String getColumnTypeName(ResultSetMetaData resultSetMetaData, int column) throws SQLException
	{
		return resultSetMetaData.getColumnTypeName(column);
	}

	/**
	 * Getter for the database modify keyword.
	 * @return The database modify keyword.
	 */
	@Override
	public String getModifyKeyword()
	{
		// buildAlterTableModify places this keyword after the table name.
		return "MODIFY";
	}
}
