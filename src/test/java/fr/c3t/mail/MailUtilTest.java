/*
 * Checks the structure of messages built by MailUtil.createMimeMessage and reads their body and
 * attachments back. It also turns one message into an HTML page on disk and runs a send and fetch
 * round trip against an in-process GreenMail server. Each message goes through a file and
 * getMessageFromFile, so the tests see what a reader of that file would see.
 */
package fr.c3t.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

public class MailUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File pdf() throws Exception {
		File pdf = folder.newFile("doc.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes("US-ASCII"));
		return pdf;
	}

	@Test
	public void htmlMessageWithInlineImageAndAttachment() throws Exception {
		File png = folder.newFile("logo.png");
		// A real 2×2 PNG, so the embedded image is valid image data.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		File pdf = pdf();
		// The img source is a file: URL, and createMimeMessage embeds that file in the message.
		File eml = MailUtil.createMimeMessage("bob@example.com", Arrays.asList("alice@example.com"), null, null, "Sujet",
				"<p>Reçu : n° 42, été<img src=\"" + png.toURI().toURL() + "\"></p>", Arrays.asList(pdf));

		MimeMessage message = (MimeMessage) MailUtil.getMessageFromFile(eml);
		// An HTML body with an inline image gives multipart/related with three parts: the body,
		// the image under Content-ID <file1>, and the PDF.
		assertTrue(message.isMimeType("multipart/related"));
		Multipart multipart = (Multipart) message.getContent();
		assertEquals(3, multipart.getCount());
		assertEquals("<file1>", ((MimeBodyPart) multipart.getBodyPart(1)).getContentID());
		assertTrue(MailUtil.isHtml(MailUtil.getBody(message, true)));
		// The file URL in the body was replaced by a cid: reference to the image part.
		assertTrue(MailUtil.getBodyAsString(message, true).contains("src=\"cid:file1\""));
		// Accented and other non-ASCII characters survive encoding and decoding.
		assertTrue(MailUtil.getBodyAsString(message, true).contains("Reçu : n° 42, été"));
		// without parts, too
		Message single = MailUtil.getMessageFromFile(MailUtil.createMimeMessage("bob@example.com",
				Arrays.asList("alice@example.com"), null, null, "Sujet", "<p>Reçu : n° 42, été</p>", null));
		assertTrue(MailUtil.getBodyAsString(single, true).contains("Reçu : n° 42, été"));

		assertEquals(Arrays.asList("doc.pdf"), MailUtil.getAttachedFiles(message));
		// The attachment is saved to a file with exactly the PDF's bytes.
		File attached = MailUtil.getAttachedFile(message, "doc.pdf");
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(attached.toPath()));

		MailUtil.MessageAsHtmlPage page = MailUtil.mimeMessageToHtml(message);
		// mimeMessageToHtml writes each inline image to a file and points the img source at its
		// file: URL instead of cid:. delete later removes the page and those images.
		assertFalse(page.getBody().contains("cid:"));
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("src=\"(file:[^\"]+)\"").matcher(page.getBody());
		assertTrue(matcher.find());
		File image = new File(new java.net.URI(matcher.group(1)));
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(image.toPath()));
		assertTrue(page.getHtmlFile().isFile());
		page.delete();
		assertFalse(page.getHtmlFile().exists());
		assertFalse(image.exists());
	}

	@Test
	public void textMessageWithAttachmentIsMixed() throws Exception {
		File eml = MailUtil.createMimeMessage("bob@example.com", Arrays.asList("alice@example.com"), null, null, "Sujet",
				"Bonjour", Arrays.asList(pdf()));
		Message message = MailUtil.getMessageFromFile(eml);
		// A text body with an attachment and no inline image gives multipart/mixed.
		assertTrue(message.isMimeType("multipart/mixed"));
		assertEquals("Bonjour", MailUtil.getBodyAsString(message, false));
		assertFalse(MailUtil.isHtml(MailUtil.getBody(message, true)));
		assertEquals(Arrays.asList("doc.pdf"), MailUtil.getAttachedFiles(message));
	}

	@Test
	public void sendOverSmtpAndFetchOverPop3() throws Exception {
		// Dynamic ports keep the test from clashing with servers already using the standard ones.
		GreenMail greenMail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		greenMail.start();
		try {
			greenMail.setUser("alice@example.com", "alice", "secret");
			String smtp = "127.0.0.1:" + greenMail.getSmtp().getPort();
			String pop3 = "127.0.0.1:" + greenMail.getPop3().getPort();
			File eml = MailUtil.createMimeMessage("bob@example.com", Arrays.asList("alice@example.com"), null, null,
					"Hello", "Bonjour Alice", Collections.<File>emptyList());

			// sendMail returns 0 on success and -1 for a file that does not exist.
			assertEquals(0, MailUtil.sendMail(eml, smtp));
			assertEquals(-1, MailUtil.sendMail(new File(folder.getRoot(), "missing.eml"), smtp));

			// Each fetched message is saved to a file of its own.
			List<File> files = MailUtil.getEmails(pop3, "alice", "secret");
			assertEquals(1, files.size());
			Message message = MailUtil.getMessageFromFile(files.get(0));
			assertEquals("Hello", message.getSubject());
			assertEquals("bob@example.com", MailUtil.addressesToString(message.getFrom()));
			// trim drops any line ends the transport may add around the text.
			assertEquals("Bonjour Alice", MailUtil.getBodyAsString(message, false).trim());
			// fetched messages are deleted on the server
			assertTrue(MailUtil.getEmails(pop3, "alice", "secret").isEmpty());
		} finally {
			greenMail.stop();
		}
	}
}
