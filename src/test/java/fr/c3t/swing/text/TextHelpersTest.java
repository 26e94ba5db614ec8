/*
 * Exercises text helpers with a real display: the two CSV import pages (file preview, then field
 * mapping), a background CSV reader, a regular expression tester, documents that reject text, and
 * a popup list autocompleter. Swing work goes through onEdt, dialogs are answered with answer, and
 * slow results are polled with waitFor. After each test every window is disposed, so a leftover
 * frame or dialog cannot affect the next test.
 */
package fr.c3t.swing.text;

import static fr.c3t.swing.DialogsTest.answer;
import static fr.c3t.swing.DialogsTest.waitFor;
import static fr.c3t.swing.SwingTestUtil.find;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.c3t.swing.PropertySheetErrorException;
import fr.c3t.swing.autocompleter.ListAutoCompleter;
import fr.c3t.swing.text.CSVMapperPanel.MappingField;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.BadLocationException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CSV import pages and reader, regex tester, constrained documents, list autocompletion (under Xvfb).
 */
public class TextHelpersTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void disposeWindows() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  /**
   * Writes the content as UTF-8 to a new temporary file.
   */
  private File csv(String content) throws Exception {
    File file = folder.newFile();
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void csvImportPages() throws Exception {
    // A header line and two rows, the second with a quoted field that contains the delimiter.
    File file = csv("nom;prenom\nDupont;Jean\n\"A;B\";C\n");
    CSVFilePreviewPanel preview = onEdt(() -> {
      CSVFilePreviewPanel p = new CSVFilePreviewPanel();
      p.setQuote('"');
      p.setFieldNameInHeader(true);
      p.fileNameTextField.setText(file.getPath());
      // Called with null as if the validate button were pressed; the preview fills later, hence
      // the wait on its row count.
      p.validateButton_actionPerformed(null);
      return p;
    });
    waitFor("preview", () -> preview.previewTable.getRowCount() == 2);
    assertEquals(Arrays.asList("nom", "prenom"), preview.getFileFieldNames());
    // Quoted A;B stays one field, Dupont is the example of the first field, and the delimiter
    // reads ';' although the test never set it.
    assertEquals("A;B", preview.previewTable.getValueAt(1, 0));
    assertEquals("Dupont", preview.getCSVFields().get(0).getExample());
    assertEquals(';', preview.getDelimiter());
    preview.check();

    // field mapping page, fields pre-selected by name
    CSVMapperPanel mapper = onEdt(() -> {
      CSVMapperPanel m = new CSVMapperPanel();
      m.setCSVFields(preview.getCSVFields());
      // Fields whose names equal the CSV headers are matched: 0 to nom and 1 to prenom in one map,
      // the inverse in the other.
      m.setFields(Arrays.asList("nom", "prenom"));
      return m;
    });
    Map<Integer, String> expected = new HashMap<Integer, String>();
    expected.put(0, "nom");
    expected.put(1, "prenom");
    assertEquals(expected, mapper.getCSVIndexToFieldMap());
    assertEquals(Integer.valueOf(1), mapper.getFieldToCSVIndexMap().get("prenom"));
    mapper.check();
    assertTrue(mapper.apply());
    // After the fields are replaced, only Nom still matches a CSV column, so check must fail with
    // a message naming Ville.
    onEdt(() -> mapper.setMappingFields(Arrays.asList(new MappingField("Nom", "nom", true),
        new MappingField("Ville", "ville", true))));
    assertEquals(Collections.singletonMap(0, "nom"), mapper.getCSVIndexToFieldMap());
    try {
      mapper.check();
      fail();
    } catch (PropertySheetErrorException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("Ville"));
    }

    // an empty file: an error dialog, no failure behind it
    List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
    // The default uncaught handler is swapped so that an exception on any thread while handling
    // the empty file is recorded and asserted absent; finally restores the saved handler.
    Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
    try {
      File empty = csv("");
      onEdt(() -> {
        preview.fileNameTextField.setText(empty.getPath());
        preview.validateButton_actionPerformed(null);
      });
      answer("Erreur", JOptionPane.OK_OPTION);
      // A no-op onEdt round trip lets earlier queued event work run before failures is checked.
      onEdt(() -> null);
      assertEquals(Collections.emptyList(), failures);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(saved);
    }
  }

  /** Reads a file with the given quote, returns its lines. */
  private List<List<String>> read(File file, char quote, boolean checkColumns) throws Exception {
    List<List<String>> lines = new ArrayList<List<String>>();
    // Only data lines reach handleLine, since the header line never appears in the expected
    // results.
    CSVFileWorker worker = new CSVFileWorker(file.getPath(), ';', quote, true) {
      @Override
      protected boolean handleLine(Line line) {
        lines.add(Arrays.asList(line.getLine()));
        return true;
      }
    };
    worker.setCheckColumnsCount(checkColumns);
    // execute and then get wait for the background read to end before the lines are returned.
    worker.execute();
    worker.get();
    return lines;
  }

  @Test
  public void backgroundCsvReader() throws Exception {
    File file = csv("h1;h2;h3\na;\"b;c\";d\n");
    assertEquals(Arrays.asList(Arrays.asList("a", "b;c", "d")), read(file, '"', false));
    // no quote character: quotes are plain text
    assertEquals(Arrays.asList(Arrays.asList("a", "\"b", "c\"", "d")), read(file, ' ', false));

    // lines of the wrong width are listed in a dialog
    File ragged = csv("h1;h2\na;b\nc\nd;e\n");
    List<List<String>> lines = new ArrayList<List<String>>();
    // The read runs on the event thread so this thread can answer its error dialog; the one-field
    // line c is dropped, leaving a;b and d;e.
    javax.swing.SwingUtilities.invokeLater(() -> {
      try {
        lines.addAll(read(ragged, ' ', true));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    answer("Erreur", JOptionPane.OK_OPTION);
    waitFor("read", () -> lines.size() == 2);
    assertEquals(Arrays.asList("d", "e"), lines.get(1));
  }

  @Test
  public void regularExpressionTester() throws Exception {
    // The result area updates on its own after the pattern and text are typed, so it is polled.
    RegularExpressionTestPanel panel = onEdt(() -> new RegularExpressionTestPanel());
    JTextArea result = find(panel, JTextArea.class);
    onEdt(() -> {
      find(panel, JTextField.class).setText("(\\w+)@");
      find(panel, JTextPane.class).setText("a@b c@d");
    });
    waitFor("result", () -> result.getText().startsWith("2 correspondance(s)"));
    // (\w+)@ matches twice in a@b c@d, and group 1 of the second match is c.
    assertTrue(result.getText(), result.getText().contains("Groupe 1 : c"));
    // An unbalanced parenthesis must produce an invalid-pattern message.
    onEdt(() -> find(panel, JTextField.class).setText("("));
    waitFor("error", () -> result.getText().contains("invalide"));
  }

  @Test
  public void constrainedDocuments() throws Exception {
    // At most 3 characters, digits only: an insert containing a letter is refused whole, and 34
    // would exceed three characters, leaving 12.
    LimitedDocument numeric = new LimitedDocument(3, true, false);
    numeric.insertString(0, "12a", null);
    assertEquals(0, numeric.getLength());
    numeric.insertString(0, "12", null);
    numeric.insertString(2, "34", null);
    assertEquals("12", numeric.getText(0, numeric.getLength()));
    // Up to 10 characters under a name rule: a leading digit is refused, a_1 passes and a space is
    // refused.
    LimitedDocument variable = new LimitedDocument(10, false, true);
    variable.insertString(0, "1a", null);
    assertEquals(0, variable.getLength());
    variable.insertString(0, "a_1", null);
    variable.insertString(3, " ", null);
    assertEquals("a_1", variable.getText(0, variable.getLength()));
  }

  /**
   * Returns the popup at the head of the current menu selection path when it is showing, else
   * null.
   */
  private static JPopupMenu shownPopup() {
    MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
    return path.length > 0 && path[0] instanceof JPopupMenu && ((JPopupMenu) path[0]).isShowing()
        ? (JPopupMenu) path[0] : null;
  }

  /**
   * Runs the action bound to the bare key in the field, as a key press would.
   */
  private static void key(JTextField field, int code) {
    field.getActionForKeyStroke(KeyStroke.getKeyStroke(code, 0)).actionPerformed(new ActionEvent(field, 0, null));
  }

  @Test
  public void listAutocompletion() throws Exception {
    // The field is shown in a frame so that the autocompleter's popup can appear.
    JTextField field = onEdt(() -> {
      JTextField f = new JTextField(20);
      new ListAutoCompleter(f, Arrays.asList("alpha", "beta", "alphabet"));
      JFrame frame = new JFrame();
      frame.add(f);
      frame.pack();
      frame.setVisible(true);
      return f;
    });
    waitFor("shown", () -> field.isShowing());
    // Matching ignores case and keeps the two entries starting with alp: alpha and alphabet.
    onEdt(() -> field.setText("ALP"));
    waitFor("popup", () -> shownPopup() != null);
    JList<?> list = find(shownPopup(), JList.class);
    assertEquals(2, list.getModel().getSize());
    // Down twice and then up ends on alpha, and Enter writes it and closes the popup.
    onEdt(() -> {
      key(field, KeyEvent.VK_DOWN);
      key(field, KeyEvent.VK_DOWN);
      key(field, KeyEvent.VK_UP);
      key(field, KeyEvent.VK_ENTER);
    });
    assertEquals("alpha", field.getText());
    assertEquals(null, onEdt(() -> shownPopup()));
    onEdt(() -> field.setText("bet"));
    waitFor("popup again", () -> shownPopup() != null);
    // Escape hides the popup and leaves the typed text unchanged.
    onEdt(() -> key(field, KeyEvent.VK_ESCAPE));
    assertEquals(null, onEdt(() -> shownPopup()));
    assertEquals("bet", field.getText());
  }
}
