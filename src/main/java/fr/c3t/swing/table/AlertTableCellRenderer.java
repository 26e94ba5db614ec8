/*
 * Wraps another cell renderer to flag alert cells. Cell values are AlertTableCellRenderer.Value
 * objects: the inner value goes to the wrapped renderer, and the alert flag chooses the alert
 * colour (red by default) over the table's normal or selection background. The static factories
 * pair it with the integer, two-decimal and duration renderers.
 */
package fr.c3t.swing.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class AlertTableCellRenderer implements TableCellRenderer {

  public static class Value {
    private Object value;
    private boolean alert;

    public Value(Object value, boolean alert) {
      this.value = value;
      this.alert = alert;
    }
  }

  private TableCellRenderer tableCellRenderer;
  private Color alertColor = Color.RED;

  public AlertTableCellRenderer() {
    this(new LabelTableCellRenderer());
  }

  public AlertTableCellRenderer(TableCellRenderer renderer) {
    tableCellRenderer = renderer;
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    // A non-null cell that is not a Value fails this cast. A null cell renders null with the
    // normal background.
    Value alertValue = (Value) value;
    Component comp = tableCellRenderer.getTableCellRendererComponent(table, alertValue != null ? alertValue.value : null, isSelected,
        hasFocus, row, column);
    if (alertValue != null && alertValue.alert) {
      comp.setBackground(alertColor);
    } else {
      // The background is reset on every call because the wrapped renderer may return the same
      // component for each cell; otherwise one alert colour would spread to later cells.
      comp.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    }
    return comp;
  }

  public void setAlertColor(Color alertColor) {
    this.alertColor = alertColor;
  }

  public Color getAlertColor() {
    return alertColor;
  }

  public static AlertTableCellRenderer getIntegerRenderer() {
    return new AlertTableCellRenderer(new DecimalRenderer.IntegerRenderer());
  }

  public static AlertTableCellRenderer getStandardDecimalRenderer() {
    return new AlertTableCellRenderer(new DecimalRenderer.StandardDecimalRenderer());
  }

  public static AlertTableCellRenderer getDurationRenderer() {
    return new AlertTableCellRenderer(new DurationTableCellRenderer());
  }
}
