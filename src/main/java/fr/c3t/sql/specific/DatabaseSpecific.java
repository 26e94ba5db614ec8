package fr.c3t.sql.specific;

import fr.c3t.sql.DatabaseDataType;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

/**
 * define specific operation and
 * type definition for a specific database engine.
 * it's only place which define some peculiarities of jdbc driver
 */
public interface DatabaseSpecific
{
    /** property to set database url */
    String URL = "url";

    /** property to set database path */
    String PATH = "path";

    /** property to set database name */
    String DATABASE_NAME = "databaseName";

    /**
     * Return a the name of the database.
     *
     * @return  the name of the database.
     */
    String getDatabaseName();

    /**
     * Some jdbc driver may have a bug treating executeUpdate method.
     * if a specific driver has such bug, its method will do nothing
     * but if correct can execute executeUpdate on given statement.
     *
     * @param statement the statement required to execute update
     * @param sql the sql to updates   
     * @return either the row count for INSERT, UPDATE or DELETE statements or 0 for SQL statements that return nothing
     * @throws java.sql.SQLException if an exception occurs
     */
    int executeUpdate(Statement statement, String sql) throws SQLException;

    /**
     * get boolean value from result set.
     * some jdbc driver may doesn't support boolean type.
     *
     * @param resultSet     resultSet to read
     * @param columnIndex   column to get
     * @return              boolean value found in resultSet
     * @throws SQLException if any exception occurs
     */
    boolean getBoolean(ResultSet resultSet, int columnIndex) throws SQLException;

    /**
     * set boolean to prepared statement
     *
     * @param preparedStatement the prepare statement to which set value
     * @param index             the index (1 based) of the parameter
     * @param value             the boolean value to set.
     * @throws SQLException if an exception occurs
     */
    void setBoolean(PreparedStatement preparedStatement, int index, boolean value)
        throws SQLException;

    /**
     * get long from result set.
     * some jdbc driver doesn't support long (64 bits integer (IE: ms-access)).
     *
     * @param resultSet     resultSet to read
     * @param columnIndex   column to get
     * @return              columnIndex in long
     * @throws SQLException if any exception occurs
     */
    long getLong(ResultSet resultSet, int columnIndex) throws SQLException;

    /**
     * set long to prepared statement
     *
     * @param preparedStatement the prepare statement to which set value
     * @param index             the index (1 based) of the parameter where to set value
     * @param value             the long value to set.
     * @throws SQLException if an exception occurs
     */
    void setLong(PreparedStatement preparedStatement, int index, long value) throws SQLException;

    /**
     * Set a float parameter. some drivers cannot set float value
     * and must use another type instead.
     *
     * @param preparedStatement the prepared statement in which to set float value
     * @param index the index (1 based) of the parameter where to set value
     * @param value float value to set
     * @throws SQLException if any exception occurs
     */
    void setFloat(PreparedStatement preparedStatement, int index, float value) throws SQLException;

    /**
     * get string from recordset.
     * some jdbc driver doesn't support ascii stream
     *
     * @param resultSet     resultSet to read
     * @param columnIndex   column to get
     * @return              columnIndex in string
     * @throws SQLException if any exception occurs
     */
    String getString(ResultSet resultSet, int columnIndex) throws SQLException;

    /**
     * set string to prepared statement
     * some jdbc driver doesn't support ascii stream to set long string value
     *
     * @param preparedStatement the prepare statement to which set value
     * @param index             the index (1 based) of the parameter
     * @param value             the string value to set.
     * @throws SQLException if an exception occurs                          
     */
    void setString(PreparedStatement preparedStatement, int index, String value)
        throws SQLException;

    /**
     * Renders a long in the form this database stores it, and must be the inverse of parseLong.
     * For Access, 12345 becomes "1.2345".
     */
    String toString(long value);

    /**
     * This is the inverse of toString(long): for Access, "1.2345" gives back 12345.
     */
    long parseLong(String longValue);

    /**
     * getter on colonne class for resultSetMetaData
     * this method is designed to met jdbc driver which has a bug using {@link java.sql.ResultSetMetaData#getColumnClassName(int)}.
     *
     * @param resultSetMetaData the metaData to get class name
     * @param column            the column index
     * @return                  the class name of given column
     * @throws SQLException     if fail get class name of columnIndex column metadata
     */
    String getColumnClassName(ResultSetMetaData resultSetMetaData, int column) throws SQLException;

    /**
     * getter on colonne type for resultSetMetaData
     * this method is designed to met jdbc driver which has a bug using {@link java.sql.ResultSetMetaData#getColumnType(int)}.
     *
     * @param resultSetMetaData the metaData to get column type
     * @param column            the column index
     * @return                  the sql table type of given column
     * @throws SQLException     if fail get type of columnIndex column metadata
     */
    int getColumnType(ResultSetMetaData resultSetMetaData, int column) throws SQLException;

    /**
     * getter on type name for specific resultSetMetaData
     * Sometimes {@link ResultSetMetaData#getColumnTypeName(int)} returns a bad result. In such case, it may be
     * simpler to use this function instead of {@link ResultSetMetaData#getColumnTypeName(int)}.
     *
     * @param resultSetMetaData the metaData to get type name
     * @param column            the column index
     * @return                  the sql type name of given column
     * @throws java.sql.SQLException     if fail get type name of columnIndex column metadata
     */
    String getColumnTypeName(ResultSetMetaData resultSetMetaData, int column) throws SQLException;

    /**
     * Returns a {@link DatabaseDataType} object for a give sql type.
     * This function helps you to work around some driver jdbc bug.
     *
     * @param type the jdbc sql type for wished db data type object
     * @return the DatabaseDataType
     */
    DatabaseDataType getDatabaseDataType(int type);

    /**
     * Looks up a data type by name. The Access and MySQL implementations upper-case the name
     * first, then redirect BIGINT to CURRENCY and BIT to TINYINT respectively.
     */
    DatabaseDataType getDatabaseDataType(String type);

    String getType(int type);

    /**
     * convert a string to jdbc sql type.
     * some drivers may not correctly report types.
     *
     * @param type the type associate to sql type
     * @return the sql type associated to type
     */
    int getSqlType(String type);

    /**
     * Return a "generic" sql type for a given sql type
     * if if there is no type, same type will be returned
     * if a sql type of db table doesn't correspond exactly
     * to type specified in resource
     *
     * @param sqlType the type to return in a generic format
     * @return a generic sql type
     */
    int getGenericSqlType(int sqlType);

    Map<String, DatabaseDataType> getDatabaseTypes();

    /**
     * operator used for the modulo function.
     * this method is used to generate dynamically some select in the database based on
     * clause "fieldName between number0 and number0+x"
     *
     * @return the modulo clause that database can supports.
     */
    String getModuloString();

    /**
     * Sets the maximum number of rows of a select to retrieve.
     *
     * @param sql to modify
     * @param number maximum rows number
     * @return the sql modified sql
     */
    String setRowLimit(String sql, int number);

    /**
     * Creates on  instance of this database driver
     *
     * @param databaseName          the name of the database to create
     * @param databaseFile          the path to the database to create
     * @param parameters            the creation parameters. Each driver implementatio can uses different parameters.
     * @return                      a map containing name/value of the created database properties.
     *                              This map can be used to create/drop database.
     * @throws Exception            if an exception occurs                              
     */
    Properties createDatabase(String databaseName, File databaseFile, Map<Object, Object> parameters) throws Exception;

    /**
     * create a DSN to a database
     *
     * @param databaseName  name of database to create
     * @param properties    properties required to create DSN
     * @param databaseFile  the database location
     * @return the created DSN
     * @throws Exception if an exception occurs
     */
    Properties createDSN(String databaseName, Map<Object, Object> properties, File databaseFile) throws Exception;

    /**
     * destroys an instance of this database driver.
     *
     * @param properties the database properties.
     * @throws Exception if a problem occurs.
     */
    void destroyDatabase(Properties properties) throws Exception;

    /**
     * Get the keyword followed by the name of a existing column to alter it
     * @return the keyword to modify an existing column type
     */
    String getModifyKeyword();
}
