/*
 * A socket transport whose reads return one byte at a time as a Byte, and whose writes encode
 * wrapper types, Strings and byte arrays with DataOutputStream. initialize creates both streams,
 * so it must run before read or write.
 */
package fr.c3t.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * This class is a transport that writes primitive wrappers, Strings and byte arrays and reads single bytes
 *
 */
public class RawTransport extends AbstractTransport {
  private static Logger logger = Logger.getLogger(RawTransport.class);
  private DataInputStream dataInputStream;
  private DataOutputStream dataOutputStream;

  public RawTransport(Socket socket) {
    super(socket);
  }

  public void initialize() throws Exception {
    dataInputStream = new DataInputStream(getSocket().getInputStream());
    dataOutputStream = new DataOutputStream(getSocket().getOutputStream());
  }

  /**
   * Each call blocks until one byte arrives; there is no framing, so callers must rebuild any
   * larger values themselves.
   */
  public Object read() throws IOException {
    int read = dataInputStream.read();
    Object data = (read == -1) ? null : new Byte((byte) read); // null at the end of stream

    if (logger.isDebugEnabled()) {
      logger.debug("receiving " + data);
    }
    return data;
  }

  public void write(Object data) throws IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("sending " + data + " to " + getSocket().getInetAddress().getHostAddress());
    }
    // Numbers are written big-endian at fixed width, so the Integer 258 becomes the bytes 00 00 01
    // 02; nothing is written for any other type, including null.
    if (data instanceof Boolean) {
      dataOutputStream.writeBoolean(((Boolean) data).booleanValue());
    } else if (data instanceof Byte) {
      dataOutputStream.writeByte(((Byte) data).byteValue());
    } else if (data instanceof Short) {
      dataOutputStream.writeShort(((Short) data).shortValue());
    } else if (data instanceof Integer) {
      dataOutputStream.writeInt(((Integer) data).intValue());
    } else if (data instanceof Long) {
      dataOutputStream.writeLong(((Long) data).longValue());
    } else if (data instanceof Float) {
      dataOutputStream.writeFloat(((Float) data).floatValue());
    } else if (data instanceof Double) {
      dataOutputStream.writeDouble(((Double) data).doubleValue());
    } else if (data instanceof Character) {
      dataOutputStream.writeChar(((Character) data).charValue());
    } else if (data instanceof String) {
      // writeUTF adds a two-byte length before the modified UTF-8 bytes, so "ab" is sent as 00 02
      // 61 62.
      dataOutputStream.writeUTF((String) data);
    } else if (data instanceof byte[]) {
      // Byte arrays are written as-is, with no length prefix.
      dataOutputStream.write((byte[]) data);
    }
  }
}
