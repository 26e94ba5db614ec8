package fr.c3t.net;

import fr.c3t.rmi.RegistryUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;

import org.apache.log4j.Logger;

/**
 * This class is used to check if hosts are alive
 *
 */
public class HostChecker {
  private static Logger logger = Logger.getLogger(HostChecker.class);

  private HostChecker() {
  }

  /**
   * Is a host responding
   * This method tests if the http server and the rmi registry of the host respond
   *
   * @param hostAddress the host to test
   * @return true if the host responds correctly
   */
  public static boolean responding(String hostAddress) {
    // Check Http response
    try {
      // A host counts as responding only if TCP port 80 accepts a connection and its RMI registry
      // answers. Checking stops at the first failure.
      new Socket(hostAddress, 80).close();
      if (logger.isDebugEnabled()) {
        logger.debug("Http server on host " + hostAddress + " responds");
      }
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Http server on host " + hostAddress + " does not respond");
      }
      return false;
    }

    // Check RMI response
    try {
      // The lookup only needs to reach the registry, so NotBoundException counts as an answer. Any
      // other failure counts as no response.
      RegistryUtil.lookup("//" + hostAddress + "/Bozo");
    } catch (NotBoundException e) {
      // the registry responded
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Rmi registry on host " + hostAddress + " does not respond");
      }
      return false;
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Rmi registry on host " + hostAddress + " responds");
      logger.debug("Host " + hostAddress + " responds");
    }
    return true;
  }

  /**
   * Gets the first responding host
   *
   * @param alias the alias
   * @return the first responding host
   */
  public static String getFirstResponding(String alias) {
    InetAddress[] hostAddresses = null;

    try {
      // Addresses are tried in the order returned, and the first responding one wins. Returns null
      // when the alias does not resolve or no address responds.
      hostAddresses = InetAddress.getAllByName(alias);
    } catch (UnknownHostException e) {
      logger.error("Can't get ip addresses of " + alias + " ?!", e);
    }
    if (hostAddresses != null) {
      for (int i = 0; i < hostAddresses.length; i++) {
        String hostAddress = hostAddresses[i].getHostAddress();

        if (logger.isDebugEnabled()) {
          logger.debug("Checking " + hostAddress);
        }
        if (responding(hostAddress)) {
          return hostAddress;
        }
      }
    }
    return null;
  }

  /**
   * Gets the irefletServer responding
   *
   * @return the irefletServer responding
   */
  public static String getIRefletServer() {
    // Returns null when no address of this fixed alias responds.
    return getFirstResponding("appserver.example");
  }
}
