/*
 * Opens a client socket to the first reachable port in a range and wraps it in a transport from
 * one factory and a new handler from another. It tracks live handlers in a shared deque. Call
 * connect first to get an initialized handler, then run to drive it on its own thread; when that
 * thread ends, the handler is disposed and dropped from the deque. dispose cancels every handler
 * still tracked.
 */
package fr.c3t.net;

import fr.c3t.component.ComponentUtil;
import fr.c3t.util.CheckArgument;
import fr.c3t.util.DefaultObjectFactory;
import fr.c3t.util.ObjectFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultClientSocketManager implements ClientSocketManager {
	
	private static Logger logger = Logger.getLogger(DefaultClientSocketManager.class);

	private ObjectFactory connectionHandlerFactory;
	private ObjectFactory transportFactory;
	private InetAddress address;
	private int port;
	/**
	 * Number of consecutive ports to try from port; 1 tries only port.
	 */
	private int portRange;
	
	/**
	 * Guarded by locking the deque itself. connect adds to it, and a run thread removes its
	 * handler when it ends.
	 */
	private Deque<ConnectionHandler> connectionHandlers = new LinkedList<ConnectionHandler>();
	
	public DefaultClientSocketManager(ObjectFactory connectionHandlerFactory, InetAddress address, int port) {
		this(connectionHandlerFactory, address, port, 1);
	}

	public DefaultClientSocketManager(ObjectFactory connectionHandlerFactory, String host, int port) throws IOException {
		this(connectionHandlerFactory, host, port, 1);
	}
	
	public DefaultClientSocketManager(ObjectFactory connectionHandlerFactory, String host, int port, int range) throws IOException {
		this(connectionHandlerFactory, InetAddress.getByName(host), port, range);
	}
	
	public DefaultClientSocketManager(ObjectFactory connectionHandlerFactory, InetAddress address, int port, int range) {
		this.connectionHandlerFactory = connectionHandlerFactory;
		this.address = address;
		this.port = port;
		this.portRange = range;
		try {
			// Default transports are StringTransport objects built through a constructor that
			// takes the Socket. If that constructor is not found, transportFactory stays null
			// until setTransportFactory is called.
			this.transportFactory = new DefaultObjectFactory(StringTransport.class, new Class[] { Socket.class }, null);
		} catch (NoSuchMethodException e) {
			logger.error("cannot create default transport factory ?!", e);
		}
	}

	/**
	 * Copies the deque under the lock and cancels outside it, since ending run threads take the
	 * same lock to remove themselves.
	 */
	public void dispose() throws Exception {
		List<ConnectionHandler> temp;
		synchronized (this.connectionHandlers) {
			temp = new LinkedList<ConnectionHandler>(this.connectionHandlers);
		}
		for (ConnectionHandler connectionHandler: temp) {
			connectionHandler.cancel();
		}
	}
	
	public void setConnectionHandlerFactory(ObjectFactory factory) {
		CheckArgument.nonNull(factory, "factory");
		this.connectionHandlerFactory = factory;
	}
	
	public ObjectFactory getConnectionHandlerFactory() {
		return this.connectionHandlerFactory;
	}
	
	public void setTransportFactory(ObjectFactory factory) {
		this.transportFactory = factory;
	}
	
	public ObjectFactory getTransportFactory() {
		return this.transportFactory;
	}
	
	public ConnectionHandler connect() throws IOException, Exception {
		Socket socket;
		// The upper bound is exclusive. Example: port 5000 with range 3 tries 5000, 5001 and 5002.
		// A range of 0 or less tries nothing and throws.
		int maxPort = this.port + this.portRange;
		for (int i=this.port; i<maxPort; i++ ) {
			try {
				socket = new Socket(this.address, i);
			} catch (IOException e) {
				// A port that refuses the connection is skipped without logging.
				continue;
			}
			ConnectionHandler connectionHandler = (ConnectionHandler)this.connectionHandlerFactory.newInstance();
			Transport transport = (Transport)this.transportFactory.newInstance(new Object[] { socket });
			// The handler is tracked before its transport is set and before it is initialized.
			synchronized (this.connectionHandlers) {
				this.connectionHandlers.add(connectionHandler);
			}
			// false marks the client side, so in CommandConnectionHandler an idle period closes
			// the connection instead of sending a ping.
			connectionHandler.setTransport(transport, false);
			ComponentUtil.initialize(connectionHandler);
			return connectionHandler;
		}
		throw new IOException("cannot connect client socket to " + this.address + " within given range " + this.port + "-" + (maxPort-1) + " ?!");
	}
	
	/**
	 * One thread per handler, named after the handler. Dispose and removal run even when run
	 * throws.
	 */
	public void run(final ConnectionHandler connectionHandler) {
		CheckArgument.nonNull(connectionHandler, "connectionHandler");
		new Thread(new Runnable() {
			public void run() {
				try {
					connectionHandler.run();
				} catch (Exception e) {
					logger.error("cannot initialize connectionHandler " + connectionHandler + " ?!");
				}
				try {
					ComponentUtil.dispose(connectionHandler);
				} catch (Exception e) {
					logger.error("cannot dispose connectionHandler " + connectionHandler + " ?!", e);
				}
				synchronized (connectionHandlers) {
					connectionHandlers.remove(connectionHandler);
				}
			}
		}, connectionHandler.toString()).start();
	}
	
	/**
	 * Snapshot copy, so callers can iterate without holding the lock.
	 */
	public List<ConnectionHandler> getConnectionHandlers() {
		synchronized (this.connectionHandlers) {
			return new LinkedList<ConnectionHandler>(this.connectionHandlers);
		}
	}
	
	/**
	 * Oldest handler still tracked, or null when none is.
	 */
	public ConnectionHandler getFirstConnectionHandler() {
		synchronized (this.connectionHandlers) {
			return this.connectionHandlers.peekFirst();
		}
	}

}
