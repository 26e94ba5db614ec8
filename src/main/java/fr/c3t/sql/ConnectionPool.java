/*
 * Hands out JDBC connections from a DataSource through a generic object pool. Each connection is
 * wrapped in a proxy by the anonymous factory given to the superclass. validateObject decides
 * whether an idle proxy may be reused. The pool is itself a DataSource, so getConnection and both
 * newInstance methods all borrow through get(). Closing a borrowed connection hands its proxy back
 * to the pool set through setPool, while dispose detaches the proxy and closes it through the
 * superclass.
 */
package fr.c3t.sql;

import fr.c3t.component.Disposable;
import fr.c3t.util.ObjectFactory;
import fr.c3t.util.pool.DefaultPool;
import fr.c3t.util.pool.Pool;
import fr.c3t.util.pool.Poolable;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Pool for database connections (opened) from a DataSource
 * 
 * @see #getConnection
 */
public class ConnectionPool extends DefaultPool implements DataSource {
    
    private static Logger logger = Logger.getLogger(ConnectionPool.class);
    /**
     * Defaults to false and no constructor sets it, so unless setCheckConnection(true) is called,
     * validation only asks whether the connection is closed.
     */
    private boolean checkConnection;

    /**
     * Delegates with minSize 0; the next constructor adds maxSize Integer.MAX_VALUE and then
     * preallocate false.
     */
    public ConnectionPool(final DataSource dataSource,
                          String name) throws Exception {
        this(dataSource, name, 0);
    }
    
    public ConnectionPool(final DataSource dataSource,
                          String name,
                          int minSize) throws Exception {
        this(dataSource, name, minSize, Integer.MAX_VALUE);
    }
    
    public ConnectionPool(final DataSource dataSource,
                          String name,
                          int minSize,
                          int maxSize) throws Exception {
        this(dataSource, name, minSize, maxSize, false);
    }
    
    public ConnectionPool(final DataSource dataSource,
                          String name,
                          int minSize,
                          int maxSize,
                          boolean preallocate) throws Exception {
        // The factory ignores any parameters and opens a fresh physical connection from dataSource
        // for each new pooled object, wrapping it in a proxy.
        super(new ObjectFactory() {
            @Override
            public Object newInstance(Object[] parameters) throws Exception {
                return newInstance();
            }

            @Override
            public Object newInstance() throws Exception {
                return new PooledConnectionProxy(dataSource.getConnection());
            }
            
            @Override
            public Class getCreatedClass() {
                return Connection.class;
            }
        }, name, minSize, maxSize, preallocate);
    }
    
    /**
     * The cast assumes every pooled object came from the factory above; an SQLException from
     * isClosed marks the connection invalid rather than propagating.
     */
    @Override
    protected boolean validateObject(Object object) {
        Connection connection = ((PooledConnectionProxy)object).connection;
        if(checkConnection) {
            return SqlUtil.check(connection);
        } else {
            try {
                return !connection.isClosed();
            } catch(SQLException ex) {
                return false;
            }
        }
    }
    
    /**
     * The result of get() is cast to Connection, so the pool must only hold proxies usable as
     * connections; creation failures from the factory propagate.
     */
    @Override
    public Connection getConnection() throws SQLException, Exception {
        return (Connection)get();
    }
    
    @Override
    public Object newInstance() throws Exception {
        return getConnection();
    }
    
    /**
     * Parameters are ignored; every call borrows one connection from this pool.
     */
    @Override
    public Object newInstance(Object[] parameters) throws Exception {
        return getConnection();
    }

    @Override
    public Class getCreatedClass() {
        return Connection.class;
    }
    
    public void setCheckConnection(boolean enable) {
        this.checkConnection = enable;
    }
    
    private static class PooledConnectionProxy extends AbstractConnectionProxy implements Poolable, Disposable {

        /**
         * Stays null until setPool is called, and dispose sets it back to null; while it is null,
         * close and release do nothing.
         */
        private Pool pool;
        
        public PooledConnectionProxy(Connection connection) throws SQLException {
            super(connection);
        }
        
        @Override
        public String toString() {
            return super.toString() + " from pool " + pool;
        }

        @Override
        public void setPool(Pool pool) {
            this.pool = pool;
        }
        
        /**
         * The pool is cleared first, so any later close() on this proxy no longer returns it to
         * the pool.
         */
        @Override
        public void dispose() throws Exception {
            this.pool = null;
            super.close();
        }

        /**
         * Passes true so the pool gets a new wrapper over the same connection instead of the
         * object being finalized; if release fails, the error is logged and the connection is
         * closed.
         */
        @Override
        protected void finalizerClose() throws SQLException {
            try {
                release(true);
            } catch(Exception ex) {
                ConnectionPool.logger.error("cannot release connection ?!", ex);
                super.close();
            }
        }

        @Override
        public void close() throws SQLException {
            release(false);
        }
        
        /**
         * Warnings are cleared first, ignoring any failure, so the next borrower does not see the
         * previous user's warnings.
         */
        protected void release(boolean newProxy) throws SQLException {
            if(this.pool != null) {
                try {
                    this.clearWarnings();
                } catch(SQLException ex) {}
                PooledConnectionProxy pooledConnectionProxy = this;
                if(newProxy) {
                    pooledConnectionProxy = new PooledConnectionProxy(this.connection);
                    pooledConnectionProxy.setPool(this.pool);
                }
                this.pool.release(pooledConnectionProxy);
            }
        }

    }
    
}
