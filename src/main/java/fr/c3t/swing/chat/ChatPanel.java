/*
 * Shows a chat view: a styled transcript above a multi-line input and a send button, with a
 * toolbar for the font and a popup of text snippets. Sending appends the line through addText and
 * fires TEXT_ENTERED with a Text handle that the caller can later mark as read. Remote lines
 * arrive through textReceived and the remote user's typing status arrives through showActivity,
 * and both are queued onto the event thread. ActivityHandler watches the input document and a
 * one-second timer, which runs while the panel is in a hierarchy, and fires ACTIVITY_CHANGED when
 * the local typing state changes.
 */
package fr.c3t.swing.chat;

import fr.c3t.icon.Emoticon;
import fr.c3t.icon.IconDatabase;
import fr.c3t.swing.AbstractC3tAction;
import fr.c3t.swing.SwingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jfree.ui.FontChooserDialog;

public class ChatPanel extends JPanel {

    private static Logger logger = Logger.getLogger(ChatPanel.class);
    
    /**
     * Property names passed to firePropertyChange. The new value for TEXT_ENTERED is a Text, and
     * for ACTIVITY_CHANGED it is an Activity.
     */
    public static final String TEXT_ENTERED = "TextEntered";
    public static final String ACTIVITY_CHANGED = "ActivityChanged";

    /**
     * NONE means empty input, EDITING means recently typed, and EDITED means the input is
     * non-empty but idle longer than EDITED_TIMEOUT.
     */
    public enum Activity {
        NONE, EDITING, EDITED
    }
    ;
    /**
     * Local lines start italic and blue as waiting for read. READ clears the italic and keeps the
     * blue, while activity lines are gray.
     */
    private static final SimpleAttributeSet WAITING_FOR_READ = new SimpleAttributeSet();
    private static final SimpleAttributeSet READ = new SimpleAttributeSet();
    private static final SimpleAttributeSet REMOTE_USER = new SimpleAttributeSet();
    private static final SimpleAttributeSet LOCAL_USER = new SimpleAttributeSet();
    private static final SimpleAttributeSet ACTIVITY = new SimpleAttributeSet();
    static {
        StyleConstants.setBold(LOCAL_USER, true);
        StyleConstants.setForeground(LOCAL_USER, Color.BLUE);

        StyleConstants.setBold(REMOTE_USER, true);

        StyleConstants.setItalic(WAITING_FOR_READ, true);
        StyleConstants.setForeground(WAITING_FOR_READ, Color.BLUE);

        StyleConstants.setItalic(READ, false);
        StyleConstants.setForeground(READ, Color.blue);

        StyleConstants.setForeground(ACTIVITY, Color.gray);
    }
    /**
     * Milliseconds without input after which a non-empty input counts as EDITED. It is checked by
     * a one-second timer, so the switch lands roughly five to six seconds after the last
     * keystroke.
     */
    private static final int EDITED_TIMEOUT = 5000;
    private String localUser;
    /**
     * Null means lines get no time prefix.
     */
    private DateFormat dateFormat;
    /**
     * Handle of the single activity line currently shown, or null.
     */
    private Text activityText;
    private ActivityHandler activityHandler = new ActivityHandler();
    private Map<String, String> helpers = new LinkedHashMap<String, String>();
    private AbstractC3tAction sendAction = new AbstractC3tAction("Envoyer") {

        @Override
        protected void doActionPerformed(ActionEvent event) throws Exception {
            // The input is cleared before the check. StringUtils.isEmpty only rejects null or "",
            // so whitespace-only text is still sent.
            String sendedText = inputTextArea.getText();
            inputTextArea.setText(null);
            if (!StringUtils.isEmpty(sendedText)) {
                Text t = addText(localUser, sendedText, null);
                if (t != null) {
                    // Fired only when insertion succeeded. The old value is null, so each send
                    // produces an event.
                    ChatPanel.this.firePropertyChange(ChatPanel.TEXT_ENTERED, null, t);
                }
            }
        }
    };
    private AbstractC3tAction chooseFont = new AbstractC3tAction("Changer la police", IconDatabase.FONT_24) {

        @Override
        protected void doActionPerformed(ActionEvent event) throws Exception {
            FontChooserDialog dlg = new FontChooserDialog(getParentFrame(event), "Choix de la police", true, chatTextPane.getFont());
            SwingUtil.centerDialog(dlg, true);
            dlg.setVisible(true);
            if (!dlg.isCancelled()) {
                chatTextPane.setFont(dlg.getSelectedFont());
            }
        }
    };
    private JPopupMenu helpersPopupMenu;
    private AbstractC3tAction helpersAction = new AbstractC3tAction("Aide à la rédaction", IconDatabase.EDIT_24) {

        @Override
        protected void doActionPerformed(ActionEvent event) throws Exception {
            // The popup is null when there are no helpers, which is also when this action is
            // disabled.
            if (helpersPopupMenu != null) {
                Component comp = (Component) event.getSource();
                // Opens the popup just to the right of the toolbar button that was clicked.
                helpersPopupMenu.show(toolBar, comp.getX() + comp.getWidth(), comp.getY());
            }
        }
    };

    /** Creates new form ChatPanel */
    public ChatPanel() {
        initComponents();
        addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // Stops the idle timer when the panel leaves its hierarchy, and ancestorAdded
                // restarts it.
                activityHandler.stop();
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }

            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Makes Enter anywhere in the window trigger the send button.
                ChatPanel.this.getRootPane().setDefaultButton(sendButton);

                SwingUtil.highlightComponent(inputTextArea);

                activityHandler.start();
            }
        });

        sendButton.addActionListener(sendAction);

        InputMap inputMap = inputTextArea.getInputMap();
        inputTextArea.getActionMap().put(sendAction.getName(), sendAction);
        // Enter is rebound to send. The area's previous Enter action, which inserts a line break,
        // moves to Shift+Enter as the tooltip says.
        Object oldAction = inputMap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), sendAction.getName());
        if (oldAction != null) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), oldAction);
        }
        // Every edit of the input feeds the typing-state tracking.
        inputTextArea.getDocument().addDocumentListener(activityHandler);

        // Timestamps are on by default. setHelpers(null) initialises the helpers action as
        // disabled and the popup as null.
        setShowDate(true);
        setHelpers(null);
    }

    public void addToolBarAction(Action a) {
        if (a != null) {
            toolBar.add(a);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        toolBar = new javax.swing.JToolBar();
        toolBar.add(chooseFont);
        toolBar.add(helpersAction);
        jScrollPane2 = new javax.swing.JScrollPane();
        chatTextPane = new javax.swing.JTextPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        inputTextArea = new javax.swing.JTextArea();
        sendButton = new javax.swing.JButton();

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // The transcript starts with the input area's font.
        chatTextPane.setFont(inputTextArea.getFont());
        jScrollPane2.setViewportView(chatTextPane);

        inputTextArea.setColumns(20);
        inputTextArea.setLineWrap(true);
        inputTextArea.setRows(4);
        inputTextArea.setToolTipText("Taper SHIFT+ENTREE pour retourner à la ligne.");
        inputTextArea.setWrapStyleWord(true);
        inputTextArea.setDragEnabled(true);
        inputTextArea.setDropMode(javax.swing.DropMode.INSERT);
        jScrollPane1.setViewportView(inputTextArea);

        sendButton.setText("Envoyer");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 772, Short.MAX_VALUE).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 772, Short.MAX_VALUE).addComponent(toolBar, GroupLayout.DEFAULT_SIZE, 772, Short.MAX_VALUE).addComponent(sendButton, GroupLayout.Alignment.TRAILING)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE).addGap(11, 11, 11).addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 369, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(sendButton).addContainerGap()));
    }

    /**
     * Clear all chat area
     */
    public void clear() {
        chatTextPane.setText(null);
    }

    /**
     * Change the local user name
     * @param localUser
     */
    public void setLocalUser(String localUser) {
        this.localUser = localUser;
    }

    /**
     * @return get the local user name
     */
    public String getLocalUser() {
        return localUser;
    }

    public void setShowDate(boolean showDate) {
        // MEDIUM time style gives a locale-dependent time with seconds and no date.
        dateFormat = showDate ? DateFormat.getTimeInstance(DateFormat.MEDIUM) : null;
    }

    public boolean getShowDate() {
        return dateFormat != null;
    }

    /**
     * Can be called from any thread, because the insertion is queued onto the event thread.
     */
    public void textReceived(final String sender, final String text) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                addText(sender, text, null);
            }
        });

    }

    public void setHelpers(Map<String, String> helpers) {
        // Merges into existing helpers, and null only refreshes state. The popup is rebuilt from
        // the whole map on every call.
        if (helpers != null) {
            this.helpers.putAll(helpers);
        }

        helpersAction.setEnabled(!this.helpers.isEmpty());
        helpersPopupMenu = createPopupMenu();
    }

    /**
     * Appends one line as "(time) sender> text", turning emoticons into icons, and returns a Text
     * covering the whole line, or null on failure. The line counts as local only when sender
     * equals a non-null localUser.
     */
    private Text addText(String sender, String text, AttributeSet attrs) {
        boolean localSender = (localUser != null && localUser.equals(sender));

        StyledDocument document = chatTextPane.getStyledDocument();
        // Drops any activity line first so that the offsets below are measured on the final
        // document.
        removeActivityText();

        try {
            int offset = document.getLength();
            // The prefix uses attrs when given, or else the local or remote style. A null sender
            // prints as an empty name.
            document.insertString(document.getLength(), (dateFormat != null ? "(" + dateFormat.format(new Date()) + ") " : "") + StringUtils.defaultString(sender) + "> ", attrs == null ? (localSender ? LOCAL_USER : REMOTE_USER) : attrs);
            int currentPos = 0;
            // Emoticon.locate maps start index to emoticon in ascending order. Plain text between
            // emoticons is inserted unstyled, and currentPos skips each emoticon's characters. For
            // example, in "hi :) ok" with ":)" at 3, the code inserts "hi ", then the icon, sets
            // currentPos to 5, and the tail " ok" follows.
            TreeMap<Integer, Emoticon> emoticons = Emoticon.locate(text);
            for (Map.Entry<Integer, Emoticon> emoticonEntry : emoticons.entrySet()) {
                if (emoticonEntry.getKey() > currentPos) {
                    document.insertString(document.getLength(), text.substring(currentPos, emoticonEntry.getKey()), null);
                }
                // move the caret to the end of the document so that the icon is inserted there
                chatTextPane.setCaretPosition(document.getLength());
                // Setting and then moving the caret to the end leaves an empty selection, so
                // insertIcon adds the icon rather than replacing text.
                chatTextPane.moveCaretPosition(document.getLength());
                chatTextPane.insertIcon(emoticonEntry.getValue().getIcon());
                currentPos = emoticonEntry.getKey() + emoticonEntry.getValue().getText().length();
            }
            if (currentPos < text.length()) {
                document.insertString(document.getLength(), text.substring(currentPos), attrs);
            }
            document.insertString(document.getLength(), "\n", attrs);
            // initially, all messages are in waiting for read mode
            if (localSender) {
                // The local line, from its start offset onward, is marked waiting for read until
                // Text.setRead restyles it. With replace set to false, the styles merge with the
                // existing ones.
                document.setCharacterAttributes(offset, document.getLength(), WAITING_FOR_READ, false);
            }
            // The offset and length span the prefix, the body and the newline. setRead and
            // removeActivityText use them later.
            return new Text(text, offset, document.getLength() - offset);
        }
        catch (BadLocationException ex) {
            logger.error("cannot add text ?!", ex);
        }
        return null;
    }

    public void showActivity(final String remoteUser, final Activity activity) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // NONE only removes the line. Otherwise addText removes the previous activity line
                // before adding the new one, so at most one is shown.
                if (activity == Activity.NONE) {
                    removeActivityText();
                } else {
                    activityText = addText(remoteUser, activity == Activity.EDITING ? "Votre interlocuteur est en train de rédiger un message..." : "Votre interlocuteur a fini de rédiger un message.", ACTIVITY);
                }
            }
        });
    }

    private void removeActivityText() {
        if (activityText != null) {
            try {
                StyledDocument document = chatTextPane.getStyledDocument();
                // Removes exactly the span recorded when the line was added.
                document.remove(activityText.offset, activityText.length);
            }
            catch (BadLocationException ex) {
                logger.error("cannot remove activity text ?! " + activityText, ex);
            }
            // Cleared even when removal failed, so it is not retried.
            activityText = null;
        }
    }

    /**
     * Tracks the local typing state from input edits and periodic timer ticks, and reports changes
     * as ACTIVITY_CHANGED.
     */
    private class ActivityHandler implements DocumentListener, ActionListener {

        private Activity activity = Activity.NONE;
        private javax.swing.Timer timer;
        /**
         * Time of the last input edit in milliseconds, or -1 before any edit.
         */
        private long lastActivity = -1;

        public ActivityHandler() {
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            documentModified(e);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            documentModified(e);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // For example, with a last keystroke at 0 ms, the tick at about 6000 ms sees 6000 >
            // 5000 and switches to EDITED if the input is non-empty. An emptied input was already
            // set to NONE by documentModified.
            if (lastActivity != -1 && System.currentTimeMillis() - lastActivity > EDITED_TIMEOUT && inputTextArea.getText().length() != 0) {
                updateActivity(Activity.EDITED);
            }
        }

        public void start() {
            // Stopping first keeps repeated ancestorAdded calls from leaving a second timer
            // running.
            stop();
            // A Swing Timer, so the ticks run on the event thread every 1000 ms.
            timer = new javax.swing.Timer(1000, this);
            timer.start();
        }

        public void stop() {
            if (timer != null) {
                timer.stop();
                timer = null;
            }
        }

        private void documentModified(DocumentEvent ev) {
            lastActivity = System.currentTimeMillis();
            // Any insertion or removal resets the idle time, so typing after EDITED returns to
            // EDITING, and an emptied input gives NONE.
            updateActivity(ev.getDocument().getLength() != 0 ? Activity.EDITING : Activity.NONE);
        }

        private void updateActivity(Activity activity) {
            // Fires only on a real change, through the enclosing ChatPanel's firePropertyChange.
            if (activity != this.activity) {
                Activity oldActivity = this.activity;
                this.activity = activity;
                firePropertyChange(ACTIVITY_CHANGED, oldActivity, this.activity);
            }
        }
    }

    /**
     * Handle on one transcript line, given to listeners of TEXT_ENTERED.
     */
    public class Text {

        private String text;
        private int offset;
        private int length;

        private Text(String text, int offset, int length) {
            this.text = text;
            this.offset = offset;
            this.length = length;
        }

        public String getText() {
            return text;
        }

        /**
         * Queued onto the event thread. Merging READ clears the italic and keeps the line blue.
         */
        public void setRead() {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {                    
                    StyledDocument document = chatTextPane.getStyledDocument();
                    document.setCharacterAttributes(offset, length, READ, false);
                }
            });
        }
    }

    /**
     * Builds the snippet menu from helper keys, where "#" separates levels: every part but the
     * last names a nested submenu, and the last part is the item label. For example,
     * "Greetings#Hello" gives a Greetings submenu holding Hello, while "Bye" is a top-level item.
     * Submenus are shared by their single part name across all keys, whatever their depth.
     */
    private JPopupMenu createPopupMenu() {

        // Null when there are no helpers, matching the disabled helpers action.
        if (helpers.isEmpty()) {
            return null;
        } else {
            JPopupMenu menu = new JPopupMenu();
            Map<String, JMenu> menus = new HashMap<String, JMenu>();
            for (final String key : helpers.keySet()) {
                String[] parts = key.split("#");
                if (parts.length > 1) {
                    JMenu root = null;
                    for (int i = 0; i < parts.length - 1; i++) {
                        String name = parts[i];
                        JMenu sub = menus.get(name);
                        if (sub == null) {
                            sub = new JMenu(name);
                            menus.put(name, sub);
                            if (root != null) {
                                root.add(sub);
                            } else {
                                menu.add(sub);
                            }
                        }
                        root = sub;
                    }

                    root.add(new AbstractC3tAction(parts[parts.length - 1]) {

                        @Override
                        protected void doActionPerformed(ActionEvent event) throws Exception {
                            // Appends the text of the full key captured for this item.
                            inputTextArea.append(helpers.get(key));
                        }
                    });
                } else {
                    menu.add(new AbstractC3tAction(parts[parts.length - 1]) {

                        @Override
                        protected void doActionPerformed(ActionEvent event) throws Exception {
                            // The action's name, which is its label, is used as the map key here.
                            inputTextArea.append(helpers.get(getName()));
                        }
                    });
                }
            }
            return menu;
        }
    }
    private javax.swing.JTextPane chatTextPane;
    private javax.swing.JTextArea inputTextArea;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JButton sendButton;
    private javax.swing.JToolBar toolBar;
}
