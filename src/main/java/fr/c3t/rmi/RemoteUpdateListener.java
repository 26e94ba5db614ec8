package fr.c3t.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Codes utilisant des objets distants peuvent installer un callback pour étre notifiés
 * lorsque ces objets sont mis à jour. Tout objet client peut alors choisir de prendre en compte ou non ces
 * mises à jour.
 * 
 */
public interface RemoteUpdateListener extends Remote {
  /**
   * Invoqué lorsqu'un objet distant notifie une mise à jour.
   * 
   * @param remote
   *          objet distant
   * @throws RemoteException
   */
  public void updated(Remote remote) throws RemoteException;
}
