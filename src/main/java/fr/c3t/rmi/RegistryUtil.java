package fr.c3t.rmi;

import fr.c3t.component.ComponentUtil;
import fr.c3t.net.AbstractConnectionHandler;
import fr.c3t.net.DefaultServerSocketManager;
import fr.c3t.net.RawTransport;
import fr.c3t.net.SocketUtil;
import fr.c3t.util.DefaultObjectFactory;
import fr.c3t.util.ObjectFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.apache.log4j.Logger;

/**
 * Utility class used to create rmi registry and handle settings.
 */
public class RegistryUtil
{
  private static Logger logger=Logger.getLogger(RegistryUtil.class);

  /** registry port, if we are a server, <code>-1</code> when we are not server */
  protected static int registryPort=-1;

  /** local registry, <code>null</code> if no such registry */
  private static Registry localRegistry;

  /**
   * Default port used to find server's real rmi registry port.
   * <p>
   * This port may be overriden with the <code>{@link #PORT_PROPERTY}=n</code> system property.
   * @see #PORT_PROPERTY
   * @see #PORT_RANGE
   */
  protected static final int PORT = 5100;

  /**
   * Default port range used.
   * <p>
   * <code>5100-5101</code> means that server waits for connection on any port between those two ones.
   * <p>
   * This port may be overriden with the <code>{@link #PORT_RANGE_PROPERTY}=n</code> system property.
   * @see #PORT_RANGE_PROPERTY
   * @see #PORT
   */
  protected static final int PORT_RANGE = 2;

  /**
   * Name of system property which may be used to override default {@link #PORT}.
   * @see #PORT
   */
  public static final String PORT_PROPERTY=RegistryUtil.class.getName()+".port";

  /**
   * Name of system property which may be used to override default {@link #PORT_RANGE}.
   * @see #PORT_RANGE
   */
  public static final String PORT_RANGE_PROPERTY=RegistryUtil.class.getName()+".portRange";

  /**
   * Default port used to create rmi registry.
   * <p>
   * This port may be overriden with the <code>{@link #REGISTRY_PORT_PROPERTY}=n</code> system property.
   * @see #REGISTRY_PORT_PROPERTY
   * @see #REGISTRY_PORT_RANGE
   */
  protected static final int REGISTRY_PORT = 10000;

  /**
   * Default port range used to create rmi registry.
   * <p>
   * <code>10000-10099</code> means that registry is created on the first free port between those two ones.
   * <p>
   * This port may be overriden with the <code>{@link #REGISTRY_PORT_RANGE_PROPERTY}=n</code> system property.
   * @see #REGISTRY_PORT_RANGE_PROPERTY
   * @see #REGISTRY_PORT
   */
  protected static final int REGISTRY_PORT_RANGE = 100;

  /**
   * Name of system property which may be used to override default {@link #REGISTRY_PORT}.
   * @see #REGISTRY_PORT
   */
  public static final String REGISTRY_PORT_PROPERTY=RegistryUtil.class.getName()+".registryPort";

  /**
   * Name of system property which may be used to override default {@link #REGISTRY_PORT_RANGE}.
   * @see #REGISTRY_PORT_RANGE
   */
  public static final String REGISTRY_PORT_RANGE_PROPERTY=RegistryUtil.class.getName()+".registryPortRange";

  // static initialization
  static
  {
    // Loading this class installs an RMISecurityManager for the whole JVM unless one is already
    // set, so any use of RegistryUtil changes security checks everywhere.
    if (System.getSecurityManager()==null)
      System.setSecurityManager(new RMISecurityManager());
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private RegistryUtil()
  {
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Create an rmi registry.
   * @throws RemoteException if a local rmi registry already exists
   * @throws IOException on any error to create rmi server
   * @return the {@link Registry} object
   * @see LocateRegistry#createRegistry(int)
   * @see #createLocalServer
   */
  public static Registry createRegistry() throws RemoteException, IOException
  {
    // registryPort is set only when createLocalRegistry succeeds, so a second call in the same JVM
    // fails here before probing the network.
    if (registryPort!=-1)
      throw new RemoteException("rmi registry already created on port "+registryPort);

    Registry registry;
    try
    {
      // Probes the announcement port range on localhost; any registry found there means another
      // process already serves this host.
      registry=getRegistry();
    }
    catch (RemoteException remoteException)
    {
      // A RemoteException here only means no registry answered, which is the state needed to go
      // on.
      registry=null;
    }

    if (registry!=null)
      throw new RemoteException("rmi registry already exists on local host");

    // The registry must exist first: createLocalServer's handlers send registryPort, which is only
    // valid once this call has set it.
    createLocalRegistry();
    createLocalServer();
    return localRegistry;
  }

  /**
   * Get <code>localhost</code> rmi registry.
   * @return the <code>localhost</code> rmi registry
   */
  public static Registry getLocalRegistry()
  {
    return localRegistry;
  }

  /**
   * Get <code>localhost</code> rmi registry.
   * @return the <code>localhost</code> rmi registry
   * @throws RemoteException on any error
   */
  public static Registry getRegistry() throws RemoteException
  {
    return getRegistry(null);
  }

  /**
   * Perform an rmi registry lookup. The only difference with {@link Naming#lookup} is that
   * if <code>rmiregistry</code> is launched on a non standard port, there is no need to
   * explicitly indicate the port string.
   * <p>
   * It will use the {@link #getRegistry(String)} method to get rmi registry, so if your server
   * uses a non-standard port number, be carrefull to use command like :
   * <pre>
     java -D{@link #PORT_PROPERTY}=4000 ...
   * </pre>
   * <p>
   * <code>rmi:/foo/bar</code> is the same as <code>rmi://localhost:1099/foo/bar</code>
   * where <code>1099</code> is the port found using {@link #getRegistry}.
   * @param url the URL of the object
   * @return an object which implements the {@link Remote} interface
   * @exception NotBoundException if <code>url</code> is not currently bound
   * @exception RemoteException on communication error
   * @exception MalformedURLException if <code>url</code> is not a valid url.
   * @see Naming#lookup
   * @see #getRegistry
   */
  public static Remote lookup(String url) throws NotBoundException, RemoteException, MalformedURLException
  {
    /* get the simplest url */
    String host=null;
    // 0 means no explicit port in the url, so the registry port is discovered through the
    // announcement range instead.
    int port=0;
    String name=null;

    if (url.startsWith("rmi:"))
      url=url.substring(4);

    if (url.startsWith("//"))
    {
      int hostEndIndex=2; // where host ip/name (and eventually port) string ends
      int index=url.indexOf('/',2);
      if (index>=0)
      {
        name=url.substring(index+1);
        hostEndIndex=index;
      }
      else
        hostEndIndex=index=url.length();
      // The search starts after "//"; only a colon before hostEndIndex is read as a port
      // separator.
      index=url.indexOf(':',2);
      if (index>=2 && index<hostEndIndex)
      {
        try
        {
          port=Integer.parseInt(url.substring(index+1,hostEndIndex));
        }
        catch (NumberFormatException nfe)
        {
          throw new MalformedURLException("invalid port number : "+url);
        }
      }
      // "//:2000/foo" leaves host null, meaning localhost; with no colon, the host runs up to
      // hostEndIndex.
      if (index>2)
        host=url.substring(2,index);
      else if (index==-1)
        host=url.substring(2,hostEndIndex);
    }
    else if (url.startsWith("/"))
    {
      // name only
      if (url.length()>1)
        name=url.substring(1);
    }
    else
    {
      // may be name only
      if (url.length()>0)
        name=url;
    }

    Registry registry;
    if (port==0)
      registry=getRegistry(host);
    else
      registry=LocateRegistry.getRegistry(host,port);

    // Registry extends Remote, so a url with no name returns the registry stub itself.
    return (name==null) ? registry : registry.lookup(name);
  }

  /**
   * Get <code>host</code> rmi registry.
   * <p>
   * This method tries to find rmi registry port from <code>{@link #PORT}-{@link #PORT}+{@link #PORT_RANGE}</code> range
   * by testing any port in this range.
   * @param host the host (it may be <code>null</code> for <code>localhost</code>, designed by its hostname or IP address)
   * @return the <code>host</code> rmi registry
   * @throws RemoteException on any error
   * @see #PORT_PROPERTY
   * @see #PORT_RANGE_PROPERTY
   */
  private static Registry getRegistry(String host) throws RemoteException
  {
    InetAddress hostAddress;

    try
    {
      // A null host resolves to the loopback address.
      hostAddress=InetAddress.getByName(host);
    }
    catch (Exception e)
    {
      logger.error("cannot resolve host address : "+host+" ?!",e);

      throw new RemoteException(e.getMessage());
    }

    Registry registry=null;
    if (registry==null)
    {
      int port=Integer.parseInt(System.getProperty(PORT_PROPERTY,Integer.toString(PORT)));
      int range=Integer.parseInt(System.getProperty(PORT_RANGE_PROPERTY,Integer.toString(PORT_RANGE)));
      // maxPort is exclusive: with defaults 5100 and 2, ports 5100 and 5101 are tried.
      int maxPort=port+range;

      /* try to get port number */
      for (int portN=port; portN<maxPort; portN++)
      {
        int registryPort;
        Socket socket=null;
        try
        {
          socket=new Socket(hostAddress,portN);
          // Five-second read timeout, so a port that accepts but never writes raises an
          // IOException and the loop moves on.
          socket.setSoTimeout(5000);
          DataInputStream dis=new DataInputStream(socket.getInputStream());
          // Reads a 4-byte big-endian int; the peer must write the port in that form.
          registryPort=dis.readInt();
          // This only builds a stub and does not contact the registry, so a returned registry may
          // still fail on first use.
          registry=LocateRegistry.getRegistry(host,registryPort);
          return registry;
        }
        catch (IOException ioe)
        {
        }
        finally
        {
          // The socket is closed on success too; it was used only to learn the port.
          SocketUtil.close(socket);
        }
        logger.info("cannot get registry port on "+hostAddress.getHostAddress()+":"+portN+"...");
      }

      throw new RemoteException("cannot get rmiregistry port on host "+hostAddress.getHostAddress());
    }

    return registry;
  }

  /**
   * Create a local server which sends the local rmi registry port to connecting clients.
   * @throws IOException on any error
   */
  private static void createLocalServer() throws IOException
  {
    // Reads the same properties as getRegistry, so clients and server agree on the announcement
    // range; a non-numeric value throws NumberFormatException.
    int port=Integer.parseInt(System.getProperty(PORT_PROPERTY,Integer.toString(PORT)));
    int range=Integer.parseInt(System.getProperty(PORT_RANGE_PROPERTY,Integer.toString(PORT_RANGE)));

    ObjectFactory objectFactory,transportFactory;
    try
    {
      objectFactory=new DefaultObjectFactory(RegistryUtilConnectionHandler.class);
      // Each transport is built through a constructor taking the accepted Socket.
      transportFactory=new DefaultObjectFactory(RawTransport.class,new Class[]{Socket.class},null);
    }
    catch (NoSuchMethodException nsme)
    {
      throw new IOException("cannot create connection handler factory ?! Native exception is "+nsme.getMessage());
    }

    DefaultServerSocketManager serverSocketManager=new DefaultServerSocketManager("Registry util server",objectFactory,port,range);
    serverSocketManager.setTransportFactory(transportFactory);
    serverSocketManager.setThreadConnectionHandler(false);

    try
    {
      ComponentUtil.initialize(serverSocketManager);
      ComponentUtil.start(serverSocketManager);
    }
    catch (Exception e)
    {
      // IOExceptions pass through unchanged; any other failure is replaced by a range message and
      // its cause is dropped. With defaults, the range shows as 5100-5101.
      if (e instanceof IOException)
        throw (IOException)e;
      else
        throw new IOException("cannot create server within given range "+port+"-"+(port+range-1));
    }
  }

  /**
   * Create a local rmi registry, and setup the {@link #registryPort}
   * Registry is searched from <code>REGISTRY_PORT</code> to <code>REGISTRY_PORT+REGISTRY_PORT_RANGE</code>
   * @return the local rmi registry
   * @throws RemoteException on any error
   * @see #REGISTRY_PORT
   * @see #REGISTRY_PORT_RANGE
   */
  private static Registry createLocalRegistry() throws RemoteException
  {
    // With defaults, ports 10000 to 10099 are tried and the first free one wins; a
    // RemoteException, for example a port in use, just moves to the next.
    int port=Integer.parseInt(System.getProperty(REGISTRY_PORT_PROPERTY,Integer.toString(REGISTRY_PORT)));
    int range=Integer.parseInt(System.getProperty(REGISTRY_PORT_RANGE_PROPERTY,Integer.toString(REGISTRY_PORT_RANGE)));
    int maxPort=port+range;

    /* try to get port number */
    for (int portN=port; portN<maxPort; portN++)
    {
      try
      {
        localRegistry=LocateRegistry.createRegistry(portN);
        // Set only after success, since createRegistry uses this value as its "already created"
        // flag.
        registryPort=portN;
        if (logger.isDebugEnabled())
          logger.debug("Local rmiregistry created on port "+portN);
        return localRegistry;
      }
      catch (RemoteException re)
      {
      }
    }

    throw new RemoteException("cannot create rmiregistry within given range "+port+"-"+(maxPort-1));
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * The connection handler which is created when we are server. 
   */
  public static class RegistryUtilConnectionHandler extends AbstractConnectionHandler
  {
    public RegistryUtilConnectionHandler()
    {
    }

    public void run()
    {
      try
      {
        // Each connecting client gets the registry port once; the connection is then disposed,
        // even if sending failed.
        send(new Integer(registryPort));
      }
      catch (Exception e)
      {
        logger.error("cannot write registry port ?!",e);
      }

      dispose();
    }
  }
}
