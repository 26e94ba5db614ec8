/*
 * Adds a request/reply command protocol and one-way events on top of a key-value message handler.
 * An outgoing command gets an id from a counter and a waiter in commandSentMap. The sending thread
 * then blocks until decode sees a message with that id and a return code, or until 20 seconds
 * pass. Incoming events and incoming commands are passed to CommandConnectionHandlerListener
 * methods, which are looked up by reflection in a static table; an incoming ping is answered at
 * once. On the server side an idle period sends a ping, and an idle timer left untouched since
 * that ping closes the connection.
 */
package fr.c3t.net;

import fr.c3t.util.CheckArgument;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class CommandConnectionHandler extends KeyValueConnectionHandler {
	
	private static Logger logger = Logger.getLogger(CommandConnectionHandler.class);
	
	public static final String COMMAND_ID = "commandId";
	public static final String RETURN_CODE = "returnCode";
	public static final String COMMAND = "command";
	public static final String EVENT = "event";
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String INITIALIZE_COMMAND = "initialize";
	public static final String CONFIGURE_COMMAND = "configure";
	public static final String START_COMMAND = "start";
	public static final String STOP_COMMAND = "stop";
	public static final String DISPOSE_COMMAND = "dispose";
	public static final String PING_COMMAND = "ping";

	// 20 seconds timeout
	private static final int ANSWER_TIMEOUT = 20*1000;

	/**
	 * Next command id. prepareCommand wraps it back to 1 before it reaches Integer.MAX_VALUE.
	 */
	private AtomicInteger commandId = new AtomicInteger(1);

	/**
	 * Pending commands keyed by id, guarded by locking the map itself. Entries leave on a reply, a
	 * send failure, a timeout or dispose.
	 */
	private Map<Integer, CommandResponse> commandSentMap = new HashMap<Integer, CommandResponse>();
	
	/**
	 * Start time of the idle timer, recorded when the last ping was sent; manageNoActivity
	 * compares it with the current start time.
	 */
	private long lastPingTime;

	/**
	 * Event id to listener method, filled once by the static block. An id with no entry makes
	 * fireCommandConnectionHandlerEvent do nothing.
	 */
	private static Map<Integer, Method> eventMethodMap = new HashMap<Integer, Method>();
	
	static {
		Class clazz = CommandConnectionHandlerListener.class;
		Class[] types = new Class[] { CommandConnectionHandlerEvent.class };
		// Each method is looked up by name with a single event parameter. If a lookup fails, that
		// event id is left out of the table.
		try {
			eventMethodMap.put(Integer.valueOf(CommandConnectionHandlerEvent.COMMAND_RECEIVED),
					clazz.getMethod("commandReceived", types));
			eventMethodMap.put(Integer.valueOf(CommandConnectionHandlerEvent.EVENT_RECEIVED),
					clazz.getMethod("eventReceived", types));
		} catch (NoSuchMethodException e) {
		}
	}
	
	/**
	 * Stop and dispose are sent as blocking commands, each waiting up to the timeout. Both share
	 * one try, so a failed stop skips dispose, but the base disconnect still runs.
	 */
	public void disconnect() {
		try {
			sendStop(null);
			sendDispose(null);
		} catch (IOException e) {
			logger.warn("cannot stop and/or dispose client side ?!", e);
		} catch (CommandExecutionException e) {
			logger.warn("cannot stop and/or dispose client side ?!", e);
		}
		super.disconnect();
	}
	
	/**
	 * Every pending waiter gets an empty map so that sendCommand returns instead of waiting out
	 * the timeout. That map has no return code, so checkReturnCode reads -1 and throws "unknown
	 * error".
	 */
	public void dispose() {
		super.dispose();
		synchronized (this.commandSentMap) {
			for (CommandResponse response: this.commandSentMap.values()) {
				response.setResponse(Collections.emptyMap());
			}
			this.commandSentMap.clear();
		}
	}
	
	/**
	 * Sorts each decoded map. Example: {event=x} goes to eventReceived; {commandId="5",
	 * returnCode="0"} wakes pending command 5; {commandId="5", command="ping"} is answered with
	 * code 0; {commandId="5", command="start"} goes to commandReceived. A map that has neither key
	 * is only returned.
	 */
	protected Object decode(Object data) throws Exception {
		Map map = (Map)super.decode(data);
		String event = (String)map.get(EVENT);
		if (event != null ) {
			this.fireEventReceived(map);
		} else {
			String commandIdString = (String)map.get(COMMAND_ID);
			String returnCode = (String)map.get(RETURN_CODE);
			if (commandIdString != null ) {
				if (returnCode != null ) {
					// A non-numeric id makes Integer.valueOf throw out of decode.
					Integer commandId = Integer.valueOf(commandIdString);
					CommandResponse response;
					synchronized (this.commandSentMap) {
						response = this.commandSentMap.remove(commandId);
					}
					// A reply whose id is no longer pending, for example one that already timed
					// out, is dropped.
					if (response != null ) {
						response.setResponse(map);
					}
				} else {
					String command = (String)map.get(COMMAND);
					if (command != null && command.equals(PING_COMMAND)) {
						this.sendCommandReply(commandIdString, 0, null, null);
					} else {
						this.fireCommandReceived(map);
					}
				}
			}
		}
		return map;
	}

	/**
	 * The client side closes at once when idle. The server side first probes the other party with
	 * a ping.
	 */
	protected void manageNoActivity() {
		if ( this.serverSide ) {
			// Equal values mean the idle timer was not restarted after the ping was sent.
			if ( this.lastPingTime == this.noActivityDuration.getStartTime() ) {
				if ( logger.isDebugEnabled() ) {
					logger.debug("other party doesn't anwer to ping command, => disconnecting...");
				}
				this.fireConnectionHandlerClosed(ConnectionHandlerEvent.CAUSE_LOST);
				this.cancel();
			} else {
				this.noActivityDuration.reset();
				this.lastPingTime = this.noActivityDuration.getStartTime();
				// Waits until the clock moves past the recorded time, so a later reset cannot
				// produce the same start time and falsely match lastPingTime.
				while ( this.lastPingTime == System.currentTimeMillis() ) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
					}
				}
				// The ping goes through send, not sendCommand, so it neither registers a waiter
				// nor blocks. Its reply is dropped by decode as an unknown id.
				try {
					Map parameters = new HashMap();
					parameters.put(COMMAND, PING_COMMAND);
					this.prepareCommand(parameters);
					this.send(parameters);
				} catch ( Exception e) {
					logger.error("cannot send ping command ?! disconnecting...");
					this.fireConnectionHandlerClosed(ConnectionHandlerEvent.CAUSE_LOST);
					this.cancel();
				}
			}
		} else {
			this.fireConnectionHandlerClosed(ConnectionHandlerEvent.CAUSE_LOST);
			this.cancel();
		}
	}
	
	/**
	 * A null map is replaced by a new one, and the caller's map gets the event key added.
	 */
	public void sendEvent(String event, Map parameters) throws IOException, Exception {
		CheckArgument.nonNull(event, "event");
		parameters = this.checkParameters(parameters);
		parameters.put(EVENT, event);
		this.send(parameters);
	}
	
	/**
	 * The waiter is registered before sending so that a fast reply finds it. The caller's map gets
	 * a commandId added. The return code is not checked here, and a missing reply within 20
	 * seconds ends in an IOException.
	 */
	public Map sendCommand(Map commandMap) throws IOException {
		Integer currentCommandId = this.prepareCommand(commandMap);
		CommandResponse commandResponse = new CommandResponse();
		synchronized (this.commandSentMap) {
			this.commandSentMap.put(currentCommandId, commandResponse);
		}
		try {
			this.send(commandMap);
		} catch (Exception e) {
			logger.error("cannot send command id " + currentCommandId + " ?!", e );
			synchronized(this.commandSentMap) {
				this.commandSentMap.remove(currentCommandId);
			}
			throw new IOException("cannot send command id " + currentCommandId, e);
		}
		Map response = commandResponse.waitResponse();
		if ( response != null ) {
			return response;
		} else {
			synchronized(this.commandSentMap) {
				this.commandSentMap.remove(currentCommandId);
			}
			throw new IOException("client doesn't answer to command id #" + currentCommandId + ", command = " + commandMap.get(COMMAND) + " ?!");
		}
	}
	
	/**
	 * Fills in and sends the caller's map when one is given. The id is echoed as passed, and the
	 * return code is stored as an Integer.
	 */
	public void sendCommandReply(Object commandId, int returnCode, String errorMessage, Map parameters) throws IOException {
		Map map = parameters != null ? parameters: new HashMap();
		map.put(COMMAND_ID, commandId);
		map.put(RETURN_CODE, new Integer(returnCode));
		if ( errorMessage != null ) {
			map.put(ERROR_MESSAGE, errorMessage);
		}
		try {
			this.send(map);
		} catch (Exception e) {
			throw new IOException("cannot send command reply to command id #" + commandId + ", returnCode = " + returnCode + (errorMessage != null ? ", errorMessage = " + errorMessage:"") + (parameters != null ? ", parameters = " + parameters.toString():"") + " ?!", e);
		}
	}
	
	/**
	 * Example: with the counter at MAX_VALUE-1, this returns MAX_VALUE-1, the counter becomes
	 * MAX_VALUE, and compareAndSet resets it to 1.
	 */
	protected int prepareCommand(Map commandMap) {
		int currentCommandId = commandId.getAndIncrement(); 
		commandId.compareAndSet(Integer.MAX_VALUE, 1);
		commandMap.put(COMMAND_ID, currentCommandId);
		return currentCommandId;
	}
	
	/**
	 * Returns -1 for a null map, a missing or empty value, or text that does not parse. A
	 * non-String value fails the cast.
	 */
	protected int getInteger(Map map, String key) {
		int integer = -1;
		if ( map != null ) {
			String keyValue = (String)map.get(key);
			if ( keyValue != null && keyValue.length() != 0 ) {
				try {
					integer = Integer.parseInt(keyValue);
				} catch (NumberFormatException e) {
					logger.error("cannot parse " + key + " parameters ?! Return code string = " + keyValue);
				}
			}
		}
		return integer;
	}
	
	/**
	 * Negative codes, including the -1 that getInteger gives for a missing code, throw; zero and
	 * positive codes pass the map through.
	 */
	protected Map checkReturnCode(Map map) throws CommandExecutionException {
		int returnCode = getInteger(map, RETURN_CODE);
		if ( returnCode < 0 ) {
			String errorMessage = (String)map.get(ERROR_MESSAGE);
			throw new CommandExecutionException(returnCode, errorMessage != null ? errorMessage: "unknown error");
		}
		return map;
	}
	
	/**
	 * Adds the command name, waits for the reply, then turns a negative return code into
	 * CommandExecutionException.
	 */
	public Map sendCommand(String command, Map parameters) throws IOException, CommandExecutionException {
		CheckArgument.nonNull(command, "command");
		parameters = this.checkParameters(parameters);
		parameters.put(COMMAND, command);
		return this.checkReturnCode(this.sendCommand(parameters));
	}
	
	public Map sendInitialize(Map parameters) throws IOException, CommandExecutionException {
		return this.sendCommand(INITIALIZE_COMMAND, parameters);
	}
	
	public Map sendConfigure(Map parameters) throws IOException, CommandExecutionException {
		return this.sendCommand(CONFIGURE_COMMAND, parameters);
	}
	
	public Map sendStart(Map parameters) throws IOException, CommandExecutionException {
		return this.sendCommand(START_COMMAND, parameters);
	}
	
	public Map sendStop(Map parameters) throws IOException, CommandExecutionException {
		return this.sendCommand(STOP_COMMAND, parameters);
	}
	
	public Map sendDispose(Map parameters) throws IOException, CommandExecutionException {
		return this.sendCommand(DISPOSE_COMMAND, parameters);
	}
	
	public Map sendPing(Map parameters) throws IOException, CommandExecutionException {
		return this.sendCommand(PING_COMMAND, parameters);
	}
	
	/**
	 * Callers add keys to the returned map, so a non-null argument is modified in place.
	 */
	public Map checkParameters(Map parameters) {
		return parameters != null ? parameters: new HashMap();
	}
	
	/**
	 * Only listeners that implement CommandConnectionHandlerListener are called. An exception from
	 * one listener is logged, and the loop goes on to the next.
	 */
	public void fireCommandConnectionHandlerEvent(CommandConnectionHandlerEvent event) {
		Method method = eventMethodMap.get(new Integer(event.getId()));
		if ( method != null ) {
			Object[] args = new Object[] { event };
			Iterator ii = this.connectionHandlerListeners.iterator();
			ConnectionHandlerListener listener = null;
			while ( ii.hasNext() ) {
				try {
					listener = (ConnectionHandlerListener)ii.next();
					if ( listener instanceof CommandConnectionHandlerListener ) {
						method.invoke(listener, args);
					}
				} catch(InvocationTargetException e) {
					logger.error("listener " + listener + " generates exception ?!", e.getTargetException());
				} catch(Exception e) {
					logger.error("cannot call listener " + listener + " ?!", e);
				}
			}
		}
	}
	
	public void fireCommandReceived(Map parameters) {
		this.fireCommandConnectionHandlerEvent(new CommandConnectionHandlerEvent(this, CommandConnectionHandlerEvent.COMMAND_RECEIVED, ConnectionHandlerEvent.CAUSE_NORMAL, parameters));
	}

	public void fireEventReceived(Map parameters) {
		this.fireCommandConnectionHandlerEvent(new CommandConnectionHandlerEvent(this, CommandConnectionHandlerEvent.EVENT_RECEIVED, ConnectionHandlerEvent.CAUSE_NORMAL, parameters));
	}
	
	/**
	 * One-shot mailbox that links the thread waiting in sendCommand with the thread running
	 * decode.
	 */
	private static class CommandResponse {
		private Map response;

		/**
		 * Waits once, with no loop. It returns null on timeout or interrupt, and returns at once
		 * if the response arrived before the wait.
		 */
		public Map waitResponse() {
			synchronized(this) {
				if ( this.response == null ) {
					try {
						this.wait(ANSWER_TIMEOUT);
					} catch (InterruptedException e) {
					}
				}
			}
			return response;
		}
	
		/**
		 * The field is set before notify, and waitResponse checks it under the same lock, so a
		 * response that arrives before the wait is not lost.
		 */
		public void setResponse(Map response) {
			this.response = response;
			synchronized(this) {
				this.notify();
			}
		}
	
	}

}
