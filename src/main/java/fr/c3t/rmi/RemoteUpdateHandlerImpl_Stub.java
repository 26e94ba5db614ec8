/*
 * Client-side proxy for RemoteUpdateHandler: each interface method forwards its arguments through
 * the inherited RemoteRef to the remote object and returns nothing. The static initializer
 * resolves both Method objects once through reflection, so they must exist before any call.
 * RuntimeException and RemoteException reach the caller unchanged; any other checked exception is
 * wrapped in UnexpectedException.
 */
package fr.c3t.rmi;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.dgc.VMID;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemoteUpdateHandlerImpl_Stub extends RemoteStub implements RemoteUpdateHandler {
  public RemoteUpdateHandlerImpl_Stub(RemoteRef remoteRef) {
    super(remoteRef);
  }

  public void addListener(RemoteUpdateListener listener, VMID vmid) throws RemoteException {
    try {
      // Arguments go in the order of the interface signature; the long is the method hash that
      // picks the operation on the remote side.
      ref.invoke(this, addListenerMethod, new Object[]{listener, vmid},
          -1316650420013081295L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      // Only checked exceptions outside the declared RemoteException land here, since the two
      // earlier catches rethrow those first.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void removeListener(VMID vmid) throws RemoteException {
    try {
      ref.invoke(this, removeListenerMethod, new Object[]{vmid},
          1310674892267070150L);
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  private static java.lang.reflect.Method addListenerMethod;
  private static java.lang.reflect.Method removeListenerMethod;

  private static final long serialVersionUID = 2L;

  static Class remoteUpdateListenerClass;
  static Class vmidClass;
  static Class remoteUpdateHandlerClass;

  static {
    try {
      // Each Class is loaded only while its static field is null, so VMID and the handler
      // interface are loaded once and reused by the second lookup.
      addListenerMethod = ((remoteUpdateHandlerClass != null) ? remoteUpdateHandlerClass : (remoteUpdateHandlerClass = loadClass("fr.c3t.rmi.RemoteUpdateHandler"))).getMethod("addListener", new Class[]{
          ((remoteUpdateListenerClass != null) ? remoteUpdateListenerClass :
          (remoteUpdateListenerClass = loadClass("fr.c3t.rmi.RemoteUpdateListener"))),
          ((vmidClass != null) ? vmidClass : (vmidClass = loadClass("java.rmi.dgc.VMID")))
      });
      removeListenerMethod = ((remoteUpdateHandlerClass != null) ? remoteUpdateHandlerClass : (remoteUpdateHandlerClass = loadClass("fr.c3t.rmi.RemoteUpdateHandler"))).getMethod("removeListener", new Class[]{
          ((vmidClass != null) ? vmidClass : (vmidClass = loadClass("java.rmi.dgc.VMID")))
      });
    } catch (NoSuchMethodException e) {
      // The cause is dropped and initialization of the stub class fails with an Error.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  /**
   * Loads class used by every method of this class.
   * 
   * @param className
   *          class to load
   * @return class
   */
  static java.lang.Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Only the message of the ClassNotFoundException is kept in the unchecked error.
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }
}
