/*
 * Listener with empty bodies for all command and connection callbacks, so subclasses override only
 * the ones they need.
 */
package fr.c3t.net;

public class CommandConnectionHandlerAdapter extends ConnectionHandlerAdapter implements CommandConnectionHandlerListener {

	public void commandReceived(CommandConnectionHandlerEvent event) {
	}

	public void eventReceived(CommandConnectionHandlerEvent event) {
	}
	
}
