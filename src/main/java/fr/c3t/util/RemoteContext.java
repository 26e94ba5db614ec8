/*
 * Declares map-like operations on a context reached through Java RMI, so each call, reads
 * included, can fail with RemoteException.
 */
package fr.c3t.util;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

interface RemoteContext extends Remote {

/* ================================================================
 *
 * Public methods
 */
   Object get(Object key) throws RemoteException;

   Object put(Object key, Object value) throws RemoteException;

   Object remove(Object key) throws RemoteException;

   void clear() throws RemoteException;

   boolean containsKey(Object key) throws RemoteException;

   boolean containsValue(Object value) throws RemoteException;
     
   /**
    * The key, value and entry views come back as List, not as the Set or Collection types a
    * java.util.Map returns.
    */
   List keySet() throws RemoteException;

   List values() throws RemoteException;

   List entrySet() throws RemoteException;

   int size() throws RemoteException;

   Context getCopy() throws RemoteException;

}
