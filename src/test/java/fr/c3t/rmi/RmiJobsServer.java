package fr.c3t.rmi;

import java.io.File;
import java.rmi.Remote;
import java.rmi.RemoteException;

import fr.c3t.io.remote.RemoteFileAccessUtil;

/**
 * The server program of {@link RmiJobsTest}, run in its own JVM: a registry, a watched application, a remote file
 * service on the folder given as argument and a cached counter. Ends when its standard input is closed.
 */
public class RmiJobsServer {

	public interface Counter extends Remote {
		@RemoteCacheable
		String getValue() throws RemoteException;

		void bump() throws RemoteException;

		int getValueCalls() throws RemoteException;
	}

	public static class CounterImpl extends C3TUnicastRemoteObject implements Counter {
		private static final long serialVersionUID = 1L;
		private int value;
		/**
		 * Counts only getValue calls that reach the server, so calls answered from the client
		 * cache leave it unchanged.
		 */
		private int calls;

		public CounterImpl() throws RemoteException {
			super();
		}

		public synchronized String getValue() {
			calls++;
			return "v" + value;
		}

		public synchronized void bump() {
			value++;
			// Signals the change after the new value is set, so clients refresh their cached
			// getValue.
			updated();
		}

		public synchronized int getValueCalls() {
			return calls;
		}
	}

	public static void main(String[] args) throws Exception {
		RegistryUtil.createRegistry();
		ApplicationWatcher.allowDistantWatchers("app1");
		RemoteFileAccessUtil.bindRemoteFileAccess(new File(args[0]));
		RegistryUtil.getLocalRegistry().rebind("counter", new CounterImpl());
		// RmiJobsTest waits for this line before its tests run, so it must come after every
		// binding.
		System.out.println("ready");
		// Blocks until standard input reaches end of stream; the client closes it to stop this
		// server.
		while (System.in.read() != -1) {
		}
		System.exit(0);
	}
}
