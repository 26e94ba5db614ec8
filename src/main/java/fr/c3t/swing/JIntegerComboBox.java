/*
 * A combo box that lists every integer from a minimum to a maximum, inclusive. Any change to
 * either bound rebuilds the whole item list.
 */
package fr.c3t.swing;

import javax.swing.JComboBox;

@SuppressWarnings("serial")
public class JIntegerComboBox extends JComboBox {

  //////////////////////
  // Members

  private int minValue;
  /**
   * Never below minValue: the constructor raises it to minValue, and the setters refuse bounds
   * that would cross.
   */
  private int maxValue;

  //////////////////////
  // Constructors

  public JIntegerComboBox() {
    this(0, 10);
  }

  public JIntegerComboBox(final int minValue, final int maxValue) {
    super();
    this.minValue = minValue;
    // For example, (5, 3) becomes a range from 5 to 5 with a single item.
    this.maxValue = Math.max(this.minValue, maxValue);
    updateRange();
  }

  ///////////////////////
  // Public methods

  public void setMinValue(final int minValue) {
    // The new minimum must be strictly less than the maximum, so the setters cannot produce a
    // single-item range; a rejected value is ignored without error.
    if (minValue < this.maxValue) {
      this.minValue = minValue;
      updateRange();
    }
  }

  public int getMinValue() {
    return minValue;
  }

  public void setMaxValue(final int maxValue) {
    if (maxValue > this.minValue) {
      this.maxValue = maxValue;
      updateRange();
    }
  }

  public int getMaxValue() {
    return maxValue;
  }

  public void setValue(int value) {
    // The value is clamped into the range. For example, with range 0 to 10, both -3 and 12 fall on
    // the items 0 and 10.
    value = Math.max(minValue, value);
    value = Math.min(maxValue, value);
    setSelectedItem(new Integer(value));
  }

  public int getValue() {
    // Returns the minimum when nothing is selected.
    return getSelectedItem() != null ? ((Integer)getSelectedItem()).intValue() : minValue;
  }

  //////////////////////
  // Private methods

  private void updateRange() {
    // Clearing and refilling the list drops the previous selection. A range of 0 to 10 gives 11
    // items.
    removeAllItems();
    for (int i = minValue; i <= maxValue; i++) {
      addItem(new Integer(i));
    }
  }

}
