package fr.c3t.topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NominatimAddressResolverTest {

	private HttpServer server;
	private volatile String query;

	@Before
	public void startNominatim() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/search", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				query = exchange.getRequestURI().getRawQuery();
				byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<searchresults querystring=\"Cherbourg\">"
						+ "<place place_id=\"1\" display_name=\"Cherbourg-en-Cotentin, Manche, Normandie, France métropolitaine\""
						+ " lat=\"49.6425\" lon=\"-1.6244\" boundingbox=\"49.60,49.70,-1.70,-1.55\">"
						+ "<city>Cherbourg-en-Cotentin</city><county>Manche</county><state>Normandie</state>"
						+ "<postcode>50100</postcode><country>France</country></place></searchresults>").getBytes("UTF-8");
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
		assertEquals("q=Cherbourg+%C3%A9&format=xml&polygon=0&addressdetails=1", query);
		assertEquals(1, addresses.size());
		ResolvedAddress address = addresses.get(0);
		assertEquals("Cherbourg-en-Cotentin, Manche, Normandie, France métropolitaine", address.getDisplayName());
		assertEquals(-1.6244, address.getLon(), 0);
		assertEquals(49.6425, address.getLat(), 0);
		// boundingbox is south, north, west, east
		assertEquals(49.70, address.getTop(), 0);
		assertEquals(49.60, address.getBottom(), 0);
		assertEquals(-1.70, address.getLeft(), 0);
		assertEquals(-1.55, address.getRight(), 0);
		assertEquals("Cherbourg-en-Cotentin", address.getCity());
		assertEquals("50100", address.getPostcode());
		assertNull(address.getRoad());

		String json = NominatimAddressResolver.resolve("Cherbourg", NominatimAddressResolver.AnswerFormat.JSON);
		assertEquals("q=Cherbourg&format=json&polygon=0&addressdetails=1", query);
		assertEquals(true, json.startsWith("<?xml"));
	}
}
