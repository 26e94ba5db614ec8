/*
 * Shows one email in a Swing panel: a header of sender, date, subject, To and Cc labels, the body
 * rendered to an HTML file and loaded in an embedded native browser, and a wrapped list of
 * attachment names at the bottom. setMimeMessage always starts by calling clear, so the two
 * methods share the mimeMessage and messageAsHtmlPage state and never leave a previous page
 * behind. Browser navigation is posted to the event queue with invokeLater. Double-clicking an
 * attachment name hands the matching attachment of the current message to MailUtil for display.
 */
package fr.c3t.mail;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import fr.c3t.util.DateUtil;
import fr.c3t.util.Strings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class EmailReaderPanel extends javax.swing.JPanel {

    private static Logger logger = Logger.getLogger(EmailReaderPanel.class);

    /**
     * Message currently shown; set to null by clear and stays null when setMimeMessage receives
     * null.
     */
    private MimeMessage mimeMessage;

    /**
     * Rendered page of the current message, kept so that clear can call delete() on it before the
     * next message replaces it.
     */
    private MailUtil.MessageAsHtmlPage messageAsHtmlPage;

    private JWebBrowser webBrowser;

    /**
     * Creates new form EmailReaderPanel
     */
    public EmailReaderPanel() {
        // Must run first: it creates bodyPanel and the labels, which the browser setup below and
        // clear rely on.
        initComponents();
        // Empty option array, so the browser is created with no extra NativeSwing options, and all
        // of its bars are hidden below so only the page shows.
        webBrowser = new JWebBrowser(new NSOption[]{});
        webBrowser.setPreferredSize(new Dimension(800, 600));
        webBrowser.setButtonBarVisible(false);
        webBrowser.setLocationBarVisible(false);
        webBrowser.setStatusBarVisible(false);
        webBrowser.setMenuBarVisible(false);
        // bodyPanel is itself in the CENTER of this panel, so the browser takes all space not used
        // by the header and the attachment list.
        bodyPanel.add(webBrowser, BorderLayout.CENTER);
    }

    public MimeMessage getMimeMessage() {
        return mimeMessage;
    }

    public void setMimeMessage(MimeMessage mimeMessage) {
        // Resets labels, deletes the previous page and queues a blank navigation before anything
        // new is set; a null message therefore leaves the panel empty.
        clear();
        if (mimeMessage == null){
            return;
        }
        this.mimeMessage = mimeMessage;
        try {
            subjectLabel.setText(this.mimeMessage.getSubject());
            fromLabel.setText(MailUtil.addressesToString(this.mimeMessage.getFrom()));
            dateLabel.setText(DateUtil.dateToString(this.mimeMessage.getSentDate()));
            toLabel.setText(MailUtil.addressesToString(this.mimeMessage.getRecipients(Message.RecipientType.TO)));
            String ccAddresses = MailUtil.addressesToString(this.mimeMessage.getRecipients(Message.RecipientType.CC));
            ccLabel.setText(ccAddresses);
            // Cc value and its caption are hidden together when the joined Cc string is empty, so
            // no dangling "Copie à :" row appears.
            ccLabel.setVisible(!Strings.isEmpty(ccAddresses));
            ccLabelLabel.setVisible(!Strings.isEmpty(ccAddresses));
            List<String> attachedFiles = MailUtil.getAttachedFiles(this.mimeMessage);
            // A null or empty attachment list hides the list; the model needs no reset there
            // because clear already installed an empty one.
            if (attachedFiles != null && !attachedFiles.isEmpty()) {
                attachedFilesList.setVisible(true);
                DefaultListModel listModel = new DefaultListModel();
                for (String attachedFile : attachedFiles) {
                    listModel.addElement(attachedFile);
                }
                attachedFilesList.setModel(listModel);
            } else {
                attachedFilesList.setVisible(false);
            }

            // The message body is written out as an HTML page, and the browser is pointed at that
            // file through its file URI turned into a URL string.
            messageAsHtmlPage = MailUtil.mimeMessageToHtml(this.mimeMessage);
            final String url = messageAsHtmlPage.getHtmlFile().toURI().toURL().toString();
            // This navigation is queued after the about:blank one queued by clear, so the event
            // queue runs them in that order and the message page is the one left showing.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    webBrowser.navigate(url);
                }
            });
        } catch (Exception e) {
            // Any failure is only logged; labels set before the failure keep their values and
            // mimeMessage stays set.
            logger.error("cannot load email ?!", e);
        }
    }

    /**
     * Resets every field of the view; the browser is sent to about:blank through invokeLater like
     * the real page, so both navigations run on the event thread in call order.
     */
    public void clear() {
        mimeMessage = null;
        if (messageAsHtmlPage != null) {
            messageAsHtmlPage.delete();
            messageAsHtmlPage = null;
        }
        subjectLabel.setText(null);
        fromLabel.setText(null);
        dateLabel.setText(null);
        toLabel.setText(null);
        ccLabel.setText(null);
        ccLabel.setVisible(false);
        ccLabelLabel.setVisible(false);
        attachedFilesList.setModel(new DefaultListModel());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                webBrowser.navigate("about:blank");
            }
        });
    }

    /**
     * Only double-clicks act; the selected list value is the attachment name, which MailUtil looks
     * up in the current message before displaying it with this panel as parent.
     */
    private void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            MailUtil.displayAttachedFile(this, MailUtil.getAttachedFile(mimeMessage, (String) attachedFilesList.getSelectedValue()));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        bodyPanel = new javax.swing.JPanel();
        headerPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        ccLabelLabel = new javax.swing.JLabel();
        fromLabel = new javax.swing.JLabel();
        subjectLabel = new javax.swing.JLabel();
        toLabel = new javax.swing.JLabel();
        ccLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        attachedFilesList = new javax.swing.JList();

        setLayout(new java.awt.BorderLayout());

        bodyPanel.setLayout(new java.awt.BorderLayout());
        add(bodyPanel, java.awt.BorderLayout.CENTER);

        jLabel1.setText("De :");

        jLabel2.setText("Sujet :");

        jLabel3.setText("Pour :");

        ccLabelLabel.setText("Copie à :");

        // Placeholder texts stay visible until clear or setMimeMessage first runs, since the
        // constructor does not call either.
        fromLabel.setText("jLabel5");

        subjectLabel.setText("jLabel5");

        toLabel.setText("jLabel5");

        ccLabel.setText("jLabel5");

        dateLabel.setText("jLabel5");

        javax.swing.GroupLayout headerPanelLayout = new javax.swing.GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        // Captions are stacked right-aligned in one column and values in the next; on the first
        // row a stretchable gap pushes dateLabel to the far right of fromLabel.
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel3, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(ccLabelLabel, javax.swing.GroupLayout.Alignment.TRAILING))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(headerPanelLayout.createSequentialGroup()
                        .addComponent(fromLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dateLabel))
                    .addComponent(subjectLabel)
                    .addComponent(toLabel)
                    .addComponent(ccLabel))
                .addContainerGap())
        );
        // Four baseline-aligned rows: sender with date, subject, To, then Cc; the trailing
        // stretchable gap keeps the rows packed at the top.
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(fromLabel)
                    .addComponent(dateLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(subjectLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(toLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ccLabelLabel)
                    .addComponent(ccLabel))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(headerPanel, java.awt.BorderLayout.NORTH);

        // Names flow across in wrapped rows, with three rows visible before the scroll pane
        // scrolls.
        attachedFilesList.setLayoutOrientation(javax.swing.JList.HORIZONTAL_WRAP);
        attachedFilesList.setVisibleRowCount(3);
        attachedFilesList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                attachedFilesListMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(attachedFilesList);

        add(jScrollPane1, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Forwards list clicks to mouseClicked, which holds the double-click logic.
     */
    private void attachedFilesListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_attachedFilesListMouseClicked
        mouseClicked(evt);
    }//GEN-LAST:event_attachedFilesListMouseClicked

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JList attachedFilesList;
    private javax.swing.JPanel bodyPanel;
    private javax.swing.JLabel ccLabel;
    private javax.swing.JLabel ccLabelLabel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JLabel toLabel;
    // End of variables declaration//GEN-END:variables
}
