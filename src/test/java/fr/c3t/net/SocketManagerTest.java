/*
 * Runs a DefaultServerSocketManager on a loopback port and checks two kinds of connection. Command
 * handlers exchange command maps and replies, ping a silent peer and drop it after a no-activity
 * timeout. A raw transport turns incoming bytes into data events. Listeners fill two queues, one
 * for closed handlers and one for received data, and the test polls them with timeouts. Each test
 * stops and disposes its server, and the command test also checks that the port can be bound again
 * afterwards.
 */
package fr.c3t.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.c3t.util.DefaultObjectFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketManagerTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	private final BlockingQueue<ConnectionHandlerEvent> closed = new LinkedBlockingQueue<ConnectionHandlerEvent>();
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();

	/** Answers every command with return code 0, x=1 and the command's "a" value. */
	private static final CommandConnectionHandlerAdapter REPLIER = new CommandConnectionHandlerAdapter() {
		// The reply carries the incoming COMMAND_ID, so the sender can match it to its sendCommand
		// call. Return code 0 reaches the sender as "0".
		public void commandReceived(CommandConnectionHandlerEvent event) {
			Map command = (Map) event.getData();
			Map reply = new HashMap();
			reply.put("x", "1");
			reply.put("echo", command.get("a"));
			try {
				event.getCommandConnectionHandler().sendCommandReply(command.get(CommandConnectionHandler.COMMAND_ID), 0, null, reply);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	};

	/** Listens to one handler (the server stops relaying its events after the first closed one). */
	private final ConnectionHandlerAdapter handlerListener = new ConnectionHandlerAdapter() {
		public void connectionHandlerClosed(ConnectionHandlerEvent event) {
			closed.add(event);
		}
	};

	/** Server side: each new handler is listened to; a command one answers commands and has a short no-activity timeout. */
	private final ConnectionHandlerAdapter serverListener = new ConnectionHandlerAdapter() {
		public void connectionHandlerCreated(ConnectionHandlerEvent event) {
			// Every handler the server creates reports its close to the closed queue; command
			// handlers also get a 1000 ms no-activity timeout and REPLIER.
			event.getConnectionHandler().addListener(handlerListener);
			if (event.getConnectionHandler() instanceof CommandConnectionHandler) {
				((CommandConnectionHandler) event.getConnectionHandler()).setNoActivityTimeout(1000);
				event.getConnectionHandler().addListener(REPLIER);
			}
		}

		public void connectionHandlerDataReceived(ConnectionHandlerEvent event) {
			received.add(event.getData());
		}
	};

	/** A handler of raw bytes. */
	public static class RawHandler extends AbstractConnectionHandler {
	}

	@Test
	public void commandsGetRepliesAndAMutePeerIsDroppedOnce() throws Exception {
		DefaultServerSocketManager server = new DefaultServerSocketManager("command server",
				new DefaultObjectFactory(CommandConnectionHandler.class), 0, 1, 50, LOOPBACK);
		server.addListener(serverListener);
		server.initialize();
		server.start();
		// The port is read after start, once the server socket is bound.
		int port = server.getPort();

		DefaultClientSocketManager client = new DefaultClientSocketManager(new DefaultObjectFactory(CommandConnectionHandler.class), "127.0.0.1", port);
		CommandConnectionHandler handler = (CommandConnectionHandler) client.connect();
		// REPLIER is added before run, so any command the server sends to this client is answered
		// too.
		handler.addListener(REPLIER);
		client.run(handler);
		Map parameters = new HashMap();
		parameters.put("a", "b");
		// sendCommand returns the reply map: RETURN_CODE "0" and the x and echo values come from
		// the server's REPLIER. The server's data event carries the command map whose name is
		// "start".
		Map reply = handler.sendCommand(CommandConnectionHandler.START_COMMAND, parameters);
		assertEquals("0", reply.get(CommandConnectionHandler.RETURN_CODE));
		assertEquals("1", reply.get("x"));
		assertEquals("b", reply.get("echo"));
		Map received = (Map) this.received.poll(5, TimeUnit.SECONDS);
		assertEquals("start", received.get(CommandConnectionHandler.COMMAND));

		// a mute peer is pinged, then dropped with one closed event
		try (Socket mute = new Socket(LOOPBACK, port)) {
			// The raw socket never answers. The server is expected to send a ping line, then close
			// the connection once the 1000 ms without activity have passed, with CAUSE_LOST. A
			// null from readLine shows the close, and no second close event may follow within 1.5
			// s.
			mute.setSoTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(mute.getInputStream()));
			String ping = reader.readLine();
			assertTrue(ping, ping.contains("command=ping;"));
			assertEquals(ConnectionHandlerEvent.CAUSE_LOST, closed.poll(10, TimeUnit.SECONDS).getCause());
			assertNull(reader.readLine());
			assertNull(closed.poll(1500, TimeUnit.MILLISECONDS));
		}
		server.stop();
		server.dispose();
		client.dispose();
		// Stopping and disposing both sides closes the first command connection with the normal
		// cause.
		assertEquals(ConnectionHandlerEvent.CAUSE_NORMAL, closed.poll(10, TimeUnit.SECONDS).getCause());
		// the port is released once the accept loop wakes up (its accept timeout is 100 ms)
		for (long end = System.currentTimeMillis() + 2000;; Thread.sleep(50)) {
			try {
				new ServerSocket(port, 50, LOOPBACK).close();
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}

	@Test
	public void rawTransportDeliversBytesUntilThePeerCloses() throws Exception {
		DefaultServerSocketManager server = new DefaultServerSocketManager("raw server", new DefaultObjectFactory(RawHandler.class), 0, 1, 50, LOOPBACK);
		// Each accepted Socket is passed to RawTransport's one-Socket constructor; the factory is
		// set before initialize and start.
		server.setTransportFactory(new DefaultObjectFactory(RawTransport.class, new Class[] {Socket.class}, null));
		server.addListener(serverListener);
		server.initialize();
		server.start();

		try (Socket socket = new Socket(LOOPBACK, server.getPort())) {
			socket.getOutputStream().write(new byte[] {1, 2, 3});
		}
		// Each byte is expected as its own Byte data event, in sending order.
		for (byte b = 1; b <= 3; b++) {
			assertEquals(b, received.poll(5, TimeUnit.SECONDS));
		}
		// Closing the client socket gives CAUSE_CLOSED_BY_CLIENT, and no data may follow.
		assertEquals(ConnectionHandlerEvent.CAUSE_CLOSED_BY_CLIENT, closed.poll(5, TimeUnit.SECONDS).getCause());
		assertNull(received.poll(200, TimeUnit.MILLISECONDS));
		server.stop();
		server.dispose();
	}
}
