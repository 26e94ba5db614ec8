/*
 * Renders list entries as labels whose icon depends on the entry. String values look up an icon in
 * an optional map and fall back to a default icon, and other values get no icon. Either source can
 * be replaced later through the setters, and the next repaint uses it.
 */
package fr.c3t.swing;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

@SuppressWarnings("serial")
public class IconListCellRenderer extends DefaultListCellRenderer {

  //////////////////////
  // Members

  private Icon icon;
  /**
   * May be null, in which case every String entry gets the default icon; keys are matched against
   * the cell value itself.
   */
  private Map<Object,Icon> iconMap;

  //////////////////////
  // Constructors

  public IconListCellRenderer(final Icon icon) {
    setDefaultIcon(icon);
  }

  public IconListCellRenderer(final Map<Object,Icon> iconMap) {
    setIconMap(iconMap);
  }

  public IconListCellRenderer(final Map<Object,Icon> iconMap, final Icon icon) {
    setIconMap(iconMap);
    setDefaultIcon(icon);
  }

  //////////////////////
  // Public methods

  public void setDefaultIcon(final Icon icon) {
    this.icon = icon;
  }

  public void setIconMap(final Map<Object,Icon> iconMap) {
    this.iconMap = iconMap;
  }

  @Override
  public Component getListCellRendererComponent(final JList list, final Object value, final int index,
      final boolean isSelected, final boolean hasFocus) {
    final JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
    // The same label is reused for every cell, so its icon is set on each call, even to null, so
    // that an icon from the previous cell does not carry over.
    if (value instanceof String) {
      // A missing key or a null map gives null, which selects the default icon on the next line.
      final Icon currentIcon = iconMap != null ? iconMap.get(value) : null;
      label.setIcon(currentIcon != null ? currentIcon : icon);
    } else {
      label.setIcon(null);
    }
    return label;
  }

}
