/*
 * Gathers DNS server addresses once, at class load, then offers them as a read-only list and uses
 * the first of them to list a domain's hosts through the JNDI DNS provider. The sources are
 * checked in order: the dns.server system property first, then ipconfig output on Windows NT, a
 * winipcfg output file on Windows 9x, and /etc/resolv.conf on Unix. If none of these applies or
 * yields entries, the list stays empty and both getHosts methods return empty lists.
 */
package fr.c3t.net;

import fr.c3t.io.StreamUtil;
import fr.c3t.lang.OsSpecific;
import fr.c3t.util.Strings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * This class export DNS methods
 *
 */
public final class DnsUtil {
  private static Logger logger = Logger.getLogger(DnsUtil.class);
  /**
   * Filled only by the static initializer; each parser skips addresses already present.
   */
  private static List dnsServers = new ArrayList();

  static {
    // Only when the property yields no entries does the code fall back to platform detection.
    List list = Strings.parseList(System.getProperty("dns.server"), ", ");

    if (!list.isEmpty()) {
      dnsServers.addAll(list);
    } else if (OsSpecific.isWindowsNt()) {
      findDnsNt();
    } else if (OsSpecific.isWindows9x()) {
      findDns9x();
    } else if (OsSpecific.isUnix()) {
      findUnix();
    }
  }

  private DnsUtil() {
  }

  private static void findDnsNt() {
    try {
      Process process = Runtime.getRuntime().exec("ipconfig /all");

      parseWindowsOutput(process.getInputStream());
      process.destroy();
    } catch (IOException e) {
      logger.error("cannot execute ipconfig ?!", e);
    }
  }

  private static void findDns9x() {
    // A relative name, resolved against the working directory.
    String outputFile = "winipcfg.out";

    try {
      Process process = Runtime.getRuntime().exec("winipcfg /all /batch " + outputFile);

      // winipcfg writes the file that is read next, so it must finish first; if the wait is
      // interrupted, the list is left unchanged.
      process.waitFor();

      File file = new File(outputFile);

      parseWindowsOutput(new FileInputStream(file));
      file.delete();
    } catch (IOException e) {
      logger.error("cannot execute winipcfg ?!", e);
    } catch (InterruptedException ignore) {
    }
  }

  /**
   * Tracks whether the current line continues a DNS server block, so that a multi-line address
   * list is fully read.
   */
  private static void parseWindowsOutput(InputStream inputStream) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

    try {
      String line = null;
      boolean readingServers = false;

      while ((line = reader.readLine()) != null) {
        StringTokenizer stringTokenizer = new StringTokenizer(line);

        // A blank line ends any continuation block.
        if (!stringTokenizer.hasMoreTokens()) {
          readingServers = false;
          continue;
        }
        String tmp = stringTokenizer.nextToken();

        // A line with a colon is a new labelled entry and ends the previous block; a DNS servers
        // line is picked up again by the test that follows.
        if (line.indexOf(":") != -1) {
          readingServers = false;
        }
        // the DNS servers line and its continuation lines
        if (readingServers ||
                ((line.indexOf("DNS") != -1) && (line.indexOf("Serve") != -1))) {
          while (stringTokenizer.hasMoreTokens()) {
            tmp = stringTokenizer.nextToken();
          }
          // When the label has no value, its last token is the colon and nothing is added.
          if (tmp.equals(":")) {
            continue;
          }
          if (!dnsServers.contains(tmp)) {
            dnsServers.add(tmp);
          }
          readingServers = true;
        }
      }
    } catch (IOException e) {
      logger.error("cannot read ip configuration informations ?!", e);
    } finally {
      StreamUtil.close(reader);
    }
  }

  private static void findUnix() {
    parseUnixConfigurationFile("/etc/resolv.conf");
  }

  /**
   * Only nameserver lines add servers; the tokens of domain and search lines are read and then
   * discarded.
   */
  private static void parseUnixConfigurationFile(String file) {
    InputStream inputStream = null;

    try {
      inputStream = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      logger.error("cannot find " + file + " file ?!", e);
      return;
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

    try {
      String line = null;

      while ((line = reader.readLine()) != null) {
        if (line.startsWith("nameserver")) {
          StringTokenizer stringTokenizer = new StringTokenizer(line);

          stringTokenizer.nextToken(); // skip the word "nameserver"
          String tmp = stringTokenizer.nextToken();

          if (!dnsServers.contains(tmp)) {
            dnsServers.add(tmp);
          }
        } else if (line.startsWith("domain")) {
          StringTokenizer stringTokenizer = new StringTokenizer(line);

          stringTokenizer.nextToken(); // skip the word "domain"
          if (!stringTokenizer.hasMoreTokens()) {
            // the domain entry is not used
          }
        } else if (line.startsWith("search")) {
          StringTokenizer stringTokenizer = new StringTokenizer(line);

          stringTokenizer.nextToken(); // skip the word "search"
          while (stringTokenizer.hasMoreTokens()) {
            // the search entries are not used
            stringTokenizer.nextToken();
          }
        }
      }
    } catch (IOException e) {
      logger.error("cannot parse " + file + " file ?!", e);
    } finally {
      StreamUtil.close(reader);
    }
  }

  /**
   * Gets the dns servers
   *
   * @return the dns servers
   */
  public static List getDnsServers() {
    // Callers get a view that cannot be modified.
    return Collections.unmodifiableList(dnsServers);
  }

  /**
   * Gets the hosts in a specific domain.
   *
   * @param domainName the domain name
   * @return the hosts in a specific domain
   */
  public static List getHosts(String domainName) {
    // Queries only the first server in the list, on port 53. It keeps names whose reported class
    // is java.lang.Object, appends the domain, lowercases the result and drops duplicates. It
    // returns an empty list if the context cannot be built, and returns the hosts gathered so far
    // if listing fails.
    List hosts = new ArrayList();
    List dnsServers = DnsUtil.getDnsServers();

    if (!dnsServers.isEmpty()) {
      Context context;
      Name domain;

      Hashtable environment = new Hashtable();

      environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
      String dnsUrl = "dns://" + ((String) dnsServers.get(0)) + ":53/";

      environment.put(Context.PROVIDER_URL, dnsUrl);
      try {
        context = new InitialContext(environment);
        NameParser nameParser = context.getNameParser(context.getNameInNamespace());

        domain = nameParser.parse(domainName);
      } catch (NamingException e) {
        logger.error("cannot create initial dir context for dns : " + dnsUrl + " ?!", e);
        return hosts; // error so we return the current hosts list
      }

      try {
        NamingEnumeration ii = context.list(domain);

        while (ii.hasMore()) {
          NameClassPair nameClassPair = (NameClassPair) ii.next();

          if (nameClassPair.getClassName().equals(Object.class.getName())) {
            String host = (nameClassPair.getName() + "." + domainName).toLowerCase();

            if (!hosts.contains(host)) {
              hosts.add(host);
            }
          }
        }
      } catch (NamingException e1) {
        logger.debug("cannot list " + domain + " domain ?!", e1);
      }
    }
    return hosts;
  }

  /**
   * Gets the hosts on the local network
   * This method does few tests to detect where it is located on the local network.
   *
   * @return the hosts on the local network
   */
  public static List getHosts() {
    try {
      InetAddress localHost = InetAddress.getLocalHost();
      // A reverse lookup of the local address gives a qualified name; the domain is the text after
      // the first dot, so "pc1.lan.example" becomes "lan.example", and a name with no dot gives an
      // empty list.
      String localHostName = InetAddress.getByName(localHost.getHostAddress()).getHostName();
      int position = localHostName.indexOf('.');

      if (position != -1) {
        return DnsUtil.getHosts(localHostName.substring(position + 1, localHostName.length()));
      }
    } catch (UnknownHostException e) {
      logger.error("cannot get local host name ?!", e);
    }
    return new ArrayList();
  }
}
