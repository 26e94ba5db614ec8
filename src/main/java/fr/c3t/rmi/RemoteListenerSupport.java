package fr.c3t.rmi;

import fr.c3t.util.filter.Filter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Utility class used to handle listeners over RMI.
 * <p>
 * Works over any {@link Remote} interface listener.
 * <p>
 * Events are wrapped in an {@link EventWrapper} which contains the method to be invoked, and
 * are dispatched to each listener in order, using a shared thread pool.
 * <p>
 * If a listener method throws a {@link RemoteException}, the listener is automatically removed.
 * <p>
 * Listeners are compared using their equals/hashCode methods.
 */
public class RemoteListenerSupport<T extends Remote>
{
  private static Logger logger=Logger.getLogger(RemoteListenerSupport.class);

  //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++    +++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Thread pool used to dispatch all events. 
   */
  private static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
    0,                          // min number of threads
    Integer.MAX_VALUE,          // max number of threads
    60L, TimeUnit.SECONDS,      // thread timeout
    new SynchronousQueue<Runnable>(),    // task queue
    new ThreadFactory()
    {
      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      private AtomicLong id=new AtomicLong(1);

      //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      public Thread newThread(final Runnable r)
      {
        return new Thread(r,"RemoteListenerSupport Thread "+id.getAndIncrement());
      }
    });
  //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++    +++++++++++++++++++++++++++++++++++++++++++++++++

  private boolean removeOnError=true;
  /**
   * Equality ignores the filter, so adding an already registered listener keeps its first filter.
   * Iteration works on a snapshot, so removing a listener from a worker thread does not disturb a
   * running fire.
   */
  private Set<ListenerProxy> listeners=new CopyOnWriteArraySet<ListenerProxy>();

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  public RemoteListenerSupport()
  {
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Add a listener to this support.
   * <p>
   * A filter may be added using the
   * {@link #addListener(Remote,fr.c3t.util.filter.Filter)} method.
   * <p>
   * Listener is added if it not already in use.
   * @param listener the listener to be added
   * @see #fire
   */
  public void addListener(final T listener)
  {
    addListener(listener,null);
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Add a listener to this support.
   * <p>
   * Listener is added if it not already in use.
   * @param listener the listener to be added
   * @param filter a filter used to arbitrary accept only some events
   * @see #fire
   */
  public void addListener(final T listener, final Filter<EventWrapper,RemoteException> filter)
  {
    listeners.add(new ListenerProxy(listener,filter));
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Remove a listener from this support.
   * @param listener the listeners to be removed
   * @see #fire
   */
  public void removeListener(final T listener)
  {
    // A null-filter proxy is enough as a removal key because equals and hashCode use only the
    // listener.
    listeners.remove(new ListenerProxy(listener,null));
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Fire all listeners - but those which throw a {@link RemoteException}.
   * @param method the method to be invoked
   * @param parameters the parameters of the method to be invoked
   * @see #addListener
   * @see #removeListener
   */
  public void fire(final Method method, final Object... parameters)
  {
    // Every listener receives the same wrapper and the same parameters array.
    EventWrapper eventWrapper=new EventWrapper(method,parameters);

    // Returns once events are queued. Delivery is asynchronous and ordered per listener, not
    // across listeners.
    for (ListenerProxy listenerProxy : listeners)
     listenerProxy.addEvent(eventWrapper);
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Fire one listener - but if it throw a {@link RemoteException}.
   * @param listener the listener to be invoked
   * @param method the method to be invoked
   * @param parameters the parameters of the method to be invoked
   * @see #addListener
   * @see #removeListener
   */
  public void fire(final T listener, final Method method, final Object... parameters)
  {
    for (ListenerProxy listenerProxy : listeners)
    {
      // An unregistered listener receives nothing.
      if (listenerProxy.listener.equals(listener))
        listenerProxy.addEvent(new EventWrapper(method,parameters));
    }
  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Wrapper class holding the method and parameters used to fire listeners.
   */
  public static class EventWrapper
  {
    public Object[] parameters;
    public Method method;

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private EventWrapper(final Method method, final Object... parameters)
    {
      this.method=method;
      this.parameters=parameters;
    }

  }

  //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  /**
   * Class which handles one listener, dispatching its events in order.
   */
  private class ListenerProxy implements Runnable
  {
    private Filter<EventWrapper,RemoteException> filter;
    private T listener;
    /**
     * True while a run task for this proxy is scheduled or running; read and written only under
     * this proxy's monitor, so at most one task drains the queue and events stay in order.
     */
    private boolean alive=false;
    private Deque<EventWrapper> events=new LinkedList<EventWrapper>();

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private ListenerProxy(final T listener, final Filter<EventWrapper,RemoteException> filter)
    {
      this.listener=listener;
      this.filter=filter;
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public String toString()
    {
      return "listener proxy "+listener;
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Notice that listenerProxies are stored into a CopyOnWriteArraySet
     * which uses equals() method. Therefore,
     * for an object to be really removed from
     * this Set it must be equal to another one.
     */
    public final boolean equals(final Object object)
    {
      return (object instanceof RemoteListenerSupport.ListenerProxy
              && this.listener.equals(((ListenerProxy)object).listener));
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public final int hashCode()
    {
      return this.listener.hashCode();
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public void run()
    {
      while (true)
      {
        EventWrapper eventWrapper=null;
        synchronized (this)
        {
          // The poll and the reset of alive happen under the same lock as addEvent. An event added
          // after an empty poll finds alive false and schedules a new run, so none is left behind.
          if (alive)
          {
            eventWrapper=events.pollFirst();
            if (eventWrapper==null)
              alive=false;
          }
          if (!alive)
            return;
        }

        // Events whose method the listener's class does not implement are skipped silently.
        // Invocation happens outside the lock, so a slow remote call does not block addEvent.
        if (eventWrapper.method.getDeclaringClass().isAssignableFrom(listener.getClass())) // check that listener will accept method invocation
        {
          // A RemoteException thrown by the filter is caught below like one from the listener, and
          // also removes the listener.
          try
          {
            // check if filter approves event, otherwise, continue loop
            if (filter==null || filter.accept(eventWrapper))
            eventWrapper.method.invoke(listener,eventWrapper.parameters);
          }
          catch (Throwable e)
          {
            // Unwraps the exception so the listener's own exception decides whether it is removed.
            if (e instanceof InvocationTargetException)
              e=((InvocationTargetException)e).getTargetException();

            if (e instanceof RemoteException)
            {
              // remote OutOfMemoryError : log the stack trace with OOME in place of OutOfMemoryError
              if (e instanceof ServerError && ((ServerError)e).detail instanceof OutOfMemoryError)
              {
                // The logged trace has every "OutOfMemoryError" replaced by "OOME".
                ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
                e.printStackTrace(new PrintStream(outputStream));
                logger.error("RemoteException while firing listeners ?!\n"+outputStream.toString().replace("OutOfMemoryError","OOME"));
              }
              else
                logger.error("RemoteException while firing listener "+listener+" ?!",e);

              // Only the set entry goes; events already queued on this proxy are still delivered
              // by this loop.
              if (removeOnError)
                removeListener(listener);
            }
            else
            {
              // Other exceptions leave the listener registered.
              logger.error("Exception while firing listener "+listener+" ?!",e);
              logger.error("Method was "+eventWrapper.method);
            }
          }
        }
      }
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public void addEvent(final EventWrapper eventWrapper)
    {
      synchronized (this)
      {
        // The queue has no bound, so a stalled listener makes it grow with every fire.
        events.add(eventWrapper);
        if (!alive)
        {
          alive=true;
          // The pool has no queue capacity and no thread cap, so each execute uses an idle thread
          // or starts a new one; idle threads end after 60 seconds.
          threadPoolExecutor.execute(this);
        }
      }
    }
  }
}
