/*
 * Handler that runs over a Transport, sends data and reports to listeners.
 * DefaultClientSocketManager calls setTransport with the side flag before it initializes the
 * handler.
 */
package fr.c3t.net;

import fr.c3t.component.Component;
import fr.c3t.component.Disposable;
import fr.c3t.component.Initializable;
import fr.c3t.lang.CancelableRunnable;

import java.io.IOException;

public interface ConnectionHandler extends Component, Initializable, Disposable, CancelableRunnable {
	public void setTransport(Transport transport, boolean serverSide);
	public Transport getTransport();
	public void send(Object data) throws IOException, Exception;
	public void addListener(ConnectionHandlerListener listener);
	public void removeListener(ConnectionHandlerListener listener);
	public void disconnect();
	public boolean isConnected();
}
