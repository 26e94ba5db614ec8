/*
 * Checks ConnectionPool against the database of SqlUtilTest.mysql(): a closed connection goes back
 * to the pool and is handed out again, and one dropped without close is recovered once the garbage
 * collector has run. The helper methods take connections in their own frames, so no reference
 * survives in the test method.
 */
package fr.c3t.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

/**
 * Connection pool on the test database.
 */
public class ConnectionPoolTest {

    @Test
    public void reusesAndGetsBackLostConnections() throws Exception {
        ConnectionPool pool = new ConnectionPool(SqlUtilTest.mysql(), "test", 1, 2);
        try {
            pool.setCheckConnection(true);
            assertReused(pool);
            assertEquals(0, pool.getUsedObjects());

            String lost = loseConnection(pool);
            // Up to 100 rounds of gc, finalization and a 20 ms sleep, until the pool reports the
            // lost connection as available again.
            for (int i = 0; i < 100 && pool.getAvailableObjects() == 0; i++) {
                System.gc();
                System.runFinalization();
                Thread.sleep(20);
            }
            assertEquals(1, pool.getAvailableObjects());
            Connection connection = pool.getConnection();
            // The recovered connection prints the same as the lost one and still passes
            // SqlUtil.check.
            assertEquals(lost, connection.toString());
            assertTrue(SqlUtil.check(connection));
            connection.close();
        } finally {
            // dispose runs even when an assertion fails.
            pool.dispose();
        }
    }

    /** get/close cycles give the same connection (held in this frame only) */
    private static void assertReused(ConnectionPool pool) throws Exception {
        Connection first = pool.getConnection();
        first.close();
        for (int i = 0; i < 2; i++) {
            Connection connection = pool.getConnection();
            assertSame(first, connection);
            connection.close();
        }
    }

    /** gets a connection and drops it unclosed */
    private static String loseConnection(ConnectionPool pool) throws Exception {
        return pool.getConnection().toString();
    }
}
