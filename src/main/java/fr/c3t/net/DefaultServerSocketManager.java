/*
 * Listens on the first free TCP port of a configured range and gives each accepted socket to a new
 * connection handler, paired with a transport built around that socket. Callers must use the
 * lifecycle in order: initialize binds the server socket, start launches the accept thread, stop
 * ends the accept loop and disconnects live handlers, and dispose closes the server socket. The
 * deque of live handlers is shared by the accept thread, the handler threads and the close
 * callbacks, and every access locks on the deque itself. Its size enforces the connection cap, and
 * handler events are passed on to the registered listeners.
 */
package fr.c3t.net;

import fr.c3t.component.ComponentUtil;
import fr.c3t.lang.AbstractCancelableRunnable;
import fr.c3t.lang.CancelableRunnable;
import fr.c3t.util.CheckArgument;
import fr.c3t.util.DefaultObjectFactory;
import fr.c3t.util.FastArrayList;
import fr.c3t.util.ObjectFactory;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class DefaultServerSocketManager implements ServerSocketManager, ConnectionHandlerListener {
  private static Logger logger = Logger.getLogger(DefaultServerSocketManager.class);

  private ServerSocket serverSocket;
  private String name;
  /**
   * With the default range of 1, port 0 makes ServerSocket bind to any free port the system picks.
   */
  private int port = 0;
  /**
   * Number of consecutive ports tried, starting at port.
   */
  private int portRange = 1;
  public static final int DEFAULT_BACKLOG = 50;
  private int backlog = DEFAULT_BACKLOG;
  private InetAddress bindAddress;
  private CancelableRunnable runnable;
  /**
   * When false, each handler runs on the accept thread, so no further connection is accepted until
   * that handler returns.
   */
  private boolean threadConnectionHandler = true;
  /**
   * Holds the live handlers, oldest first: one is added when its socket is accepted and removed
   * when its runnable ends or its close event arrives.
   */
  private Deque<ConnectionHandler> connectionHandlers = new LinkedList<ConnectionHandler>();
  /**
   * While this is null, every accepted socket is closed at once.
   */
  private ObjectFactory connectionHandlerFactory;
  private ObjectFactory transportFactory;
  /**
   * Receives the events passed on from every handler this manager has registered with.
   */
  private List<ConnectionHandlerListener> connectionHandlerListeners = new FastArrayList<ConnectionHandlerListener>();
  /**
   * Compared with the live handler count after each accept; a connection is dropped once the count
   * reaches this value.
   */
  private int maxSimultaneousConnections = Integer.MAX_VALUE;

  public DefaultServerSocketManager(String name) {
    this(name, null);
  }

  public DefaultServerSocketManager(String name,
                                    ObjectFactory connectionHandlerFactory) {
    this(name, connectionHandlerFactory, 0);
  }

  public DefaultServerSocketManager(String name,
                                    ObjectFactory connectionHandlerFactory, int port) {
    this(name, connectionHandlerFactory, port, 1);
  }

  public DefaultServerSocketManager(String name,
                                    ObjectFactory connectionHandlerFactory, int port, int portRange) {
    this(name, connectionHandlerFactory, port, portRange, DEFAULT_BACKLOG);
  }

  public DefaultServerSocketManager(String name,
                                    ObjectFactory connectionHandlerFactory, int port, int portRange, int backlog) {
    this(name, connectionHandlerFactory, port, portRange, backlog, null);
  }

  /**
   * Every shorter constructor delegates here, with defaults of a null handler factory, port 0,
   * range 1, backlog 50 and a null bind address, which makes ServerSocket accept on all local
   * addresses.
   */
  public DefaultServerSocketManager(String name,
                                    ObjectFactory connectionHandlerFactory, int port, int portRange, int backlog,
                                    InetAddress bindAddress) {
    this.name = name;
    this.connectionHandlerFactory = connectionHandlerFactory;
    this.port = port;
    this.portRange = portRange;
    this.backlog = backlog;
    this.bindAddress = bindAddress;
    try {
      // The transport class's Socket constructor is found by reflection here; if it is missing,
      // the failure is only logged and transportFactory stays null until setTransportFactory is
      // called.
      transportFactory = new DefaultObjectFactory(StringTransport.class,
              new Class[]{Socket.class}, null);
    } catch (NoSuchMethodException e) {
      logger.error("cannot create default transport factory ?!", e);
    }
  }

  public void initialize() throws Exception {
    // Example: port 8000 with range 3 tries 8000, 8001 and 8002, and the error message reports
    // 8000-8002.
    int maxPort = port + portRange;

    for (int i = port; i < maxPort; i++) {
      try {
        serverSocket = new ServerSocket(i, backlog, bindAddress);
        if (logger.isDebugEnabled()) {
          logger.debug("server socket created on port " + serverSocket.getLocalPort());
        }
        // The 100 ms timeout makes accept throw SocketTimeoutException, an InterruptedIOException,
        // at regular intervals, so the loop rechecks isAlive and a cancel takes effect within
        // about that time.
        serverSocket.setSoTimeout(100);
        return;
      } catch (IOException e) {
        // port unavailable, try the next one
      }
    }
    // Reached when every port in the range failed, or when portRange is zero or negative and no
    // port was tried.
    throw new IOException("cannot create ServerSocket within given range " +
            port + "-" + (maxPort - 1) + " ?!");
  }

  /**
   * initialize must have succeeded first, because the loop reads serverSocket without checking it.
   */
  public void start() throws Exception {
    new Thread(runnable = new AbstractCancelableRunnable() {
      public void run() {
        while (isAlive()) {
          Socket socket = null;

          try {
            socket = serverSocket.accept();
          } catch (InterruptedIOException e) {
            // Timeout only: go back and check whether the loop was cancelled.
            continue;
          } catch (IOException e) {
            // Once dispose closes the socket, accept fails; after a cancel this exit is silent,
            // and otherwise it is logged, but the thread ends in both cases.
            if (isAlive()) {
              logger.error("cannot accept connection on server socket ?!", e);
            }
            return;
          }
          int count = 0;

          synchronized (connectionHandlers) {
            count = connectionHandlers.size();
          }
          // Example: with a maximum of 2 and two live handlers, a third socket is closed without
          // being handled.
          if (count >= maxSimultaneousConnections) {
            logger.warn("reject new connection because simultaneous connections maximum (i.e. " +
                    maxSimultaneousConnections + ") is reached...");
            SocketUtil.close(socket);
            continue;
          }
          if (connectionHandlerFactory == null) {
            logger.warn("cannot handle new connection, connectionHandlerFactory is null ?!");
            SocketUtil.close(socket);
            continue;
          }
          final ConnectionHandler connectionHandler;
          final Transport transport;

          try {
            connectionHandler = (ConnectionHandler) connectionHandlerFactory.newInstance();
            transport = (Transport) transportFactory.newInstance(new Object[]{socket});
          } catch (Exception e) {
            logger.error("cannot create new connectionHandler or transport instance ?!", e);
            continue;
          }
          // The handler is registered before it runs, so a connection accepted meanwhile already
          // counts it.
          synchronized (connectionHandlers) {
            connectionHandlers.add(connectionHandler);
          }
          connectionHandler.addListener(DefaultServerSocketManager.this);

          // The handler's transport is set, then it is initialized and run until the connection
          // ends; dispose and deregistration follow even if run threw.
          Runnable runnable = new Runnable() {
            public void run() {
              try {
                connectionHandler.setTransport(transport, true);
                ComponentUtil.initialize(connectionHandler);
                connectionHandler.run();
              } catch (Exception e) {
                logger.error("cannot initialize connectionHandler " + connectionHandler + " ?!");
              }
              try {
                ComponentUtil.dispose(connectionHandler);
              } catch (Exception e) {
                logger.error("cannot dispose connectionHandler " + connectionHandler + " ?!", e);
              }
              connectionHandler.removeListener(DefaultServerSocketManager.this);
              synchronized (connectionHandlers) {
                // The handler may already have been removed by connectionHandlerClosed; removing
                // an absent element just returns false.
                connectionHandlers.remove(connectionHandler);
              }
            }
          };

          if (threadConnectionHandler) {
            // Each handler gets its own thread, named after the handler's toString.
            new Thread(runnable, connectionHandler.toString()).start();
          } else {
            runnable.run();
          }
        }
      }
    }, (name != null) ? name : "Server socket").start();
  }

  public void stop() throws Exception {
    // The cancel and the nulling are done under the instance lock, so a second stop does nothing
    // to the loop.
    synchronized (this) {
      if (runnable != null) {
        runnable.cancel();
        runnable = null;
      }
    }
    List<ConnectionHandler> temp;

    // Disconnect is called on a copy, so close callbacks that remove handlers from the deque never
    // run while it is being iterated or locked.
    synchronized (connectionHandlers) {
      temp = new LinkedList<ConnectionHandler>(connectionHandlers);
    }
    for (ConnectionHandler connectionHandler : temp) {
      connectionHandler.disconnect();
    }
  }

  /**
   * Closing the socket also makes a pending accept fail, which ends the accept thread if it is
   * still running.
   */
  public void dispose() throws Exception {
    synchronized (this) {
      if (serverSocket != null) {
        if (logger.isDebugEnabled()) {
          logger.debug("closing server socket...");
        }
        SocketUtil.close(serverSocket);
        serverSocket = null;
      }
    }
  }

  public void setConnectionHandlerFactory(ObjectFactory factory) {
    CheckArgument.nonNull(factory, "factory");
    connectionHandlerFactory = factory;
  }

  public ObjectFactory getConnectionHandlerFactory() {
    return connectionHandlerFactory;
  }

  public void setTransportFactory(ObjectFactory factory) {
    CheckArgument.nonNull(factory, "factory");
    transportFactory = factory;
  }

  public ObjectFactory getTransportFactory() {
    return transportFactory;
  }

  public void addListener(ConnectionHandlerListener listener) {
    connectionHandlerListeners.add(listener);
  }

  public void removeListener(ConnectionHandlerListener listener) {
    connectionHandlerListeners.remove(listener);
  }

  public int getPort() {
    synchronized (this) {
      // After initialize, this reports the port actually bound, for example the system-chosen port
      // when 0 was configured.
      return (serverSocket != null) ? serverSocket.getLocalPort() : port;
    }
  }

  public InetAddress getBindAddress() {
    synchronized (this) {
      return (serverSocket != null) ? serverSocket.getInetAddress() : bindAddress;
    }
  }

  /*
   * Set the maximum number of simultaneous connections on the server.
   * This is dynamically tested before accepting the incoming connection.
   * The default is Integer.MAX_VALUE.
   *
   * @param maxSimultaneousConnections number of connections
   */
  public void setMaxSimultaneousConnections(int maxSimultaneousConnections) {
    this.maxSimultaneousConnections = maxSimultaneousConnections;
  }

  public void connectionHandlerCreated(ConnectionHandlerEvent event) {
    for (ConnectionHandlerListener listener : connectionHandlerListeners) {
      listener.connectionHandlerCreated(event);
    }
  }

  public void connectionHandlerClosed(ConnectionHandlerEvent event) {
    // A closed handler is detached and dropped from the live set before listeners hear of it.
    event.getConnectionHandler().removeListener(this);
    synchronized (connectionHandlers) {
      connectionHandlers.remove(event.getConnectionHandler());
    }
    for (ConnectionHandlerListener listener : connectionHandlerListeners) {
      listener.connectionHandlerClosed(event);
    }
  }

  public void connectionHandlerDataReceived(ConnectionHandlerEvent event) {
    for (ConnectionHandlerListener listener : connectionHandlerListeners) {
      listener.connectionHandlerDataReceived(event);
    }
  }

  /**
   * This method sets the informations on the ConnectionHandler creation
   *
   * @param enable set to false means that the ConnectionHandler POJO is run in the same thread !
   */
  public void setThreadConnectionHandler(boolean enable) {
    threadConnectionHandler = enable;
  }

  /**
   * This method gets informations on the ConnectionHandler creation
   *
   * @return true if the ConnectionHandler POJO is managed in a thread of its own
   */
  public boolean getThreadConnectionHandler() {
    return threadConnectionHandler;
  }

  public List<ConnectionHandler> getConnectionHandlers() {
    synchronized (connectionHandlers) {
      return new LinkedList<ConnectionHandler>(connectionHandlers);
    }
  }

  public ConnectionHandler getFirstConnectionHandler() {
    synchronized (connectionHandlers) {
      // Returns the oldest live handler, or null when none is live.
      return connectionHandlers.peekFirst();
    }
  }
}
