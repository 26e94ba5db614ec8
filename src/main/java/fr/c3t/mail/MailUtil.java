package fr.c3t.mail;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;
import fr.c3t.swing.SwingUtil;
import fr.c3t.util.Strings;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Logger;

public class MailUtil {

	private static Logger logger =
		Logger.getLogger(MailUtil.class);

	/** the default timeout value for Smtp and Pop3:
	 * 60 000 milliseconds. */
	private static final String DEFAULT_TIMEOUT = "60000";
	/** the timeout value in milliseconds for Pop3 messages.
	 *  default to 60 000 milliseconds. */
	private static final String MAIL_POP3_TIMEOUT = "mail.pop3.timeout";
	/** the connection timeout value in milliseconds for Pop3 sockets.
	 *  default to 60 000 milliseconds. */
	private static final String MAIL_POP3_CONNECTIONTIMEOUT = "mail.pop3.connectiontimeout";
	/** the timeout value in milliseconds for Smtp messages.  default to 60 000 milliseconds. */
	private static final String MAIL_SMTP_TIMEOUT = "mail.smtp.timeout";
	/** the connection timeout value in milliseconds for Smtp sockets. default to 60 000 milliseconds. */
	private static final String MAIL_SMTP_CONNECTIONTIMEOUT = "mail.smtp.connectiontimeout";

	/**
	 * Only static helpers; no instances.
	 */
	private MailUtil() {
		// do nothing
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from String address
	 * @param to a list of recipients address (String)
	 * @param cc a list of recipients address (String)
	 * @param bcc a list of recipients address (String)
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @return the email file containing the message as mime type or null if an error occurs.
	 * @throws MessagingException if creation fails
	 */
	public static File createMimeMessage(String from, 
			List<String> to, 
			List<String> cc, 
			List<String> bcc, 
			String subject, 
			String body,
			List<File> attachedFiles) throws MessagingException {
		return createMimeMessage(from, to, cc, bcc, subject, body, attachedFiles, null, null);
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from String address
	 * @param to a list of recipients address (String)
	 * @param cc a list of recipients address (String)
	 * @param bcc a list of recipients address (String)
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param dispositionNotification email for disposition notification 
	 * @return the email file containing the message as mime type or null if an error occurs.
	 * @throws MessagingException if creation fails
	 */
	public static File createMimeMessage(String from, 
			List<String> to, 
			List<String> cc, 
			List<String> bcc, 
			String subject, 
			String body,
			List<File> attachedFiles,
			String dispositionNotification) throws MessagingException {
		return createMimeMessage(from, to, cc, bcc, subject, body, attachedFiles, null, dispositionNotification);
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from String address
	 * @param to a list of recipients address (String)
	 * @param cc a list of recipients address (String)
	 * @param bcc a list of recipients address (String)
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param destinationFile file in which you want to put message
	 * @return the email file containing the message as mime type or null if an error occurs.
	 * @throws MessagingException if creation fails
	 */
	public static File createMimeMessage(String from, 
			List<String> to, 
			List<String> cc, 
			List<String> bcc, 
			String subject, 
			String body,
			List<File> attachedFiles,
			File destinationFile) throws MessagingException {
		// An invalid sender throws from here, while invalid to, cc or bcc entries are only logged
		// and dropped by createInternetAddresses.
		return createMimeMessage(new InternetAddress(from),
				createInternetAddresses(to),
				createInternetAddresses(cc),
				createInternetAddresses(bcc),
				subject, body, attachedFiles,
				destinationFile);
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from String address
	 * @param to a list of recipients address (String)
	 * @param cc a list of recipients address (String)
	 * @param bcc a list of recipients address (String)
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param destinationFile file in which you want to put message
	 * @param dispositionNotification email for disposition notification 
	 * @return the email file containing the message as mime type or null if an error occurs.
	 * @throws MessagingException if creation fails
	 */
	public static File createMimeMessage(String from, 
			List<String> to, 
			List<String> cc, 
			List<String> bcc, 
			String subject, 
			String body,
			List<File> attachedFiles,
			File destinationFile,
			String dispositionNotification) throws MessagingException {
		// The notification string may hold several comma-separated addresses; each is parsed and a
		// bad one throws.
		return createMimeMessage(new InternetAddress(from),
				createInternetAddresses(to),
				createInternetAddresses(cc),
				createInternetAddresses(bcc),
				subject, body, attachedFiles,
				destinationFile, 
				(dispositionNotification != null) ? InternetAddress.parse(dispositionNotification) : null);
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from address
	 * @param to an array of recipients address
	 * @param cc an array of recipients address
	 * @param bcc an array of recipients address
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @return the email file containing the message as mime type or null if an error occurs.
	 */
	public static File createMimeMessage(Address from, 
			Address[] to,
			Address[] cc,
			Address[] bcc,
			String subject, 
			String body,
			List<File> attachedFiles) {
		// The cast picks the File overload; a bare null would match both the File and the
		// Address[] eight-argument versions.
		return createMimeMessage(from, to, cc, bcc, subject, body, attachedFiles, (File) null);
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from address
	 * @param to an array of recipients address
	 * @param cc an array of recipients address
	 * @param bcc an array of recipients address
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param dispositionNotification email for disposition notification
	 * @return the email file containing the message as mime type or null if an error occurs.
	 */
	public static File createMimeMessage(Address from, 
			Address[] to,
			Address[] cc,
			Address[] bcc,
			String subject, 
			String body,
			List<File> attachedFiles,
			Address[] dispositionNotification) {
		return createMimeMessage(from, to, cc, bcc, subject, body, attachedFiles, null, dispositionNotification);
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from address
	 * @param to an array of recipients address
	 * @param cc an array of recipients address
	 * @param bcc an array of recipients address
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param destinationFile file in which you want to put message
	 * @return the email file containing the message as mime type or null if an error occurs.
	 */
	public static File createMimeMessage(Address from, 
			Address[] to,
			Address[] cc,
			Address[] bcc,
			String subject, 
			String body,
			List<File> attachedFiles,
			File destinationFile) {
		return createMimeMessage(from, to, cc, bcc, subject, body, attachedFiles, destinationFile, null);
	}
	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created.
	 * 
	 * @param from a from address
	 * @param to an array of recipients address
	 * @param cc an array of recipients address
	 * @param bcc an array of recipients address
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param destinationFile file in which you want to put message
	 * @param dispositionNotification email for disposition notification
	 * @return the email file containing the message as mime type or null if an error occurs.
	 */
	public static File createMimeMessage(Address from, 
			Address[] to,
			Address[] cc,
			Address[] bcc,
			String subject, 
			String body,
			List<File> attachedFiles,
			File destinationFile,
			Address[] dispositionNotification) {
		return saveMimeMessage(null, from, to, cc, bcc, subject, body, attachedFiles, destinationFile, dispositionNotification);
	}

	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created. MimeMessage object will be modified
	 * with new information (from, to, cc, bcc, subject...).
	 * To save an existing mime message please use 
	 * {@link MailUtil#saveMessage(Message, File)}.
	 * 
	 * @param mimeMessage a mime message to use
	 * @param from a from address
	 * @param to an array of recipients address
	 * @param cc an array of recipients address
	 * @param bcc an array of recipients address
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param destinationFile file in which you want to put message
	 * @return the email file containing the message as mime type or null if an error occurs.
	 */
	public static File saveMimeMessage(MimeMessage mimeMessage,
			Address from, 
			Address[] to,
			Address[] cc,
			Address[] bcc,
			String subject, 
			String body,
			List<File> attachedFiles,
			File destinationFile) {
		return saveMimeMessage(mimeMessage, from, to, cc, bcc, subject, body, attachedFiles, destinationFile, null);
	}
	/**
	 * Create a mime message and save it in a file.
	 * This method provides at least the body or attached 
	 * files except if all strings are null. If not, file 
	 * will not be created. MimeMessage object will be modified
	 * with new information (from, to, cc, bcc, subject...).
	 * To save an existing mime message please use 
	 * {@link MailUtil#saveMessage(Message, File)}.
	 * 
	 * @param mimeMessage a mime message to use
	 * @param from a from address
	 * @param to an array of recipients address
	 * @param cc an array of recipients address
	 * @param bcc an array of recipients address
	 * @param subject the subject
	 * @param body the body, can be type of text or html
	 * @param attachedFiles a list of file to attach
	 * @param destinationFile file in which you want to put message
	 * @param dispositionNotification email for disposition notification 
	 * @return the email file containing the message as mime type or null if an error occurs.
	 */
	public static File saveMimeMessage(MimeMessage mimeMessage,
			Address from, 
			Address[] to,
			Address[] cc,
			Address[] bcc,
			String subject, 
			String body,
			List<File> attachedFiles,
			File destinationFile,
			Address[] dispositionNotification) {
		try {
			if (mimeMessage == null) {
				// This session only serves to build the message; nothing is sent through it.
				mimeMessage = new MimeMessage(Session.getInstance(new Properties()));
			}
			mimeMessage.setFrom(from);
			mimeMessage.setRecipients(Message.RecipientType.TO, to);
			mimeMessage.setRecipients(Message.RecipientType.CC, cc);
			mimeMessage.setRecipients(Message.RecipientType.BCC, bcc);
			// A null subject is stored as an empty one.
			if (subject == null) {
				subject = "";
			}
			mimeMessage.setSubject(subject);
			// set sent date
			mimeMessage.setSentDate(new Date());

			if (dispositionNotification != null) {
				String notificationAddress = InternetAddress.toString(dispositionNotification);
				// Both receipt headers get the same comma-separated address list.
				mimeMessage.setHeader("Disposition-Notification-To", notificationAddress);
				mimeMessage.setHeader("Return-Receipt-To", notificationAddress);
			}

			if (Strings.isEmpty(body) == false) {
				List<MimeBodyPart> relatedParts = new LinkedList<MimeBodyPart>();
				boolean bodyContainsHtml = Strings.containsHtml(body);
				if (bodyContainsHtml) {
					// create related
					body = createRelated(body, relatedParts);
					body = Strings.toHtmlPage(body);
				}

				// The subtype is fixed before attachments are appended, so it is "related" only
				// when createRelated produced image parts, and any attached files then share that
				// related multipart; attachments alone give "mixed".
				String subtype = relatedParts.isEmpty() ? "mixed" : "related";
				// attach files
				relatedParts.addAll(toBodyParts(attachedFiles));

				if (relatedParts.isEmpty() == false) {
					// create multi part
					Multipart multipart = new MimeMultipart(subtype);

					// create the message part 
					MimeBodyPart messageBodyPart = new MimeBodyPart();

					// Html bodies are encoded as UTF-8 with subtype html; plain bodies as
					// ISO-8859-1.
					if (bodyContainsHtml) {
						// fill message
						messageBodyPart.setText(body, "UTF-8", "html");
					} else {
						// fill message
						messageBodyPart.setText(body, "ISO-8859-1");
					}
					// The body must stay the first part: getBody looks only at part 0 of a
					// non-alternative multipart to find it.
					multipart.addBodyPart(messageBodyPart);

					for (MimeBodyPart mimeBodyPart : relatedParts) {
						multipart.addBodyPart(mimeBodyPart);
					}

					// Put parts in message 
					mimeMessage.setContent(multipart);
				} else {
					// simple message with body only
					if (bodyContainsHtml) {
						mimeMessage.setText(body, "UTF-8", "html");
					} else {
						mimeMessage.setText(body, "ISO-8859-1");
					}
				}
			} else if (attachedFiles == null || attachedFiles.isEmpty()) {
				// No body and no files: nothing is written and null is returned.
				logger.error("Email has no content ?!");
				return null;
			} else if (attachedFiles.size() == 1) {
				File file = attachedFiles.get(0);
				mimeMessage.setDataHandler(new DataHandler(new FileDataSource(file)));
				mimeMessage.setFileName(file.getName());
			} else {
				Multipart multipart = new MimeMultipart();
				attachFiles(multipart, attachedFiles);
				mimeMessage.setContent(multipart);
			}
			// save changes
			mimeMessage.saveChanges();

			// saveChanges above must come first so the headers it computes are part of the written
			// file.
			return saveMessage(mimeMessage, destinationFile);
		} catch (MessagingException e) {
			logger.error("cannot create mime message ?!", e);
		} catch (IOException e) {
			logger.error("cannot save mime message ?!", e);
		}
		// Any messaging or I/O failure is logged and reported only through this null.
		return null;
	}

	/**
	 * Attach files to existing multipart.
	 * 
	 * @param multipart the multipart that will receive file are body part
	 * @param attachedFiles a list of file to attach
	 * @throws MessagingException if get data or copy stream fail
	 */
	private static void attachFiles(final Multipart multipart, 
			final List<File> attachedFiles) throws MessagingException {
		List<MimeBodyPart> parts = toBodyParts(attachedFiles);
		for (MimeBodyPart mimeBodyPart : parts) {
			multipart.addBodyPart(mimeBodyPart);
		}
	}

	/**
	 * Convert a list of files to mime body parts.
	 * 
	 * @param attachedFiles a list of file to attach
	 * @return the body parts, or an empty list if no files are given
	 * @throws MessagingException if get data or copy stream fail
	 */
	private static List<MimeBodyPart> toBodyParts(final List<File> attachedFiles) throws MessagingException {
		if (attachedFiles != null) {
			// bodyparts
			List<MimeBodyPart> parts = new LinkedList<MimeBodyPart>();
			for (File file : attachedFiles) {
				// create the attached file part
				MimeBodyPart mimeBodyPart = new MimeBodyPart();
				DataSource source = new FileDataSource(file);
				mimeBodyPart.setDataHandler(new DataHandler(source));
				mimeBodyPart.setFileName(file.getName());
				parts.add(mimeBodyPart);
			}
			return parts;
		}
		return Collections.emptyList();
	}

	/**
	 * Send a mail this {@link File} to a server.
	 * 
	 * @param filePath file's path that contain mail
	 * @param smtpServer smtp server for sending
	 * @return 0 if OK else an error occurs.
	 */
	public static int sendMail(String filePath, 
			String smtpServer) {
		return sendMail(new File(filePath), smtpServer);
	}

	/**
	 * Send a mail from this {@link File} to a server.
	 * 
	 * @param emailFile file that contain mail
	 * @param smtpServer smtp server for sending
	 * @return 0 if OK else an error occurs.
	 */
	public static int sendMail(File emailFile, 
			String smtpServer) {
		return sendMail(emailFile, smtpServer, null, null);
	}

	/**
	 * Send a mail from this {@link File} to a server with a 
	 * user name for authentication.
	 * 
	 * @param emailFile file that contain mail
	 * @param smtpServer smtp server for sending or <host>:<port> for other port.
	 * ex : localhost:1025
	 * @param userName for authentication
	 * @param password for this user name
	 * @return 0 if OK else an error occurs.
	 */
	public static int sendMail(File emailFile, 
			String smtpServer,
			String userName,
			String password) {
		FileInputStream fileInputStream = null;
		try {
			Properties properties = new Properties();
			// STARTTLS is always enabled; the timeouts can be overridden by system properties of
			// the same name.
			properties.put("mail.smtp.starttls.enable","true");
			properties.put(MAIL_SMTP_CONNECTIONTIMEOUT, System.getProperty(MAIL_SMTP_CONNECTIONTIMEOUT, DEFAULT_TIMEOUT));
			properties.put(MAIL_SMTP_TIMEOUT, System.getProperty(MAIL_SMTP_TIMEOUT, DEFAULT_TIMEOUT));
			Session session = Session.getInstance(properties);

			fileInputStream = new FileInputStream(emailFile);
			MimeMessage message = new MimeMessage(session, fileInputStream);
			int port = -1;
			// "host:port" is split at the first colon, e.g. "localhost:1025"; a non-numeric port
			// throws NumberFormatException out of this method.
			int index = smtpServer.indexOf(':');
			if (index != -1) {
				port = Integer.parseInt(smtpServer.substring(index + 1));
				smtpServer = smtpServer.substring(0, index);
			}
			Transport transport;
			// When the default transport cannot be obtained, smtp is requested by name.
			try {
				transport = session.getTransport();
			} catch (MessagingException e) {
				transport = session.getTransport("smtp");
			}
			// Without a port the protocol's default port is used.
			if (port == -1) {
				transport.connect(smtpServer, 
						userName, 
						password);
			} else {
				transport.connect(smtpServer, 
						port, 
						userName, 
						password);
			}
			// Recipients are read from the To, Cc and Bcc headers stored in the file.
			transport.sendMessage(message, message.getAllRecipients());
			return 0;
		} catch (FileNotFoundException e) {
			logger.error("cannot find file " + emailFile + " ?!", e);
		} catch (MessagingException e) {
			logger.error("cannot send message " + emailFile + " to " + smtpServer + ", user " + userName + " ?!", e);
		} finally {
			StreamUtil.close(fileInputStream);
		}
		return -1;
	}

	/**
	 * Get all available emails from server.
	 * 
	 * @param popServer POP server hostname, for example pop.gmail.com
	 * @param userName user name
	 * @param password the login password 
	 * @return the downloaded files
	 */
	public static List<File> getEmails(String popServer, 
			String userName, 
			String password) {
		return getEmails(popServer, userName, password, false);
	}

	/**
	 * Get all available emails from server.
	 * 
	 * @param popServer POP server hostname, for example pop.gmail.com or pop3 into port
	 * for example : localhost:1025
	 * @param userName user name
	 * @param password the login password 
	 * @param useSSL true to use ssl
	 * @return the downloaded files
	 */
	public static List<File> getEmails(String popServer, 
			String userName, 
			String password,
			boolean useSSL) {
		Properties properties = new Properties();
		properties.put(MAIL_POP3_CONNECTIONTIMEOUT, System.getProperty(MAIL_POP3_CONNECTIONTIMEOUT, DEFAULT_TIMEOUT));
		properties.put(MAIL_POP3_TIMEOUT, System.getProperty(MAIL_POP3_TIMEOUT, DEFAULT_TIMEOUT));
		// A host starting with "pop.gmail.com" always forces SSL, whatever useSSL says.
		if (popServer.startsWith("pop.gmail.com")) {
			useSSL = true;
		}
		if (useSSL) {
			properties.put("mail.pop3.ssl.enable", "true");
			properties.put("mail.pop3.starttls.enable", "true");
		}
		int port = -1;
		int index = popServer.indexOf(':');
		if (index != -1) {
			port = Integer.parseInt(popServer.substring(index + 1));
			popServer = popServer.substring(0, index);
		}
		Session session = Session.getInstance(properties);
		Store store = null;
		Folder folder = null;
		List<File> downloaded = new LinkedList<File>();
		try {
			// With SSL the "pop3s" store is used, which reads the mail.pop3s.* properties rather
			// than the mail.pop3.* ones set above.
			store = useSSL ? session.getStore("pop3s") : session.getStore("pop3");
			if (port != -1) {
				store.connect(popServer, port, userName, password);
			} else {
				store.connect(popServer, userName, password);
			}
			folder = store.getFolder("INBOX");
			// folder must be opened with read write 
			// to be able to delete mails !!
			folder.open(Folder.READ_WRITE);
			// Retrieve the array of messages
			Message[] messages = folder.getMessages();

			if (logger.isDebugEnabled() && messages.length > 0) {
				logger.debug(messages.length + " email(s) received on pop " + popServer + ", user " + userName);
			}
			// save the messages and mark them as deleted
			for (int i = 0; i < messages.length; i++) {
				// Each message is written to its own temporary file before it is flagged, so a
				// message is never flagged for deletion unless its copy exists; those files are
				// deleted at JVM exit, so callers must move them to keep them.
				downloaded.add(saveMessage(messages[i], null));
				// Flagging only marks the message; the folder is closed with expunge in the
				// finally block, so any message flagged before a later failure is still removed
				// from the server even though an error is logged.
				messages[i].setFlags(new Flags(Flags.Flag.DELETED), true);
			}
		} catch (Exception e) {
			// unable to connect etc
			logger.error("cannot get emails on pop " + popServer + ", user " + userName + " ?!", e);
		} finally {
			// dont forget to close connections !!!
			if (folder != null && folder.isOpen()) {
				try {
					folder.close(true);
				} catch (Exception e) {
					logger.error("cannot close folder ?!", e);
				}
			}
			if (store != null) {
				try {
					store.close();
				} catch (MessagingException e) {
					logger.error("cannot close store ?!", e);
				}
			}
		}

		// Never null; after a failure it holds the messages saved so far.
		return downloaded;
	}

	/**
	 * Parse a file and get its message.
	 *
	 * @param filePath file contain mail
	 * @return the object or null if an error occurs
	 */
	public static Message getMessageFromFile(String filePath) {
		return getMessageFromFile(new File(filePath));
	}

	/**
	 * Parse a file and get its message.
	 *
	 * @param file file contain mail
	 * @return the object or null if an error occurs
	 */
	public static Message getMessageFromFile(File file) {
		try {
			return getMessageFromFile(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			logger.error("cannot get file " + file + " ?!", e);
		}
		return null;
	}

	/**
	 * Parse a file and get its message.
	 *
	 * @param url url contain mail
	 * @return the object or null if an error occurs
	 */
	public static Message getMessageFromFile(URL url) {
		try {
			return getMessageFromFile(url.openStream());
		} catch (IOException e) {
			logger.error("cannot open stream to " + url + " ?!", e);
		}
		return null;
	}

	/**
	 * Parse a file and get its message.
	 *
	 * @param inputStream stream contain mail
	 * @return the object or null if an error occurs
	 */
	public static Message getMessageFromFile(InputStream inputStream) {
		try {
			// The shared default session is used; it is only needed for parsing.
			Session session = Session.getDefaultInstance(new Properties());
			return new MimeMessage(session, inputStream);
		} catch (MessagingException e) {
			logger.error("cannot parse message in stream ?!", e);
		} finally {
			// The stream is closed whether parsing succeeds or not, including streams opened by
			// the File and URL overloads.
			StreamUtil.close(inputStream);
		}
		return null;
	}

	/**
	 * Get string representing this address.
	 * 
	 * @param address an address
	 * @return a string with address name and address email
	 */
	public static String addressToString(Address address) {
		if (address != null) {
			if (address instanceof InternetAddress) {
				// The Unicode form shows non-ASCII personal names as text rather than encoded
				// words.
				return ((InternetAddress) address).toUnicodeString();
			}
			return address.toString();
		}
		return null;
	}

	/**
	 * Get string representing this address list.
	 * 
	 * @param addresses a list of addresses
	 * @return a string with addresses name and addresses email
	 */
	public static String addressListToString(List<? extends Address> addresses) {
		// Null or empty gives null, not an empty string; entries are joined with ", ".
		if (addresses != null && addresses.isEmpty() == false) {
			StringBuilder stringBuilder = new StringBuilder();
			Iterator<? extends Address> it = addresses.iterator();
			while (it.hasNext()) {
				Address address = it.next();
				stringBuilder.append(addressToString(address));
				if (it.hasNext()) {
					stringBuilder.append(", ");
				}
			}
			return stringBuilder.toString();
		}
		return null;
	}

	/**
	 * Get string representing this address array.
	 * 
	 * @param addresses an address array
	 * @return a string with addresses name and addresses email
	 */
	public static String addressesToString(Address[] addresses) {
		return addresses != null ? addressListToString(Arrays.asList(addresses)) : null;
	}


	/**
	 * Add attached files.
	 * 
	 * @param mimeMessage a mime message
	 * @param attachedFiles a list of file to attach
	 * @return 0 if ok else an error occurs
	 */
	public static int addAttachedFiles(MimeMessage mimeMessage,
			List<File> attachedFiles) {
		// Null or empty list: the message is left untouched and 0 is returned.
		if (attachedFiles != null && attachedFiles.isEmpty() == false) {
			try {
				Multipart multipart;
				// An existing multipart is reused and the new files are appended after its parts.
				if (mimeMessage.isMimeType("multipart/*")) {
					multipart = (Multipart) mimeMessage.getContent();
				} else {
					multipart = new MimeMultipart();
					
					// create the message part 
					MimeBodyPart messageBodyPart = new MimeBodyPart();

					// Otherwise the current content, with its content type, becomes the first part
					// so getBody still finds it.
					messageBodyPart.setContent(mimeMessage.getContent(), mimeMessage.getContentType());
					multipart.addBodyPart(messageBodyPart);
				}
				attachFiles(multipart, attachedFiles);
				mimeMessage.setContent(multipart);
				mimeMessage.saveChanges();
				return 0;
			} catch (MessagingException e) {
				logger.error("cannot add attached files to message ?!", e);
			} catch (IOException e) {
				logger.error("cannot get message content ?!", e);
			}
			return -1;
		}
		return 0;
	}

	/**
	 * Get message body from a part.
	 *
	 * @param part the part to be checked
	 * @param preferHtml true to prefer html body instead of text body (if any)
	 * @return the body or null if content type is not provided or an error occurs
	 */
	public static Part getBody(Part part, boolean preferHtml) {
		if (part != null) {
			try {
				if (part.isMimeType("multipart/alternative")) {
					Multipart bodyMultiPart = (Multipart) part.getContent();
					BodyPart bodyPart = null;
					for (int j = 0; j < bodyMultiPart.getCount(); j++) {
						bodyPart = bodyMultiPart.getBodyPart(j);
						if (preferHtml) {
							if (bodyPart.isMimeType("text/html")) {
								return bodyPart;
							}
						} else {
							if (bodyPart.isMimeType("text/plain")) {
								return bodyPart;
							}
						}
					}
					// When no part has the preferred type, the search goes on in the last part,
					// e.g. a text/plain part followed by a multipart/related holding the html; an
					// empty alternative ends here with null.
					return getBody(bodyPart, preferHtml);
				} else if (part.isMimeType("multipart/*")) {
					Multipart multipart = (Multipart)part.getContent();
					int count = multipart.getCount();
					// the body is searched in the first part
					if (count > 0) {
						return getBody(multipart.getBodyPart(0), preferHtml);
					}
				} else {
					// Parts with an attachment or inline disposition are never taken as the body,
					// so an inline text part yields null.
					if (!isAttachment(part)) {
						return part;
					}
				}
			} catch (Exception e) {
				logger.error("cannot get body ?!", e);
			}
		}
		return null;
	}

	/**
	 * Get message body from a message as string.
	 *
	 * @param message the message to be checked
	 * @param preferHtml true to prefer html body instead of text body (if any)
	 * @return the body or null if content type is not provided or an error occurs
	 */
	public static String getBodyAsString(Message message, boolean preferHtml) {
		Part part = getBody(message, preferHtml);
		if (part != null) {
			try {
				return part.getContent().toString();
			} catch (Exception e) {
				logger.error("cannot get body ?!", e);
			}
		}
		return null;
	}

	/**
	 * Check if a part is html or not.
	 *
	 * @param part the part to be checked
	 * @return true if part is an html part else false
	 */
	public static boolean isHtml(Part part) {
		try {
			return part != null && part.isMimeType("text/html");
		} catch (MessagingException e) {
			logger.error("cannot get mime type ?!", e);
			return false;
		}
	}

	/**
	 * Get attached files names in a mime part.
	 *
	 * @param part the part to be checked
	 * @return the attached files names or an empty list if any
	 */
	public static List<String> getAttachedFiles(Part part) {
		List<String> attachedFiles = new LinkedList<String>();
		if (part != null) {
			try {
				if (part.isMimeType("multipart/*")) {
					Multipart multipart = (Multipart) part.getContent();
					int count = multipart.getCount();
					for (int i = 0 ; i < count ; i++) {
						BodyPart bodyPart = multipart.getBodyPart(i);
						if (isAttachment(bodyPart)) {
							// Only direct children are inspected; attachments inside nested
							// multiparts are not listed.
							String fileName = decodeFileName(bodyPart.getFileName());
							if (fileName != null) {
								attachedFiles.add(fileName);
							}
						}
					}
				} else if (isAttachment(part)) {
					String fileName = decodeFileName(part.getFileName());
					if (fileName != null) {
						attachedFiles.add(fileName);
					}
				}
			} catch (Exception e) {
				logger.error("cannot get attached files ?!", e);
			}
		}
		return attachedFiles;
	}

	/**
	 * Get an attached files in a mime part.
	 *
	 * @param part the part to be checked
	 * @param fileName name of the file to search
	 * @return the attached file or null if any
	 */
	public static File getAttachedFile(Part part, String fileName) {
		// The first attachment whose decoded name matches wins; a non-multipart attachment part is
		// saved whatever its name.
		if (part != null && fileName != null) {
			try {
				if (part.isMimeType("multipart/*")) {
					Multipart multipart = (Multipart) part.getContent();
					int count = multipart.getCount();
					for (int i = 0 ; i < count ; i++) {
						BodyPart bodyPart = multipart.getBodyPart(i);
						if (isAttachment(bodyPart)) {
							String currentFileName = decodeFileName(bodyPart.getFileName());
							if (fileName.equals(currentFileName)) {
								return saveAttachedFile(bodyPart, fileName);
							}
						}
					}
				} else if (isAttachment(part)) {
					return saveAttachedFile(part, fileName);
				}
			} catch (Exception e) {
				logger.error("cannot get attached file " + fileName + " from email ?!");
			}
		}
		return null;
	}

	/**
	 * Save a mime message in a file.
	 *
	 * @param message the message
	 * @param destinationFile file in which to save it (if set to null, a temporary file will be created)
	 * @return the message file
	 * @throws IOException if save fails
	 * @throws MessagingException if save fails
	 */
	public static File saveMessage(Message message, File destinationFile) throws MessagingException, IOException {
		FileOutputStream fileOutputStream = null;
		try {
			// A null destination gives a temporary file deleted at JVM exit; an existing file is
			// overwritten.
			if (destinationFile == null) {
				destinationFile = File.createTempFile("email", ".tmp");
				destinationFile.deleteOnExit();
			} else if (!destinationFile.isFile() && !FileUtil.replaceWithNewFile(destinationFile)) {
				throw new IOException("cannot create file " + destinationFile + " ?!");
			}

			fileOutputStream = new FileOutputStream(destinationFile);
			message.writeTo(fileOutputStream);
			return destinationFile;
		} finally {
			StreamUtil.close(fileOutputStream);
		}
	}

	private static String decodeFileName(String fileName) {
		try {
			// Names that are not a single encoded word make decodeWord throw and come back
			// unchanged.
			return MimeUtility.decodeWord(fileName);
		} catch (Exception e) {
			return fileName;
		}
	}

	/**
	 * Test if this part can be view as an attached file.
	 * 
	 * @param part the part to test
	 * @return true if part is an attached file, else false
	 * @throws MessagingException if the disposition cannot be read
	 */
	private static boolean isAttachment(Part part) throws MessagingException {
		String disposition = part.getDisposition();
		// Inline parts count as attachments here, as well as parts with an attachment disposition.
		return disposition != null && (disposition.equals(Part.ATTACHMENT) || disposition.equals(Part.INLINE));
	}

	/**
	 * Save an attached file from email into a temporary file.
	 *
	 * @param part the part to be checked
	 * @param fileName name of the file to search
	 * @return the attached file
	 * @throws Exception if save of file fail
	 */
	private static File saveAttachedFile(Part part, String fileName) throws Exception {
		return saveAttachedFile(part, fileName, null);
	}
	/**
	 * Save an attached file from email into a temporary file.
	 *
	 * @param part the part to be checked
	 * @param fileName name of the file to search
	 * @param directory the directory in which to save file if any
	 * @return the attached file
	 * @throws Exception if save of file fail
	 */
	private static File saveAttachedFile(Part part, String fileName, File directory) throws Exception {
		// calculate suffix
		String suffix = null;
		if (fileName != null) {
			// Only the last path segment is used, so the suffix cannot carry separators, e.g.
			// "docs/report.pdf" gives ".pdf".
			String name = baseName(fileName);
			int index = name.lastIndexOf('.');
			if (index != -1) {
				suffix = name.substring(index);
			}
		}
		if (suffix == null) {
			String contentType = part.getContentType();
			if (contentType != null) {
				// Without an extension the suffix comes from the MIME subtype, e.g. "image/png;
				// name=logo" gives ".png"; with neither, the platform default temporary suffix is
				// used.
				int index = contentType.lastIndexOf('/');
				if (index != -1) {
					suffix = "." + baseName(contentType.substring(index + 1));
					index = suffix.indexOf(';');
					if (index != -1) {
						suffix = suffix.substring(0, index);
					}
				}
			}
		}
		// create temp file
		File tempFile = File.createTempFile("attached", suffix, directory);
		tempFile.deleteOnExit();
		// save stream
		StreamUtil.copy(part.getInputStream(), new FileOutputStream(tempFile));
		return tempFile;
	}

	/**
	 * Get the last segment of a name, after any path separator.
	 *
	 * @param name the name
	 * @return the part of the name after its last '/' or '\'
	 */
	private static String baseName(String name) {
		// Both separators are handled; with none the index is -1 and the whole name is returned,
		// e.g. "a\\b/c.txt" gives "c.txt".
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(index + 1);
	}

	/**
	 * Display an attached file (using default program for its extension).
	 * 
	 * @param component component from which this action is performed
	 * @param attachedFile the file to display
	 */
	public static void displayAttachedFile(Component component, File attachedFile) {
		if (attachedFile != null) {
			try {
				SwingUtil.showDocument(component, attachedFile.toURI().toURL());
			} catch (MalformedURLException e) {}
		}
	}

	/**
	 * Convert a list of email addresses to an array of InternetAddress.
	 * 
	 * @param addresses a list of email
	 * @return an array of InternetAddress
	 */
	private static InternetAddress[] createInternetAddresses(List<String> addresses) {
		if (addresses == null) {
			return null;
		}
		List<InternetAddress> internetAddresses = new ArrayList<InternetAddress>(addresses.size());
		for (String address : addresses) {
			try {
				internetAddresses.add(new InternetAddress(address));
			} catch (MessagingException e) {
				logger.error("invalid email address : " + address, e);
			}
		}
		// Invalid entries are skipped, so the array can be shorter than the list or empty; a null
		// list gives null instead.
		return internetAddresses.toArray(new InternetAddress[0]);
	}

	/**
	 * Class that containing information about an email
	 * as html page (html body and attached files, if any).
	 * 
	 */
	public static class MessageAsHtmlPage {
		private String body;
		private File htmlFile;
		private File filesDirectory;

		private MessageAsHtmlPage(String body, File htmlFile, File filesDirectory) {
			this.body = body;
			this.htmlFile = htmlFile;
			this.filesDirectory = filesDirectory;
		}
		/**
		 * Get html body of this page.
		 * 
		 * @return body as html
		 */
		public String getBody() {
			return body;
		}
		/**
		 * Get file containing html of email.
		 * This file is located in a temporary directory.
		 * 
		 * @return file containing html body
		 */
		public File getHtmlFile() {
			return htmlFile;
		}

		/**
		 * Delete files create to compose this page.
		 */
		public void delete() {
			// Removes the html file and the directory of saved images.
			FileUtil.delete(htmlFile);
			FileUtil.delete(filesDirectory);
		}
	}

	/**
	 * Get information about an email
	 * as a html page (html body and attached files, if any).
	 * This method create a directory in temporary directory
	 * in which there is html files and its associated attached files, if any.
	 * 
	 * @param message email to parse
	 * @return the information about this email
	 * @throws Exception if process fails
	 */
	public static MessageAsHtmlPage mimeMessageToHtml(MimeMessage message) throws Exception {
		File bodyFile = File.createTempFile("body", ".html");
		bodyFile.deleteOnExit();
		File filesDirectory = new File(bodyFile.getParentFile(), bodyFile.getName() + "_files");
		// The directory is registered for deletion before the files saved into it, and exit-time
		// deletion runs in reverse order of registration, so its files go first and the then-empty
		// directory can be removed.
		filesDirectory.deleteOnExit();
		FileUtil.mkdirs(filesDirectory);

		Part bodyPart = MailUtil.getBody(message, true);
		// With no body found, an empty string is still wrapped as a page.
		String body = bodyPart != null ? String.valueOf(bodyPart.getContent()) : "";
		MimeMultipart relatedPart = null;

		if (bodyPart instanceof BodyPart) {
			// Walks up through enclosing multiparts to the nearest multipart/related, whose parts
			// hold the cid images.
			MimeMultipart parent = (MimeMultipart) ((BodyPart) bodyPart).getParent();
			while (parent != null) {
				Part parentPart = parent.getParent();
				if (parentPart.isMimeType("multipart/related")) {
					relatedPart = parent;
					break;
				} else if (parentPart instanceof BodyPart) {
					parent = (MimeMultipart) ((BodyPart) parentPart).getParent();
				} else {
					// exit loop
					parent = null;
				}
			}
		}
		if (isHtml(bodyPart) && relatedPart != null) {
			// Case-insensitive and double quotes only, e.g. src="cid:file1" gives the id "file1",
			// which is looked up as Content-ID "<file1>", the form createRelated writes.
			Pattern pattern = Pattern.compile("(?i)src=\\s*\"cid:([^\"]*)\"");
			Matcher matcher = pattern.matcher(body);
			StringBuffer stringBuffer = new StringBuffer();
			while (matcher.find()) {
				String cid = matcher.group(1);
				Part part = relatedPart.getBodyPart("<" + cid + ">");
				if (part != null) {
					String fileName = MailUtil.decodeFileName(part.getFileName());
					File tempFile = MailUtil.saveAttachedFile(part, fileName, filesDirectory);
					matcher.appendReplacement(stringBuffer, "src=\"" + tempFile.toURI().toURL() + "\"");
				} else {
					// An unknown cid replaces the whole src attribute with the literal text
					// "unknown".
					matcher.appendReplacement(stringBuffer, "unknown");
				}
			}
			matcher.appendTail(stringBuffer);
			body = stringBuffer.toString();
		} else {
			body = Strings.toHtmlPage(body);
		}
		// remove content-type meta tags
		body = body.replaceAll("(?i)<meta\\s*http-equiv\\s*=\\s*\"*content-type[^>]*>", "");

		// save it
		FileUtil.save(bodyFile, body);

		return new MessageAsHtmlPage(body, bodyFile, filesDirectory);
	}

	/**
	 * Modify img src in html, use a cid instead of url src in body and create mime body parts.
	 *
	 * @param body html body to parse
	 * @param relatedParts list in which to store created related mime body parts
	 * @return the new body using cid instead of url
	 * @throws MessagingException if create of parts fails
	 * @throws MalformedURLException if url fail
	 */
	private static String createRelated(String body, 
			List<MimeBodyPart> relatedParts) throws MessagingException, MalformedURLException {
		// Only double-quoted, lower-case "src=" values are rewritten; a value that is not an
		// absolute URL, such as "img/a.png", is emptied rather than embedded.
		Pattern pattern = Pattern.compile("src=\\s*\"([^\"]+)\"");
		Matcher matcher = pattern.matcher(body);

		int id = 1;
		StringBuffer stringBuffer = null;
		while (matcher.find()) {
			if (stringBuffer == null) {
				stringBuffer = new StringBuffer();
			}
			URL url;
			try {
				url = new URL(matcher.group(1));
			} catch (MalformedURLException e) {
				logger.warn("malformed url in message ?!", e);
				url = null;
			}
			if (url != null) {
				matcher.appendReplacement(stringBuffer, "src=\"cid:file" + id + "\"");

				MimeBodyPart mimeBodyPart = new MimeBodyPart();
				// The image is read through this DataHandler when the message is saved or written,
				// not here, so an unreachable URL fails in saveMimeMessage and makes it return
				// null.
				mimeBodyPart.setDataHandler(new DataHandler(url));
				// The id rises only for valid URLs, so each "cid:fileN" in the body matches
				// exactly one Content-ID "<fileN>".
				mimeBodyPart.setHeader("Content-ID", "<file" + id++ + ">");
				relatedParts.add(mimeBodyPart);
			} else {
				matcher.appendReplacement(stringBuffer, "src=\"\"");
			}
		}
		if (stringBuffer != null) {
			matcher.appendTail(stringBuffer);
			return stringBuffer.toString();
		}
		// no related
		return body;
	}
}
