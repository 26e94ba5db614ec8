package fr.c3t.rmi;

import java.net.InetAddress;

/**
 * This interface allows to know if an application is still running
 */
public interface ApplicationWatcherListener
{
  /**
   * This method is called when the probe of a watched application has been lost.
   *
   * @param hostAddress address of the watched host
   * @param applicationName name of the watched application
   */
  void applicationDown(InetAddress hostAddress, String applicationName);
}
