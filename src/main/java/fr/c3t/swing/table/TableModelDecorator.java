package fr.c3t.swing.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Décorateur de TableModel : toutes les lectures et écritures vont au modèle décoré,
 * dont les événements sont retransmis aux écouteurs du décorateur.
 */
public abstract class TableModelDecorator extends AbstractTableModel implements TableModelListener {

  private static final long serialVersionUID = 1L;

  /**
   * The decorated model
   */
  private final TableModel tableModel;

  public TableModelDecorator(TableModel tableModel) {
    this.tableModel = tableModel;
    tableModel.addTableModelListener(this);
  }

  /**
   * @return the decorated model
   */
  public TableModel getTableModel() {
    return tableModel;
  }

  /**
   * @return the innermost decorated model, which is not a decorator
   */
  public TableModel getRealTableModel() {
    TableModel model = tableModel;
    while (model instanceof TableModelDecorator) {
      model = ((TableModelDecorator) model).getTableModel();
    }
    return model;
  }

  public int getRowCount() {
    return tableModel.getRowCount();
  }

  public int getColumnCount() {
    return tableModel.getColumnCount();
  }

  @Override
  public String getColumnName(int columnIndex) {
    return tableModel.getColumnName(columnIndex);
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return tableModel.getColumnClass(columnIndex);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return tableModel.isCellEditable(rowIndex, columnIndex);
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    return tableModel.getValueAt(rowIndex, columnIndex);
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    tableModel.setValueAt(aValue, rowIndex, columnIndex);
  }

  /**
   * Passes the decorated model's event on.
   */
  public void tableChanged(TableModelEvent e) {
    fireTableChanged(e);
  }
}
