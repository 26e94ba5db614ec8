/*
 * Table cell renderer that centres its text and formats numbers with a NumberFormat. Null shows as
 * empty text and non-numbers as their toString. The nested subclasses preset integer, fixed
 * two-decimal and up-to-two-decimal formats, and the constants hold one shared instance of each.
 */
package fr.c3t.swing.table;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class DecimalRenderer extends DefaultTableCellRenderer {

  public static final DecimalRenderer INTEGER       = new IntegerRenderer();
  public static final DecimalRenderer STANDARD      = new StandardDecimalRenderer();
  public static final DecimalRenderer UP_TO_TWO_FRACTION_DIGITS = new UpToTwoFractionDigitsRenderer();

  public static class IntegerRenderer extends DecimalRenderer {
    public IntegerRenderer() {
      super(NumberFormat.getIntegerInstance());
    }
  }

  public static class StandardDecimalRenderer extends DecimalRenderer {
    public StandardDecimalRenderer() {
      super(NumberFormat.getNumberInstance());
      // Always two decimals in the default locale's style, so 3.5 shows as 3.50.
      formatter.setMinimumFractionDigits(2);
      formatter.setMaximumFractionDigits(2);
    }
  }

  public static class UpToTwoFractionDigitsRenderer extends DecimalRenderer {
    public UpToTwoFractionDigitsRenderer() {
      super(NumberFormat.getNumberInstance());
      // Drops trailing zeros: 3.456 shows as 3.46 and 3 as 3.
      formatter.setMaximumFractionDigits(2);
    }
  }

  protected NumberFormat formatter;

  public DecimalRenderer(String pattern) {
    this(new DecimalFormat(pattern));
  }

  public DecimalRenderer(NumberFormat f) {
    formatter = f;
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public void setValue(Object value) {
    String text;
    if (value == null) {
      text = "";
    } else if (value instanceof Number) {
      // Every Number is formatted as a double, so the integer format rounds: 2.6 shows as 3.
      text = formatter.format(((Number) value).doubleValue());
    } else {
      text = value.toString();
    }
    setText(text);
  }
}
