/*
 * Shows a table cell in a label-specific font when its value is a String key of the font map, and
 * then also applies the configured horizontal alignment. TOTAL_AND_AVERAGE is a shared instance
 * that maps "Total" to a bold and "Moyenne" to an italic version of the default table font.
 */
package fr.c3t.swing.table;

import fr.c3t.swing.JTableUtil;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableCellRenderer;

public class FontTableCellRenderer extends DefaultTableCellRenderer {

	public static final FontTableCellRenderer TOTAL_AND_AVERAGE;

	static {
		Font font = JTableUtil.getDefaultTableFont();

		Map<String, Font> map = new HashMap<String, Font>();
		map.put("Total", font.deriveFont(Font.BOLD));
		map.put("Moyenne", font.deriveFont(Font.ITALIC));
		TOTAL_AND_AVERAGE = new FontTableCellRenderer(map);
	}

	/*
	 * what labels have a specific font ? the key is the label
	 */
	private Map<String, Font> fontMap;

	private int horizontalAlignment;

	public FontTableCellRenderer(Map<String, Font> fontMap) {
		this(fontMap, DefaultTableCellRenderer.LEADING);
	}

	public FontTableCellRenderer(Map<String, Font> fontMap, int horizontalAlignment) {
		this.fontMap = fontMap;
		this.horizontalAlignment = horizontalAlignment;
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);

		if (value instanceof String) {
			// The lookup needs exact string equality, so "total" or "Total " finds no font and the
			// cell is left unchanged.
			Font font = fontMap.get(value);
			if (font != null) {
				setFont(font);
				setHorizontalAlignment(horizontalAlignment);
			}
		}
	}
}
