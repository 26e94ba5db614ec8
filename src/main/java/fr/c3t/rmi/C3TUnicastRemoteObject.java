package fr.c3t.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * An exported remote object whose stubs go through a {@link RemoteRefWrapper}: results of its
 * {@link RemoteCacheable} methods are cached by the clients, and {@link #updated()} pushes the refresh to them.
 */
public class C3TUnicastRemoteObject extends UnicastRemoteObject {

	private static final long serialVersionUID = 1L;

	protected C3TUnicastRemoteObject() throws RemoteException {
		super();
		RemoteRefWrapper.export(this);
	}

	/**
	 * To be called when the state of this object changes: the clients which cache its results are notified.
	 */
	protected void updated() {
		RemoteRefWrapper.updated(this);
	}
}
