/*
 * Runs Sms against a fake gateway on loopback port 80. answer accepts one connection on a
 * background thread, stores the raw request in request and replies with the given code as the
 * response body. The send test checks the posted form body and how codes become a receipt id or an
 * SmsException. The second test parses the gateway's callback parameters without any network.
 */
package fr.c3t.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The gateway host 123-sms.net is this machine (hosts file given by -Djdk.net.hosts.file): a responder on port 80
 * answers the given code on the 10th line, as the gateway does.
 */
public class SmsTest {

	/**
	 * Opened for each test in openGateway, retried for up to 30 seconds while the port is busy,
	 * and closed in closeGateway.
	 */
	private ServerSocket server;
	/**
	 * Written by the responder thread and read by the test thread after send returns.
	 */
	private volatile String request;

	@Before
	public void openGateway() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (server == null) {
			try {
				server = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"));
			} catch (java.net.BindException e) {
				// another test run holds the port for a while
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@After
	public void closeGateway() throws Exception {
		server.close();
	}

	/**
	 * Serves exactly one request, so each send needs its own answer call first.
	 */
	private void answer(final String code) {
		new Thread(new Runnable() {
			public void run() {
				try (Socket socket = server.accept()) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
					StringBuilder text = new StringBuilder();
					int length = 0;
					// Reads header lines up to the blank line and keeps Content-Length; 16 is the
					// length of "Content-Length: ".
					for (String line; !(line = reader.readLine()).isEmpty();) {
						text.append(line).append('\n');
						if (line.startsWith("Content-Length: ")) {
							length = Integer.parseInt(line.substring(16));
						}
					}
					// read may return fewer chars than asked, so the loop runs until the whole
					// body is in; with ISO-8859-1 one char is one byte, which matches the byte
					// count in the header.
					char[] body = new char[length];
					for (int n = 0; n < length;) {
						n += reader.read(body, n, length - n);
					}
					request = text.append(body).toString();
					OutputStream out = socket.getOutputStream();
					// The status line, seven headers and the blank line make nine lines, so the
					// code lands on the tenth; its Content-Length adds 2 for the CRLF.
					out.write(("HTTP/1.1 200 OK\r\nDate: now\r\nServer: test\r\nX-Powered-By: test\r\nVary: Accept\r\n"
							+ "Content-Length: " + (code.length() + 2) + "\r\nConnection: close\r\nContent-Type: text/html\r\n\r\n"
							+ code + "\r\n").getBytes("ISO-8859-1"));
					// Half-closes, then waits for the client to close, so the connection is not
					// torn down before the reply is read.
					socket.shutdownOutput();
					while (reader.read() != -1) {
						// until the client closes
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Test
	public void sendPostsTheMessageAndReadsTheCodeOnTheTenthLine() throws Exception {
		Sms sms = new Sms("user@example.com", "secret");
		answer("80");
		sms.send("+33 6 12 34 56 78", "a\nb é");
		assertTrue(request, request.startsWith("POST /http.php HTTP/1.1\nHost: 123-sms.net\n"));
		// The expected body shows the encoding: the newline as ***, the space as +, é as %E9, and
		// the number stripped of spaces with + as %2B.
		assertTrue(request, request.endsWith("\nemail=user@example.com&pass=secret&message=a***b+%E9&numero=%2B33612345678"));

		answer("80-4711");
		// Asking for a receipt adds refaccuse=o, and send returns the part of the code after the
		// dash.
		assertEquals("4711", sms.send("0612345678", "hello", true));
		assertTrue(request, request.endsWith("&refaccuse=o"));

		sms.setTestMode(true);
		answer("92");
		sms.send("0612345678", "hello");
		assertTrue(request, request.endsWith("&test=o"));

		answer("84");
		try {
			sms.send("12", "hello");
			fail();
		} catch (SmsException e) {
			// Code 84 maps to BAD_TELEPONE and is thrown as SmsException; the same holds below
			// when the code carries a suffix.
			assertEquals(SmsReturnCode.BAD_TELEPONE, e.getSmsReturnCode());
		}
		// an error with a suffix, where a receipt is asked for
		answer("84-4712");
		try {
			sms.send("12", "hello", true);
			fail();
		} catch (SmsException e) {
			assertEquals(SmsReturnCode.BAD_TELEPONE, e.getSmsReturnCode());
		}
	}

	@Test
	public void gatewayCallbacksAreParsed() {
		Map<String, String[]> parameters = new HashMap<String, String[]>();
		parameters.put("refenvoi", new String[] {"7"});
		parameters.put("erreur", new String[] {"0"});
		parameters.put("gsm", new String[] {"+33612345678"});
		// A receipt callback carries refenvoi, erreur and gsm, each as a one-value array.
		Sms.ReceiptNotification notification = Sms.parseReceiptNotification(parameters);
		assertEquals("7", notification.getId());
		assertEquals(0, notification.getError());
		assertEquals("+33612345678", notification.getPhoneNumber());

		parameters.clear();
		parameters.put("numero", new String[] {"+33612345678"});
		parameters.put("message", new String[] {"oui***merci"});
		// *** in an incoming message turns back into a newline; these parameters lack the receipt
		// fields, so parseReceiptNotification returns null.
		Sms.Answer answer = Sms.parseAnswer(parameters);
		assertEquals("+33612345678", answer.getPhoneNumber());
		assertEquals("oui\nmerci", answer.getMessage());
		assertNull(Sms.parseReceiptNotification(parameters));
	}
}
