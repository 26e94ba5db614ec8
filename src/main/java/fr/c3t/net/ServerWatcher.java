package fr.c3t.net;

import fr.c3t.io.ByteArrayDataInputStream;
import fr.c3t.io.ByteArrayDataOutputStream;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * Connects an application to a remote server and notifies a listener as soon as the server is down.
 */
public class ServerWatcher
{
  private static Logger logger = Logger.getLogger(ServerWatcher.class);
  /**
   * Timeout in milliseconds for the connect reply and for the findServer(int, String) search.
   */
  private static final int MAX_WAIT_TIME     = 3000;
  /**
   * Timeout in milliseconds for discover(); the ping loop uses its own delay computed in
   * Controller.
   */
  private static final int PING_WAIT_TIME    = 3000;

  /** Returned by connect() method when the server has accepted the connection */
  public static final int ACCEPT_RESPONSE_RECEIVED = 0;
  /** Unkown error */
  public static final int UNKNOWN_ERROR = -1;
  /** Indicates no server has responded to the connect() method */
  public static final int NO_RESPONSE_RECEIVED = -2;
  /** Returned by connect() method when there was a response but it was a reject response */
  public static final int REJECT_RESPONSE_RECEIVED = -3;
  
  private InetAddress hostAddress;
  private int port;
  private String applicationName;
  private ServerWatcherListener listener;
  private Controller controller;
  private DatagramSocket socket;

  /**
   * Nothing is sent here; the socket only exists between connect() and disconnect().
   */
  public ServerWatcher(InetAddress hostAddress, int port, ServerWatcherListener listener, String applicationName)
  {
    this.hostAddress = hostAddress;
    this.port = port;
    this.listener = listener;
    this.applicationName = applicationName;
  }

  /**
   * Sends a connect request to the server and starts the PING process to detect the server failure.
   */
  public int connect()
  {
    return connect(false);
  }

  /**
   * Sends a connect request to the server and starts the PING process to detect the server failure.
   * You can force the connection ("by the force") and if another client is connected to the server, it will
   * be disconnected.
   */
  public int connect(boolean force)
  {
    try
    {
      // Bind on a free UDP port
      socket = new DatagramSocket();
      // Sends a connection request to the server
      ByteArrayDataOutputStream stream = new ByteArrayDataOutputStream();
      stream.writeByte(ApplicationWatcher.CONNECTION_MESSAGE);
      stream.writeUTF(applicationName);
      stream.writeBoolean(force);
      // The length is the number of bytes written, because the stream's buffer can be larger than
      // its content.
      DatagramPacket packet = new DatagramPacket(stream.getBuffer(),stream.size());
      packet.setAddress(hostAddress);
      packet.setPort(port);
      socket.send(packet); // In case of error, IOException...
      if(logger.isDebugEnabled())
      {
        logger.debug("Connection message sent to "+hostAddress.getHostAddress()+":"+port+" from local port "+socket.getLocalPort());
      }
      // setData resets the packet length to the whole buffer, so the reply may be longer than the
      // request.
      packet.setData(stream.getBuffer());
      stream.reset();
      // Wait a response
      socket.setSoTimeout(MAX_WAIT_TIME);
      // A receive timeout arrives as SocketTimeoutException, a subclass of InterruptedIOException.
      // Catching it here gives NO_RESPONSE_RECEIVED instead of the outer UNKNOWN_ERROR.
      InterruptedIOException exception = null;
      try
      {
        socket.receive(packet);
      }
      catch(InterruptedIOException e)
      {
        exception = e;
      }
      if(exception!=null && exception.bytesTransferred==0)
      {
        // houston we've a problem, doesn't respond ?!!
        logger.error("Server "+hostAddress.getHostAddress()+" didn't answer to connection message ?!");
        socket.close();
        return NO_RESPONSE_RECEIVED;
      }
      ByteArrayDataInputStream in = new ByteArrayDataInputStream(packet.getData());
      // The reply starts with the ping period in milliseconds; zero or negative means rejected.
      int pingPeriod = in.readInt();
      if(pingPeriod<=0)
      {
        // The server has rejected the connection
        logger.error("Server "+hostAddress.getHostAddress()+" has rejected connection for application "+applicationName+" ?!");
        socket.close();
        return REJECT_RESPONSE_RECEIVED;
      }
      if(logger.isDebugEnabled())
      {
        logger.debug("Connected on server " + hostAddress.getHostAddress() + " as application "+applicationName+" (pingPeriod = "+pingPeriod+" ms)");
      }
      // Let's start the trying thread !
      controller = new Controller(pingPeriod);
      Thread thread = new Thread(controller, "Server watcher controller "+hostAddress.getHostAddress());
      // Daemon, so the watcher never keeps the JVM alive.
      thread.setDaemon(true);
      thread.setPriority(Thread.MAX_PRIORITY);
      thread.start();
      // Done !
      return ACCEPT_RESPONSE_RECEIVED;
    }
    catch(IOException e)
    {
      // this is the end of the story
      logger.error("cannot connect application "+applicationName+" on server "+hostAddress.getHostAddress()+" ?!", e);
      // The socket may still be null here; disconnect() checks for that.
      disconnect();
      return UNKNOWN_ERROR;
    }
  }

  /**
   * Stops the controller before closing the socket. Its blocked receive then fails with alive
   * already false, so serverDown() is not fired. Calling this again does nothing, since both
   * fields end up null.
   */
  public void disconnect()
  {
    synchronized(this)
    {
      if (controller != null)
      {
        controller.stop();
        controller = null;
      }
  
      if (socket != null)
      {
        DatagramPacket packet = new DatagramPacket(new byte[]{ApplicationWatcher.CONNECTION_END_MESSAGE}, 1);
        packet.setAddress(hostAddress);
        packet.setPort(port);
        try
        {
          socket.send(packet);
        }
        catch (IOException e)
        {
          // don't care
        }
        socket.close();
        socket = null;
      }
    }
  }

  public InetAddress getHostAddress()
  {
    return hostAddress;
  }

  public String getApplicationName()
  {
    return applicationName;
  }

  /**
   * Valid only while connected; socket is null before connect() and after disconnect().
   */
  public int getLocalPort()
  {
    return socket.getLocalPort();
  }

  /**
   * Finds a server of the given application on the given port by broadcasting a search request
   * @param port server port
   * @param applicationName name of the application to find a server for
   * @return server address, or null if none answered
   */
  public static InetAddress findServer(int port, String applicationName)
  {
    InetAddress address = null;
    // Send a search message and wait to see if we receive the answer

    DatagramSocket socket = null;

    try
    {
      // Bind on a free UDP port
      socket = new DatagramSocket();
      // Broadcasts the search request
      ByteArrayDataOutputStream stream = new ByteArrayDataOutputStream();
      stream.writeByte(ApplicationWatcher.CONNECTION_REQUEST_MESSAGE);
      stream.writeUTF(applicationName);
      DatagramPacket packet = new DatagramPacket(stream.getBuffer(),stream.size());
      packet.setAddress(InetAddress.getByName("255.255.255.255"));
      packet.setPort(port);
      socket.send(packet); // In case of error, IOException...
      packet.setData(stream.getBuffer()); // no more need to keep the sent content, reuse for received content
      
      // A reply whose first int is -1 is ignored, and waiting goes on for the rest of
      // MAX_WAIT_TIME.
      address = waitResponse(socket,packet,-1,MAX_WAIT_TIME);
    }
    catch(IOException e)
    {
      logger.error("cannot send connection request message ?!",e);
    }
    finally
    {
      SocketUtil.close(socket);
    }
    
    return address;
  }

  public static InetAddress findServer(int port)
  {
    return discover("255.255.255.255", port, PING_WAIT_TIME);
  }

  public static boolean pingServer(String hostName, int port)
  {
    return discover(hostName, port, PING_WAIT_TIME)!=null;
  }

  /**
   * Any datagram received within the timeout counts as an answer, and its sender is returned. The
   * reply lands in the 1-byte request buffer. A send failure is logged; a timeout or receive
   * failure just returns null.
   */
  private static InetAddress discover(String hostName, int port, int timeout)
  {
    DatagramSocket socket = null;
    try
    {
      socket = new DatagramSocket();
      
      DatagramPacket packet = new DatagramPacket(new byte[]{ApplicationWatcher.DISCOVER_MESSAGE},1);
      packet.setAddress(InetAddress.getByName(hostName));
      packet.setPort(port);
      socket.send(packet);
      
      try
      {
        socket.setSoTimeout(timeout);
        socket.receive(packet);
        return packet.getAddress();
      }
      catch(IOException e)
      {
        // don't care
      }
    }
    catch(IOException e)
    {
      logger.error("cannot send discover message ?!",e);
    }
    finally
    {
      SocketUtil.close(socket);
    }
    return null;
  }

  private class Controller implements Runnable
  {
    int pingPeriod;
    boolean alive = true;
    int pingDelay;

    /**
     * pingDelay is a fifth of the ping period, but at least 5000 ms. For example, 60000 gives
     * 12000 and 10000 gives 5000. Each receive then waits at most pingDelay.
     */
    private Controller(int pingPeriod)
        throws IOException
    {
      this.pingPeriod = pingPeriod;
      // ping delay = a fifth of ping period
      pingDelay = this.pingPeriod / 5;
      // but at least 5 seconds !
      if (pingDelay < 5000)
      {
        pingDelay = 5000;
      }
      socket.setSoTimeout(pingDelay);
    }

    public void run()
    {
      DatagramPacket pingPacket = new DatagramPacket(new byte[]{ApplicationWatcher.PING_MESSAGE},1);
      pingPacket.setAddress(hostAddress);
      pingPacket.setPort(port);
      DatagramPacket packet = new DatagramPacket(new byte[1],1);
      // The server is declared down after two ping periods without any reply; a 10000 ms period
      // gives 20 s.
      long downTime = System.currentTimeMillis()+pingPeriod*2;
      while(alive)
      {
        try
        {
          socket.send(pingPacket);
        }
        catch(IOException e)
        {
          logger.error("cannot send ping message ?!",e);
        }
        // receive() shrinks the length to the last datagram's size, so restore it before each
        // receive.
        packet.setLength(packet.getData().length);
        try
        {
          // Taken before receive, so the sleep below fills only what is left of pingDelay. Pings
          // thus go out about every pingDelay.
          long nextPingTime = System.currentTimeMillis()+pingDelay;
          socket.receive(packet);
          // Any reply, whatever its content, pushes the deadline back.
          downTime = System.currentTimeMillis()+pingPeriod*2;
          if(packet.getData()[0]==ApplicationWatcher.FIND_ANOTHER_SERVER_MESSAGE)
          {
            // server wants us to disconnect
            if(logger.isDebugEnabled())
            {
              logger.debug("Server wants us to disconnect");
            }
            // Runs on the controller thread; pinging continues afterwards.
            listener.findAnotherServer();
          }
          long delay = nextPingTime - System.currentTimeMillis();
          if(delay>0)
          {
            try
            {
              Thread.sleep(delay);
            }
            catch(InterruptedException e)
            {
              // don't care
            }
            // Only a warning; the loop timing is not corrected.
            long exceeding = System.currentTimeMillis() - nextPingTime;
            if(exceeding > pingPeriod)
            {
              logger.warn("Sleep lasted too long : "+exceeding+" ms exceeding!");
            }
          }
        }
        catch(InterruptedIOException e)
        {
          // A plain timeout keeps pinging until the deadline has passed.
          if(System.currentTimeMillis()>downTime)
          {
            break;
          }
        }
        catch(IOException e)
        {
          // This is the path taken when disconnect() closes the socket; alive is then false, so
          // nothing is logged.
          if(alive)
          {
            logger.error("IOException while receiving ?!", e);
          }
          break;
        }
      }
      // Stopped by disconnect(), which owns closing the socket; no serverDown() is fired.
      if(!alive)
      {
        return;
      }
      // Closed before notifying, so the listener sees a finished watcher.
      SocketUtil.close(socket);
      if(logger.isDebugEnabled())
      {
        logger.debug("Server is down");
      }
      listener.serverDown();
    }

    public void stop()
    {
      alive = false;
    }
  }

  private static final InetAddress waitResponse(DatagramSocket socket, DatagramPacket packet, int badResponse, int timeout)
  {
    ByteArrayDataInputStream inputStream = new ByteArrayDataInputStream(packet.getData());
    long end = System.currentTimeMillis()+timeout;
    // Remaining time is recomputed after each datagram, so bad replies cannot stretch the total
    // wait past timeout.
    for(int delay = timeout; delay>0; delay = (int)(end - System.currentTimeMillis()))
    {
      try
      {
        socket.setSoTimeout(delay);
        socket.receive(packet);
        inputStream.reset();
        // reset() rewinds to the start of the buffer, so each reply is read from its first byte.
        if(inputStream.readInt()!=badResponse)
        {
          return packet.getAddress();
        }
        logger.info("server "+packet.getAddress().getHostAddress()+" sent bad response");
      }
      catch(IOException e)
      {
        // it's ok, just not answered...
      }
    }
    // receive timeout, no server found ...
    return null;
  }
}
