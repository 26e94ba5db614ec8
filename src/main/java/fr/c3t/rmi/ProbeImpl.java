package fr.c3t.rmi;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.Unreferenced;
import java.rmi.server.UnicastRemoteObject;

/**
 * A probe sent to a watched application: once that application no more references it, the application is down.
 */
public class ProbeImpl extends UnicastRemoteObject implements Probe, Unreferenced {

	private static final long serialVersionUID = 1L;

	private final InetAddress hostAddress;
	private final String applicationName;

	public ProbeImpl(InetAddress hostAddress, String applicationName) throws RemoteException {
		super();
		this.hostAddress = hostAddress;
		this.applicationName = applicationName;
	}

	public void unreferenced() {
		ApplicationWatcher.probeLost(hostAddress, applicationName);
	}
}
