/*
 * Decorates a table model with one extra read-only row, shown only when the real model has at
 * least two rows. That row holds the sum label in the label column and the sum of the numeric
 * cells in every other column. Each model change is passed on first, and then the sum row is
 * reported as updated so its totals repaint.
 */
package fr.c3t.swing.table;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class SumTableModelDecorator extends AbstractTableModelDecorator {

	protected String sumLabel = "Total";

	public SumTableModelDecorator(TableModel tableModel) {
		super(tableModel);
	}

	public SumTableModelDecorator(TableModel tableModel, int labelColumnIndex, String sumLabel) {
		super(tableModel, labelColumnIndex);

		if (sumLabel != null) {
			this.sumLabel = sumLabel;
		}
	}

	public SumTableModelDecorator(TableModel tableModel, int labelColumnIndex) {
		super(tableModel, labelColumnIndex);
	}

	@Override
	public int getRowCount() {
		int rowCount = getRealTableModel().getRowCount();
		// The two-row threshold is read from getRealTableModel(), while the sum row is placed
		// after getTableModel()'s rows.
		return (rowCount > 1) ? getTableModel().getRowCount() + 1 : rowCount;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return isSumRow(rowIndex) ? false : getTableModel().isCellEditable(rowIndex, columnIndex);
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (isSumRow(rowIndex)) {
			if (columnIndex == labelColumnIndex) {
				return sumLabel;
			} else {
				return computeSum(columnIndex);
			}
		} else {
			return getTableModel().getValueAt(rowIndex, columnIndex);			
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (!isSumRow(rowIndex)) {
			getTableModel().setValueAt(aValue, rowIndex, columnIndex);
		}
	}
	
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		
		// refresh the sum row when there is one
		if (getRealTableModel().getRowCount() > 1) {
			// This is the same index that isSumRow treats as the sum row.
			int rowIndex = getTableModel().getRowCount();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	protected boolean isSumRow(int rowIndex) {
		int rowCount = getRealTableModel().getRowCount();
		return (rowCount > 1) ? (getTableModel().getRowCount() == rowIndex) : false; 
	}

	protected Number computeSum(int columnIndex) {
		double sum = 0;
		int rowCount = getRealTableModel().getRowCount();
		
		boolean aSum = false;
		
		// Null and non-numeric cells are skipped; aSum records whether any number was seen.
		for (int i = 0; i < rowCount; i++) {
			Object value = getRealTableModel().getValueAt(i, columnIndex);
			if (value instanceof Number) {
				sum += ((Number)value).doubleValue();
				aSum = true;
			}
		}
		
		if (aSum) {
			Double number = new Double(sum);
			
			// The total is converted to the column class: an Integer column holding 2 and 3 gives
			// Integer 5, and Long and Float columns work the same way. Any other class keeps the
			// Double.
			if (getColumnClass(columnIndex) == Integer.class) {
				return number.intValue();
			} else if (getColumnClass(columnIndex) == Long.class) {
				return number.longValue();
			} else if (getColumnClass(columnIndex) == Float.class) {
				return number.floatValue();
			}
				
			return number;
		} else {
			// When no cell in the column is numeric, the sum cell is null.
			return null;
		}
	}
}
