/*
 * Swing panel for composing an email, with a sender field, a growing list of recipient rows that
 * each pick To, Cc or Bcc, a subject, a TinyMCE HTML body editor hosted in a native browser, and
 * an attachment list. init clears the form and can prefill it from an existing message, either as
 * a reply built by JavaMail or as a forward, and it quotes the original body and adds an optional
 * signature. The property-sheet check calls createMail, which validates the addresses and saves
 * the message through MailUtil.saveMimeMessage, keeping the resulting file for getEmailFile. The
 * fields replyMessage and messageAsHtmlPage carry state from init to doCreateMail.
 */
package fr.c3t.mail;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JHTMLEditor;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import fr.c3t.swing.ListBasedListModel;
import fr.c3t.swing.PropertySheetErrorException;
import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.StandardPropertySheet;
import fr.c3t.util.Strings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

public class EmailComposerPanel extends JPanel implements StandardPropertySheet {
    private static Logger logger = Logger.getLogger(EmailComposerPanel.class);

    /**
     * Reply built by init when not forwarding, and handed to saveMimeMessage. It is null for a new
     * mail, for a forward, or after clear.
     */
    private MimeMessage replyMessage;
    /**
     * HTML rendering of the original message made by init. doCreateMail deletes it and resets it
     * to null after a save attempt.
     */
    private MailUtil.MessageAsHtmlPage messageAsHtmlPage;
    /**
     * File written by the last successful doCreateMail; it stays null until then.
     */
    private File emailFile;
    private JHTMLEditor bodyEditor;

    /**
     * The combo box in each recipient row shows these constants through toString, so the French
     * labels are what the user sees. doCreateMail switches on the selected constant to route each
     * address to the To, Cc or Bcc list.
     */
    private enum Type {
        TO("Pour :"),
        CC("Copie à :"),
        BCC("Copie cachée à :");
        private String toString;

        private Type(String toString) {
            this.toString = toString;
        }

        @Override
        public String toString() {
            return toString;
        }
    }

    /**
     * Holds File objects from the chooser, or whatever addAttachedFiles is given. createMail casts
     * every entry to File, so only files may be added before a mail is created.
     */
    private ListBasedListModel<Object> attachedFilesModel = new ListBasedListModel<Object>();

    public EmailComposerPanel() {
        // Opens the native interface that DJ Native Swing components need, and does so before the
        // JHTMLEditor is built below.
        NativeInterface.open();

        initComponents();

        // Replaces the GridLayout that initComponents set with a vertical stack. The panel starts
        // with one To row and is sized to four rows' height.
        recipientsPanel.setLayout(new VerticalLayout(0));
        RecipientPanel recipientPanel = new RecipientPanel(Type.TO);
        recipientsPanel.add(recipientPanel);
        recipientsPanel.setSize(new Dimension(recipientsPanel.getPreferredSize().width, 4 * recipientPanel.getPreferredSize().height));

        // Each value is a JavaScript literal: strings are single-quoted and false is bare. Only
        // the first toolbar row has buttons, the UI language is French, and convert_urls false
        // keeps links as written.
        Map<String, String> options = new HashMap<String, String>();
        options.put("theme_advanced_buttons1", "'bold,italic,underline,strikethrough,|,justifyleft,justifycenter,justifyright,justifyfull,|,undo,redo,|,cut,copy,paste,pastetext,pasteword,|,"
                + "forecolor,backcolor,bullist,numlist,|,outdent,indent,|,charmap'");
        options.put("theme_advanced_buttons2", "''");
        options.put("theme_advanced_buttons3", "''");
        options.put("theme_advanced_toolbar_location", "'top'");
        options.put("theme_advanced_toolbar_align", "'left'");
        options.put("language", "'fr'");
        options.put("convert_urls", "false");

        bodyEditor = new JHTMLEditor(JHTMLEditor.HTMLEditorImplementation.TinyMCE,
                new NSOption[]{
                        JHTMLEditor.TinyMCEOptions.setOptions(options)
                }
        );

        bodyPanel.add(bodyEditor, BorderLayout.CENTER);

        // Replaces the placeholder model from initComponents. The renderer shows renderFile's
        // result, so a file appears by its name only.
        attachedFilesList.setModel(attachedFilesModel);
        attachedFilesList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {
                return super.getListCellRendererComponent(list,
                        renderFile(value),
                        index,
                        isSelected,
                        cellHasFocus);
            }
        });
    }

    /**
     * Nothing is committed here; building and saving the mail happens in check.
     */
    public boolean apply() {
        return true;
    }

    public void cancel() {

    }

    /**
     * Saves the mail as part of validation, so a check that passes leaves emailFile set. Any
     * missing or invalid field ends it with a PropertySheetErrorException.
     */
    public void check() throws PropertySheetException {
        createMail();
    }

    public void editedObjectPropertiesChanged() {

    }

    public void help() {

    }

    public void setEditedObject(Object editedObject) {

    }

    public void init(MimeMessage mimeMessage, boolean replyAll, boolean forward) {
        init(mimeMessage, replyAll, forward, null, false);
    }

    /**
     * Always starts from clear. With a null message the body holds only the signature (or is
     * empty) and a single blank To row is added. A reply uses JavaMail's reply(replyAll) to get
     * recipients and subject. A forward adds the "Tr: " prefix only once, so "Hello" becomes "Tr:
     * Hello" and "Tr: Hello" is kept as is.
     */
    public void init(MimeMessage mimeMessage, boolean replyAll, boolean forward, String signature, boolean signatureBelow) {
        clear();

        if (mimeMessage == null) {
            bodyEditor.setHTMLContent(addSignature(null, signature, signatureBelow));
            recipientsPanel.add(new RecipientPanel(Type.TO));
            return;
        }

        String subject = null;

        try {
            subject = mimeMessage.getSubject();
            if (subject == null) {
                subject = "";
            }

            if (!forward) {
                replyMessage = (MimeMessage) mimeMessage.reply(replyAll);
                // The reply's To and Cc recipients become prefilled rows in that order. A null
                // array means none of that type.
                Address[] to = replyMessage.getRecipients(Message.RecipientType.TO);
                if (to != null) {
                    for (Address address : to) {
                        recipientsPanel.add(new RecipientPanel(Type.TO, MailUtil.addressToString(address)));
                    }
                }
                Address[] cc = replyMessage.getRecipients(Message.RecipientType.CC);
                if (cc != null) {
                    for (Address address : cc) {
                        recipientsPanel.add(new RecipientPanel(Type.CC, MailUtil.addressToString(address)));
                    }
                }

                subjectTextField.setText(replyMessage.getSubject());
            } else {
                if (!subject.startsWith("Tr: ")) {
                    subject = "Tr: " + subject;
                }
                subjectTextField.setText(subject);
            }
        } catch (MessagingException e) {
            // The error is only logged, and the form keeps whatever was filled before the failure.
            logger.error("cannot init reply message ?!", e);
        }

        try {
            String sender = MailUtil.addressesToString(mimeMessage.getFrom());
            // An absent sent date yields an empty string, so the prefix reads "Le , sender a écrit
            // :".
            String sentDate = mimeMessage.getSentDate() != null ? DateFormat.getDateTimeInstance().format(mimeMessage.getSentDate()) : "";

            // The prefix is built as plain text with newlines and HTML-encoded afterwards. A reply
            // gets an attribution line, or a dated line if there is no sender, and a forward gets
            // a header block with subject, date and sender.
            String prefix;
            if (!forward) {
                if (sender != null) {
                    prefix = "\n\nLe " + sentDate + ", " + sender + " a écrit :\n";
                } else {
                    prefix = "\n\nMessage original daté du " + sentDate + " :\n";
                }
            } else {
                prefix = "\n\n-------- Message original ----------\n\n"
                        + "Sujet : " + subject + "\n"
                        + "Date : " + sentDate + "\n"
                        + "De : " + (sender != null ? sender : "") + "\n";
            }
            prefix = Strings.htmlEncode(prefix);

            messageAsHtmlPage = MailUtil.mimeMessageToHtml(mimeMessage);
            String body = messageAsHtmlPage.getBody();

            // Group 1 of the pattern is taken as the inner body. The prefix goes in front of it
            // and the original content is wrapped in a cite blockquote. Without a match the body
            // is used unchanged, with no prefix and no quote.
            Matcher matcher = Strings.BODY_FINDER_PATTERN.matcher(body);
            if (matcher.find()) {
                body = body.substring(0, matcher.start(1))
                        + prefix
                        + "<blockquote type=\"cite\">"
                        + matcher.group(1)
                        + "</blockquote>"
                        + body.substring(matcher.end(1));
            }

            bodyEditor.setHTMLContent(addSignature(body, signature, signatureBelow));
        } catch (Exception e) {
            logger.error("cannot initialize body ?!", e);
        }

        // Ensures at least one editable row, for example after a forward or a reply whose
        // recipients could not be read.
        if (recipientsPanel.getComponentCount() == 0) {
            recipientsPanel.add(new RecipientPanel(Type.TO));
        }
    }

    /**
     * An empty signature returns the body, or "" when the body is null. An HTML signature is used
     * as given and plain text is encoded first. For example, body B with signature S gives
     * "B<BR><BR>S" when signatureBelow is true, or "<BR><BR>S<BR>B" when it is false.
     */
    private String addSignature(String body, String signature, boolean signatureBelow) {
        if (Strings.isEmpty(signature)) {
            return body == null ? "" : body;
        }

        if (body == null) {
            body = "";
        }

        String content = Strings.containsHtml(signature) ? signature : Strings.htmlEncode(signature);
        content = signatureBelow ? (body + "<BR><BR>" + content) : ("<BR><BR>" + content + "<BR>" + body);

        return content;
    }

    public File getEmailFile() {
        return emailFile;
    }

    /**
     * Resets the reply, recipients, sender, subject and body. messageAsHtmlPage and emailFile are
     * left as they were. The scroll pane is revalidated so the removed rows disappear from the
     * layout.
     */
    private void clear() {
        replyMessage = null;
        recipientsPanel.removeAll();
        recipientsScrollPane.validate();
        fromTextField.setText("");
        subjectTextField.setText("");
        bodyEditor.setHTMLContent("");
    }

    public void setFrom(String from) {
        fromTextField.setText(from);
    }

    /**
     * Runs when Enter is pressed in a row. It adds a new row only if that row has text and is the
     * last one, so pressing Enter in an earlier row does nothing. The new row copies the type of
     * its neighbour, and the view scrolls to the bottom and puts focus in the new field.
     */
    private void addRecipientIfNecessary(RecipientPanel invoker) {
        if (Strings.isEmpty(invoker.getAddress())) {
            return;
        }

        List<Component> list = Arrays.asList(recipientsPanel.getComponents());
        int index = list.indexOf(invoker);
        if (index < 0 || index != list.size() - 1) {
            return;
        }

        RecipientPanel recipientPanel = new RecipientPanel(invoker.getType());
        recipientsPanel.add(recipientPanel);
        recipientsScrollPane.validate();
        recipientsScrollPane.getVerticalScrollBar().setValue(recipientsScrollPane.getVerticalScrollBar().getMaximum());

        recipientPanel.addressTextField.requestFocus();
    }

    private void removeRecipientIfNecessary(RecipientPanel invoker) {
        List<Component> list = Arrays.asList(recipientsPanel.getComponents());
        int index = list.indexOf(invoker);
        // The first row (index 0) is never removed, so at least one row remains. A row not found
        // (-1) is ignored too.
        if (index <= 0) {
            return;
        }

        recipientsPanel.remove(invoker);
        recipientsScrollPane.validate();
        recipientsScrollPane.repaint();

        // Rows before the removed one keep their positions, so index - 1 is the row just above it,
        // and it gets the focus.
        RecipientPanel recipientPanel = (RecipientPanel) recipientsPanel.getComponent(index - 1);
        recipientPanel.addressTextField.requestFocus();
    }

    @SuppressWarnings("serial")
    private class RecipientPanel extends JPanel {
        private JComboBox typeComboBox;
        private JTextField addressTextField;
        /**
         * Counts down on each Backspace release, and the row is removed when it reaches 0. It
         * starts at 1, so Backspace in a new empty field removes it at once. With text "a", the
         * Backspace that empties the field sets 2 through removeUpdate and the release drops it to
         * 1, so a second Backspace is needed. A deletion that leaves text sets -1, which never
         * reaches 0.
         */
        private int deleteLevel;

        public RecipientPanel() {
            deleteLevel = 1;
            typeComboBox = new JComboBox(Type.values());
            addressTextField = new JTextField();

            setLayout(new GridBagLayout());
            add(typeComboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            add(addressTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            addressTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Deferred with invokeLater, so the row is added after the current action
                    // event has been dispatched.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addRecipientIfNecessary(RecipientPanel.this);
                        }
                    });
                }
            });

            // Backspace in an already empty field removes this recipient line
            addressTextField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                }

                public void removeUpdate(DocumentEvent e) {
                    // Typing does not touch the counter; only deletions reset it, to 2 when the
                    // field became empty and to -1 otherwise.
                    deleteLevel = e.getDocument().getLength() == 0 ? 2 : -1;
                }

                public void changedUpdate(DocumentEvent e) {
                }
            });

            addressTextField.addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {
                }

                public void keyPressed(KeyEvent e) {
                }

                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && --deleteLevel == 0) {
                        removeRecipientIfNecessary(RecipientPanel.this);
                    }
                }
            });
        }

        public RecipientPanel(Type type) {
            this(type, null);
        }

        /**
         * A null type leaves the combo on its first item, To. A null address leaves the field
         * empty.
         */
        public RecipientPanel(Type type, String address) {
            this();

            if (type != null) {
                typeComboBox.setSelectedItem(type);
            }

            addressTextField.setText(address);
        }

        public Type getType() {
            return (Type) typeComboBox.getSelectedItem();
        }

        public String getAddress() {
            return addressTextField.getText();
        }
    }

    /**
     * The chooser allows multi-selection, so every chosen file is appended. Cancelling adds
     * nothing.
     */
    protected void addAttachedFile() {
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = fileChooser.getSelectedFiles();
            if (selectedFiles != null) {
                attachedFilesModel.addAll(Arrays.asList(selectedFiles));
            }
        }
    }

    /**
     * Appends the entries as given; they must be File objects for createMail to accept them.
     */
    protected void addAttachedFiles(List<?> files) {
        attachedFilesModel.addAll(files);
    }

    protected List<Object> getAttachedFiles() {
        return attachedFilesModel.getList();
    }

    public JPanel getBodyPanel() {
        return bodyPanel;
    }

    /**
     * Plain text is HTML-encoded, while text that already contains HTML is inserted as is.
     * TinyMCE's mceInsertContent command puts it at the editor's current selection. The JavaScript
     * call is queued with invokeLater and runs later on the event thread.
     */
    public void insertText(String text) {
        if (Strings.isEmpty(text)) {
            return;
        }

        final String htmlText = Strings.containsHtml(text) ? text : Strings.htmlEncode(text);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bodyEditor.getWebBrowser().executeJavascript(JWebBrowser.createJavascriptFunctionCall("tinyMCE.execCommand",
                        new Object[]{
                                "mceInsertContent",
                                false,
                                htmlText
                        }
                ));
            }
        });
    }

    /**
     * Files are shown by name without their directory, and any other value is shown as itself.
     */
    protected Object renderFile(Object file) {
        return file instanceof File ? ((File) file).getName() : file;
    }

    /**
     * Copies the model into a typed list, casting every entry to File.
     */
    protected void createMail() throws PropertySheetErrorException {
        List<File> attachedFiles = new LinkedList<File>();
        for (Object file : attachedFilesModel.getList()) {
            attachedFiles.add((File) file);
        }

        doCreateMail(attachedFiles);
    }

    /**
     * Validation order: a missing sender is reported against the sender field, then the sender and
     * each non-blank recipient row are parsed, and at least one To address is required. Blank rows
     * are skipped. Any AddressException is reported with its offending string from getRef.
     * Validation errors are thrown before the save, so messageAsHtmlPage survives a failed check
     * and is released only after a save attempt, whether or not it succeeded.
     */
    protected void doCreateMail(List<File> attachedFiles) throws PropertySheetErrorException {
        List<Address> toAddresses = new LinkedList<Address>();
        List<Address> ccAddresses = new LinkedList<Address>();
        List<Address> bccAddresses = new LinkedList<Address>();

        InternetAddress fromAddress;

        try {
            if (Strings.isEmpty(fromTextField.getText())) {
                throw new PropertySheetErrorException("Veuillez préciser un expéditeur.", fromTextField);
            }

            fromAddress = new InternetAddress(fromTextField.getText());

            List<Component> list = Arrays.asList(recipientsPanel.getComponents());

            for (Component component : list) {
                RecipientPanel recipientPanel = (RecipientPanel) component;
                if (Strings.isEmpty(recipientPanel.getAddress())) {
                    continue;
                }

                Address address = new InternetAddress(recipientPanel.getAddress());
                switch (recipientPanel.getType()) {
                    case TO:
                        toAddresses.add(address);
                        break;

                    case CC:
                        ccAddresses.add(address);
                        break;

                    case BCC:
                        bccAddresses.add(address);
                        break;
                }
            }

            if (toAddresses.isEmpty()) {
                throw new PropertySheetErrorException("Un destinataire doit être saisi.", null);
            }
        } catch (AddressException e) {
            throw new PropertySheetErrorException("L'adresse " + e.getRef() + " est invalide.", null);
        }

        emailFile = MailUtil.saveMimeMessage(replyMessage, fromAddress, toAddresses.toArray(new Address[0]),
                ccAddresses.toArray(new Address[0]), bccAddresses.toArray(new Address[0]), subjectTextField.getText(),
                bodyEditor.getHTMLContent(), attachedFiles, null);

        if (messageAsHtmlPage != null) {
            messageAsHtmlPage.delete();
            messageAsHtmlPage = null;
        }

        // A null result from saveMimeMessage is the only signal of a save failure here, and it is
        // reported as an internal error.
        if (emailFile == null) {
            throw new PropertySheetErrorException("Une erreur interne empêche la création du courriel.", null);
        }
    }

    /**
     * Builds the widget tree. A vertical split puts the header and attachment area above the body
     * panel. Inside the header area a horizontal split puts sender, recipients and subject on the
     * left and attachments on the right, with resize weight 1.0 giving any extra width to the left
     * side.
     */
    @SuppressWarnings("serial")
    private void initComponents() {
        popupMenu = new JPopupMenu();
        deleteMenuItem = new JMenuItem();
        addMenuItem = new JMenuItem();
        fileChooser = new JFileChooser();
        jSplitPane1 = new JSplitPane();
        bodyPanel = new JPanel();
        jSplitPane2 = new JSplitPane();
        jPanel1 = new JPanel();
        fromTextField = new JTextField();
        subjectTextField = new JTextField();
        jLabel3 = new JLabel();
        jLabel1 = new JLabel();
        recipientsScrollPane = new JScrollPane();
        recipientsPanel = new JPanel();
        attachedFilesPanel = new JPanel();
        jLabel2 = new JLabel();
        jScrollPane3 = new JScrollPane();
        attachedFilesList = new JList();

        deleteMenuItem.setText("Supprimer la pièce jointe");
        deleteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteMenuItemActionPerformed(evt);
            }
        });
        popupMenu.add(deleteMenuItem);

        addMenuItem.setText("Joindre des fichiers...");
        addMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addMenuItemActionPerformed(evt);
            }
        });
        popupMenu.add(addMenuItem);

        fileChooser.setDialogTitle(addMenuItem.getText());
        fileChooser.setMultiSelectionEnabled(true);

        setLayout(new BorderLayout());

        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

        bodyPanel.setLayout(new BorderLayout());
        jSplitPane1.setRightComponent(bodyPanel);

        jSplitPane2.setResizeWeight(1.0);

        jLabel3.setText("Sujet :");

        jLabel1.setText("Expéditeur :");

        // Temporary layout; the constructor replaces it with a vertical stack.
        recipientsPanel.setLayout(new GridLayout(0, 1));

        recipientsScrollPane.setViewportView(recipientsPanel);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(recipientsScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(fromTextField, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE))
                                        .addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel3)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(subjectTextField, GroupLayout.DEFAULT_SIZE, 243, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel1)
                                        .addComponent(fromTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(recipientsScrollPane, GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jLabel3)
                                        .addComponent(subjectTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );

        jSplitPane2.setLeftComponent(jPanel1);

        jLabel2.setText("Pièces jointes :");

        // Placeholder content; the constructor installs the real attachment model.
        attachedFilesList.setModel(new AbstractListModel() {
            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        // The prototype value fixes the cell size from this string instead of measuring each
        // entry.
        attachedFilesList.setPrototypeCellValue("un nom de fichier super long");
        attachedFilesList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                attachedFilesListMouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(attachedFilesList);

        GroupLayout attachedFilesPanelLayout = new GroupLayout(attachedFilesPanel);
        attachedFilesPanel.setLayout(attachedFilesPanelLayout);
        attachedFilesPanelLayout.setHorizontalGroup(
                attachedFilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(attachedFilesPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(attachedFilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane3)
                                        .addComponent(jLabel2))
                                .addContainerGap())
        );
        attachedFilesPanelLayout.setVerticalGroup(
                attachedFilesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(attachedFilesPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jScrollPane3)
                                .addContainerGap())
        );

        jSplitPane2.setRightComponent(attachedFilesPanel);

        jSplitPane1.setLeftComponent(jSplitPane2);

        add(jSplitPane1, BorderLayout.CENTER);
    }

    /**
     * The modifiers must equal the mask exactly, so a click with Shift or Ctrl held does nothing.
     * A right click selects the row under the pointer and shows the menu, with Delete enabled only
     * over a row. A left click opens the chooser only when it maps to no row.
     */
    private void attachedFilesListMouseClicked(MouseEvent evt) {
        if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
            // JList.locationToIndex returns the nearest cell and gives -1 only for an empty list.
            // Once a file is attached, a click below the last row maps to that row, and a left
            // click there does not open the chooser.
            int index = attachedFilesList.locationToIndex(evt.getPoint());
            if (index != -1) {
                attachedFilesList.setSelectedIndex(index);
                deleteMenuItem.setEnabled(true);
            } else {
                deleteMenuItem.setEnabled(false);
            }

            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        } else if (evt.getModifiers() == InputEvent.BUTTON1_MASK &&
                attachedFilesList.locationToIndex(evt.getPoint()) == -1) {
            addAttachedFile();
        }
    }

    private void deleteMenuItemActionPerformed(ActionEvent evt) {
        // Removes the row selected by the right click that opened the menu.
        attachedFilesModel.remove(attachedFilesList.getSelectedIndex());
    }

    private void addMenuItemActionPerformed(ActionEvent evt) {
        addAttachedFile();
    }

    private JMenuItem addMenuItem;
    private JList attachedFilesList;
    private JPanel attachedFilesPanel;
    private JPanel bodyPanel;
    private JMenuItem deleteMenuItem;
    private JFileChooser fileChooser;
    private JTextField fromTextField;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JScrollPane jScrollPane3;
    private JSplitPane jSplitPane1;
    private JSplitPane jSplitPane2;
    private JPopupMenu popupMenu;
    private JPanel recipientsPanel;
    private JScrollPane recipientsScrollPane;
    private JTextField subjectTextField;
}
