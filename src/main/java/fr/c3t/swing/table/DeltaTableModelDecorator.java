/*
 * Shows each numeric cell as its change from a snapshot of the wrapped model. The snapshot is
 * taken at construction and again after every non-update table event. Non-numeric cells, and cells
 * with no snapshot value, pass through unchanged. Column names gain a "Delta " prefix.
 */
package fr.c3t.swing.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class DeltaTableModelDecorator extends AbstractTableModelDecorator {

  private Number[][] data;

  public DeltaTableModelDecorator(TableModel model) {
    super(model);
    initCache();
  }

  public DeltaTableModelDecorator(TableModel model, int labelColumn) {
    super(model, labelColumn);
    initCache();
  }

  public String getColumnName(int column) {
    return "Delta " + super.getColumnName(column);
  }

  public Object getValueAt(int row, int col) {
    Object o = super.getValueAt(row, col);
    if (o instanceof Number) {
      Number prev = data[row][col];
      if (prev != null) {
        // Both values are cut to int before subtracting: a snapshot of 10 and a current 13 give 3,
        // and 5.2 then 7.9 give 2.
        int current = ((Number) o).intValue() - prev.intValue();
        o = new Integer(current);
      }
    }
    return o;
  }

  public void tableChanged(TableModelEvent e) {
    // Updates keep the old snapshot so deltas keep growing from it. Other events rebuild the
    // snapshot first, so listeners notified afterwards read deltas of zero.
    if (e.getType() != TableModelEvent.UPDATE) {
      initCache();
    }
    super.tableChanged(e);
  }

  private void initCache() {
    int rowCount = super.getRowCount();
    int columnCount = super.getColumnCount();
    data = new Number[rowCount][columnCount];
    for (int row = 0; row < rowCount; row++) {
      for (int col = 0; col < columnCount; col++) {
        Object o = super.getValueAt(row, col);
        if (o instanceof Number) {
          data[row][col] = (Number) o;
        }
      }
    }
  }
}
