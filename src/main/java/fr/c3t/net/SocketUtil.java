/*
 * Closes any of the three java.net socket kinds, accepting null and logging rather than throwing
 * close failures. Each typed overload funnels into the Object version, which picks the close call
 * by instanceof.
 */
package fr.c3t.net;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public abstract class SocketUtil
{
  private static Logger logger = Logger.getLogger(SocketUtil.class);

  public static void close(Object socket)
  {
    if(socket==null)
    {
      return;
    }
    try
    {
      // An object of any other type matches no branch and is ignored.
      if(socket instanceof Socket)
      {
        ((Socket)socket).close();
      }
      else if(socket instanceof ServerSocket)
      {
        ((ServerSocket)socket).close();
      }
      else if(socket instanceof DatagramSocket)
      {
        ((DatagramSocket)socket).close();
      }
    }
    catch(IOException e)
    {
      logger.error("cannot close socket "+socket+" ?!", e);
    }
  }

  public static void close(Socket socket)
  {
    close((Object)socket);
  }

  public static void close(ServerSocket socket)
  {
    close((Object)socket);
  }

  public static void close(DatagramSocket socket)
  {
    close((Object)socket);
  }
}
