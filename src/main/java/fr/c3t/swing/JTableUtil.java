package fr.c3t.swing;

import java.awt.Font;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ObjectUtils;

/**
 * Offers methods for JTable.
 */
public abstract class JTableUtil {

  /**
   * Adds a renderer to the header or the body of a table.
   * @param header If <tt>true</tt> the renderer is set as header renderer of
   *   every column, otherwise it is set as cell renderer of every column.
   */
  public static void addTableCellRenderer(TableCellRenderer renderer,
                                          JTable            table,
                                          boolean           header) {
    // A null table is ignored. A null renderer is still set, which makes each column fall back to
    // the table's default renderer or header renderer.
    if (table != null) {
      Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
      while (columns.hasMoreElements()) {
        if (header) {
          columns.nextElement().setHeaderRenderer(renderer);
        } else {
          columns.nextElement().setCellRenderer(renderer);
        }
      }
    }
  }

  /**
   * Adds a cell editor to the body of a table.
   */
  public static void addTableCellEditor(TableCellEditor editor,
                                        JTable          table) {
    if (table != null) {
      Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
      while (columns.hasMoreElements()) {
        columns.nextElement().setCellEditor(editor);
      }
    }
  }

  /**
   * Sets a cell renderer to a specific table column.
   */
  public static void setCellRenderer(TableCellRenderer renderer,
                                     JTable            table,
                                     int               column) {
    // The index is a column-model (view) index. Indexes at or past the column count are ignored.
    TableColumnModel columnModel = table.getColumnModel();
    if (column < columnModel.getColumnCount()) {
      columnModel.getColumn(column).setCellRenderer(renderer);
    }
  }

  /**
   * Sets a table cell renderer to every column except the given ones.
   */
  private static void setTableCellRenderer(TableCellRenderer    renderer,
                                           JTable               table,
                                           Set<Integer>         exceptColumns) {
    // Nothing happens when the table or renderer is null. This differs from addTableCellRenderer,
    // which accepts a null renderer. A null exception set means every column gets the renderer.
    if (table != null && renderer != null) {
      if (exceptColumns != null) {
        TableColumnModel columnModel = table.getColumnModel();
        int columns = columnModel.getColumnCount();
        for (int i = 0; i < columns; i++) {
          if (!exceptColumns.contains(new Integer(i))) {
            columnModel.getColumn(i).setCellRenderer(renderer);
          }
        }
      } else {
        addTableCellRenderer(renderer, table, false);
      }
    }
  }

  /**
   * Sets a table cell renderer either to a single column or to every column
   * but that one.
   * @param renderer The renderer to use.
   * @param table Table to modify.
   * @param bound Index of the column.
   * @param self If <tt>self</tt> is equal to <tt>true</tt>, the renderer
   *   applies on every column except <i>bound</i>, otherwise it applies only
   *   on column <i>bound</i>.
   */
  public static void setTableCellRenderer(TableCellRenderer    renderer,
                                          JTable               table,
                                          int                  bound,
                                          boolean              self) {
    // When bound is out of range, no column is excluded, so every column gets the renderer.
    if (self) {
      Set<Integer> exceptColumns = new HashSet<Integer>();
      exceptColumns.add(new Integer(bound));
      setTableCellRenderer(renderer, table, exceptColumns);
    } else {
      TableColumnModel columnModel = table.getColumnModel();
      if (bound < columnModel.getColumnCount()) {
        columnModel.getColumn(bound).setCellRenderer(renderer);
      }
    }
  }

  /**
   * If table model is an instance of AbstractTableModel, this methode calls
   * {@link #fireTableColumnUpdated(AbstractTableModel, int)}.
   */
  public static void fireTableColumnUpdated(JTable table, int column) {
    // Models that do not extend AbstractTableModel receive no event.
    if (table.getModel() instanceof AbstractTableModel) {
      fireTableColumnUpdated((AbstractTableModel)table.getModel(), column);
    }
  }

  /**
   * Fires an update event for all rows in a column of a table data model.
   */
  public static void fireTableColumnUpdated(AbstractTableModel model, int column) {
    // One cell event is fired per row, so a 500-row model fires 500 events. An empty model fires
    // none.
    int rows = model.getRowCount();
    for (int i = 0; i < rows; i++) {
      model.fireTableCellUpdated(i, column);
    }
  }

  /**
   * Utilitary method that fires an update event for all rows in table.
   */
  public static void fireTableRowsUpdated(AbstractTableModel model) {
    int rows = model.getRowCount();
    // The guard keeps an empty model from firing an update for rows 0 to -1.
    if (rows > 0) {
      model.fireTableRowsUpdated(0, rows - 1);
    }
  }

  /**
   * If table model is an instance of AbstractTableModel, this method calls
   * {@link #fireTableRowsUpdated(AbstractTableModel)}.
   */
  public static void fireTableRowsUpdated(JTable table) {
    if (table.getModel() instanceof AbstractTableModel) {
      fireTableRowsUpdated((AbstractTableModel)table.getModel());
    }
  }

  /**
   * Returns the default font used by JTable.
   */
  public static Font getDefaultTableFont() {
    // The look and feel may not define "Table.font". In that case a plain 12-point Dialog font is
    // returned.
    return (Font)ObjectUtils.defaultIfNull(UIManager.get("Table.font"),
                                           new Font(Font.DIALOG, Font.PLAIN, 12));
  }

  /**
   * Returns the model index of the selected row if only one row is selected,
   * -1 otherwise.
   */
  public static int getSelectedRow(JTable table) {
    // JTable returns the lowest selected view row, so with several rows selected the model index
    // of the first one is returned. The value is -1 only when nothing is selected.
    int row = table.getSelectedRow();
    return row != -1 ? table.convertRowIndexToModel(row) : -1;
  }

  /**
   * Returns an array of selected rows, converted to model indexes.
   */
  public static int[] getSelectedRows(JTable table) {
    // The array from JTable is converted in place. Its order follows view order, not model order.
    int[] rows = table.getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      rows[i] = table.convertRowIndexToModel(rows[i]);
    }
    return rows;
  }

  /**
   * Selects a row specified by its model index.
   */
  public static void setSelectedRow(JTable table, int modelIndex) {
    // The model index is range-checked first because the row sorter throws on out-of-range
    // indexes. It returns -1 for rows hidden by a filter, and such rows are not selected.
    int viewIndex = modelIndex >= 0 && modelIndex < table.getModel().getRowCount() ? table.convertRowIndexToView(modelIndex) : -1;
    if (viewIndex >= 0 && viewIndex < table.getRowCount()) {
      table.setRowSelectionInterval(viewIndex, viewIndex);
    }
  }

  /**
   * Selects rows specified by their model indexes. Can be null.
   */
  public static void setSelectedRows(JTable table, int[] modelIndexes) {
    // The selection is cleared first, so a null or empty array leaves nothing selected. Invalid or
    // filtered-out indexes are skipped.
    table.clearSelection();
    if (modelIndexes != null) {
      for (int modelIndex : modelIndexes) {
        int row = modelIndex >= 0 && modelIndex < table.getModel().getRowCount() ? table.convertRowIndexToView(modelIndex) : -1;
        if (row >= 0 && row < table.getRowCount()) {
          table.addRowSelectionInterval(row, row);
        }
      }
    }
  }
}
