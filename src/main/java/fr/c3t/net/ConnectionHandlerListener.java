/*
 * Callbacks for when a connection handler is created, closed or receives data, each given a
 * ConnectionHandlerEvent.
 */
package fr.c3t.net;

import java.util.EventListener;

public interface ConnectionHandlerListener extends EventListener {
	public void connectionHandlerCreated(ConnectionHandlerEvent event);
	public void connectionHandlerClosed(ConnectionHandlerEvent event);
	public void connectionHandlerDataReceived(ConnectionHandlerEvent event);
}
