/*
 * Drives EmailReaderPanel and EmailComposerPanel on the Swing event thread with a message built by
 * MailUtil that has a cc recipient and a PDF attachment. The reader test fills the panel from that
 * message and then clears it with null. The composer tests write a new mail, a reply and a
 * forward, call check so the panel writes the mail to its file, and read it back to inspect
 * headers, body and attachments. Private parts of the composer are reached by reflection and by
 * searching the component tree.
 */
package fr.c3t.mail;

import static fr.c3t.swing.SwingTestUtil.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.SwingTestUtil;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mail reader and composer panels (run under Xvfb).
 */
public class MailPanelsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File pdf() throws Exception {
		File pdf = folder.newFile("doc.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes("US-ASCII"));
		return pdf;
	}

	private MimeMessage message() throws Exception {
		File eml = MailUtil.createMimeMessage("bob@example.com", Arrays.asList("alice@example.com"),
				Arrays.asList("carol@example.com"), null, "Reunion", "<p>Ordre du jour</p>", Arrays.asList(pdf()));
		return (MimeMessage) MailUtil.getMessageFromFile(eml);
	}

	/** Runs on the event dispatch thread, then lets the tasks the call queued run. */
	private static <T> T onEdt(Callable<T> callable) throws Exception {
		T result = SwingTestUtil.onEdt(callable);
		// The event thread runs tasks in order, so this empty task ends only after anything the
		// first call queued.
		SwingTestUtil.onEdt(() -> { });
		return result;
	}

	/**
	 * Each visible label text is followed by "|", so contains("|Reunion|") matches one whole
	 * label.
	 */
	private static String shownLabels(Container container) {
		StringBuilder sb = new StringBuilder();
		for (JLabel label : findAll(container, JLabel.class)) {
			if (label.isVisible() && label.getText() != null) {
				sb.append(label.getText()).append('|');
			}
		}
		return sb.toString();
	}

	@Test
	public void readerPanelShowsThenClearsMessage() throws Exception {
		MimeMessage message = message();
		EmailReaderPanel panel = onEdt(EmailReaderPanel::new);
		onEdt(() -> { panel.setMimeMessage(message); return null; });

		String labels = shownLabels(panel);
		// The cc caption shows here and is hidden once the message is cleared below, so it follows
		// the message content.
		assertTrue(labels, labels.contains("|Reunion|") && labels.contains("bob@example.com")
				&& labels.contains("alice@example.com") && labels.contains("Copie à :|") && labels.contains("carol@example.com"));
		JList<?> attachments = findAll(panel, JList.class).get(0);
		assertEquals("doc.pdf", attachments.getModel().getElementAt(0));
		JEditorPane body = findAll(panel, JEditorPane.class).get(0);
		assertTrue(body.getText().contains("Ordre du jour"));

		onEdt(() -> { panel.setMimeMessage(null); return null; });
		assertNull(panel.getMimeMessage());
		// Only the fixed captions stay visible once the message is cleared.
		assertEquals("De :|Sujet :|Pour :|", shownLabels(panel));
		assertEquals(0, attachments.getModel().getSize());
		assertFalse(body.getText().contains("Ordre du jour"));
	}

	private static JPanel recipients(EmailComposerPanel panel) throws Exception {
		// Reads the private recipientsPanel field, so renaming that field breaks these tests.
		java.lang.reflect.Field field = EmailComposerPanel.class.getDeclaredField("recipientsPanel");
		field.setAccessible(true);
		return (JPanel) field.get(panel);
	}

	private static List<JTextField> recipientFields(EmailComposerPanel panel) throws Exception {
		return findAll(recipients(panel), JTextField.class);
	}

	private static MimeMessage written(EmailComposerPanel panel) throws Exception {
		// check validates the form and writes the mail to the file that getEmailFile returns.
		onEdt(() -> { panel.check(); return null; });
		return (MimeMessage) MailUtil.getMessageFromFile(panel.getEmailFile());
	}

	@Test
	public void composerWritesNewMailWithSignatureAndAttachment() throws Exception {
		EmailComposerPanel panel = onEdt(EmailComposerPanel::new);
		onEdt(() -> { panel.init(null, false, false, "Sig", true); panel.setFrom("bob@example.com"); return null; });
		try {
			onEdt(() -> { panel.check(); return null; });
			fail("no recipient");
		} catch (PropertySheetException e) {
			assertEquals("Un destinataire doit être saisi.", e.getMessage());
		}

		JTextField to = recipientFields(panel).get(0);
		// postActionEvent stands for pressing Enter in the field.
		onEdt(() -> { to.setText("alice@example.com"); to.postActionEvent(); return null; });
		// Enter on the last line opens an empty one, which is ignored
		assertEquals(2, recipientFields(panel).size());
		onEdt(() -> { panel.insertText("Texte ajoute"); panel.addAttachedFiles(Arrays.asList(pdf())); return null; });

		MimeMessage mail = written(panel);
		// The empty line opened by Enter is left out of the recipients.
		assertEquals("alice@example.com", MailUtil.addressesToString(mail.getRecipients(Message.RecipientType.TO)));
		String body = MailUtil.getBodyAsString(mail, true);
		assertTrue(body, body.contains("Sig") && body.contains("Texte ajoute"));
		assertEquals(Arrays.asList("doc.pdf"), MailUtil.getAttachedFiles(mail));
	}

	@Test
	public void composerRepliesThenForwards() throws Exception {
		MimeMessage original = message();
		EmailComposerPanel panel = onEdt(EmailComposerPanel::new);
		// init with the original message and a false last flag builds a reply. The reply goes to
		// the original sender, has a "Re: " subject and an In-Reply-To set to the original ID, and
		// quotes the original body in a cite blockquote.
		onEdt(() -> { panel.init(original, false, false); panel.setFrom("alice@example.com"); return null; });

		MimeMessage reply = written(panel);
		assertEquals("bob@example.com", MailUtil.addressesToString(reply.getRecipients(Message.RecipientType.TO)));
		assertEquals("Re: Reunion", reply.getSubject());
		assertEquals(original.getMessageID(), reply.getHeader("In-Reply-To", null));
		String body = MailUtil.getBodyAsString(reply, true);
		assertTrue(body, body.contains("<blockquote type=\"cite\">") && body.contains("Ordre du jour"));

		// A true last flag builds a forward instead, with a "Tr: " subject and no In-Reply-To, so
		// the recipient has to be typed.
		onEdt(() -> { panel.init(original, false, true); panel.setFrom("alice@example.com"); return null; });
		JTextField to = recipientFields(panel).get(0);
		// There is no Enter here, yet check still takes the text already in the field.
		onEdt(() -> { to.setText("dave@example.com"); return null; });
		MimeMessage forward = written(panel);
		assertEquals("Tr: Reunion", forward.getSubject());
		assertNull(forward.getHeader("In-Reply-To"));
	}
}
