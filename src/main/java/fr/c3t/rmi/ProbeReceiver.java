package fr.c3t.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Bound by a watched application, receives the probes of its watchers.
 */
public interface ProbeReceiver extends Remote {

	void receiveProbe(Probe probe) throws RemoteException;
}
