package fr.c3t.sql;

import fr.c3t.util.ObjectFactory;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Define a method to get a connection (jdbc)
 */
public interface DataSource extends ObjectFactory {
    
    /**
     * Implementations may fail with any exception, not only SQLException.
     */
    public Connection getConnection() throws SQLException, Exception;

}
