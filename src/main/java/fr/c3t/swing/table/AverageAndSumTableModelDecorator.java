/*
 * Adds two summary rows below the wrapped model's rows when it has more than one row. With 3
 * source rows the decorator reports 5, and row 4 holds the average. The row chosen by isSumRow
 * shows sumLabel and column sums. Each summary row shows its label in the label column.
 */
package fr.c3t.swing.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class AverageAndSumTableModelDecorator extends AverageTableModelDecorator {

  public AverageAndSumTableModelDecorator(TableModel model) {
    super(model);
  }

  public AverageAndSumTableModelDecorator(TableModel model, int labelColumn, String averageLabel) {
    super(model, labelColumn, averageLabel);
  }

  public int getRowCount() {
    int rowCount = getTableModel().getRowCount();
    // A model with 0 or 1 rows is shown as is, without summary rows.
    return rowCount > 1 ? rowCount + 2 : rowCount;
  }

  public Object getValueAt(int row, int column) {
    if (isAverageRow(row)) {
      // la colonne label
      if (column == labelColumnIndex) {
        return averageLabel;
      }
      return computeAverage(column);
    } else if (isSumRow(row)) {
      // la colonne label
      if (column == labelColumnIndex) {
        return sumLabel;
      }
      return computeSum(column);
    } else {
      return super.getValueAt(row, column);
    }
  }

  public void tableChanged(TableModelEvent e) {
    // Any source change can alter the totals, so both summary rows are reported as updated
    // afterwards; with 3 source rows these are rows 3 and 4.
    fireTableChanged(e);

    int rowCount = getTableModel().getRowCount();
    if (rowCount > 1) {
      fireTableRowsUpdated(rowCount, rowCount + 1);
    }
  }

  @Override
  protected boolean isAverageRow(int row) {
    int rowCount = getTableModel().getRowCount();
    return rowCount > 1 ? rowCount + 1 == row : false;
  }

}
