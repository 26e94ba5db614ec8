package fr.c3t.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Handle resultSet to return business object (usually).
 * All you have to do is to traverse the resultset, create businessObject
 * and return them.
 * 
 * @see fr.c3t.sql.SqlUtil
 */
public interface ResultSetHandler<T> {

    /**
     * Builds the returned value from the rows of resultSet. Any exception may be thrown.
     */
    public T handle(ResultSet resultSet) throws SQLException, Exception;

}
