package fr.c3t.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Keeps the probes of the watchers of this application.
 */
public class ProbeReceiverImpl extends UnicastRemoteObject implements ProbeReceiver {

	private static final long serialVersionUID = 1L;

	public ProbeReceiverImpl() throws RemoteException {
		super();
	}

	public void receiveProbe(Probe probe) throws RemoteException {
		ApplicationWatcher.probeReceived(probe);
	}
}
