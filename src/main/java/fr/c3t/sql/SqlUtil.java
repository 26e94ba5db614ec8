package fr.c3t.sql;

import fr.c3t.io.StreamUtil;
import fr.c3t.sql.schema.Field;
import fr.c3t.sql.schema.SchemaUtil;
import fr.c3t.sql.schema.Table;
import fr.c3t.sql.specific.DatabaseSpecific;
import fr.c3t.sql.specific.DefaultDatabaseSpecificManager;
import fr.c3t.sql.specific.SpecificConnectionProxy;
import fr.c3t.util.CollectionsUtil;
import fr.c3t.util.Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SqlUtil {
    /** logger */
    private static Logger logger = Logger.getLogger(SqlUtil.class);

    /** the keywords for sql queries */
    private static final String SELECT = "SELECT ";
    private static final String DISTINCT = "DISTINCT ";

    /**
     * The surrounding spaces let these keywords be concatenated directly with names. For example,
     * UPDATE + "t" + SET gives "UPDATE t SET ".
     */
    private static final String VALUES = " VALUES ";
    private static final String SET = " SET ";
    private static final String UPDATE = "UPDATE ";
    private static final String COMMENT = "#";
    private static final String FROM = " FROM ";
    private static final String DELETE_FROM = "DELETE FROM ";
    private static final String INSERT_INTO = "INSERT INTO ";

    /** a map to store sql types */
    private static final Map<Integer, String> types = new HashMap<Integer, String>();
    static {
        types.put(new Integer(Types.BIGINT), "BIGINT");
        types.put(new Integer(Types.BOOLEAN), "BOOL");
        types.put(new Integer(Types.CHAR), "CHAR");
        types.put(new Integer(Types.DATE), "DATE");
        types.put(new Integer(Types.DECIMAL), "DECIMAL");
        types.put(new Integer(Types.DOUBLE), "DOUBLE");
        types.put(new Integer(Types.FLOAT), "FLOAT");
        types.put(new Integer(Types.INTEGER), "INT");
        types.put(new Integer(Types.LONGVARCHAR), "TEXT");
        types.put(new Integer(Types.NUMERIC), "NUMERIC");
        types.put(new Integer(Types.SMALLINT), "SMALLINT");
        types.put(new Integer(Types.TIME), "TIME");
        types.put(new Integer(Types.TIMESTAMP), "TIMESTAMP");
        types.put(new Integer(Types.TINYINT), "TINYINT");
        types.put(new Integer(Types.VARCHAR), "VARCHAR");
    }
    
    /**
     * Private constructor. All functions are static.
     */
    private SqlUtil() {
    }

    /**
     * Close the given resource if not null (catch any exception if any).
     * 
     * @param jdbcObject
     *            a Connection, Statement or ResultSet to close
     */
    public static void close(Object jdbcObject) {
        // check if not null first
        if (jdbcObject != null) {
            // it should be a Connection
            if (jdbcObject instanceof Connection) {
                // A connection is closed only if it is still open. Statements and result sets are
                // closed unconditionally. Exceptions are logged and never thrown, so this can run
                // in finally blocks without hiding the original exception.
                try {
                    // close connection if needed
                    if (!((Connection) jdbcObject).isClosed()) {
                        ((Connection) jdbcObject).close();
                    }
                } catch (SQLException e) {
                    logger.error("cannot close connection " + jdbcObject + " ?!", e);
                }
            }
            // not a Connection but a Statement ?
            else if (jdbcObject instanceof Statement) {
                try {
                    // close statement
                    ((Statement) jdbcObject).close();
                } catch (SQLException e) {
                    logger.error("cannot close statement " + jdbcObject + " ?!", e);
                }
            }
            // not a Statement but a ResultSet ?
            else if (jdbcObject instanceof ResultSet) {
                try {
                    // close result set
                    ((ResultSet) jdbcObject).close();
                } catch (SQLException e) {
                    logger.error("cannot close result set " + jdbcObject + " ?!", e);
                }
            } else {
                // oops
                logger.error("cannot close jdbc object " + jdbcObject
                        + ", it is not a Connection, Statement or ResultSet ?!");
            }
        }
    }

    /**
     * Execute the sql queries in the given file.
     * 
     * @param filename
     *            the name of the file to execute queries from
     * @param connection
     *            a connection
     * @throws FileNotFoundException
     *             in case sql file does not exist
     * @throws SQLException
     *             in case of error
     */
    public static void sqlFileReader(String filename, Connection connection) throws FileNotFoundException, SQLException, IOException {
        // uses the file variant sqlFileReader method with a file object
        sqlFileReader(new File(filename), connection, false);
    }

    /**
     * Execute each line of the sql query as a statement. The file is read with a
     * BufferedReader. Each line is assumed to be a valid SQL statement, all
     * statements being optionally separated by newlines. This method is useful
     * when you need to execute a large set of query at once from a .sql file.
     * 
     * @param file
     *            sql file to execute queries from
     * @param connection
     *            a database connection
     * @param batchMode
     *            whether or not to use batches to execute queries
     * @throws FileNotFoundException
     *             in case the file does not exist
     * @throws SQLException
     *             in case of a sql error
     */
    public static void sqlFileReader(File file, Connection connection, boolean batchMode) throws FileNotFoundException, SQLException, IOException {
        // The reader uses the platform default charset. It is closed by the method it is passed
        // to, in that method's finally block.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        // check batch mode
        if (batchMode) {
            // use the batch variant of the sql file reader
            sqlBatchFileReader(bufferedReader, connection);
        } else {
            // use the "real" statement methods
            sqlFileReader(bufferedReader, connection);
        }
    }

    /**
     * Execute each line of the sql query as a statment. Empty lines and
     * lines starting with a comment mark are skipped.
     *
     * @param bufferedReader the sql file reader.
     * @param connection the database connection.
     * @return an "array" of updated record counts for each sql statement.
     * @throws IOException in case of i/o problem.
     * @throws SQLException in case of a sql error.
     */
    private static Integer[] sqlFileReader(BufferedReader bufferedReader, Connection connection) throws SQLException, IOException {
        // create the statement (no need for a prepared statement)
        Statement statement = connection.createStatement();
        // the list of updated counts for each sql statements
        List<Integer> result = new LinkedList<Integer>();

        // Each non-comment line runs at once as a complete statement, so a statement cannot span
        // several lines. On a failure, reading stops and the lines already executed are not undone
        // here.
        try {
            String query;
            // read the file
            while ((query = bufferedReader.readLine()) != null) {
                // avoid empty queries and comments
                if (!query.equals("") && !query.startsWith(COMMENT)) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("query = " + query);
                    }
                    // execute query 
                    result.add(statement.executeUpdate(query));
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug(result.size() + " queries executed in batch");
            }
            // always return what has been done
            return result.toArray(new Integer[0]);
        } finally {
            // close resources silently
            close(statement);
            StreamUtil.close(bufferedReader);
        }
    }
    
    /**
     * Execute each line of the sql query as a batch.
     * The file is read with a BufferedReader. Each line is assumed
     * to be a valid SQL statement, all statements being optionally
     * separated by newlines. Empty lines and lines starting with a
     * comment mark are skipped.
     * The connection is set to autocommit = false and after execution autocommit mode
     * is set back to its previous value.
     *
     * @param bufferedReader the sql file reader.
     * @param connection the database connection.
     * @return an "array" containing the updated record count for each
     *  executed query.
     * @throws IOException
     *             in case of i/o problem
     * @throws SQLException
     *             in case of a sql error
     */
    private static int[] sqlBatchFileReader(BufferedReader bufferedReader, Connection connection) throws SQLException, IOException {
        // save the current value to restore after batch execution
        boolean autoCommit = connection.getAutoCommit();
        // set autoCommit to false
        connection.setAutoCommit(false);
        // create a statement object which will be used
        Statement statement = connection.createStatement();
        try {
            String query;
            // read line by line (assume one query per line) all the file
            while ((query = bufferedReader.readLine()) != null) {
                // avoid empty queries and comments
                if (!query.equals("") && !query.startsWith(COMMENT)) {
                    // add sql query to batch for later execution
                    statement.addBatch(query);
                }
            }
            // execute the batch with one statement
            int[] result = statement.executeBatch();
            if (logger.isDebugEnabled()) {
                logger.debug(result.length + " queries executed in batch");
            }
            return result;
        } finally {
            // close resources silently
            close(statement);
            StreamUtil.close(bufferedReader);
            // reset autocommit flag with previous value
            connection.setAutoCommit(autoCommit);
        }
    }
    
    /**
     * Add a string value to a prepared statement.
     * 
     * @param preparedStatement
     *            the prepared statement
     * @param typeParameter
     *            the type parameter from ResultSetMetaData
     * @param value
     *            the string value to set in prepared statement
     * @param idx
     *            the index of the prepared statement parameter
     * @throws SQLException
     *             if the object could not be set in prepared statement
     */
    public static void setPrepared(PreparedStatement preparedStatement, int typeParameter, String value, int idx) throws SQLException {
        // handle null values and empty strings
        if ((null == value) || (value.length() == 0)) {
            // set a null value on the field
            preparedStatement.setNull(idx, typeParameter);
        } else {
            try {
                // set the object with its typed value
                switch (typeParameter) {
                    case Types.TINYINT:
                    case Types.SMALLINT: {
                        preparedStatement.setShort(idx, Short.parseShort(value));
                        break;
                    }
                    // A default label placed among the string cases makes every unlisted type be
                    // bound as a string. DATE, TIME and TIMESTAMP, for example, all go through
                    // setString.
                    default:
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                    case Types.CHAR: {
                        preparedStatement.setString(idx, value);
                        break;
                    }
                    case Types.INTEGER: {
                        preparedStatement.setInt(idx, Integer.parseInt(value));
                        break;
                    }
                    case Types.BIGINT:
                    // NUMERIC is parsed as a long, so a value such as "1.5" raises
                    // NumberFormatException and ends up as an SQLException.
                    case Types.NUMERIC: {
                        preparedStatement.setLong(idx, Long.parseLong(value));
                        break;
                    }
                    case Types.BINARY:
                    case Types.VARBINARY:
                    case Types.LONGVARBINARY:
                    case Types.CLOB:
                    case Types.BLOB: {
                        // The bytes come from the platform default charset.
                        preparedStatement.setBytes(idx, value.getBytes());
                        break;
                    }
                    case Types.DOUBLE:
                    case Types.DECIMAL: {
                        preparedStatement.setDouble(idx, Double.parseDouble(value));
                        break;
                    }
                    case Types.FLOAT:
                    case Types.REAL: {
                        preparedStatement.setFloat(idx, Float.parseFloat(value));
                        break;
                    }
                    case Types.BIT:
                    case Types.BOOLEAN: {
                        // Boolean.valueOf is true only for "true" in any case. Any other text
                        // becomes false without an error.
                        preparedStatement.setBoolean(idx, Boolean.valueOf(value).booleanValue());
                        break;
                    }
                    case Types.NULL: {
                        preparedStatement.setNull(idx, typeParameter);
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // specific error in case of parsing problems
                logger.error("cannot parse number ?!", e);
                // Parse failures are rethrown as SQLException carrying the offending value, so
                // callers only need to handle one exception type.
                throw new SQLException("cannot parse number from value " + value, e);
            }
        }
    }

    /**
     * Parse an object from a String.
     *
     * @param typeParameter the type parameter from ResultSetMetaData
     * @param value the string value to parse
     * @return the typed value, or null for a null or empty string
     * @throws SQLException in case of a parsing error
     */
    public static Object parseObject(int typeParameter, String value) throws SQLException {
        Object object = null;
        // Nothing is parsed for an empty value, so the result stays null. Types.NULL also yields
        // null.
        if (!Strings.isEmpty(value)) {
            try {
                switch (typeParameter) {
                    case Types.TINYINT:
                    case Types.SMALLINT: {
                        object = Short.valueOf(value);
                        break;
                    }
                    // Unlisted types fall here and are returned unchanged as the input string.
                    default:
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                    case Types.CHAR: {
                        object = value;
                        break;
                    }
                    case Types.INTEGER: {
                        object = Integer.valueOf(value);
                        break;
                    }
                    case Types.BIGINT:
                    case Types.NUMERIC: {
                        object = Long.valueOf(value);
                        break;
                    }
                    case Types.BINARY:
                    case Types.VARBINARY:
                    case Types.LONGVARBINARY:
                    case Types.CLOB:
                    case Types.BLOB: {
                        // The bytes come from the platform default charset.
                        object = value.getBytes();
                        break;
                    }
                    case Types.DOUBLE:
                    case Types.DECIMAL: {
                        object = Double.valueOf(value);
                        break;
                    }
                    case Types.FLOAT:
                    case Types.REAL: {
                        object = Float.valueOf(value);
                        break;
                    }
                    case Types.BIT:
                    case Types.BOOLEAN: {
                        object = Boolean.valueOf(value);
                        break;
                    }
                    case Types.NULL: {
                        break;
                    }
                }
            } catch (NumberFormatException e) {
                // specific error in case of parsing problems
                logger.error("cannot parse number ?!", e);
                throw new SQLException("cannot parse number from value " + value, e);
            }
        }
        return object;
    }
    
    /**
     * Retrieve a prepared value from the ResultSet.
     * 
     * @param resultSet
     *            the result set to get the value from
     * @param typeParameter
     *            the type parameter from ResultSetMetaData
     * @param idx
     *            the index
     * @return the value, in the correct object according to column type
     * @throws SQLException
     *             in case of sql error
     */
    public static Object getPrepared(ResultSet resultSet, int typeParameter, int idx) throws SQLException {
        Object result = null;
        switch (typeParameter) {
            case Types.NULL: {
                result = null;
                break;
            }
            case Types.BIT: {
                // For primitive getters, JDBC returns 0 or false on SQL NULL. These numeric and
                // boolean branches therefore never yield null; only the string and byte branches
                // can.
                result = resultSet.getBoolean(idx);
                break;
            }
            case Types.TINYINT:
            case Types.SMALLINT: {
                result = new Short(resultSet.getShort(idx));
                break;
            }
            case Types.INTEGER: {
                result = new Integer(resultSet.getInt(idx));
                break;
            }
            case Types.BIGINT: {
                result = new Long(resultSet.getLong(idx));
                break;
            }
            case Types.NUMERIC: {
                BigDecimal bigDecimal = resultSet.getBigDecimal(idx);
                // A SQL NULL in a NUMERIC column yields 0, not null.
                result = new Long((bigDecimal != null) ? bigDecimal.unscaledValue().longValue() : 0);
                break;
            }
            case Types.REAL:
            case Types.FLOAT: {
                result = new Float(resultSet.getFloat(idx));
                break;
            }
            case Types.DOUBLE:
            case Types.DECIMAL: {
                result = new Double(resultSet.getDouble(idx));
                break;
            }
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.CLOB:
            case Types.BLOB: {
                result = resultSet.getBytes(idx);
                break;
            }
            // Unlisted types such as DATE are read as strings.
            default:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR: {
                result = resultSet.getString(idx);
                break;
            }
        }
        return result;
    }
    
    /**
     * Build a sql insert query from the tablename and the list of fields.
     * Result will be tablename, then list of field names, and then the
     * right amount of "?".
     * <br/>
     * For example, for tablename <code>foo</code> the result is:
     * <pre>
     * INSERT INTO foo (col1, col2, col3) VALUES (?, ?, ?)
     * </pre>
     * 
     * @param tableName a table name, cannot be null or empty
     * @param fields a list of fields, cannot be null or empty
     * @return a string containing a prepared query for inserting data
     * @throws IllegalArgumentException in case tableName is null or empty
     * @throws IllegalArgumentException in case fields is null or empty
     */
    public static String buildPreparedInsertQuery(String tableName, List<Field> fields) {
        if (null == tableName || tableName.length() == 0) {
            throw new IllegalArgumentException("tableName cannot be null or empty ?!");
        }
        if (null == fields || fields.isEmpty()) {
            throw new IllegalArgumentException("fields list cannot be null or empty ?!");            
        }
        
        // build the query
        StringBuilder query = new StringBuilder(255).append(INSERT_INTO);
        // build the end of the query which will be added later at the end of the whole query
        StringBuilder values = new StringBuilder(80).append(")").append(VALUES).append("(");
        query.append(tableName).append(" (");
        // The separator is written before every field except the first, so no trailing comma is
        // produced.
        boolean firstField = true;
        for(Field field : fields) {
            if (firstField) {
                firstField = false;
            } else {
                query.append(", ");
                values.append(", ");
            }
            // append field name
            query.append(field.getName());
            // specify field placeholder
            values.append("?");
        }
        // finish query
        return query.append(values).append(")").toString();
    }

    /**
     * Check whether a connection can be used for queries.
     * 
     * @param connection
     *            the connection to check
     * @return true if the connection is usable.
     */
    public static boolean check(Connection connection) {
        boolean result = false;
        Statement statement = null;
        try {
            // A closed connection reports false without running a query. Only SQLException is
            // caught, so the connection must not be null.
            if (!connection.isClosed()) {
                statement = connection.createStatement();
                statement.executeQuery("SELECT  1;");
                result = true;
            }
        } catch (SQLException e) {
            logger.error("cannot check connection " + connection + " !?", e);
        } finally {
            close(statement);
        }
        return result;
    }
    
    /**
     * @param resultSet
     *            the resultset to read the date from
     * @param columnName
     *            the column name, holding a time in milliseconds
     * @return a Date object from the resultset
     * @throws SQLException
     *             in case of sql error 
     */
    public static Date getDate(ResultSet resultSet, String columnName) throws SQLException {
        if (resultSet != null) {
            // The column holds epoch milliseconds. wasNull() separates SQL NULL, which gives null,
            // from a stored 0, which gives the epoch instant.
            long value = resultSet.getLong(columnName);
            return (resultSet.wasNull() ? null : new Date(value));
        }
        return null;
    }

    /**
     * @param connection
     *            a database connection
     * @return a DatabaseSpecific object associated to the given connection
     * @throws SQLException
     *             in case of sql problem
     * @see {@link DatabaseSpecific}
     */
    public static DatabaseSpecific getDatabaseSpecific(Connection connection) throws SQLException {
        // A proxy connection carries its own DatabaseSpecific. Any other connection gets a new
        // manager on every call.
        return (connection instanceof SpecificConnectionProxy) ? ((SpecificConnectionProxy) connection).getDatabaseSpecific()
                : new DefaultDatabaseSpecificManager().getDatabaseSpecific(connection);
    }
    
    /**
     * Check if database is a mysql database. Use the database specific of the connection to fetch the database name.
     * 
     * @param dataSource the data source to check the database product name
     * @return result of the check
     */
    public static boolean isMySQL(DataSource dataSource) {
        Connection connection = null;
        // Any failure, including getting the connection, is logged and reported as false. The
        // connection is always closed.
        try {
            // get connection
            connection = dataSource.getConnection();
            return isMySQL(connection);
        } catch (Exception e) {
            logger.error("cannot check database product name ?!", e);
            return false;
        } finally {
            close(connection);
        }
    }
 
    /**
     * Check if database is a mysql database. Use the database specific of the connection to fetch the database name.
     * 
     * @param connection the connection to check the database product name
     * @return result of the check
     * @throws SQLException in case of sql error
     */
    public static boolean isMySQL(Connection connection) throws SQLException {
        // check the database product name
        return "mysql".equalsIgnoreCase(getDatabaseSpecific(connection).getDatabaseName());
    }

    /**
     * @param dataSource the data source from which to check the database product name
     * @return the name of the database (the "catalog" in sql jargon and in mysql) or <code>null</code> if it cannot be checked
     */
    public static String getDatabaseName(DataSource dataSource) {
        Connection connection = null;
        try {
            // get connection
            connection = dataSource.getConnection();
            // The catalog is what MySQL calls the database name. Any failure gives null.
            return connection.getCatalog();
        } catch (Exception e) {
            logger.error("cannot get database name ?!", e);
            return null;
        } finally {
            close(connection);
        }        
    }

    /**
     * A factory to create a T object from a resultset.
     * 
     * Used to generate T objects on the fly from a SQL resultset. T object
     * creation should be transparent and perfored inside the "create" method
     * implementation. Create method is called for each element of the resultset
     * once it exists, and can return null in case the object should be
     * discarded (a filter behaviour) : a null value returned by the create
     * method will not be registered in the resulting list.
     * 
     * @param <T>
     *            the type of the object to create
     */
    public interface Factory<T> {

        /**
         * Create a T object from the resultset.
         * 
         * This method should return null in case the returned object should not
         * be included in the final result set list (a "filter" behaviour). Note
         * that the ResultSet will exist (non null, not closed).
         * 
         * @param resultSet
         *            the resultset to create the object from
         * @return an object of type T (or null if object should be disarded)
         * @throws Exception
         *             in case of an error
         */
        T create(ResultSet resultSet) throws SQLException, Exception;
    }

    /**
     * A ResultSetHandler adapter from a Factory.
     * 
     * ResultSetHandler to convert the resultset to T object from a Factory.
     * This adapter is used internally by {@link SqlUtil} to iterate on a
     * resultset and create T objects with the supplied factory.
     */
    private static class FactoryAsHandler<T> implements ResultSetHandler<T> {

        /** The factory. */
        private Factory<T> factory;

        /**
         * Ctor with factory.
         * 
         * @param factory
         *            the factory
         */
        private FactoryAsHandler(Factory<T> factory) {
            this.factory = factory;
        }

        /**
         * Use the {@link Factory#create(ResultSet)} method to create the T
         * object from the first record of the resultset, if any.
         */
        @Override
        public T handle(ResultSet resultSet) throws SQLException, Exception {
            // there is a record available ?
            if (resultSet.next()) {
                return factory.create(resultSet);
            }
            return null;
        }
    }

    /**
     * A ResultSetHandler adapter from a Factory.
     * 
     * ResultSetHandler to convert the resultset to several T objects from a
     * Factory. This adapter is used internally by {@link SqlUtil} to iterate on
     * a resultset and create T objects with the supplied factory.
     * 
     * The actual method is "create list of T objects from factory".
     */
    private static class FactoryAsListHandler<T> implements ResultSetHandler<List<T>> {

        /** The factory. */
        private Factory<T> factory;

        /**
         * Ctor with factory.
         * 
         * @param factory
         *            the factory
         */
        private FactoryAsListHandler(Factory<T> factory) {
            this.factory = factory;
        }

        /**
         * Use the {@link Factory#create(ResultSet)} method to create T objects.
         */
        @Override
        public List<T> handle(ResultSet resultSet) throws SQLException, Exception {
            // Rows for which the factory returns null are dropped, so the list can be shorter than
            // the result set.
            List<T> objects = new LinkedList<T>();
            // iterate on all records
            while (resultSet.next()) {
                T object = factory.create(resultSet);
                // if the factory does not generate a T for this record, skip it
                if (object != null) {
                    objects.add(object);
                }
            }
            return objects;
        }
    }

    /**
     * Execute a count on a table. The number of record that would be
     * returned on a select request is returned.
     * 
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param whereClause
     *            an optionnal where clause
     * @return the integer result of the count query
     */
    public static int selectCount(DataSource dataSource, 
            String table, 
            WhereClause whereClause) {
        // select count
        Integer count = doSelect(dataSource, table, whereClause, new ResultSetHandler<Integer>() {
            @Override
            public Integer handle(ResultSet resultSet) throws SQLException {
                // return the result
                return new Integer(resultSet.next() ? resultSet.getInt(1) : 0);
            }
        }, 0, null);
        // A failed query also gives 0, so it cannot be told apart from an empty table.
        return count != null ? count.intValue() : 0;
    }

    /**
     * Execute a select sql query and return all result set rows. Convert
     * resultset with the supplied factory in order to return a List of selected
     * records in a convenient form.
     *
     * @param <T>
     *            object type
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause, can be null
     * @param factory
     *            a factory for creating T objects from a record of the
     *            resultset
     * @param maxNum
     *            the maximum number of results
     * @return a list of T objects built from the resultset tuples, an empty list if query fails on any error
     */
    public static <T> List<T> select(DataSource dataSource, 
            String table, 
            WhereClause whereClause,
            Factory<T> factory, 
            int maxNum) {
        // create a FactoryAsListHandler
        List<T> objects = select(dataSource, table, whereClause, new FactoryAsListHandler<T>(factory), maxNum);
        // A failed query gives an empty list that cannot be modified.
        return objects != null ? objects : Collections.<T>emptyList();
    }

    /**
     * Execute a select distinct sql query on a column.
     * 
     * @param <T>
     *            the expected type
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param columnName
     *            the column name
     * @param whereClause
     *            an optional where clause
     * @param maxNum
     *            the maximum number of distinct objects to return
     * @return a list of distinct objects
     * @throws IllegalArgumentException
     *             in case of error
     */
    public static <T> List<T> selectDistinct(DataSource dataSource,
            String table, 
            String columnName, 
            WhereClause whereClause, 
            int maxNum) {
        // max num cannot be 0
        if (maxNum == 0) {
            // maxNum 0 is reserved for count queries in doSelect.
            throw new IllegalArgumentException("maxNum cannot be 0");
        }
        // create a factory to retrieve the object
        Factory<T> factory = new Factory<T>() {
            @Override
            public T create(ResultSet resultSet) throws SQLException {
                // object must be casted by compilator
                @SuppressWarnings("unchecked")
                T type = (T) resultSet.getObject(columnName);
                return type;
            }
        };
        // create a factory used as list
        List<T> objects = doSelect(dataSource, table, whereClause, new FactoryAsListHandler<T>(factory), maxNum, DISTINCT + columnName);
        return objects != null ? objects : Collections.<T>emptyList();
    }

    /**
     * Retrieve the min value of a column for a given whereclause, as the
     * object returned by the driver.
     * 
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param columnName
     *            the column name
     * @param whereClause
     *            an optional where clause
     * @return the min value of the column for a given where clause as an object
     */
    public static <T> T selectMin(DataSource dataSource, 
            String table, 
            String columnName,
            WhereClause whereClause) {
        return selectMinMax(dataSource, table, columnName, whereClause, true);
    }

    /**
     * Retrieve the max value of a column for a given whereclause, as the
     * object returned by the driver.
     * 
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param columnName
     *            the column name
     * @param whereClause
     *            an optional where clause
     * @return the max value of the column for a given where clause as an object
     */
    public static <T> T selectMax(DataSource dataSource, 
            String table, 
            String columnName,
            WhereClause whereClause) {
        return selectMinMax(dataSource, table, columnName, whereClause, false);
    }

    /**
     * Retrieve the min or max value of a column for a given whereclause, as
     * the object returned by the driver.
     * 
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param columnName
     *            the column name
     * @param whereClause
     *            an optional where clause
     * @param min
     *            <ul>
     *            <li><code>true</code> to fetch the minimum value,</li>
     *            <li><code>false</code> to fetch the maximum value,</li>
     *            </ul>
     * @return the min or max value of the column for a given where clause as an object
     */
    private static <T> T selectMinMax(DataSource dataSource, 
            String table, 
            String columnName,
            WhereClause whereClause, 
            final boolean min) {
        // maxNum -1 avoids any row cap. For column "price" and min true the query is "SELECT
        // Min(price) FROM t". No row, or an aggregate over no rows, gives null.
        return doSelect(dataSource, table, whereClause, new ResultSetHandler<T>() {
            @Override
            public T handle(ResultSet resultSet) throws SQLException, Exception {
                @SuppressWarnings("unchecked")
                T type = resultSet.next() ? (T) resultSet.getObject(1) : null;
                return type;
            }
        }, -1, (min ? "Min(" : "Max(") + columnName + ")");
    }

    /**
     * Execute a select sql query on a table, and return a single T object built
     * with the supplied factory.
     *
     * Convert resultset with the supplied handler in order to return an
     * arbitrary object in a convenient form.
     *
     * @param <T>
     *            the type of object to create from the resultset
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause
     * @param factory
     *            the object factory
     * @return a T object built from the factory, or null in case of error or no
     *         record in resultset
     */
    public static <T> T selectOne(DataSource dataSource, 
            String table, 
            WhereClause whereClause,
            Factory<T> factory) {
        // maxNum 1 makes the driver return at most one row.
        return doSelect(dataSource, table, whereClause, new FactoryAsHandler<T>(factory), 1, (String) null);
    }

    /**
     * Execute a select sql query and return all result set rows. Convert
     * resultset with the supplied handler in order to return an arbitrary object
     * in a convenient form.
     * 
     * @param <T>
     *            the type of object to create from the resultset
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause
     * @param handler
     *            a ResultSetHandler<T> for converting resultset to T
     * @param maxNum
     *            the maximum number of results
     * @return the result of handler method, null if query fails on any error
     */
    public static <T> T select(DataSource dataSource, 
            String table, 
            WhereClause whereClause, 
            ResultSetHandler<T> handler, 
            int maxNum) {
        // maxNum cannot be 0 
        if (maxNum == 0) {
            // 0 is rejected because doSelect would turn it into a COUNT(*), and the handler would
            // receive the count row.
            throw new IllegalArgumentException("maxNum cannot be 0");
        }
        return doSelect(dataSource, table, whereClause, handler, maxNum, (String) null);
    }

    /**
     * Execute a select sql query and return all result set rows. Convert
     * resultset with the supplied handler in order to return an arbitrary object
     * in a convenient form.
     * 
     * @param <T>
     *            the type of object to create from the resultset
     * @param connection
     *            the connection to use
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause
     * @param handler
     *            a ResultSetHandler<T> for converting resultset to T
     * @param maxNum
     *            the maximum number of results
     * @return the result of handler method, null if query fails on any error
     */
    public static <T> T select(Connection connection, 
            String table, 
            WhereClause whereClause, 
            ResultSetHandler<T> handler, 
            int maxNum) {
        // maxNum cannot be 0 
        if (maxNum == 0) {
            // 0 is rejected because doSelect would turn it into a COUNT(*), and the handler would
            // receive the count row.
            throw new IllegalArgumentException("maxNum cannot be 0");
        }
        return doSelect(connection, table, whereClause, handler, maxNum, (String) null);
    }
    
    /**
     * Execute a select sql query and return the result set rows. Convert
     * resultset with the supplied handler in order to return an arbitrary object
     * in a convenient form.
     * 
     * Please note that the maxNum parameter takes its default values in case of:
     * <ul>
     * <li>maxNum = 0: only the records are counted</li>
     * <li>maxNum < 0: no limit is set on the number of rows</li>
     * <li>maxNum > 0: returns <code>maxNum</code> result(s)</li>
     * <li>maxNum = Integer.Max: returns all records</li>
     * </ul>
     * 
     * @param <T>
     *            the type of object to create from the resultset
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause
     * @param handler
     *            a ResultSetHandler<T> for converting resultset to T
     * @param maxNum
     *            the maximum number of results
     * @param column
     *            the selected column expression, or null for the default one
     * @return the result of handler method, null if query fails on any error
     */
    private static <T> T doSelect(DataSource dataSource, 
            String table, 
            WhereClause whereClause, 
            ResultSetHandler<T> handler, 
            int maxNum, 
            String column) {
        Connection connection = null;
        try {
            // get connection
            connection = dataSource.getConnection();
            // The connection is closed only after the inner doSelect has closed its result set and
            // statement. A handler must therefore not keep the ResultSet for later use.
            return doSelect(connection, table, whereClause, handler, maxNum, column);
        } catch (Exception e) {
            logger.error("cannot get connection ?!", e);
            return null;
        } finally {
            close(connection);
        }
    }

    /**
     * Execute a select sql query and return the result set rows. Convert
     * resultset with the supplied handler in order to return an arbitrary object
     * in a convenient form.
     * 
     * Please note that the maxNum parameter takes its default values in case of:
     * <ul>
     * <li>maxNum = 0: only the records are counted</li>
     * <li>maxNum < 0: no limit is set on the number of rows</li>
     * <li>maxNum > 0: returns <code>maxNum</code> result(s)</li>
     * <li>maxNum = Integer.Max: returns all records</li>
     * </ul>
     * 
     * @param <T>
     *            the type of object to create from the resultset
     * @param connection
     *            the connection to use
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause
     * @param handler
     *            a ResultSetHandler<T> for converting resultset to T
     * @param maxNum
     *            the maximum number of results
     * @param column
     *            the selected column expression, or null for the default one
     * @return the result of handler method, null if query fails on any error
     */
    private static <T> T doSelect(Connection connection, 
            String table, 
            WhereClause whereClause, 
            final ResultSetHandler<T> handler, 
            int maxNum, 
            String column) {
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        // build query
        StringBuilder request = new StringBuilder(32);
        // select clause
        request.append(SELECT);
        try {
            // An explicit column expression always wins, even when maxNum is 0. Without one,
            // maxNum 0 gives "SELECT COUNT(*) FROM t" and any other value gives "SELECT * FROM t".
            if (!Strings.isEmpty(column)) {
                // add the column name
                request.append(column);
            } else if (maxNum == 0) {
                // no result is expected: only count the results
                request.append("COUNT(*)");
            } else {
                // return all records
                request.append("*");
            }
            // from clause
            request.append(FROM).append(table);
            // append where clause
            if (whereClause != null) {
                whereClause.appendCondition(request);
                // group by and order by are only meaningful for record lists
                if (maxNum != 0) {
                    whereClause.appendGroupBy(request);
                    whereClause.appendOrderBy(request);
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("select is " + request);
            }
            preparedStatement = connection.prepareStatement(request.toString());
            // check if mysql: if yes stream the results row by row
            if (isMySQL(connection)) {
                // MySQL's driver treats a fetch size of Integer.MIN_VALUE as a request to stream
                // rows one at a time instead of loading the whole result into memory. Other
                // databases keep their default fetch size. The result set and statement are closed
                // in the finally block below, before the connection is handed back or reused.
                preparedStatement.setFetchSize(Integer.MIN_VALUE);
            }
            // use other prepared values
            if (whereClause != null) {
                // Only where-clause values are bound, starting at JDBC position 1, because the
                // select part of the query has no placeholders.
                whereClause.applyValues(preparedStatement, 1);
            }
            // apply maximum number of results if not 0 (count), negative or Integer.MAX
            if (maxNum > 0 && maxNum < Integer.MAX_VALUE) {
                preparedStatement.setMaxRows(maxNum);
            }
            resultSet = preparedStatement.executeQuery();
            // delegate processing to handler
            return handler.handle(resultSet);
        } catch (Exception e) {
            logException("cannot do select ?!", e, connection, request.toString());
            return null;
        } finally {
            close(resultSet);
            close(preparedStatement);
        }
    }

    /**
     * Execute an update sql query.
     * 
     * @param dataSource
     *            the data source used to fetch connection
     * @param table
     *            the table
     * @param sqlUpdate
     *            the fields (column, value) to update
     * @param whereClause
     *            an optional where clause
     * @return the number of updated records or -1 in case of a sql error
     */
    public static int update(DataSource dataSource, String table, SqlUpdate sqlUpdate, WhereClause whereClause) {
        try {
            return doUpdate(dataSource, table, sqlUpdate, whereClause);
        } catch (Exception e) {
            // Any failure, including getting the connection, gives -1. This keeps it distinct from
            // 0, which means no rows matched or there was nothing to set.
            return -1;
        }
    }

    /**
     * Execute an update sql query. Do the "real" job.
     * 
     * @param dataSource
     *            the data source used to fetch connection
     * @param table
     *            the table
     * @param sqlUpdate
     *            the fields (column, value) to update
     * @param whereClause
     *            an optional where clause
     * @return the number of updated records
     * @throws SQLException
     *             in case of sql error
     * @throws Exception
     *             in case of other error
     * @see {@link #update(DataSource, String, SqlUpdate, WhereClause)}
     */
    private static int doUpdate(DataSource dataSource, String table, SqlUpdate sqlUpdate,
            WhereClause whereClause) throws SQLException, Exception {
        // A null or empty sqlUpdate sends no query and reports 0 rows.
        if ((sqlUpdate != null) && (!sqlUpdate.isEmpty())) {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            int index = 1;
            Object value = null;
            // build query
            StringBuilder request = new StringBuilder(32);

            try {
                // get connection
                connection = dataSource.getConnection();

                request.append(UPDATE).append(table).append(SET);
                // Placeholders are numbered by walking keySet(), and values are bound later by
                // walking values(). Both walks over sqlUpdate must visit the entries in the same
                // order, or values land on the wrong columns.
                Iterator<String> it = sqlUpdate.keySet().iterator();
                while (it.hasNext()) {
                    request.append(it.next()).append(" = ?");
                    if (it.hasNext()) {
                        request.append(", ");
                    }
                }
                if (whereClause != null) {
                    whereClause.appendCondition(request);
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("update is " + request);
                }
                preparedStatement = connection.prepareStatement(request.toString());
                Iterator<Object> it1 = sqlUpdate.values().iterator();
                while (it1.hasNext()) {
                    value = it1.next();
                    preparedStatement.setObject(index++, value);
                }
                // use other prepared values
                if (whereClause != null) {
                    // Where values are bound right after the SET values, so numbering continues
                    // from index. For example, with two SET columns the first where value goes to
                    // position 3.
                    Iterator<? extends Object> it2 = whereClause.getValues().iterator();
                    while (it2.hasNext()) {
                        value = it2.next();
                        preparedStatement.setObject(index++, value);
                    }
                }
                return preparedStatement.executeUpdate();
            } catch (Exception e) {
                logException("cannot do update (index = " + index + ", value = " + value + ") ?!",
                        e, connection, request.toString());
                // The exception is rethrown after logging. The public update() then turns it into
                // -1, and insert() into false.
                throw e;
            } finally {
                close(preparedStatement);
                close(connection);
            }
        } else {
            return 0;
        }
    }

    /**
     * Update fields of a row.
     * 
     * @param dataSource
     *            the data source used to fetch connection
     * @param table
     *            the table
     * @param fields
     *            a list of fields
     * @param updateField
     *            the field defining the row to update
     * @return the number of updated records
     * @throws SQLException
     */
    public static int update(DataSource dataSource, String table, List<Field> fields, Field updateField)
            throws SQLException {
        // where clause
        WhereClause whereClause = new WhereClause();
        // The key value is converted from its string form with the field's SQL type, so it binds
        // like the stored column. getValue() must not be null here, and an empty string becomes
        // null.
        whereClause.addEqual(updateField.getName(), 
                parseObject(updateField.getSqlType(), updateField.getValue().toString()));
        try {
            return doUpdate(dataSource, table, toSqlUpdate(fields), whereClause);
        } catch (Exception e) {
            // Any failure from the update is wrapped, so callers only see SQLException.
            throw new SQLException(e);
        }
    }

    /**
     * Execute an insert sql query.
     * 
     * @param dataSource
     *            the data source used to fetch connection
     * @param table
     *            the table
     * @param sqlUpdate
     *            the fields (column, value) to insert
     * @return true if there is a row inserted, false in case of a sql error
     */
    public static boolean insert(DataSource dataSource, String table, SqlUpdate sqlUpdate) {
        try {
            // Failures and zero inserted rows both give false.
            return doInsert(dataSource, table, sqlUpdate) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Execute an insert sql query. Do the "real" job.
     * 
     * @param dataSource
     *            the data source used to fetch connection
     * @param table
     *            the table
     * @param sqlUpdate
     *            the fields (column, value) to insert
     * @return the number of inserted records
     * @throws SQLException
     *             in case of sql error
     * @throws Exception
     *             in case of other error
     */
    private static int doInsert(DataSource dataSource, String table, SqlUpdate sqlUpdate)
            throws SQLException, Exception {
        if ((sqlUpdate != null) && (!sqlUpdate.isEmpty())) {
            Connection connection = null;
            PreparedStatement preparedStatement = null;
            int index = 1;
            Object value = null;
            // build query
            StringBuilder request = new StringBuilder(32);
            try {
                // get connection
                connection = dataSource.getConnection();

                request.append(INSERT_INTO).append(table).append(" (");
                StringBuilder values = new StringBuilder(VALUES).append("(");
                // Column names and placeholders are built in the same pass, so their counts always
                // match. For keys a and b the query is "INSERT INTO t (a, b) VALUES (?, ?)".
                // Values are then bound in values() order, which must match the keySet() order.
                Iterator<String> it = sqlUpdate.keySet().iterator();
                while (it.hasNext()) {
                    request.append(it.next());
                    values.append("?");
                    if (it.hasNext()) {
                        request.append(", ");
                        values.append(", ");
                    }
                }
                request.append(")").append(values).append(")");
                if (logger.isDebugEnabled()) {
                    logger.debug("insert is " + request);
                }
                preparedStatement = connection.prepareStatement(request.toString());
                Iterator<Object> it1 = sqlUpdate.values().iterator();
                while (it1.hasNext()) {
                    value = it1.next();
                    preparedStatement.setObject(index++, value);
                }
                return preparedStatement.executeUpdate();
            } catch (Exception e) {
                logException("cannot do insert (index = " + index + ", value = " + value + ") ?!",
                        e, connection, request.toString());
                throw e;
            } finally {
                close(preparedStatement);
                close(connection);
            }
        } else {
            // A null or empty sqlUpdate inserts nothing and returns 0. The list-based insert()
            // reports this as an SQLException.
            return 0;
        }
    }

    /**
     * Insert a row.
     * 
     * @param dataSource
     *            the data source used to fetch connection
     * @param table
     *            the table
     * @param fields
     *            a list of fields
     * @throws SQLException
     *             if the row cannot be inserted
     */
    public static void insert(DataSource dataSource, String table, List<Field> fields) throws SQLException {
        try {
            int result = doInsert(dataSource, table, toSqlUpdate(fields));
            if (result == 0) {
                // This SQLException is caught by the catch below and wrapped again, so callers get
                // it as the cause.
                throw new SQLException("cannot insert record in "+table+", doInsert() returns 0 ?! ");
            }
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * Execute a delete sql query.  Do the "real" job.
     * 
     * @param dataSource
     *            the data source used to fetch connection
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause
     * @return the number of deleted rows or -1 in case of a sql error
     */
    public static int doDelete(DataSource dataSource, String table,
            WhereClause whereClause) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        StringBuilder request = new StringBuilder(32);

        try {
            // get connection
            connection = dataSource.getConnection();
            // Without a where clause every row of the table is deleted.
            request.append(DELETE_FROM).append(table);
            if (whereClause != null) {
                whereClause.appendCondition(request);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("delete is " + request);
            }
            preparedStatement = connection.prepareStatement(request.toString());
            if (whereClause != null) {
                int index = 1;
                // inject where values in prepared statements
                Iterator<?> it = whereClause.getValues().iterator();
                while (it.hasNext()) {
                    // inject value at the given index
                    preparedStatement.setObject(index++, it.next());
                }
            }
            return preparedStatement.executeUpdate();
        } catch (Exception e) {
            logException("cannot do delete ?!", e, connection, request.toString());
            // -1 marks an error, distinguishing it from 0, which means no row matched.
            return -1;
        } finally {
            close(preparedStatement);
            close(connection);
        }
    }

    /**
     * Create a table.
     * 
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the existing table to create
     * @throws Exception
     *             in case of error
     */
    public static void createTable(DataSource dataSource, Table table) throws Exception {
        Connection connection = null;
        try {
            // get connection
            connection = dataSource.getConnection();
            String request = SchemaUtil.buildCreateTableQuery(connection, table);
            if (logger.isDebugEnabled()) {
                logger.debug("create is " + request);
            }
            // The query is built from the connection so that column types fit the target database.
            connection.createStatement().executeUpdate(request);
        } finally {
            close(connection);
        }
    }

    /**
     * Create or update a table in the database.
     * 
     * If table does not exist, it is created. If it exists, missing columns
     * are added to the table structure. Existing columns are left unchanged,
     * and columns that are not used anymore are *not* deleted from the table.
     * 
     * @param dataSource
     *            the data source to fetch connection from
     * @param table
     *            the table
     * @throws Exception
     *             in case of an error
     */
    public static void synchronizeTable(DataSource dataSource, Table table) throws Exception {
        Connection connection = null;
        Statement statement = null;
        try {
            // get connection
            connection = dataSource.getConnection();
            String request;
            // Only a missing table is created. Existing tables go through the column comparison
            // below instead.
            if (!SchemaUtil.tableExists(connection, table.getName())) {
                // build create table query
                request = SchemaUtil.buildCreateTableQuery(connection, table);
                if (logger.isDebugEnabled()) {
                    logger.debug("create is " + request);
                }
                // execute query
                statement = connection.createStatement();
                statement.executeUpdate(request);
            } else {
                // use a case insensitive set
                Set<String> fields = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                fields.addAll(SchemaUtil.getColumnNames(connection, table.getName()));
                // for each field of the table definition
                for (Field field : table.getFields()) {
                    // check if field exists
                    if (!fields.contains(field.getName())) {
                        // field does not exist, add it
                        request = SchemaUtil.buildAlterTableAdd(connection, field);
                        if (logger.isDebugEnabled()) {
                            logger.debug("alter is " + request);
                        }
                        // execute query
                        statement = connection.createStatement();
                        statement.executeUpdate(request);
                        statement.close();
                    }
                }
            }

        } finally {
            close(statement);
            close(connection);

        }
    }

    /**
     * Fetch the url from the connection, usefull for a pool.
     * 
     * @param connection
     *            the connection
     * @return an url or "unknown url" if connection cannot make it available
     */
    public static String getUrl(Connection connection) {
        if (connection != null) {
            try {
                return connection.getMetaData().getURL();
            } catch (SQLException ignore) {
                // ignore this
            }
        }
        // This string is returned for a null connection or when the metadata cannot be read.
        return "unknown url";
    }

    /**
     * Log exception information.
     * 
     * @param message
     *            the message to print in case of an sql exception
     * @param exception
     *            the exception to print
     * @param connection
     *            the connection where the exception occurred
     * @param request
     *            the sql query that was at fault
     */
    private static void logException(String message, Exception exception, Connection connection,
            String request) {
        // The query text and the connection URL are added only for SQL errors. Other exceptions
        // are logged with the message alone.
        if (exception instanceof SQLException) {
            message += " request was [" + request + "] on " + SqlUtil.getUrl(connection) + " ?!";
            logger.error(message, exception);
        } else {
            logger.error(message, exception);
        }
    }

    /**
     * Export a table to a csv file.
     * 
     * @param dataSource
     *            the data source
     * @param table
     *            the table
     * @param whereClause
     *            an optional where clause
     * @param includeColumnNames
     *            should columns names be printed first in the file
     * @param maxNum
     *            the maximum number of results
     * @param file
     *            the file to write data to
     * @throws IOException
     *             in case of an I/O error
     * @throws SQLException
     *             in case of an SQL error
     */
    public static void exportTableToFile(DataSource dataSource, 
            String table, 
            WhereClause whereClause,
            final boolean includeColumnNames, 
            int maxNum, 
            File file) throws IOException, SQLException {
        // create a csv writer
        final CSVWriter csvWriter = new CSVWriter(new BufferedWriter(new FileWriter(file)));
        // set when the result set has been handled
        final boolean[] handled = new boolean[1];
        // use a temporary variable to handle io error
        IOException ioException = select(dataSource, table, whereClause, new ResultSetHandler<IOException>() {
            @Override
            public IOException handle(ResultSet resultSet) throws SQLException {
                IOException ioException = null;
                try {
                    // export all fields of the resultset
                    csvWriter.writeAll(resultSet, includeColumnNames);
                } catch (IOException e) {
                    ioException = e;
                } finally {
                    // The writer is closed inside the handler on both the success and the error
                    // path. The close at the check below covers the case where the handler never
                    // ran.
                    csvWriter.closeSilently();
                }
                handled[0] = true;
                return ioException;
            }
        }, maxNum);
        // check if the select query has failed
        if (!handled[0]) {
            csvWriter.closeSilently();
            throw new SQLException("cannot select records from table " + table + " ?!");
        }
        // check if exception has occurred
        if (ioException != null) {
            throw ioException;
        }
    }

    /**
     * Convert a list of fields to a sql update object.
     * @param fields
     *            the fields
     * @return the fields as sql update object
     * @throws SQLException 
     */
    private static SqlUpdate toSqlUpdate(List<Field> fields) throws SQLException {
        SqlUpdate result = new SqlUpdate();
        // A null field list gives an empty SqlUpdate, so the update and insert helpers send no
        // query and return 0.
        for(Field field : CollectionsUtil.emptyIfNull(fields)) {
            Object value = field.getValue();
            // A null value is kept as null and later bound with setObject. A non-null value is
            // reparsed from its string form with the field's SQL type, so an empty string also
            // becomes null.
            if (value != null) {
                // cast value if set
                value = parseObject(field.getSqlType(), value.toString());
            }
            result.put(field.getName(), value);
        }
        return result;
    }
}
