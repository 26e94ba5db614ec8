/*
 * Event carrying an incoming command or event map, with the handler as source; its ids 0x010 and
 * 0x011 differ from the base ids 0-2.
 */
package fr.c3t.net;

public class CommandConnectionHandlerEvent extends ConnectionHandlerEvent {

	public static final int COMMAND_RECEIVED 	= 0x010;
	public static final int EVENT_RECEIVED 		= 0x011;
	
	public CommandConnectionHandlerEvent(CommandConnectionHandler source, int id, int cause, Object data) {
		super(source, id, cause, data);
	}

	public CommandConnectionHandler getCommandConnectionHandler() {
		return (CommandConnectionHandler)this.getSource();
	}
	
}
