/*
 * Describes a connection handler being created, closed or receiving data, with a cause and an
 * optional payload. Ids and causes are separate sets that reuse the values 0-2, so they must not
 * be compared with each other.
 */
package fr.c3t.net;

import java.util.EventObject;

public class ConnectionHandlerEvent extends EventObject {
	
	public static final int CAUSE_NORMAL 					= 0x000;
	public static final int CAUSE_LOST 						= 0x001;
	public static final int CAUSE_CLOSED_BY_CLIENT			= 0x002;

	public static final int CREATED 						= 0x000;
	public static final int CLOSED 							= 0x001;
	public static final int DATA_RECEIVED					= 0x002;

	private ConnectionHandler connectionHandler;
	private int cause;
	private int id;
	private Object data;
	
	/**
	 * Lets the event source differ from the handler it concerns; the other constructors use the
	 * handler as both.
	 */
	public ConnectionHandlerEvent(Object source, ConnectionHandler connectionHandler,	int id, int cause, Object data) {
		super(source);
		this.connectionHandler = connectionHandler;
		this.id = id;
		this.cause = cause;
		this.data = data;
	}
	
	public ConnectionHandlerEvent(ConnectionHandler source, int id, int cause, Object data) {
		this((Object)source, source, id, cause, data);
	}

	public ConnectionHandlerEvent(ConnectionHandler source, int id, int cause) {
		this(source, id, cause, null);
	}
	
	public int getId() {
		return this.id;
	}
	
	public int getCause() {
		return this.cause;
	}
	
	public Object getData() {
		return this.data;
	}
	
	public ConnectionHandler getConnectionHandler() {
		return this.connectionHandler;
	}

}
