/*
 * Tries a regular expression against text typed or loaded from a file, shows matches in bold green
 * and writes a summary with capture groups. Any edit to the expression field or the text restarts
 * a 500 ms single-shot timer, so matching waits for a pause in typing. On the event thread the
 * timer takes both inputs and hands them to a SwingWorker, which compiles and matches in the
 * background. done() applies the result only if no newer edit is pending and it is still the
 * latest worker. The highlighting flag is raised while the panel restyles the text itself, so
 * those style-change events do not restart the timer.
 */
package fr.c3t.swing.text;

import static javax.swing.GroupLayout.DEFAULT_SIZE;
import static javax.swing.GroupLayout.PREFERRED_SIZE;
import static javax.swing.LayoutStyle.ComponentPlacement.RELATED;
import static javax.swing.LayoutStyle.ComponentPlacement.UNRELATED;

import fr.c3t.io.FileUtil;
import fr.c3t.util.Strings;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTitledSeparator;

public class RegularExpressionTestPanel extends JPanel {
    private static Logger logger = Logger.getLogger(RegularExpressionTestPanel.class);

    /**
     * NORMAL is laid over the whole text before each result to remove earlier highlights, and
     * MATCH is laid over each match.
     */
    private static final SimpleAttributeSet NORMAL = new SimpleAttributeSet();
    private static final SimpleAttributeSet MATCH = new SimpleAttributeSet();
    /**
     * Background given to the expression field when it is empty, does not compile or finds no
     * match.
     */
    private static final Color ERROR_BACKGROUND;

    static {
        StyleConstants.setBold(NORMAL, false);
        StyleConstants.setForeground(NORMAL, Color.BLACK);
        StyleConstants.setBold(MATCH, true);
        StyleConstants.setForeground(MATCH, Color.GREEN);
        ERROR_BACKGROUND = Color.RED;
    }

    /**
     * Captured right after initComponents and restored on every successful match.
     */
    private Color normalBackground;
    private JFileChooser fileChooser;
    private javax.swing.Timer timer;
    /**
     * Read and written only on the event thread, since Swing Timer actions and SwingWorker.done
     * both run there.
     */
    private boolean highlighting;
    /**
     * The most recently started worker; an older worker that finishes later sees it is no longer
     * this one and drops its result.
     */
    private SwingWorker<List<Sequence>, Void> worker;

    /**
     * Création d'une instance de RegularExpressionTestPanel
     */
    public RegularExpressionTestPanel() {
        // Must come first, because the field's background and both documents are used right after.
        initComponents();
        normalBackground = regexTextField.getBackground();

        final DocumentListener documentListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                update();
            }

            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                update();
            }

            // restart resets the full 500 ms delay, so continuous typing keeps postponing the
            // match.
            private void update() {
                if (!highlighting) {
                    timer.restart();
                }
            }
        };

        timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final String regex = regexTextField.getText();
                // An empty expression is reported without starting a worker; the flag is raised
                // because setResultError restyles the text pane, which fires a change event.
                if (Strings.isEmpty(regex)) {
                    highlighting = true;
                    setResultError("Veuillez entrer une expression régulière...");
                    highlighting = false;
                    return;
                }
                // The text is copied here on the event thread so the worker only ever sees this
                // string; if reading fails the pass is skipped.
                final StyledDocument document = textPane.getStyledDocument();
                final String text;
                try {
                    text = document.getText(0, document.getLength());
                } catch (BadLocationException e1) {
                    return;
                }
                // highlighting the matches is ignored by the listener so that it does not restart the timer
                worker = new SwingWorker<List<Sequence>, Void>() {
                    protected List<Sequence> doInBackground() throws Exception {
                        return doMatch(text, regex);
                    }

                    protected void done() {
                        // Example: the user types while matching runs, the timer is running again
                        // and the result is dropped; a later timer shot replaces worker, so this
                        // one is stale too. Stale workers are not cancelled and still run to
                        // completion.
                        if (timer.isRunning() || worker != this) {
                            return;
                        }
                        highlighting = true;
                        try {
                            setResultOk(get());
                        } catch (InterruptedException e) {
                            // interrupted
                        } catch (ExecutionException e) {
                            // The cause is the exception thrown by doMatch, so its message is
                            // either the invalid-pattern or the no-match text.
                            setResultError(e.getCause().getMessage());
                        }
                        highlighting = false;
                    }

                };
                worker.execute();
            }

        });
        // Single-shot: one match per pause instead of one every 500 ms.
        timer.setRepeats(false);

        // Attached last, because update dereferences timer.
        regexTextField.getDocument().addDocumentListener(documentListener);
        textPane.getDocument().addDocumentListener(documentListener);
    }

    /**
     * A compile failure is replaced by a user-facing message. Each find gives a start and a length
     * plus groups 1..groupCount, and a group that took no part is recorded as null. Example:
     * "(a)(b)?" on "a" gives one sequence at 0 with length 1 and groups "a" and null. An empty
     * result is thrown as an error, so the user sees "Pas de correspondance" rather than zero
     * matches.
     */
    private List<Sequence> doMatch(final String text, final String regex) throws Exception {
        final Pattern pattern;
        try {
            pattern = Pattern.compile(regex);
        } catch (Exception e) {
            throw new Exception("L'expression régulière est invalide");
        }

        final Matcher matcher = pattern.matcher(text);

        final List<Sequence> sequences = new LinkedList<Sequence>();
        while (matcher.find()) {
            final Sequence sequence = new Sequence(matcher.start(), matcher.end() - matcher.start());
            for (int i = 1; i <= matcher.groupCount(); i++) {
                sequence.addGroup(matcher.group(i));
            }
            sequences.add(sequence);
        }
        if (sequences.isEmpty()) {
            throw new Exception("Pas de correspondance");
        }
        return sequences;
    }

    private void setResultError(final String error) {
        final StyledDocument document = textPane.getStyledDocument();
        // Highlights are removed over the whole text before the message is shown.
        document.setCharacterAttributes(0, document.getLength(), NORMAL, false);
        regexTextField.setBackground(ERROR_BACKGROUND);
        resultTextArea.setText(error);
    }

    /**
     * The header counts every match, but a numbered block is written only for matches with groups,
     * numbered by position among all matches. Example: two matches of a pattern without groups
     * produce only "2 correspondance(s) trouvée(s)". A null group prints as "null".
     */
    private void setResultOk(final List<Sequence> sequences) {
        final StyledDocument document = textPane.getStyledDocument();
        document.setCharacterAttributes(0, document.getLength(), NORMAL, false);
        regexTextField.setBackground(normalBackground);
        final StringBuilder result = new StringBuilder();
        result.append(sequences.size() + " correspondance(s) trouvée(s)\n");
        int i = 0;
        for (Sequence sequence : sequences) {
            // Offsets come from the snapshot taken by the timer; they still fit because done()
            // drops the result when the text was edited since.
            document.setCharacterAttributes(sequence.start, sequence.length, MATCH, false);
            i++;
            final List<String> groups = sequence.getGroups();
            if (groups.size() > 0) {
                result.append("***** Correspondance " + i + " *****\n");
                int j = 0;
                for (String group : groups) {
                    result.append("\tGroupe " + (++j) + " : " + group + '\n');
                }
            }
        }
        resultTextArea.setText(result.toString());
    }

    /**
     * Start offset and length of one match in the snapshot text, plus its captured groups; the
     * list is created only when the pattern has groups.
     */
    private static class Sequence {
        private int start;
        private int length;
        private List<String> groups;

        public Sequence(final int start, final int length) {
            this.start = start;
            this.length = length;
        }

        private void addGroup(final String string) {
            if (groups == null) {
                groups = new LinkedList<String>();
            }
            groups.add(string);
        }

        private List<String> getGroups() {
            // Callers iterate without a null check; with no groups they get an empty immutable
            // list.
            return groups != null ? groups : Collections.<String>emptyList();
        }
    }

    private void openFile() {
        // Created on first use and kept, so later dialogs reuse the same chooser instance.
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            try {
                // Replacing the text fires document events, so the timer restarts and the loaded
                // text is matched; a load failure is only logged.
                textPane.setText(FileUtil.load(file));
            } catch (IOException e) {
                logger.error("cannot load file " + file + " ?!", e);
            }
        }
    }

    /**
     * Components are created and titled, then placed with GroupLayout; the result area and text
     * pane are built last and put into scroll panes already in the layout.
     */
    private void initComponents() {

        label = new JLabel();
        regexTextField = new JTextField();
        textLabel = new JLabel();
        scrollPane = new JScrollPane();
        resultScrollPane = new JScrollPane();
        openButton = new JButton();
        openButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });
        resultSeparator = new JXTitledSeparator();
        testSeparator = new JXTitledSeparator();

        label.setText("Expression régulière :");

        textLabel.setText("Texte :");

        openButton.setText("Charger un fichier...");

        resultSeparator.setTitle("Résultat");

        testSeparator.setTitle("Test");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, everything shares one column between container gaps, with each label
        // followed by its growing field and the open button aligned to the trailing edge.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addComponent(resultScrollPane, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 719, Short.MAX_VALUE)
                                        .addComponent(testSeparator, GroupLayout.DEFAULT_SIZE, 719, Short.MAX_VALUE)
                                        .addComponent(openButton)
                                        .addComponent(resultSeparator, GroupLayout.PREFERRED_SIZE, 719, Short.MAX_VALUE)
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(label)
                                                .addPreferredGap(RELATED)
                                                .addComponent(regexTextField, GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE))
                                        .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(textLabel)
                                                .addPreferredGap(RELATED)
                                                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 680, Short.MAX_VALUE)))
                                .addContainerGap())

        );
        // Vertically: test title, expression row, text area (the one part that grows), open
        // button, result title and a fixed 143-pixel result area.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()

                                .addComponent(testSeparator, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)

                                .addPreferredGap(RELATED)

                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(label)
                                        .addComponent(regexTextField, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE))

                                .addPreferredGap(UNRELATED)

                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(textLabel)
                                        .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE))

                                .addPreferredGap(RELATED)

                                .addComponent(openButton)

                                .addGap(18)

                                .addComponent(resultSeparator, PREFERRED_SIZE, DEFAULT_SIZE, PREFERRED_SIZE)

                                .addPreferredGap(RELATED)

                                .addComponent(resultScrollPane, PREFERRED_SIZE, 143, PREFERRED_SIZE)

                                .addContainerGap())

        );

        resultTextArea = new JTextArea();
        resultTextArea.setEditable(false);
        resultTextArea.setRows(5);
        resultScrollPane.setViewportView(resultTextArea);

        textPane = new JTextPane();
        scrollPane.setViewportView(textPane);
    }
	
    private JLabel label;
    private JTextField regexTextField;
    private JLabel textLabel;
    private JScrollPane scrollPane;
    private JTextPane textPane;
    private JScrollPane resultScrollPane;
    private JTextArea resultTextArea;
    private JButton openButton;
    private JXTitledSeparator resultSeparator;
    private JXTitledSeparator testSeparator;

}
