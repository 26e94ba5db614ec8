/*
 * Checks that RemoteListenerSupport delivers events to an exported RMI listener in firing order
 * and stops calling a listener once it throws a RemoteException. Also checks that RemoteProxy
 * exposes a remote object through a plain local interface. Objects are exported on an RMI-chosen
 * port and unexported at the end of each test.
 */
package fr.c3t.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Ordered dispatch to remote listeners, and the local view of a remote object.
 */
public class RemoteListenerSupportTest {

	public interface Listener extends Remote {
		void event(int n) throws RemoteException;
	}

	public interface Remote1 extends Remote {
		String echo(String s) throws RemoteException;
	}

	public interface Local1 {
		String echo(String s);
	}

	static class ListenerImpl implements Listener {
		final List<Integer> received = new CopyOnWriteArrayList<Integer>();
		/**
		 * The latch lets the test wait for asynchronous delivery of the expected number of events.
		 */
		final CountDownLatch latch;

		ListenerImpl(int count) {
			latch = new CountDownLatch(count);
		}

		public void event(int n) throws RemoteException {
			// A negative n is recorded before the exception is thrown, so the failing call still
			// shows in received.
			received.add(n);
			latch.countDown();
			if (n < 0) {
				throw new RemoteException("listener lost");
			}
		}
	}

	@Test
	public void firesInOrderAndDropsDeadListeners() throws Exception {
		ListenerImpl impl = new ListenerImpl(3);
		// Port 0 lets RMI choose the port. The stub is registered instead of impl, so calls go
		// through RMI.
		Listener stub = (Listener) UnicastRemoteObject.exportObject(impl, 0);
		RemoteListenerSupport<Listener> support = new RemoteListenerSupport<Listener>();
		support.addListener(stub);
		for (int i = 1; i <= 3; i++) {
			support.fire(Listener.class.getMethod("event", int.class), i);
		}
		assertTrue(impl.latch.await(10, TimeUnit.SECONDS));
		assertEquals(List.of(1, 2, 3), impl.received);

		// a listener failing with a RemoteException is dropped: it gets no more event
		support.fire(Listener.class.getMethod("event", int.class), -1);
		// After the latch there is nothing left to wait on, so fixed sleeps give dispatch time,
		// and 4 must not arrive.
		Thread.sleep(500);
		support.fire(Listener.class.getMethod("event", int.class), 4);
		Thread.sleep(500);
		assertEquals(List.of(1, 2, 3, -1), impl.received);
		UnicastRemoteObject.unexportObject(impl, true);
	}

	@Test
	public void remoteProxyTurnsRemoteExceptionsIntoNullPointerExceptions() throws Exception {
		Remote1 impl = new Remote1() {
			public String echo(String s) throws RemoteException {
				if (s == null) {
					throw new RemoteException("no value");
				}
				return s + s;
			}
		};
		Remote1 stub = (Remote1) UnicastRemoteObject.exportObject(impl, 0);
		// Local1 has Remote1's method without RemoteException. The proxy is expected to rethrow a
		// remote failure as a NullPointerException whose message contains the remote one.
		Local1 local = (Local1) RemoteProxy.getRemoteProxy(Local1.class, stub);
		assertEquals("abab", local.echo("ab"));
		try {
			local.echo(null);
			fail();
		} catch (NullPointerException e) {
			assertTrue(e.getMessage().contains("no value"));
		}
		UnicastRemoteObject.unexportObject(impl, true);
	}
}
