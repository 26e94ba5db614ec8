/*
 * Tracks, per remote host, which named applications are watched and which listeners to notify when
 * one disappears. watch() looks up the application's ProbeReceiver in an RMI registry and hands it
 * a probe. probeLost() removes that application's entry and calls each of its listeners once.
 * allowDistantWatchers() is the serving side: it binds a receiver under the application's name so
 * remote watchers can find it.
 */
package fr.c3t.rmi;

import fr.c3t.util.FastHashMap;
import fr.c3t.util.FastHashSet;
import fr.c3t.util.FastLinkedList;

import java.net.InetAddress;
import java.rmi.AlreadyBoundException;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Checks that applications are still running on watched hosts (based on IP address) by using RMI probes.
 */
public class ApplicationWatcher
{
  private static Logger logger = Logger.getLogger(ApplicationWatcher.class);
  /**
   * Bind names are this value, an underscore and the application name; allowDistantWatchers() and
   * WatchedHost.watch() must build them the same way.
   */
  private static final String PROBE_RECEIVER_BIND_NAME = ProbeReceiver.class.getName();

  /**
   * Keyed by InetAddress; entries are added by watch() and no method here removes them.
   */
  private static Map hostMap = new FastHashMap();
  /**
   * Collects probes handed in through probeReceived().
   */
  private static List probeList = new FastLinkedList();

  private ApplicationWatcher()
  {
  }

  public static void allowDistantWatchers(String applicationName)
      throws RemoteException
  {
    try
    {
      RegistryUtil.getRegistry().bind(PROBE_RECEIVER_BIND_NAME + "_" + applicationName, new ProbeReceiverImpl());
      if(logger.isDebugEnabled())
      {
        logger.debug("Distant watchers allowed ("+applicationName+")");
      }
    }
    catch (AlreadyBoundException e)
    {
      // A duplicate name is only logged, and the method returns normally, so callers cannot tell
      // that binding failed.
      logger.error("Another application uses the same name : " + applicationName);
    }
  }

  public static boolean watch(String applicationName, InetAddress hostAddress, ApplicationWatcherListener listener) 
  {
    WatchedHost watchedHost;
    // Lookup-or-create runs under the map lock so that concurrent watch() calls for one new host
    // share a single WatchedHost; the remote call in watchedHost.watch() runs outside this lock.
    synchronized(hostMap)
    {
      watchedHost = (WatchedHost)hostMap.get(hostAddress);
      if(watchedHost==null)
      {
        watchedHost = new WatchedHost(hostAddress);
        hostMap.put(hostAddress, watchedHost);
      }
    }
    // The listener is added only when a probe was delivered now or earlier; on failure it is not
    // registered and false is returned.
    if(watchedHost.watch(applicationName))
    {
      watchedHost.addListener(applicationName, listener);
      return true;
    }
    return false;
  }

  public static void cancelWatch(String applicationName, InetAddress hostAddress, ApplicationWatcherListener listener)
  {
    WatchedHost watchedHost = (WatchedHost)hostMap.get(hostAddress);
    
    if(watchedHost!=null)
    {
      // Removing the last listener drops the application entry, so a later watch() sends a fresh
      // probe.
      watchedHost.removeListener(applicationName,listener);
    }
  }
  
  static void probeReceived(Probe probe)
  {
    probeList.add(probe);
  }

  static void probeLost(InetAddress hostAddress, String applicationName)
  {
    if(logger.isDebugEnabled())
    {
      logger.debug("Probe lost on host "+hostAddress+" for application "+applicationName);
    }
    WatchedHost watchedHost = (WatchedHost)hostMap.get(hostAddress);
    if(watchedHost!=null)
    {
      watchedHost.fireListeners(applicationName);
    }
  }

  private static class WatchedHost
  {
    private InetAddress hostAddress;
    private Map applicationMap = new FastHashMap();
    
    WatchedHost(InetAddress hostAddress)
    {
      this.hostAddress = hostAddress;
    }

    boolean watch(String applicationName)
    {
      synchronized(this)
      {
        // Already probed: the existing listener set is kept and no new remote call is made.
        if(applicationMap.get(applicationName)!=null)
        {
          return true;
        }
        try
        {
          // get ProbeReceiver stub from the RMI registry
          ProbeReceiver probeReceiver = (ProbeReceiver)RegistryUtil.lookup("//" + hostAddress.getHostAddress() + "/" + PROBE_RECEIVER_BIND_NAME + "_" + applicationName);
          Probe probe = new ProbeImpl(hostAddress, applicationName);
          probeReceiver.receiveProbe(probe);
          // The empty listener set is stored only after receiveProbe succeeds, so a failed lookup
          // or remote call leaves no entry and the next watch() tries again.
          applicationMap.put(applicationName, new FastHashSet());
          if(logger.isDebugEnabled())
          {
            logger.debug("Probe sent to host "+hostAddress+" for application "+applicationName);
          }
          return true;
        }
        catch (Exception e)
        {
          // log it
          logger.error("Unable to send probe to host " + hostAddress + " for application " + applicationName, e);
          return false;
        }
      }
    }
    
    void addListener(String applicationName, ApplicationWatcherListener listener)
    {
      // If the application is not registered, for example because its probe was already lost, the
      // listener is silently dropped.
      Set listenerSet = (Set)applicationMap.get(applicationName);
      if(listenerSet!=null)
      {
        listenerSet.add(listener);
      }
    }

    void removeListener(String applicationName, ApplicationWatcherListener listener)
    {
      Set listenerSet = (Set)applicationMap.get(applicationName);
      if(listenerSet!=null)
      {
        listenerSet.remove(listener);
        if(listenerSet.isEmpty())
        {
          applicationMap.remove(applicationName);
        }
      }
    }

    void fireListeners(String applicationName)
    {
      // Removing the entry before notifying means each listener is called at most once per lost
      // probe, and a later watch() must send a new probe.
      Set listenerSet = (Set)applicationMap.remove(applicationName);
      if(listenerSet!=null)
      {
        for (Iterator it = listenerSet.iterator(); it.hasNext();)
        {
          ApplicationWatcherListener listener = (ApplicationWatcherListener)it.next();
          listener.applicationDown(hostAddress, applicationName);
        }
      }
    }
  }
}
