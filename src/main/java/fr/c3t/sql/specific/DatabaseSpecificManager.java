package fr.c3t.sql.specific;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The names are lowercase keys, matched against names or product names that
 * DefaultDatabaseSpecificManager lowercases first. Both sql server spellings are accepted.
 */
public interface DatabaseSpecificManager
{
    /** name associated to default implementation of database */
    static final String GENERIC_DATABASE = "generic";

    /** name associated to access database */
    static final String ACCESS_DATABASE = "access";

    /** name associated to mysql database */
    static final String MYSQL_DATABASE = "mysql";

    /** name associated to sql server database */
    static final String SQLSERVEUR_DATABASE = "microsoft sql serveur";

    /** name associated to sql server database */
    static final String SQLSERVER_DATABASE = "microsoft sql server";

    /**
     * get {@link DatabaseSpecific} object associated to a giving database in a lazy implementation
     *
     * @param databaseName the database type.
     *
     * @return the {@link DatabaseSpecific} associated to given database
     *
     * @throws Exception if unable to build {@link DatabaseSpecific} for given database
     */
    DatabaseSpecific getDatabaseSpecific(String databaseName) throws Exception;

    /**
     * DefaultDatabaseSpecificManager picks the implementation from the connection's product name,
     * falling back to generic for unknown products.
     */
    DatabaseSpecific getDatabaseSpecific(Connection connection) throws SQLException;
}
