/*
 * Listener with empty bodies for the three connection callbacks, to subclass when only some of
 * them matter.
 */
package fr.c3t.net;

public class ConnectionHandlerAdapter implements ConnectionHandlerListener {

	public void connectionHandlerCreated(ConnectionHandlerEvent event) {
	}
	
	public void connectionHandlerClosed(ConnectionHandlerEvent event) {
	}
	
	public void connectionHandlerDataReceived(ConnectionHandlerEvent event) {
	}
	
}
