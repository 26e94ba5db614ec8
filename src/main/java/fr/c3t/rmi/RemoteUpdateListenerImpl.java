package fr.c3t.rmi;

import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Implémentation de la notification de mise à jour d'objets distants.
 * 
 */
public class RemoteUpdateListenerImpl extends C3TUnicastRemoteObject implements RemoteUpdateListener {
  /**
   * Instancie un RemoteUpdateListener.
   * 
   */
  private RemoteUpdateListenerImpl() throws RemoteException {
    // The constructor is private: instances are only created and exported by install().
    super();
  }

  /**
   * Callback.
   */
  public void updated(Remote remote) throws RemoteException {
    // The callback only logs at trace level; a notification has no other effect here.
    if (logger.isTraceEnabled()) {
      logger.trace("remote object updated : " + remote);
    }
  }

  /**
   * Installe ce listener auprès du RemoteUpdateHandler s'exécutant sur la machine serveur.
   * 
   */
  public static void install(InetAddress serverMachineAddress) {
    // simple
    uninstall();
    // sync
    synchronized (RemoteUpdateListenerImpl.class) {
      // install
      try {
        // lookup handler
        remoteUpdateHandler = (RemoteUpdateHandler)RegistryUtil.lookup("rmi://"
            + serverMachineAddress.getHostAddress() + '/' + RemoteUpdateHandler.class.getName());
        // add listener
        remoteUpdateHandler.addListener(new RemoteUpdateListenerImpl(), RMIUtil.getLocalVMID());
      } catch (NotBoundException e) {
        // A server without the handler bound is an expected case and is only logged at info. If
        // addListener fails after a successful lookup, remoteUpdateHandler stays set, so the next
        // uninstall still calls removeListener.
        logger.info("RemoteUpdateHandler is not available on server " + serverMachineAddress.getHostAddress());
      } catch (Exception e) {
        // bug !?
        logger.error("cannot install RemoteUpdateListener ?!", e);
      }
    }
  }

  /**
   * Désinstalle ce listener auprès du RemoteUpdateHandler du poste serveur.
   * 
   */
  public static void uninstall() {
    synchronized (RemoteUpdateListenerImpl.class) {
      if (remoteUpdateHandler != null) {
        try {
          // The listener is identified on the server by the local VMID, so removal needs no
          // reference to the exported object.
          remoteUpdateHandler.removeListener(RMIUtil.getLocalVMID());
        } catch (Exception e) {
          // bug !?
          logger.error("cannot uninstall RemoteUpdateListener ?!", e);
        }
        // The handler is cleared even when removeListener failed, so it is never asked twice and
        // the next install does a fresh lookup.
        remoteUpdateHandler = null;
      }
    }
  }

  /** handler */
  private static RemoteUpdateHandler remoteUpdateHandler;
  /** logger */
  private static Logger logger = Logger.getLogger(RemoteUpdateListenerImpl.class);
}
