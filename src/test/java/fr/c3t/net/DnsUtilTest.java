package fr.c3t.net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DnsUtil reads its servers from -Ddns.server and lists a zone by transfer (AXFR) from the first one, on port 53: a
 * small name server on 127.0.0.1:53 serves the zone test.local (hosts a and b).
 */
public class DnsUtilTest {

	private DatagramSocket udp;
	private ServerSocket tcp;

	@Before
	public void startNameServer() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// Binding is retried every 200 ms for up to 30 s. If UDP bound but TCP failed, the UDP
		// socket is closed so the next try can bind it again. The loop ends only once tcp is set,
		// which happens after udp has bound.
		long end = System.currentTimeMillis() + 30000;
		while (tcp == null) {
			try {
				udp = new DatagramSocket(53, loopback);
				tcp = new ServerSocket(53, 5, loopback);
			} catch (java.net.BindException e) {
				// another test run holds the port for a while
				if (udp != null) {
					udp.close();
					udp = null;
				}
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		Thread udpThread = new Thread() {
			public void run() {
				// 512 bytes is the classic size limit of a DNS message over UDP.
				byte[] buffer = new byte[512];
				try {
					// The IOException that close raises in receive, send or accept ends the loop
					// and the thread.
					while (true) {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						udp.receive(packet);
						// Only the bytes actually received are copied, because the buffer is
						// reused for the next packet.
						byte[] answer = answer(Arrays.copyOf(buffer, packet.getLength()));
						udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
					}
				} catch (IOException closed) {
				}
			}
		};
		udpThread.setDaemon(true);
		udpThread.start();
		Thread tcpThread = new Thread() {
			public void run() {
				try {
					while (true) {
						try (Socket socket = tcp.accept()) {
							DataInputStream in = new DataInputStream(socket.getInputStream());
							// Over TCP, each DNS message is preceded by its two-byte length, which
							// is read here and written again before the answer.
							byte[] query = new byte[in.readUnsignedShort()];
							in.readFully(query);
							byte[] answer = answer(query);
							DataOutputStream out = new DataOutputStream(socket.getOutputStream());
							out.writeShort(answer.length);
							out.write(answer);
							out.flush();
							// Shutting down output after the single answer shows end of stream to
							// the client, and the input is then drained until the client closes
							// its side.
							socket.shutdownOutput();
							while (in.read() != -1) {
								// until the client closes
							}
						}
					}
				} catch (IOException closed) {
				}
			}
		};
		tcpThread.setDaemon(true);
		tcpThread.start();
	}

	@After
	public void stopNameServer() throws Exception {
		udp.close();
		tcp.close();
	}

	/** SOA and NS of test.local for SOA and NS queries of it, the whole zone for AXFR, no record else. */
	private static byte[] answer(byte[] query) throws IOException {
		// The question starts at byte 12, after the header, as length-prefixed labels ending with
		// a zero byte. For example, 4 "test" 5 "local" 0 gives "test.local", with end left on the
		// zero byte.
		int end = 12;
		StringBuilder name = new StringBuilder();
		while (query[end] != 0) {
			name.append(name.length() == 0 ? "" : ".").append(new String(query, end + 1, query[end], "US-ASCII"));
			end += query[end] + 1;
		}
		// The type is the two bytes after the zero byte, and adding 5 skips the zero byte, the
		// type and the class, so end points just past the question.
		int type = ((query[end + 1] & 0xff) << 8) | (query[end + 2] & 0xff);
		end += 5;
		boolean zone = name.toString().equalsIgnoreCase("test.local");
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		int count = 0;
		// By the DNS standard, type 6 is SOA, 2 is NS, 252 is AXFR and 1 is A. Any other name or
		// type gets zero records.
		if (zone && type == 6) {
			soa(records);
			count = 1;
		} else if (zone && type == 2) {
			// the zone's name server, where the zone is transferred from: this one
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			name(new DataOutputStream(data), "127.0.0.1");
			record(records, "test.local", 2, data.toByteArray());
			count = 1;
		} else if (zone && type == 252) {
			soa(records);
			address(records, "a.test.local", 1);
			address(records, "b.test.local", 2);
			soa(records);
			count = 4;
		}
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(message);
		out.write(query, 0, 2); // id
		out.writeShort(0x8400); // response, authoritative
		// One question, count answers, and no authority or additional records.
		out.writeShort(1);
		out.writeShort(count);
		out.writeShort(0);
		out.writeShort(0);
		// The question is copied from the query bytes, from offset 12 up to end.
		out.write(query, 12, end - 12); // the question
		records.writeTo(out);
		return message.toByteArray();
	}

	private static void soa(ByteArrayOutputStream records) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(data);
		name(out, "ns.test.local");
		name(out, "admin.test.local");
		// By the SOA layout, these are the serial, refresh, retry, expire and minimum TTL, in that
		// order.
		for (int value : new int[] {1, 3600, 600, 86400, 60}) {
			out.writeInt(value);
		}
		record(records, "test.local", 6, data.toByteArray());
	}

	private static void address(ByteArrayOutputStream records, String name, int last) throws IOException {
		// Builds an A record whose address is 10.0.0.last.
		record(records, name, 1, new byte[] {10, 0, 0, (byte) last});
	}

	private static void record(ByteArrayOutputStream records, String name, int type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(records);
		name(out, name);
		out.writeShort(type);
		out.writeShort(1); // IN
		// Every record gets a TTL of 3600 seconds, then the length of its data.
		out.writeInt(3600);
		out.writeShort(data.length);
		out.write(data);
	}

	private static void name(DataOutputStream out, String name) throws IOException {
		// "a.test.local" becomes 1 a 4 test 5 local 0. writeBytes keeps the low byte of each char,
		// which is enough for ASCII names.
		for (String label : name.split("\\.")) {
			out.writeByte(label.length());
			out.writeBytes(label);
		}
		out.writeByte(0);
	}

	@Test
	public void serversComeFromTheSettingAndZoneHostsFromATransfer() {
		// The property is set before getDnsServers, which is expected to return exactly this one
		// server.
		System.setProperty("dns.server", "127.0.0.1");
		assertEquals(Arrays.asList("127.0.0.1"), DnsUtil.getDnsServers());
		// Sets compare the hosts without regard to their order.
		assertEquals(new TreeSet<Object>(Arrays.asList("a.test.local", "b.test.local")), new TreeSet<Object>(DnsUtil.getHosts("test.local")));
	}
}
