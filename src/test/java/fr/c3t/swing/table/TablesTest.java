/*
 * These tests build each table from a fresh two-row model() and check the decorators that add
 * total, average, delta, percentage and load rows or columns. They also check CachedTableModel
 * loading rows in the background and ObjectsTableModel with reflection and check columns. Further
 * tests cover the number, duration, alert and font renderers and ExcelAdapter's clipboard copy,
 * paste and CSV export. Asynchronous results are polled through waitFor. Each test gets its own
 * temporary folder from the rule.
 */
package fr.c3t.swing.table;

import static fr.c3t.swing.SwingTestUtil.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Totals, load, percentage and delta views, cached and object tables, cell renderers,
 * Excel-style copy, paste and CSV export.
 */
public class TablesTest {

  /**
   * Rows a(1, 10) and b(2, 30). Column 0 is String and the others are Integer, so column sums are
   * x = 3 and y = 40 and averages are 1.5 and 20.
   */
  private static DefaultTableModel model() {
    return new DefaultTableModel(new Object[][] { { "a", 1, 10 }, { "b", 2, 30 } }, new Object[] { "n", "x", "y" }) {
      @Override
      public Class<?> getColumnClass(int c) {
        return c == 0 ? String.class : Integer.class;
      }
    };
  }

  @Test
  public void totalsRows() {
    DefaultTableModel model = model();
    SumTableModelDecorator sum = new SumTableModelDecorator(model);
    // The sum decorator appends one row at index 2 after the two model rows.
    assertEquals(3, sum.getRowCount());
    assertEquals("Total", sum.getValueAt(2, 0));
    assertEquals(Integer.valueOf(3), sum.getValueAt(2, 1));
    assertEquals(Integer.valueOf(40), sum.getValueAt(2, 2));

    AverageTableModelDecorator average = new AverageTableModelDecorator(model);
    assertEquals("Moyenne", average.getValueAt(2, 0));
    assertEquals(1.5, ((Number) average.getValueAt(2, 1)).doubleValue(), 1e-9);

    AverageAndSumTableModelDecorator both = new AverageAndSumTableModelDecorator(model);
    // Two rows are appended: the sum at index 2 and the average at index 3, where y gives (10 +
    // 30) / 2 = 20.
    assertEquals(4, both.getRowCount());
    assertEquals(Integer.valueOf(40), both.getValueAt(2, 2));
    assertEquals(20.0, ((Number) both.getValueAt(3, 2)).doubleValue(), 1e-9);

    // a decorator over a decorator sums the raw rows, and edits reach the model
    SumTableModelDecorator outer = new SumTableModelDecorator(new DeltaTableModelDecorator(model));
    // getRealTableModel unwraps both decorators down to the DefaultTableModel.
    assertEquals(model, outer.getRealTableModel());
    // The edit passes through both decorators into the model. The separate sum decorator then
    // reads 5 + 2 = 7 for column x.
    outer.setValueAt(5, 0, 1);
    assertEquals(5, model.getValueAt(0, 1));
    assertEquals(Integer.valueOf(7), sum.getValueAt(2, 1));
  }

  @Test
  public void sumRowFollowsRowsInASortedTable() {
    DefaultTableModel model = model();
    model.removeRow(1);
    // With one model row the table shows only that row and no total. Adding a second row brings
    // the total row, making 3 rows, and removing it again returns to 1.
    SumTableModelDecorator sum = new SumTableModelDecorator(model);
    JTable table = new JTable(sum);
    table.setAutoCreateRowSorter(true);
    assertEquals(1, table.getRowCount());
    model.addRow(new Object[] { "b", 2, 30 });
    assertEquals(3, table.getRowCount());
    assertEquals("Total", table.getValueAt(2, 0));
    model.removeRow(1);
    assertEquals(1, table.getRowCount());
    // After the removal the sorted view still maps row 0 to "a", so the sorter stayed in step with
    // the decorator's row changes.
    assertEquals("a", table.getValueAt(0, 0));
  }

  @Test
  public void deltaView() {
    DefaultTableModel model = model();
    DeltaTableModelDecorator delta = new DeltaTableModelDecorator(model);
    assertEquals("Delta x", delta.getColumnName(1));
    // Changing row 0's x from 1 to 5 must read as a delta of 4. After a row is added, the test
    // expects row 0's delta to read 0.
    model.setValueAt(5, 0, 1);
    assertEquals(4, delta.getValueAt(0, 1));
    model.addRow(new Object[] { "c", 1, 1 });
    assertEquals(0, delta.getValueAt(0, 1));
  }

  @Test
  public void loadAndPercentageViews() {
    DefaultTableModel model = model();
    PercentageTableModelDecorator percentage = new PercentageTableModelDecorator(model, 4, true);
    assertEquals(3, percentage.getRowCount());
    // Row 0's x is 1 out of a column total of 3, so the cell holds 100 / 3 percent. The added row
    // 2 holds the plain total 3 as a NoRenderNumber.
    assertEquals(100.0 / 3, ((JProgressBarTableCellRender.JProgressBarObject) percentage.getValueAt(0, 1)).doubleValue(), 1e-9);
    assertTrue(percentage.getValueAt(2, 1) instanceof JProgressBarTableCellRender.NoRenderNumber);
    assertEquals(3, ((Number) percentage.getValueAt(2, 1)).intValue());

    // The load view appends a "Total" column: row 0 gives 1 + 10 = 11, and its x cell reads "1
    // (9%)" because 1 / 11 is about 9%.
    RowLoadTableModelDecorator load = new RowLoadTableModelDecorator(model, 3, true, null);
    assertEquals(4, load.getColumnCount());
    assertEquals("Total", load.getColumnName(3));
    assertEquals(11.0, ((Number) load.getValueAt(0, 3)).doubleValue(), 1e-9);
    assertEquals("1 (9%)", load.getValueAt(0, 1).toString());
    // a change in one cell refreshes the whole row's loads
    List<TableModelEvent> events = new ArrayList<TableModelEvent>();
    // An edit to one cell must come back as an update of all columns, because every load in that
    // row depends on the row total.
    load.addTableModelListener(events::add);
    model.setValueAt(5, 0, 1);
    assertEquals(TableModelEvent.ALL_COLUMNS, events.get(0).getColumn());

    // the renderer draws the bar in the colour of its value, red (low) to green (high)
    JProgressBarTableCellRender renderer = new JProgressBarTableCellRender(true, true);
    JTable table = new JTable(percentage);
    // Row 1's y is 30 of 40, or 75%, which must give a colour greener than red but with some red
    // left. A percentage of 0 of 1 must give pure red.
    renderer.getTableCellRendererComponent(table, percentage.getValueAt(1, 2), false, false, 1, 2);
    Color color = renderer.getForeground();
    assertTrue(color.toString(), color.getGreen() > color.getRed() && color.getRed() > 0);
    renderer.getTableCellRendererComponent(table, JProgressBarTableCellRender.getPercentage(0, 1), false, false, 0, 2);
    assertEquals(Color.RED, renderer.getForeground());
    // With the second flag false the scale is reversed, so 1 of 1 (100%) is drawn red.
    JProgressBarTableCellRender reverse = new JProgressBarTableCellRender(true, false);
    reverse.getTableCellRendererComponent(table, JProgressBarTableCellRender.getPercentage(1, 1), false, false, 0, 2);
    assertEquals(Color.RED, reverse.getForeground());
  }
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Polls up to 100 times at 50 ms intervals, about 5 s in all, and then asserts with one final
   * check.
   */
  private static void waitFor(String what, java.util.function.BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue("timeout: " + what, condition.getAsBoolean());
  }

  @Test
  public void cachedTable() throws Exception {
    DefaultTableModel model = model();
    CachedTableModel cached = new CachedTableModel(model);
    List<Integer> updated = Collections.synchronizedList(new ArrayList<Integer>());
    cached.addTableModelListener(e -> {
      if (e.getType() == TableModelEvent.UPDATE) {
        updated.add(e.getFirstRow());
      }
    });
    // The first read of an unloaded cell returns null and queues the row. The value arrives later,
    // followed by an UPDATE event for that row.
    assertEquals(null, cached.getValueAt(0, 0));
    waitFor("row 0 loaded", () -> "a".equals(cached.getValueAt(0, 0)));
    waitFor("update event", () -> updated.contains(0));
    waitFor("row 1 loaded", () -> Integer.valueOf(30).equals(cached.getValueAt(1, 2)));

    // rows inserted or removed in the model are read again at their new place, cached or not
    for (int i = 2; i < 6; i++) {
      model.addRow(new Object[] { "r" + i, i, i });
    }
    waitFor("row 5 loaded", () -> "r5".equals(cached.getValueAt(5, 0)));
    // Inserting at 0 shifts every cached row down by one, so "a" moves to 1, "b" to 2 and "r4" to
    // 5.
    model.insertRow(0, new Object[] { "z", 0, 0 });
    waitFor("rows shifted", () -> "z".equals(cached.getValueAt(0, 0)) && "a".equals(cached.getValueAt(1, 0))
        && "b".equals(cached.getValueAt(2, 0)) && "r4".equals(cached.getValueAt(5, 0)));
    // Removing model row 1 ("a") moves "b" back to row 1 and "r5" back to row 5.
    model.removeRow(1);
    waitFor("row removed", () -> "b".equals(cached.getValueAt(1, 0)) && "r5".equals(cached.getValueAt(5, 0)));
    model.setValueAt("c", 1, 0);
    waitFor("row updated", () -> "c".equals(cached.getValueAt(1, 0)));

    // a queued row that the model no longer has does not stop the loading
    CachedTableModel gaps = new CachedTableModel(model());
    // Row 9 is beyond the two-row model; the read returns null, and row 0 must still load
    // afterwards.
    assertEquals(null, gaps.getValueAt(9, 0));
    waitFor("row 0 loaded after a missing row", () -> "a".equals(gaps.getValueAt(0, 0)));
  }

  /**
   * The ReflectionColumns read these values through the getters for the properties "name" and
   * "size".
   */
  public static class Bean {
    private final String name;
    private final int size;

    public Bean(String name, int size) {
      this.name = name;
      this.size = size;
    }

    public String getName() {
      return name;
    }

    public int getSize() {
      return size;
    }
  }

  @Test
  public void objectsTableModel() throws Exception {
    Bean a = new Bean("a", 1);
    Bean b = new Bean("b", 2);
    ObjectsTableModel<Bean> model = new ObjectsTableModel<Bean>();
    model.addColumn(new ObjectsTableModel.ReflectionColumn<Bean>("Nom", Bean.class, "name"));
    model.addColumn(new ObjectsTableModel.ReflectionColumn<Bean>("Taille", Bean.class, "size"));
    // The check column is created with true here, and the test expects several rows to be checked
    // at once. getCheckedObjects lists them in the order they were checked: b, then a.
    model.addCheckColumn("Choix", true);
    model.setObjects(Arrays.asList(a, b));
    assertEquals(3, model.getColumnCount());
    // The column class comes from the int getter, reported as Integer.
    assertEquals(Integer.class, model.getColumnClass(1));
    assertEquals("b", model.getValueAt(1, 0));
    assertEquals(2, model.getValueAt(1, 1));
    model.setChecked(b);
    assertEquals(Arrays.asList(b), model.getCheckedObjects());
    model.setValueAt(Boolean.TRUE, 0, 2);
    assertEquals(Arrays.asList(b, a), model.getCheckedObjects());

    // selection through a sorted table
    JTable table = new JTable(model);
    model.installColumns(table);
    table.setAutoCreateRowSorter(true);
    // Two toggles sort column 1 descending, so view row 0 is b (size 2); getSelectedObject must
    // map the view row back to the model.
    table.getRowSorter().toggleSortOrder(1);
    table.getRowSorter().toggleSortOrder(1);
    table.setRowSelectionInterval(0, 0);
    assertEquals(b, model.getSelectedObject());
    model.removeObject(b);
    assertEquals(1, table.getRowCount());

    // asynchronous cache: values arrive later
    model.setAsynchronousCache(true);
    // With the asynchronous cache on, the new object's value is read later, so it is polled rather
    // than asserted at once.
    model.addObject(new Bean("c", 3));
    waitFor("cached value", () -> "c".equals(model.getValueAt(1, 0)));
  }

  @Test
  public void objectsTableModelCacheAndCheckColumn() {
    Bean a = new Bean("a", 1);
    Bean b = new Bean("b", 2);
    ObjectsTableModel<Bean> model = new ObjectsTableModel<Bean>(Arrays.asList(a, b));
    model.addColumn(new ObjectsTableModel.ReflectionColumn<Bean>("Nom", Bean.class, "name"));
    model.addCheckColumn("Choix", false);
    model.setUseCache(true);
    // single choice: checking another row unchecks the first one on screen
    model.setValueAt(Boolean.TRUE, 0, 1);
    assertEquals(Boolean.TRUE, model.getValueAt(0, 1));
    model.setValueAt(Boolean.TRUE, 1, 1);
    assertEquals(Boolean.FALSE, model.getValueAt(0, 1));
    assertEquals(Boolean.TRUE, model.getValueAt(1, 1));

    // a removed object is no longer checked
    model.removeObject(b);
    assertEquals(Collections.emptyList(), model.getCheckedObjects());
    model.setChecked(a);
    // remove(0) removes by index; since a was the checked object, no object remains checked.
    model.remove(0);
    assertEquals(null, model.getCheckedObject());

    // two objects with the same identity hash code keep their own cached values
    Map<Integer, Bean> byHash = new HashMap<Integer, Bean>();
    Bean first = null;
    Bean second = null;
    // Creates beans until a new one's identity hash code collides with an earlier one's; put
    // returns that earlier bean, which ends the loop.
    for (int i = 0; second == null; i++) {
      Bean bean = new Bean("n" + i, i);
      first = byHash.put(System.identityHashCode(bean), bean);
      if (first != null) {
        second = bean;
      }
    }
    model.setObjects(Arrays.asList(first, second));
    assertEquals(first.getName(), model.getValueAt(0, 0));
    assertEquals(second.getName(), model.getValueAt(1, 0));
  }

  @Test
  public void cellRenderers() {
    JTable table = new JTable(1, 1);
    JLabel label = (JLabel) DecimalRenderer.STANDARD.getTableCellRendererComponent(table, 1234.5, false, false, 0, 0);
    // The pattern accepts any locale: 1, an optional grouping character, 234, a decimal separator
    // and exactly two decimals, "50".
    assertTrue(label.getText(), label.getText().matches("1\\D?234\\D50"));
    label = (JLabel) DecimalRenderer.INTEGER.getTableCellRendererComponent(table, 7.4, false, false, 0, 0);
    assertEquals("7", label.getText());
    // 3600000 ms is one hour; the renderer must match Duration.format for the same value.
    label = (JLabel) new DurationTableCellRenderer().getTableCellRendererComponent(table, 3600000L, false, false, 0, 0);
    assertEquals(fr.c3t.util.Duration.format(3600000L), label.getText());

    AlertTableCellRenderer alert = new AlertTableCellRenderer();
    // A flagged Value is drawn on red, and an unflagged one keeps the table's own background.
    assertEquals(Color.RED, alert.getTableCellRendererComponent(table, new AlertTableCellRenderer.Value("x", true),
        false, false, 0, 0).getBackground());
    assertEquals(table.getBackground(), alert.getTableCellRendererComponent(table,
        new AlertTableCellRenderer.Value("x", false), false, false, 0, 0).getBackground());

    // "Total" is drawn bold, "Moyenne" italic and any other text plain.
    FontTableCellRenderer fonts = FontTableCellRenderer.TOTAL_AND_AVERAGE;
    assertTrue(fonts.getTableCellRendererComponent(table, "Total", false, false, 0, 0).getFont().isBold());
    assertTrue(fonts.getTableCellRendererComponent(table, "Moyenne", false, false, 0, 0).getFont().isItalic());
    assertTrue(fonts.getTableCellRendererComponent(table, "x", false, false, 0, 0).getFont().isPlain());
  }

  @Test
  public void excelCopyPasteAndExport() throws Exception {
    // The rows become a(null, 10), b(2, 30) and c(3, 20). The null cell is copied as an empty
    // field.
    DefaultTableModel model = model();
    model.addRow(new Object[] { "c", 3, 20 });
    model.setValueAt(null, 0, 1);
    JTable table = new JTable(model);
    table.setAutoCreateRowSorter(true);
    ExcelAdapter adapter = new ExcelAdapter(table);
    table.setCellSelectionEnabled(true);
    // The second call extends the selection to the rectangle from (0,0) to (1,1). Each copied cell
    // is followed by a tab, and each row ends with the line separator.
    table.changeSelection(0, 0, false, false);
    table.changeSelection(1, 1, false, true);
    SwingUtilities.invokeAndWait(() -> adapter.actionPerformed(new ActionEvent(table, 0, "Copy")));
    String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertEquals("a\t\t" + System.lineSeparator() + "b\t2\t" + System.lineSeparator(), copied);

    // paste goes to the selected view rows of a sorted table
    table.getRowSorter().toggleSortOrder(2);
    assertEquals("a", table.getValueAt(0, 0));
    assertEquals("c", table.getValueAt(1, 0));
    table.changeSelection(1, 0, false, false);
    // "x\t9" fills model row 2 from column 0, and "y" goes to the next view row, model row 1.
    // Pasted values arrive as strings.
    StringSelection text = new StringSelection("x\t9\ny");
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
    SwingUtilities.invokeAndWait(() -> adapter.actionPerformed(new ActionEvent(table, 0, "Paste")));
    assertEquals("x", model.getValueAt(2, 0));
    assertEquals("9", model.getValueAt(2, 1));
    assertEquals("y", model.getValueAt(1, 0));
    // an empty cell keeps the next values in their columns, and CR+LF ends a line
    table.changeSelection(0, 0, false, false);
    StringSelection gap = new StringSelection("\t7\r\n");
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(gap, gap);
    SwingUtilities.invokeAndWait(() -> adapter.actionPerformed(new ActionEvent(table, 0, "Paste")));
    assertEquals("", model.getValueAt(0, 0));
    assertEquals("7", model.getValueAt(0, 1));

    // export: the whole model, ';' separated with its header
    File file = new File(folder.getRoot(), "t.csv");
    // invokeLater leaves the test thread free to find the file chooser that the export opens and
    // then approve a file in it.
    SwingUtilities.invokeLater(() -> adapter.exportToCSV());
    JFileChooser[] chooser = new JFileChooser[1];
    waitFor("file chooser", () -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof javax.swing.JDialog) {
          chooser[0] = find(((javax.swing.JDialog) w).getContentPane(), JFileChooser.class);
        }
      }
      return chooser[0] != null;
    });
    SwingUtilities.invokeAndWait(() -> {
      chooser[0].setSelectedFile(file);
      chooser[0].approveSelection();
    });
    waitFor("exported", () -> file.length() > 0);
    List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    assertEquals(4, lines.size());
    assertTrue(lines.get(0), lines.get(0).matches("\"?n\"?;\"?x\"?;\"?y\"?"));
    assertTrue(lines.get(2), lines.get(2).matches("\"?y\"?;\"?2\"?;\"?30\"?"));
  }
}
