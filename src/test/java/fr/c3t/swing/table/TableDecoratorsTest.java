package fr.c3t.swing.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Totals, load, percentage and delta views over a table model.
 */
public class TableDecoratorsTest {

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
    assertEquals(3, sum.getRowCount());
    assertEquals("Total", sum.getValueAt(2, 0));
    assertEquals(Integer.valueOf(3), sum.getValueAt(2, 1));
    assertEquals(Integer.valueOf(40), sum.getValueAt(2, 2));

    AverageTableModelDecorator average = new AverageTableModelDecorator(model);
    assertEquals("Moyenne", average.getValueAt(2, 0));
    assertEquals(1.5, ((Number) average.getValueAt(2, 1)).doubleValue(), 1e-9);

    AverageAndSumTableModelDecorator both = new AverageAndSumTableModelDecorator(model);
    assertEquals(4, both.getRowCount());
    assertEquals(Integer.valueOf(40), both.getValueAt(2, 2));
    assertEquals(20.0, ((Number) both.getValueAt(3, 2)).doubleValue(), 1e-9);

    // a decorator over a decorator sums the raw rows, and edits reach the model
    SumTableModelDecorator outer = new SumTableModelDecorator(new DeltaTableModelDecorator(model));
    assertEquals(model, outer.getRealTableModel());
    outer.setValueAt(5, 0, 1);
    assertEquals(5, model.getValueAt(0, 1));
    assertEquals(Integer.valueOf(7), sum.getValueAt(2, 1));
  }

  @Test
  public void sumRowFollowsRowsInASortedTable() {
    DefaultTableModel model = model();
    model.removeRow(1);
    SumTableModelDecorator sum = new SumTableModelDecorator(model);
    JTable table = new JTable(sum);
    table.setAutoCreateRowSorter(true);
    assertEquals(1, table.getRowCount());
    model.addRow(new Object[] { "b", 2, 30 });
    assertEquals(3, table.getRowCount());
    assertEquals("Total", table.getValueAt(2, 0));
    model.removeRow(1);
    assertEquals(1, table.getRowCount());
    assertEquals("a", table.getValueAt(0, 0));
  }

  @Test
  public void deltaView() {
    DefaultTableModel model = model();
    DeltaTableModelDecorator delta = new DeltaTableModelDecorator(model);
    assertEquals("Delta x", delta.getColumnName(1));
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
    assertEquals(100.0 / 3, ((JProgressBarTableCellRender.JProgressBarObject) percentage.getValueAt(0, 1)).doubleValue(), 1e-9);
    assertTrue(percentage.getValueAt(2, 1) instanceof JProgressBarTableCellRender.NoRenderNumber);
    assertEquals(3, ((Number) percentage.getValueAt(2, 1)).intValue());

    RowLoadTableModelDecorator load = new RowLoadTableModelDecorator(model, 3, true, null);
    assertEquals(4, load.getColumnCount());
    assertEquals("Total", load.getColumnName(3));
    assertEquals(11.0, ((Number) load.getValueAt(0, 3)).doubleValue(), 1e-9);
    assertEquals("1 (9%)", load.getValueAt(0, 1).toString());

    // the renderer draws the bar in the colour of its value, red (low) to green (high)
    JProgressBarTableCellRender renderer = new JProgressBarTableCellRender(true, true);
    JTable table = new JTable(percentage);
    renderer.getTableCellRendererComponent(table, percentage.getValueAt(1, 2), false, false, 1, 2);
    Color color = renderer.getForeground();
    assertTrue(color.toString(), color.getGreen() > color.getRed() && color.getRed() > 0);
    renderer.getTableCellRendererComponent(table, JProgressBarTableCellRender.getPercentage(0, 1), false, false, 0, 2);
    assertEquals(Color.RED, renderer.getForeground());
    JProgressBarTableCellRender reverse = new JProgressBarTableCellRender(true, false);
    reverse.getTableCellRendererComponent(table, JProgressBarTableCellRender.getPercentage(1, 1), false, false, 0, 2);
    assertEquals(Color.RED, reverse.getForeground());
  }
}
