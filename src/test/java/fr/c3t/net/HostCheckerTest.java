package fr.c3t.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fr.c3t.rmi.RegistryUtil;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * The application server appserver.example is this machine (hosts file given by -Djdk.net.hosts.file): an HTTP
 * listener on port 80 and the fr.c3t RMI registry (ports moved by the fr.c3t.rmi.RegistryUtil.* settings).
 */
public class HostCheckerTest {

	@Test
	public void hostRespondsOnlyWithHttpAndRegistryUp() throws Exception {
		ServerSocket http = null;
		long end = System.currentTimeMillis() + 30000;
		while (http == null) {
			try {
				// Port 80 on loopback; another run may still hold it, so binding is retried for up
				// to 30 s.
				http = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
			} catch (java.net.BindException e) {
				// another test run holds the port for a while
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		try {
			// HTTP alone is not enough: the host responds only once the registry is up too.
			assertFalse(HostChecker.responding("127.0.0.1"));
			RegistryUtil.createRegistry();
			assertTrue(HostChecker.responding("127.0.0.1"));
			assertEquals("127.0.0.1", HostChecker.getIRefletServer());
		} finally {
			http.close();
		}
		// With HTTP closed, the host no longer responds even though the registry stays up.
		assertFalse(HostChecker.responding("127.0.0.1"));
	}
}
