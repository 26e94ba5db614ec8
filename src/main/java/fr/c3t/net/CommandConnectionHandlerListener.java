/*
 * Callbacks invoked by reflection for incoming commands and one-way events, added to the
 * connection lifecycle callbacks.
 */
package fr.c3t.net;

public interface CommandConnectionHandlerListener extends ConnectionHandlerListener {
	
	public void commandReceived(CommandConnectionHandlerEvent event);
	public void eventReceived(CommandConnectionHandlerEvent event);

}
