/*
 * Runs a local HttpServer that answers /search with one fixed XML place, and points
 * NominatimAddressResolver at it so that resolve can be checked without the network. The handler
 * records the raw query of the last request and the arrival time of each request. Setup starts the
 * server on a free port before each test, and teardown stops it. One test checks the parsed fields
 * and the query string that was built; the other checks the spacing between successive calls.
 */
package fr.c3t.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NominatimAddressResolverTest {

	private HttpServer server;
	/**
	 * volatile because the server's thread writes it and the test thread reads it after resolve
	 * returns.
	 */
	private volatile String query;
	/**
	 * A copy-on-write list, because the server thread appends while the test thread reads.
	 */
	private final List<Long> times = new CopyOnWriteArrayList<Long>();

	@Before
	public void startNominatim() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress to build
		// the site URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/search", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				times.add(System.currentTimeMillis());
				query = exchange.getRequestURI().getRawQuery();
				byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<searchresults querystring=\"Cherbourg\">"
						+ "<place place_id=\"1\" display_name=\"Cherbourg-en-Cotentin, Manche, Normandie, France métropolitaine\""
						+ " lat=\"49.6425\" lon=\"-1.6244\" boundingbox=\"49.60,49.70,-1.70,-1.55\">"
						+ "<city>Cherbourg-en-Cotentin</city><county>Manche</county><state>Normandie</state>"
						+ "<postcode>50100</postcode><country>France</country></place></searchresults>").getBytes("UTF-8");
				// The exact body length is sent as the content length, and closing the response
				// stream ends the exchange.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		NominatimAddressResolver.setNominatimSite("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopNominatim() {
		server.stop(0);
	}

	@Test
	public void resolveReadsThePlacesOfTheXmlAnswer() throws Exception {
		List<ResolvedAddress> addresses = NominatimAddressResolver.resolve("Cherbourg é");
		// The space becomes + and é becomes its UTF-8 bytes, percent-encoded; format, polygon and
		// addressdetails follow q.
		assertEquals("q=Cherbourg+%C3%A9&format=xml&polygon=0&addressdetails=1", query);
		assertEquals(1, addresses.size());
		ResolvedAddress address = addresses.get(0);
		assertEquals("Cherbourg-en-Cotentin, Manche, Normandie, France métropolitaine", address.getDisplayName());
		assertEquals(-1.6244, address.getLon(), 0);
		assertEquals(49.6425, address.getLat(), 0);
		// boundingbox is south, north, west, east
		assertEquals(49.70, address.getTop(), 0);
		// With boundingbox "49.60,49.70,-1.70,-1.55", top is the second value, bottom the first,
		// left the third and right the fourth.
		assertEquals(49.60, address.getBottom(), 0);
		assertEquals(-1.70, address.getLeft(), 0);
		assertEquals(-1.55, address.getRight(), 0);
		assertEquals("Cherbourg-en-Cotentin", address.getCity());
		assertEquals("50100", address.getPostcode());
		// The answer has no road element, so getRoad is null rather than empty.
		assertNull(address.getRoad());

		String json = NominatimAddressResolver.resolve("Cherbourg", NominatimAddressResolver.AnswerFormat.JSON);
		assertEquals("q=Cherbourg&format=json&polygon=0&addressdetails=1", query);
		// The JSON format changes only the format parameter of the query. This overload returns
		// the raw body, which this server always sends as XML.
		assertEquals(true, json.startsWith("<?xml"));
	}

	@Test
	public void callsToOpenStreetMapAreOneSecondApart() throws Exception {
		// the site's name is this machine (hosts file of the test JVM); the first call only warms up
		NominatimAddressResolver.setNominatimSite("http://nominatim.openstreetmap.org:" + server.getAddress().getPort());
		for (int i = 0; i < 4; i++) {
			NominatimAddressResolver.resolve("Cherbourg");
		}
		for (int i = 2; i < 4; i++) {
			// Only the gaps between the second and third calls and between the third and fourth
			// calls are checked. Allowing 900 ms leaves room for timer jitter below the one-second
			// spacing.
			long gap = times.get(i) - times.get(i - 1);
			assertTrue(gap + " ms", gap >= 900);
		}
	}
}
