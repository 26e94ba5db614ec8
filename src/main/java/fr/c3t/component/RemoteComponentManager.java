package fr.c3t.component;

import java.net.URL;
import java.rmi.Remote;

/**
 * A component manager reachable through RMI, which can also run code sent by the client.
 */
public interface RemoteComponentManager extends BaseComponentManager, Remote {
	/**
	 * Loads the class <code>name</code> from <code>urls</code> and runs it with <code>args</code>.
	 */
	public Object loadAndRun(URL[] urls, String name, Object[] args) throws Exception;

	/**
	 * Runs <code>runnable</code> in the manager's virtual machine.
	 */
	public Object run(DistantRunnable runnable) throws Exception;
}
