/*
 * Exchanges newline-terminated text over a socket's streams, using the platform default charset.
 * initialize() must run before read() or write(), because it builds the reader and writer that
 * both of them use.
 */
package fr.c3t.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Reads or write strings line per line VIA the associated socket.
 */
public class StringTransport
    extends AbstractTransport
{
  private static Logger logger = Logger.getLogger(StringTransport.class);
  private BufferedReader reader;
  private PrintWriter writer;

  public StringTransport(Socket socket)
  {
    super(socket);
  }

  public void initialize()
      throws Exception
  {
    reader = new BufferedReader(new InputStreamReader(getSocket().getInputStream()));
    writer = new PrintWriter(getSocket().getOutputStream());
  }

  public Object read()
      throws IOException
  {
    // Returns null once the peer has closed its side and no more lines remain.
    String string = reader.readLine();
    if(logger.isDebugEnabled())
    {
      logger.debug("receiving "+string);
    }
    return string;
  }

  public void write(Object data)
      throws IOException
  {
    if(logger.isDebugEnabled())
    {
      logger.debug("sending "+data);
    }
    // Data must be a String; any other type fails this cast.
    writer.println((String)data);
    // checkError flushes the writer, which has no auto-flush, so this both pushes the line out and
    // reports any error that PrintWriter swallowed.
    if(writer.checkError())
    {
      // write operation buggued somewhere VIA the PrintWriter layers...
      throw new IOException("cannot write data "+data+" on socket "+getSocket()+" ?!");
    }
  }
}
