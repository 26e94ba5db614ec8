package fr.c3t.net;

import fr.c3t.component.Component;
import fr.c3t.component.Disposable;
import fr.c3t.component.Initializable;
import fr.c3t.component.Startable;
import fr.c3t.util.ObjectFactory;

import java.net.InetAddress;

/**
 * Lifecycle as in DefaultServerSocketManager: initialize binds the socket, start begins accepting,
 * stop ends accepting and disconnects handlers, and dispose closes the socket.
 */
public interface ServerSocketManager extends Component, Initializable, Startable, Disposable {
  void setConnectionHandlerFactory(ObjectFactory factory);

  ObjectFactory getConnectionHandlerFactory();

  void setTransportFactory(ObjectFactory factory);

  ObjectFactory getTransportFactory();

  void addListener(ConnectionHandlerListener listener);

  void removeListener(ConnectionHandlerListener listener);

  int getPort();

  InetAddress getBindAddress();

  /*
   * Set the maximum number of simultaneous connections on the server.
   * This is dynamically tested before accepting the incoming connection.
   *
   * @param maxSimultaneousConnections number of connections
   */
  void setMaxSimultaneousConnections(int maxSimultaneousConnections);
}
