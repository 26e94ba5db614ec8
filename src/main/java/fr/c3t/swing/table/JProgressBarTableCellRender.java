/*
 * Renders table cells as horizontal progress bars, reusing one component for every cell: each call
 * resets its range, value, text, border and background before returning it. Plain numbers and
 * numeric strings fill the bar within the range given at construction. A JProgressBarObject brings
 * its own range, text and colors, and fills the bar with one number while reporting another
 * through its Number methods. The static factories build such objects from a numerator and a
 * divisor, as the table model decorators here do for each cell.
 */
package fr.c3t.swing.table;

import fr.c3t.awt.ColorUtil;
import fr.c3t.util.Duration;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.swing.table.TableCellRenderer;

public class JProgressBarTableCellRender extends JProgressBar implements TableCellRenderer {

	static {
		// Global look-and-feel default: text over the filled part is drawn in black for any
		// progress bar whose basic UI is installed afterwards, including this renderer's own.
		UIManager.put("ProgressBar.selectionForeground", new ColorUIResource(Color.black));
	}
	
	/* whether the foreground color is computed from the value */
	private boolean renderColor;

	/* gradient direction passed to ColorUtil */
	private boolean redToGreen;
	
	private Border emptyBorder = BorderFactory.createEmptyBorder();
	
	/**
	 * Range from the constructor, restored on every render, because a JProgressBarObject
	 * overwrites the bar's range with its own.
	 */
	private int originalMin;
	private int originalMax;

	public JProgressBarTableCellRender() {
		this(0, 100, false, false);
	}
	
	public JProgressBarTableCellRender(boolean renderColor, boolean redToGreen) {
		this(0, 100, renderColor, redToGreen);
	}
	
	public JProgressBarTableCellRender(int minValue, int maxValue, boolean renderColor, boolean redToGreen) {
		super(HORIZONTAL);
		setStringPainted(true);
		setMaximum(maxValue);
		setMinimum(minValue);
		
		this.redToGreen = redToGreen;
		this.renderColor = renderColor;
		setUI(BasicProgressBarUI.createUI(this));
		
		originalMin = minValue;
		originalMax = maxValue;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value == null) {
			return new JLabel("");
		}

		// no smaller than 18px
		if (table.getRowHeight() < 18) {
			// Rendering changes the table itself: a table with 16 px rows gets 18 px rows.
			table.setRowHeight(18);
		}

		if (isSelected) {
			// Selection shows as a frame in the table's selection color around the bar: 2 px above
			// and below, 5 px on the sides.
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground()));
		} else {
			setBorder(emptyBorder);
		}
		
		int realValue;
		int min = originalMin;
		int max = originalMax;
		String valueAsString = null;
		Color background = table.getBackground();
		
		if (value instanceof JProgressBarObject) {
			JProgressBarObject bar = ((JProgressBarObject) value);
			min = bar.min;
			max = bar.max;
			
			// The fill comes from the value field, not from doubleValue(): getLoad(30, 120, c)
			// fills 25 but reports 30 as a Number.
			realValue = (int) Math.round(bar.value.doubleValue());
			valueAsString = bar.valueAsString;
			
			if (bar.background != null) {
				background = bar.background;
			}
			if (bar.foreground != null) {
				setForeground(bar.foreground);
			}
		} else if (value instanceof NoRenderNumber) {
			// NoRenderNumber has to be tested before the Number branch, since it is a Number. The
			// label shows the truncated long, so 12.7 reads "12".
			return new JLabel(String.valueOf(((Number)value).longValue()));
		} else if (value instanceof Number) {
			realValue = (int) Math.round(((Number)value).doubleValue());
		} else {
			String str = value.toString();
			try {
				// Numeric strings are rounded like numbers, so "42.6" fills 43. Any other text is
				// shown unchanged in a plain label.
				realValue = (int) Math.round(Double.parseDouble(str));
			} catch (NumberFormatException e) {
				return new JLabel(str);
			}
		}

		if (renderColor) {
			// The color is computed from the rounded value inside the range in use, and it
			// replaces any foreground set by the object.
			setForeground(ColorUtil.getColor(realValue, redToGreen, min, max));
		}

		super.setMinimum(min);
		super.setMaximum(max);

		setValue(realValue);
		// Null text, as for plain numbers or getPercentage objects, makes the bar paint its own
		// percentage string.
		setString(valueAsString);
		super.setBackground(background);

		return this;
	}

	/**
	 * the progress bar is filled with <code>value</code> while the Number methods return
	 * <code>absoluteValue</code> ! this class is an utility class to make things flexible.
	 * 
	 */
	public static class JProgressBarObject extends Number implements Comparable<JProgressBarObject> {
		/**
		 * Fills the bar; absoluteValue is what the Number methods and compareTo return and use.
		 */
		private Double value;
		private Double absoluteValue;
		private String valueAsString;
		
		private int min;
		private int max;
		private Color background;
		private Color foreground;

		public JProgressBarObject(double value, String valueAsString) {
			this(value, valueAsString, value);
		}
		
		public JProgressBarObject(double value, String valueAsString, double absoluteValue) {
			this(value, valueAsString, 0, 100, absoluteValue);
		}

		public JProgressBarObject(double value, String valueAsString, Color foreground, double absoluteValue) {
			this(value, valueAsString, absoluteValue);
			this.foreground = foreground;
		}

		public JProgressBarObject(double value, String valueAsString, int min, int max, double absoluteValue) {
			this(value, valueAsString, min, max, null, absoluteValue);
		}

		public JProgressBarObject(double value, String valueAsString, int min, int max, Color background) {
			this(value, valueAsString, min, max, background, value);
		}
		
		public JProgressBarObject(double value, String valueAsString, int min, int max, Color background, double absoluteValue) {
			this.value = new Double(value);
			this.absoluteValue = new Double(absoluteValue);
			this.valueAsString = valueAsString;
			this.min = min;
			this.max = max;

			this.background = background;
		}
		
		@Override public String toString() {
			return valueAsString;
		}
		
		@Override
		public int intValue() {
			return absoluteValue.intValue();
		}

		@Override
		public long longValue() {
			return absoluteValue.longValue();
		}

		@Override
		public float floatValue() {
			return absoluteValue.floatValue();
		}

		@Override
		public double doubleValue() {
			return absoluteValue;
		}

		@Override
		public int compareTo(JProgressBarObject o) {
			// Ordering uses absoluteValue, so sorting a column follows the reported numbers and
			// not the fill.
			double value = o.doubleValue();
			double myValue = doubleValue();
			
			return myValue < value ? -1 : (myValue == value ? 0 : 1);
		}
	}
	
	/**
	 * we don't want to render numbers, just display them
	 */
	public static class NoRenderNumber extends Number {
		Number number;
		public NoRenderNumber(Number number) {
			this.number = number;
		}
		@Override
		public int intValue() {
			return number.intValue();
		}
		@Override
		public long longValue() {
			return number.longValue();
		}
		@Override
		public float floatValue() {
			return number.floatValue();
		}
		@Override
		public double doubleValue() {
			return number.doubleValue();
		}
	}
	
	/*
	 * OVERRIDE OF THE PROGRESSBAR IN ORDER TO
	 * DRAW FASTER THE PROGRESS BAR
	 */
	/**
	 * Overridden for performance reasons.
	 * @see #repaint
	 */
	@Override
	public void validate() {
	}

	/**
	 * Overridden for performance reasons.
	 * @see #repaint
	 */
	@Override
	public void revalidate() {
	}

	/**
	 * Overridden for performance reasons.
	 * @see #repaint
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
	}

	/**
	 * Overridden for performance reasons.
	 * @see #repaint
	 */
	@Override
	public void repaint(Rectangle r) {
	}


	/**
	 * Overridden for performance reasons.
	 * @see #repaint
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	}

	/**
	 * Overridden for performance reasons.
	 * @see #repaint
	 */
	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

	/** real percentage */
	public static JProgressBarObject getPercentage(double num, double div) {
		// A zero divisor gives 0 instead of a division by zero. getPercentage(25, 200) fills 12.5,
		// drawn as 13, and has null text.
		double result = (div == 0) ? 0 : ((num / div) * 100); 
		return new JProgressBarObject(result, null, result); 
	}

	/** standard number progress bar */
	public static JProgressBarObject getLoad(double num, double div, Color color) {
		double result = (div == 0) ? 0 : ((num / div) * 100); 
		// The text is the numerator truncated to int: getLoad(30, 120, c) fills 25 and reads "30".
		return new JProgressBarObject(result, Integer.toString((int) num), color, num);
	}
	
	/** standard number progress bar */
	public static JProgressBarObject getLoadWithDivisor(double num, double div, Color color) {
		double result = (div == 0) ? 0 : ((num / div) * 100); 
		// getLoadWithDivisor(3, 12, c) fills 25 and reads "3 / 12"; both numbers are truncated to
		// int.
		StringBuffer str = new StringBuffer(Integer.toString((int) num)).
				append(" / ").
				append(Integer.toString((int) div));
		return new JProgressBarObject(result, str.toString(), color, num);		
	}
	
	/** a duration that will fill the progress bar */ 
	public static JProgressBarObject getLoadDuration(double num, double div, Color color) {
		double result = (div == 0) ? 0 : ((num / div) * 100); 
		return new JProgressBarObject(result, Duration.format((long) num), color, num);
	}
	
	/** standard number progress bar + percentage */ 
	public static JProgressBarObject getLoadPercentage(double num, double div, Color color) {
		double result = (div == 0) ? 0 : ((num / div) * 100); 
		// The percentage is result / 100 in the default locale's percent format, so
		// getLoadPercentage(30, 120) reads 30 followed by 25 percent in parentheses.
		String valueAsString = ((int) num) + " (" + NumberFormat.getPercentInstance().format(result / 100) + ")";
		return new JProgressBarObject(result, valueAsString, color, num); 
	}
	
	/** standard number progress bar + percentage, without color */ 
	public static JProgressBarObject getLoadPercentage(double num, double div) {
		return getLoadPercentage(num, div, null);
	}
	
	/**
	 * a number progress bar with max
	 * @param current the current value
	 * @param max the maximum value
	 * @return the progress bar object
	 */
	public static JProgressBarObject getMaxLoad(int current, int max) {
		String valueAsString = current + " (max : " + max + ")";
		// The range is 0..max and the bar is filled by current: getMaxLoad(3, 8) fills three
		// eighths and reads "3 (max : 8)".
		return new JProgressBarObject(current, valueAsString, 0, max, current);
	}
}
