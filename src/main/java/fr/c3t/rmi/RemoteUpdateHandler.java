package fr.c3t.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;

/**
 * This interface handles use of {@link RemoteUpdateListener} instances.
 * 
 */
public interface RemoteUpdateHandler extends Remote {

	/**
	 * Add a RemoteUpdateListener instance to be fired by this handler.
	 * 
	 * @param remoteListener
	 *            the remote update listener
	 * @param vmid
	 *            the vmid of the remote vm to be registered
	 * @throws RemoteException
	 */
	public void addListener(RemoteUpdateListener remoteListener, VMID vmid) throws RemoteException;

	/**
	 * Remove a RemoteUpdateListener instance registered under the passed vmid.
	 * 
	 * @param vmid
	 *            vmid key of the remote listener to remove
	 * @throws RemoteException
	 */
	public void removeListener(VMID vmid) throws RemoteException;

}
