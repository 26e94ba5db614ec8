/*
 * Base for table model decorators that adds a label column index and a colour palette,
 * CommonColor.COLORS by default.
 */
package fr.c3t.swing.table;

import fr.c3t.swing.CommonColor;

import java.awt.Color;

import javax.swing.table.TableModel;

public abstract class AbstractTableModelDecorator extends TableModelDecorator {

  public static final int LOAD = 1;
  public static final int DURATION = 2;
  public static final int LOAD_PERCENTAGE = 3;
  public static final int PERCENTAGE = 4;

  /**
   * Index of the column holding the row labels
   */
  protected int           labelColumnIndex = 0;

  private Color colors[] = CommonColor.COLORS;


  public AbstractTableModelDecorator(TableModel model) {
    super(model);
  }

  public AbstractTableModelDecorator(TableModel model, int labelColumn) {
    this(model);
    labelColumnIndex = labelColumn;
  }

  public String toString() {
    return getClass().getName() + "@" + hashCode() + "-" + getTableModel();
  }

  public void setColors(Color[] colors) {
    this.colors = colors;
  }

  public Color getColor(int indice) {
    // Clamps the index into the palette: with 5 colours, -3 gives colors[0] and 9 gives colors[4].
    // A null palette gives null.
    return colors != null ? colors[Math.max(0, Math.min(indice, colors.length - 1))] : null;
  }
  

}
