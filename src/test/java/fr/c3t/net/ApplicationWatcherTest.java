/*
 * Starts an ApplicationWatcher on a free loopback UDP port and drives it with ServerWatcher
 * clients and a hand-built datagram, checking connection, rejection, redirection, disconnection
 * and the ping timeout. Both listeners push short texts onto one queue. The tests poll that queue
 * with timeouts because the watcher reports from its own threads. Each test builds a new watcher,
 * and it is stopped after the test.
 */
package fr.c3t.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.c3t.io.ByteArrayDataOutputStream;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ApplicationWatcherTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/**
	 * The tests poll this queue in order, so the expected strings must follow the order of the
	 * events.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	private ApplicationWatcher watcher;

	private final ApplicationWatcherListener listener = new ApplicationWatcherListener() {
		public void applicationConnected(WatchedApplication application) {
			events.add("connected " + application.getName());
		}

		public void applicationDown(WatchedApplication application) {
			events.add("down " + application.getName());
		}

		public void applicationStopped(WatchedApplication application) {
			events.add("stopped " + application.getName());
		}
	};

	private final ServerWatcherListener serverListener = new ServerWatcherListener() {
		public void serverDown() {
			events.add("server down");
		}

		public void findAnotherServer() {
			events.add("find another server");
		}
	};

	private int startWatcher() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once gives a free port number for the watcher
		// to bind next.
		try (DatagramSocket socket = new DatagramSocket(0, LOOPBACK)) {
			port = socket.getLocalPort();
		}
		watcher = new ApplicationWatcher();
		watcher.addListener(listener);
		watcher.setConnectionController(new ApplicationWatcher.ConnectionController() {
			public boolean acceptConnection(InetAddress host, String name) {
				// Every name except "intruder" is accepted, and the rejection check relies on
				// that.
				return !name.equals("intruder");
			}
		});
		watcher.startServer(port);
		return port;
	}

	@After
	public void stopWatcher() {
		watcher.stop();
	}

	@Test
	public void applicationConnectsPingsIsRedirectedAndDisconnects() throws Exception {
		int port = startWatcher();
		ServerWatcher serverWatcher = new ServerWatcher(LOOPBACK, port, serverListener, "app");
		assertEquals(ServerWatcher.ACCEPT_RESPONSE_RECEIVED, serverWatcher.connect());
		assertEquals("connected app", events.poll(5, TimeUnit.SECONDS));
		assertTrue(watcher.applicationConnected("app", LOOPBACK, serverWatcher.getLocalPort()));
		// The count is expected to ignore case: "APP" finds the application named "app".
		assertEquals(1, watcher.getNumberOfWatchedApplications("APP"));
		assertTrue(ServerWatcher.pingServer("127.0.0.1", port));

		assertEquals(ServerWatcher.REJECT_RESPONSE_RECEIVED, new ServerWatcher(LOOPBACK, port, serverListener, "intruder").connect());

		watcher.findAnotherServer((WatchedApplication) watcher.getWatchedApplications().get(0));
		// This wait is longer than the others, for the notice to reach the ServerWatcher's
		// listener.
		assertEquals("find another server", events.poll(12, TimeUnit.SECONDS));

		serverWatcher.disconnect();
		assertEquals("stopped app", events.poll(5, TimeUnit.SECONDS));
		// After the disconnect, no application is watched any more.
		assertEquals(0, watcher.getNumberOfWatchedApplications());
	}

	@Test
	public void applicationWithoutPingIsDown() throws Exception {
		// The property must be set before startWatcher and is cleared right after it, so the
		// watcher reads it while starting, and other tests keep the default period.
		System.setProperty("fr.c3t.net.ApplicationWatcher.pingControlPeriod", "2000");
		int port;
		try {
			port = startWatcher();
		} finally {
			System.clearProperty("fr.c3t.net.ApplicationWatcher.pingControlPeriod");
		}
		try (DatagramSocket socket = new DatagramSocket(0, LOOPBACK)) {
			// Builds a connection message by hand: the message type byte, the application name
			// written with writeUTF, then a boolean. It is sent from a socket that never pings
			// afterwards.
			ByteArrayDataOutputStream message = new ByteArrayDataOutputStream();
			message.writeByte(ApplicationWatcher.CONNECTION_MESSAGE);
			message.writeUTF("mute");
			message.writeBoolean(false);
			socket.send(new DatagramPacket(message.getBuffer(), message.size(), LOOPBACK, port));
			assertEquals("connected mute", events.poll(5, TimeUnit.SECONDS));
			// not down before the control period, down after it
			assertNull(events.poll(1500, TimeUnit.MILLISECONDS));
			assertEquals("down mute", events.poll(5, TimeUnit.SECONDS));
			// Once the application is down, it no longer counts as connected from that address and
			// port.
			assertFalse(watcher.applicationConnected("mute", LOOPBACK, socket.getLocalPort()));
		}
	}
}
