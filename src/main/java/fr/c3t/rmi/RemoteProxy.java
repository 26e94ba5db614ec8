package fr.c3t.rmi;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote Proxy can be used to encapsulate a remote object with a local
 * interface.
 * <p>
 * Usage :
 * <pre>
 *   Remote base = Naming.lookup(...);
 *   ClientInterface foo = (ClientInterface)RemoteProxy.getRemoteProxy(ClientInterface.class, base);
 * </pre>
 * Methods are invoked on the remote object by name and parameter types; {@link Remote} results
 * are wrapped again using the method return type, and a {@link RemoteException} is thrown as a
 * {@link NullPointerException}.
 */
public class RemoteProxy
{
  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Constructor marked private so user is forced to use getRemoteProxy (method)
   */
  private RemoteProxy()
  {
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  public static Object getRemoteProxy(Class localInterface, Remote remoteInstance)
  {
    // The proxy implements only localInterface and uses its class loader.
    return Proxy.newProxyInstance(localInterface.getClassLoader(), 
                                  new Class[] { localInterface },
                                  new RemoteInvocationHandler(remoteInstance));
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  private static class RemoteInvocationHandler implements InvocationHandler, Serializable
  {
    private Remote remoteInstance;
    
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public RemoteInvocationHandler(final Remote remoteInstance)
    {
      this.remoteInstance=remoteInstance;
    }

    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public Object invoke(Object proxy, Method method, Object args[]) throws Throwable
    {
      try
      {
        // The method is matched by name and parameter types on the remote object's runtime class.
        // If it is missing, NoSuchMethodException escapes and reaches the caller as
        // UndeclaredThrowableException, since the interface method does not declare it.
        Method remoteMethod=remoteInstance.getClass().getMethod(method.getName(),method.getParameterTypes());
        Object result=remoteMethod.invoke(remoteInstance,args);
        if (!(result instanceof Remote))
          return result;
        else
          return RemoteProxy.getRemoteProxy(method.getReturnType(),(Remote)result);
      }
      catch (InvocationTargetException ie)
      {
        Throwable targetException=ie.getTargetException();
        // A RemoteException becomes a NullPointerException carrying only its message; the cause is
        // dropped. Other exceptions are rethrown unwrapped.
        if (targetException instanceof RemoteException)
          throw new NullPointerException(targetException.getMessage());
        else
          throw targetException;
      }
    }
  }
}
