package fr.c3t.swing.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Just a little label for a table
 * 
 * 
 */
public class LabelTableCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Keeps the leading alignment inherited from the default renderer.
	 */
	public LabelTableCellRenderer() {
		super();
	}
	
	public LabelTableCellRenderer(int horizontalAlignment) {
		// will be the same for all labels in this instance of this class
		setHorizontalAlignment(horizontalAlignment);
	}
}
