/*
 * Exercises the c3t Swing widgets through their public members: each test builds its components,
 * mostly inside onEdt so that creation and clicks run on the event dispatch thread, then asserts
 * on their state from the test thread. Widgets that need a real display are placed in frames, and
 * the @After method disposes every window afterwards. Dialogs and slow conditions are awaited with
 * DialogsTest's waitDialog and waitFor, and child components are located with SwingTestUtil's
 * find. The look-and-feel test restores the previous look and feel and clears its system property
 * in a finally block.
 */
package fr.c3t.swing;

import static fr.c3t.swing.DialogsTest.waitDialog;
import static fr.c3t.swing.DialogsTest.waitFor;
import static fr.c3t.swing.SwingTestUtil.find;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.c3t.icon.Emoticon;
import fr.c3t.icon.IconDatabase;
import fr.c3t.icon.ShadowedIcon;
import fr.c3t.swing.table.ObjectsTableModel;
import fr.c3t.swingx.SwingXUtil;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import fr.c3t.util.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdesktop.swingx.JXHeader;
import org.junit.After;
import org.junit.Test;

/**
 * Lists, tables, actions and small widgets (under Xvfb).
 */
public class WidgetsTest {

  /**
   * Frames shown by a test would otherwise stay open into the next test; disposal goes through
   * onEdt because the windows are Swing components.
   */
  @After
  public void disposeWindows() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  /** A one-column table model of strings. */
  static ObjectsTableModel<String> strings() {
    // The single column, named "nom" and typed String, returns each object as its own value, so
    // column 0 of a row shows the string itself.
    ObjectsTableModel<String> model = new ObjectsTableModel<String>();
    model.addColumn(new ObjectsTableModel.Column<String>("nom", String.class) {
      @Override
      public Object getValue(String object) {
        return object;
      }
    });
    return model;
  }

  @Test
  public void editableLists() throws Exception {
    // Each ITEM_MOVED event is recorded as "old>new", so moving index 1 up is recorded as "1>0".
    List<Object> moves = new ArrayList<Object>();
    JMutableListPanel<String> panel = onEdt(() -> {
      JMutableListPanel<String> p = new JMutableListPanel<String>();
      // The add button appends "x", the item "b" (and only that exact string) can never be
      // deleted, and editing appends "!".
      p.setListener(new AbstractMutableListPanel.MutableListener<String>() {
        public Object createItem() {
          return "x";
        }

        public boolean canRemoveItem(String item) {
          return !"b".equals(item);
        }

        public Object editItem(String item) {
          return item + "!";
        }
      });
      p.addPropertyChangeListener(AbstractMutableListPanel.ITEM_MOVED_PROPERTY,
          (PropertyChangeEvent e) -> moves.add(e.getOldValue() + ">" + e.getNewValue()));
      return p;
    });
    // On an empty panel the add button asks createItem for its item, so the list becomes ["x"].
    onEdt(() -> panel.addButton.doClick());
    assertEquals(Arrays.asList("x"), panel.getItems());
    onEdt(() -> {
      // setItems replaces "x"; with "b" selected at index 1, up swaps it with "a" to give [b, a,
      // c], fires one move event "1>0" and moves the selection to index 0.
      panel.setItems(Arrays.asList("a", "b", "c"));
      panel.setSelectedIndex(1);
      panel.upButton.doClick();
    });
    assertEquals(Arrays.asList("b", "a", "c"), panel.getItems());
    assertEquals(Arrays.asList("1>0"), moves);
    assertEquals(0, panel.getSelectedIndex());
    onEdt(() -> {
      // Edit turns the selected "b" into "b!", giving [b!, a, c]; down on the single item at the
      // last index then wraps it to the top: [c, b!, a].
      panel.editButton.doClick();
      panel.setSelectedIndex(2);
      panel.downButton.doClick();
    });
    assertEquals(Arrays.asList("c", "b!", "a"), panel.getItems());
    onEdt(() -> {
      // With unicity on, addItem("a") is refused because "a" is already present; deleting indices
      // 0 and 2 then removes "c" and "a", and "b!" differs from the protected "b".
      panel.setEnforceUnicity(true);
      panel.addItem("a");
      panel.setSelectedIndices(new int[] { 0, 2 });
      panel.deleteButton.doClick();
    });
    assertEquals(Arrays.asList("b!"), panel.getItems());
    // several items, one at the edge: nothing wraps around
    onEdt(() -> {
      // With two items selected and one of them at index 0, up changes nothing, unlike the
      // single-item wrap above.
      panel.setItems(Arrays.asList("a", "b", "c"));
      panel.setSelectedIndices(new int[] { 0, 2 });
      panel.upButton.doClick();
    });
    assertEquals(Arrays.asList("a", "b", "c"), panel.getItems());

    // table variant, sorted: selections are model rows
    JMutableTablePanel<String> table = onEdt(() -> {
      // The model holds [b, c, a] and the ascending sort shows [a, b, c], so view row 0 is "a"
      // while index 0 given to the panel still means the model's "b".
      JMutableTablePanel<String> p = new JMutableTablePanel<String>();
      p.setObjectsTableModel(strings());
      p.setItems(Arrays.asList("b", "c", "a"));
      p.getTable().getRowSorter().toggleSortOrder(0);
      return p;
    });
    assertEquals("a", table.getTable().getValueAt(0, 0));
    onEdt(() -> table.setSelectedIndex(0));
    assertEquals("b", table.getSelectedItem());
    onEdt(() -> {
      // Model index 1 is "c"; moving it up gives [c, b, a], and the selection follows the moved
      // item.
      table.setSelectedIndex(1);
      table.upButton.doClick();
    });
    assertEquals(Arrays.asList("c", "b", "a"), table.getItems());
    assertEquals(Arrays.asList("c"), table.getSelectedItems());
  }

  @Test
  public void tablePanel() throws Exception {
    // Two of the three rows have "a" in column n, so filtering that column on "a" later leaves two
    // rows.
    DefaultTableModel model = new DefaultTableModel(new Object[][] { { "a", 1 }, { "b", 2 }, { "a", 3 } },
        new Object[] { "n", "v" });
    JTablePanel panel = onEdt(() -> {
      JTablePanel p = new JTablePanel(model);
      javax.swing.JFrame frame = new javax.swing.JFrame();
      frame.add(p);
      frame.pack();
      frame.setVisible(true);
      return p;
    });
    // The count label shows the table's row count as text and updates when the model gains a row.
    assertEquals("3", panel.countLabel.getText());
    onEdt(() -> model.addRow(new Object[] { "c", 4 }));
    assertEquals("4", panel.countLabel.getText());

    // the filter header: a choice filters the rows, the count follows
    JToggleButton filter = find(panel, JToggleButton.class);
    onEdt(() -> filter.doClick());
    assertSame(panel.filterHeader, find(panel.jScrollPane1, net.coderazzi.filters.gui.TableFilterHeader.class));
    // The count follows the rows left in view (2) rather than the model's 4.
    onEdt(() -> panel.filterHeader.getFilterEditor(0).setContent("a"));
    assertEquals(2, panel.getTable().getRowCount());
    assertEquals("2", panel.countLabel.getText());
    // A new model with three columns while the header is shown is taken as it is, columns
    // included.
    onEdt(() -> panel.setTableModel(new DefaultTableModel(new Object[][] { { "a", 1, 2 } }, new Object[] { "n", "v", "w" })));
    assertEquals(3, panel.getTable().getColumnCount());
    // The second click switches the header off; the following model's single "z" row is then both
    // shown and counted.
    onEdt(() -> filter.doClick());
    onEdt(() -> panel.setTableModel(new DefaultTableModel(new Object[][] { { "z", 1 } }, new Object[] { "n", "v" })));
    assertEquals(1, panel.getTable().getRowCount());
    assertEquals("1", panel.countLabel.getText());
    onEdt(() -> panel.setCountDescription("Lignes :"));
    assertEquals("Lignes :", panel.getCountDescription());
  }

  @Test
  public void tableHelpers() throws Exception {
    // Model rows are [b, c, a] and the ascending sort shows [a, b, c], so model row 0 ("b") is
    // view row 1; JTableUtil takes and returns model indices.
    JTable table = new JTable(new DefaultTableModel(new Object[][] { { "b" }, { "c" }, { "a" } }, new Object[] { "n" }));
    table.setAutoCreateRowSorter(true);
    table.getRowSorter().toggleSortOrder(0);
    JTableUtil.setSelectedRow(table, 0);
    assertEquals(1, table.getSelectedRow());
    assertEquals(0, JTableUtil.getSelectedRow(table));
    // Model rows 1 ("c") and 2 ("a") map to view rows 2 and 0; model row 7 does not exist and is
    // dropped.
    JTableUtil.setSelectedRows(table, new int[] { 1, 2, 7 });
    assertArrayEquals(new int[] { 0, 2 }, table.getSelectedRows());
    // The returned model indices are sorted before comparison because their order is not asserted.
    int[] selected = JTableUtil.getSelectedRows(table);
    Arrays.sort(selected);
    assertArrayEquals(new int[] { 1, 2 }, selected);

    // filtered: a hidden row is not selected, a visible one past the view count is
    ((javax.swing.DefaultRowSorter<?, ?>) table.getRowSorter()).setRowFilter(javax.swing.RowFilter.regexFilter("[ab]"));
    table.clearSelection();
    JTableUtil.setSelectedRow(table, 1);
    assertEquals(-1, table.getSelectedRow());
    JTableUtil.setSelectedRow(table, 2);
    assertEquals("a", table.getValueAt(table.getSelectedRow(), 0));

    // After packing, the column's preferred and maximum widths are equal, so the column cannot be
    // widened past its packed width.
    SwingUtil.packColumn(table, 0);
    javax.swing.table.TableColumn column = table.getColumnModel().getColumn(0);
    assertEquals(column.getPreferredWidth(), column.getMaxWidth());
    assertTrue(SwingUtil.getColumnHeaderWidth(table, 0) > 0);
  }

  @Test
  public void contextActionsAndPopups() throws Exception {
    List<Object> contexts = new ArrayList<Object>();
    // Every context handed to this action is appended to contexts, so the list's last entry is the
    // latest context.
    AbstractC3tAction failing = new AbstractC3tAction("Action en échec") {
      @Override
      protected void doActionPerformed(ActionEvent e) throws Exception {
        throw new IllegalStateException("boom");
      }

      @Override
      protected void contextChanged() {
        contexts.add(getContext());
      }
    };
    AtomicInteger runs = new AtomicInteger();
    DefaultAction plain = new DefaultAction("Simple", null, e -> runs.incrementAndGet());

    // menus and popups hand the context to their actions
    JMenu menu = new JMenu("m");
    menu.add(new JMenuItem(failing));
    // fromMenu collects the actions behind the menu's items, here the single failing action.
    assertEquals(Arrays.asList(failing), C3tActions.fromMenu(menu).getActions());
    C3tPopupMenu popup = new C3tPopupMenu();
    popup.addActions(failing);
    popup.add(plain);
    ObjectsTableModel<String> model = strings();
    model.setObjects(Arrays.asList("r0", "r1", "r2"));
    JTable table = onEdt(() -> {
      JTable t = new JTable(model);
      popup.installOnTable(t);
      javax.swing.JFrame frame = new javax.swing.JFrame();
      frame.add(t);
      frame.pack();
      frame.setVisible(true);
      return t;
    });
    assertSame(popup, table.getComponentPopupMenu());
    // Rows are rowHeight tall, so y = 2 * rowHeight + 2 falls inside row 2; showing the popup
    // there selects that row and passes "r2" to the actions.
    onEdt(() -> popup.show(table, 2, table.getRowHeight() * 2 + 2));
    assertEquals("r2", contexts.get(contexts.size() - 1));
    assertEquals(2, table.getSelectedRow());
    // An anonymous subclass registers the action in its instance initializer; setAutoHandle makes
    // a change of the table's selection pass the selected object, here "r1", to the action as its
    // context.
    new C3tActions() {
      {
        addAction(failing);
        setAutoHandle(table);
      }
    };
    onEdt(() -> table.setRowSelectionInterval(1, 1));
    assertEquals("r1", contexts.get(contexts.size() - 1));

    // Component 1 is the item for plain, added second after failing's item; clicking it runs the
    // lambda once.
    onEdt(() -> ((JMenuItem) popup.getComponent(1)).doClick());
    assertEquals(1, runs.get());
    // an action that fails shows an error dialog titled with its name
    javax.swing.SwingUtilities.invokeLater(() -> failing.actionPerformed(new ActionEvent(table, 0, "x")));
    JDialog error = waitDialog("Action en échec");
    assertTrue(error.isModal());
  }

  @Test
  public void lookAndFeelStartUp() throws Exception {
    // The current look and feel is saved by class name so the finally block can reinstall it.
    String saved = UIManager.getLookAndFeel().getClass().getName();
    try {
      System.setProperty(SwingUtil.C3T_LAF, SwingUtil.CROSS_PLATFORM_LAF);
      SwingUtil.initializeLookAndFeel(getClass().getClassLoader());
      assertEquals("javax.swing.plaf.metal.MetalLookAndFeel", UIManager.getLookAndFeel().getClass().getName());
      // An unknown look-and-feel class name falls back to the system look and feel.
      SwingUtil.initializeLookAndFeel(null, "no.such.LookAndFeel", new JPanel());
      assertEquals(UIManager.getSystemLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
    } finally {
      System.clearProperty(SwingUtil.C3T_LAF);
      UIManager.setLookAndFeel(saved);
    }
  }

  @Test
  public void inputAndDisplayWidgets() throws Exception {
    // The range 2 to 5 includes both ends, giving 4 items; the value 9, above the range, is stored
    // as the maximum 5.
    JIntegerComboBox combo = new JIntegerComboBox(2, 5);
    assertEquals(4, combo.getItemCount());
    combo.setValue(9);
    assertEquals(5, combo.getValue());

    JLimitedTextField limited = new JLimitedTextField("", 5, 3);
    limited.setText("abc");
    assertEquals("abc", limited.getText());
    // A six-character text is refused as a whole and leaves the field empty instead of being cut
    // down.
    limited.setText("abcdef");
    assertEquals("", limited.getText());

    DurationChooser duration = new DurationChooser();
    duration.setDuration(3);
    // Duration and time unit are set separately; changing the unit keeps the duration of 3.
    duration.setTimeUnit(TimeUnit.DAYS);
    assertEquals(3, duration.getDuration());
    assertEquals(TimeUnit.DAYS, duration.getTimeUnit());

    // check-box tree: clicks on the leaves' rows (the mouse grab sends them all to the tree) go through its editing
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("villes");
    // Row 0 is the root, so the leaves Lille and Paris are rows 1 and 2.
    DefaultMutableTreeNode lille = new DefaultMutableTreeNode("Lille");
    DefaultMutableTreeNode paris = new DefaultMutableTreeNode("Paris");
    root.add(lille);
    root.add(paris);
    JCheckBoxTreePanel treePanel = onEdt(() -> new JCheckBoxTreePanel(new javax.swing.tree.DefaultTreeModel(root)));
    JTree tree = treePanel.getTree();
    onEdt(() -> {
      JFrame frame = new JFrame();
      frame.add(treePanel);
      frame.setSize(300, 300);
      frame.setVisible(true);
    });
    // Row bounds are read and events dispatched only once the tree is showing.
    waitFor("tree shown", () -> tree.isShowing());
    for (int row : new int[] {1, 2}) {
      onEdt(() -> {
        java.awt.Rectangle bounds = tree.getRowBounds(row);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
          // Each click is pressed, released, clicked, 8 pixels into the row and at its vertical
          // middle; the button-down mask is cleared on the release since the button is then up.
          MouseEvent event = new MouseEvent(tree, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED
              ? 0 : InputEvent.BUTTON1_DOWN_MASK, bounds.x + 8, bounds.y + bounds.height / 2, 1, false, MouseEvent.BUTTON1);
          tree.dispatchEvent(event);
        }
      });
    }
    assertEquals(Arrays.asList(lille, paris), treePanel.getSelectedLeaves());
    // Checking the leaves leaves the nodes' user objects as their original strings.
    assertEquals("Lille", lille.getUserObject());
    assertEquals("Paris", paris.getUserObject());

    // chronometer
    ChronometerLabel chronometer = onEdt(() -> new ChronometerLabel(3600000L));
    // The label starts at 3600000 ms and shows that value formatted by Duration.format.
    assertEquals(fr.c3t.util.Duration.format(3600000L), chronometer.getText());
    onEdt(() -> chronometer.start());
    Thread.sleep(1100);
    // After a second of running the value must reach 3601000, one second past the start.
    waitFor("chronometer moves", () -> chronometer.getCurrentValue() >= 3601000L);
    onEdt(() -> chronometer.stop());

    // image panel repaints on a new image, list renderer shows its icon
    AtomicInteger repaints = new AtomicInteger();
    // Counting this repaint overload records the repaint requests that setImageIcon makes.
    JImagePanel image = new JImagePanel() {
      @Override
      public void repaint(long tm, int x, int y, int width, int height) {
        repaints.incrementAndGet();
      }
    };
    repaints.set(0);
    image.setImageIcon(IconDatabase.C3T_16_16);
    assertTrue(repaints.get() > 0);
    Icon mapped = IconDatabase.EMPTY_ICON_24;
    // A value found as a key in the map gets the mapped icon; any other value gets the default
    // ADD_16.
    IconListCellRenderer renderer = new IconListCellRenderer(Collections.singletonMap("k", mapped), IconDatabase.ADD_16);
    JList<Object> list = new JList<Object>();
    assertSame(IconDatabase.ADD_16, ((JLabel) renderer.getListCellRendererComponent(list, "x", 0, false, false)).getIcon());
    assertSame(mapped, ((JLabel) renderer.getListCellRendererComponent(list, "k", 0, false, false)).getIcon());
  }

  @Test
  public void listAndComboModels() {
    ListBasedListModel<String> source = new ListBasedListModel<String>();
    source.add("pomme");
    source.add("abricot");
    source.add("poire");
    FilteredListModel filtered = new FilteredListModel(source);
    // Only items starting with "p" pass: pomme and poire, then prune once added; kiwi does not,
    // and the filtered view keeps the source order, so prune is at index 2.
    filtered.setFilter(o -> ((String) o).startsWith("p"));
    assertEquals(2, filtered.getSize());
    source.add("prune");
    source.add("kiwi");
    assertEquals(3, filtered.getSize());
    assertEquals("prune", filtered.getElementAt(2));
    source.sort();
    assertEquals("abricot", source.get(0));

    // Elements come out in sorted order whatever the order they were added in.
    SortedComboBoxModel combo = new SortedComboBoxModel();
    combo.addElement("b");
    combo.addElement("c");
    combo.addElement("a");
    assertEquals("a", combo.getElementAt(0));
    assertEquals("c", combo.getElementAt(2));

    // The alpha byte is masked off so only the red, green and blue bytes are compared.
    assertEquals(0x3cb371, CommonColor.MEDIUM_SEA_GREEN.getRGB() & 0xffffff);
    assertTrue(CommonColor.COLORS.length > 1);
  }

  @Test
  public void swingXHeaderAndIcons() throws Exception {
    JPanel content = new JPanel();
    content.putClientProperty(SwingUtil.TITLE_KEY, "T");
    content.putClientProperty(SwingUtil.DESCRIPTION_KEY, "D");
    JPanel outer = new JPanel();
    outer.add(content);
    // outer carries no title itself, yet its titled child makes it eligible for a header.
    assertTrue(SwingXUtil.canBeEnclosed(outer));
    // a titled panel inside an untitled one is found too
    JPanel titled = new JPanel();
    titled.putClientProperty(SwingUtil.TITLE_KEY, "U");
    JPanel middle = new JPanel();
    middle.add(titled);
    JPanel deep = new JPanel();
    deep.add(middle);
    // The search goes through nested containers, here two levels down.
    assertSame(titled, SwingUtil.getFirstTitledPanel(deep));
    javax.swing.JComponent enclosed = SwingXUtil.encloseWithHeader(outer);
    JXHeader header = find(enclosed, JXHeader.class);
    assertEquals("T", header.getTitle());
    assertEquals("D", header.getDescription());
    // Enclosing the same panel again returns the same component, and a panel with no titled
    // descendant is returned unchanged.
    assertSame(enclosed, SwingXUtil.encloseWithHeader(outer));
    JPanel plain = new JPanel();
    assertSame(plain, SwingXUtil.encloseWithHeader(plain));

    assertEquals(4, IconDatabase.C3T_IMAGES.size());
    ImageIcon edit = IconDatabase.getIcon("edit", 24);
    assertEquals(24, edit.getIconWidth());
    assertEquals(120, IconDatabase.C3T_120_120.getIconHeight());
    TreeMap<Integer, Emoticon> found = Emoticon.locate("a :) b :-(");
    // Keys are start offsets: in "a :) b :-(" the ":)" starts at index 2 and ":-(" at index 7.
    assertEquals(Arrays.asList(2, 7), new ArrayList<Integer>(found.keySet()));
    assertEquals(":)", found.get(2).getText());
    assertEquals(":-(", found.get(7).getText());
    assertNotNull(found.get(7).getIcon());

    // icon buttons get a shadowed rollover icon
    JPanel bar = new JPanel();
    JButton button = new JButton(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
    bar.add(button);
    // The rollover icon is a ShadowedIcon two pixels wider than the 16-pixel icon.
    SwingUtil.normalizeIconButtonAspect(bar);
    Icon rollover = button.getRolloverIcon();
    assertTrue(rollover instanceof ShadowedIcon);
    assertEquals(18, rollover.getIconWidth());
    BufferedImage filled = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
    filled.getGraphics().fillRect(0, 0, 4, 4);
    // The icon set after normalizing is the one the rollover icon paints, as the filled colour at
    // (0, 0) shows.
    button.setIcon(new ImageIcon(filled));
    BufferedImage painted = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
    button.getRolloverIcon().paintIcon(button, painted.getGraphics(), 0, 0);
    assertEquals(new Color(filled.getRGB(0, 0)), new Color(painted.getRGB(0, 0)));
    // Painted into a 6x6 image, the 4x4 icon leaves an opaque shade at the bottom-right corner (5,
    // 5) while the top-right corner (5, 0) stays fully transparent.
    assertTrue((painted.getRGB(5, 5) >>> 24) > 0);
    assertEquals(0, painted.getRGB(5, 0) >>> 24);
  }
}
