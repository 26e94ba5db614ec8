/*
 * Centres a cell and shows its value through Duration.format, or empty text for null.
 */
package fr.c3t.swing.table;

import fr.c3t.util.Duration;

import javax.swing.SwingConstants;

public class DurationTableCellRenderer extends LabelTableCellRenderer {

  public DurationTableCellRenderer() {
    super(SwingConstants.CENTER);
  }

  public void setValue(Object value) {
    super.setValue(value == null ? "" : Duration.format(value));
  }
}
