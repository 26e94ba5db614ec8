/*
 * Turns the row that SumTableModelDecorator uses for its sum into an average row, because
 * isAverageRow defers to isSumRow. That row shows averageLabel ("Moyenne" unless a non-null label
 * is given) in the label column and column averages elsewhere. Writes to that row are dropped, and
 * all other rows read and write the wrapped model directly.
 */
package fr.c3t.swing.table;

import javax.swing.table.TableModel;

public class AverageTableModelDecorator extends SumTableModelDecorator {

  protected String averageLabel = "Moyenne";

  public AverageTableModelDecorator(TableModel tableModel) {
    super(tableModel);
  }

  public AverageTableModelDecorator(TableModel tableModel, int labelColumn, String averageLabel) {
    super(tableModel, labelColumn);
    if (averageLabel != null) {
      this.averageLabel = averageLabel;
    }
  }

  public Object getValueAt(int row, int column) {
    if (isAverageRow(row)) {
      // la colonne label
      if (column == labelColumnIndex) {
        return averageLabel;
      }
      return computeAverage(column);
    } else {
      TableModel model = getTableModel();
      return model.getValueAt(row, column);
    }
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if (!isAverageRow(rowIndex)) {
      getTableModel().setValueAt(aValue, rowIndex, columnIndex);
    }
  }

  protected boolean isAverageRow(int row) {
    return isSumRow(row);
  }

  protected Object computeAverage(int column) {
    TableModel model = getRealTableModel();
    int rowCount = model.getRowCount();
    if (rowCount <= 0) {
      return null;
    }

    Number sum = computeSum(column);
    // Divides the column sum by the real model's row count: a sum of 12 over 4 rows gives 3.0. The
    // result is null when that model is empty or the sum is null.
    return sum != null ? new Double(sum.doubleValue() / rowCount) : null;
  }

}
