package fr.c3t.net;

import fr.c3t.component.Component;
import fr.c3t.component.Disposable;
import fr.c3t.component.Initializable;

import java.io.IOException;
import java.net.Socket;

public interface Transport
    extends Component, Initializable, Disposable
{
  /**
   * Reads a message from the underlying socket.
   *
   * @return read message
   */
  Object read()
      throws IOException;

  /**
   * StringTransport accepts only Strings here and writes one line per call.
   */
  void write(Object data)
      throws IOException;

  Socket getSocket();

  boolean isConnected();
}
