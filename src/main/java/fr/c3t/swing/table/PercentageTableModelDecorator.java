/*
 * Decorates a table model so that each numeric cell outside the label column becomes a
 * progress-bar object, sized by its share of its column's total and styled by rendererType. With
 * sumRows and at least two underlying rows, an extra read-only row is appended. That row shows the
 * sum label, and for each column the total as a NoRenderNumber. Any underlying change refreshes
 * every cell.
 */
package fr.c3t.swing.table;

import java.awt.Color;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * 
 * display load percentage.
 */
public class PercentageTableModelDecorator extends AbstractTableModelDecorator {

	// 2: duration load, 3: load with percentage, 4: plain percentage, other: load
	private int rendererType = LOAD_PERCENTAGE;
	private boolean sumRows;
	protected String sumLabel = "Total";

	public PercentageTableModelDecorator(TableModel tableModel) {
		this(tableModel, null);
	}
	
	public PercentageTableModelDecorator(TableModel tableModel, Color[] colors) {
		super(tableModel);
		setColors(colors);
	}

	public PercentageTableModelDecorator(TableModel tableModel, int renderType, boolean sumRows) {
		this(tableModel);

		rendererType = renderType;
		this.sumRows = sumRows;
	}

	@Override
	public int getRowCount() {
		int rowCount = super.getRowCount();
		// Three underlying rows become four, with index 3 as the sum row; a single row gets no sum
		// row.
		return (sumRows && rowCount > 1) ? rowCount + 1 : rowCount;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == labelColumnIndex) {
			if (isSumRow(rowIndex)) {
				return sumLabel;
			} else {
				return super.getValueAt(rowIndex, columnIndex);
			}
		} else {
			// Computed on every cell read, so each call scans the whole column of the real model.
			double total = getColumnTotal(columnIndex);

			if (isSumRow(rowIndex)) {
				return new JProgressBarTableCellRender.NoRenderNumber(new Double(total));
			} else if (total > 0) {
				Object value = super.getValueAt(rowIndex, columnIndex);
				if (value != null && value instanceof Number) {
					double num = ((Number)value).doubleValue();
					
					switch (rendererType) {
					case DURATION:
						return JProgressBarTableCellRender.getLoadDuration(num, total, getColor(columnIndex - 1));
	
					case LOAD_PERCENTAGE:
						return JProgressBarTableCellRender.getLoadPercentage(num, total, getColor(columnIndex - 1));
	
					case PERCENTAGE:
						return JProgressBarTableCellRender.getPercentage(num, total);
	
					default:
						return JProgressBarTableCellRender.getLoad(num, total, getColor(columnIndex - 1));
					}
				}
			}
			
			return new Double(0);
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Writes to the sum row and to the label column are dropped.
		if (!isSumRow(rowIndex) && columnIndex != labelColumnIndex) {
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return isSumRow(rowIndex) ? false : super.isCellEditable(rowIndex, columnIndex);
	}
	
	@Override
	public void tableChanged(TableModelEvent e) {
		// totals depend on every row, so refresh everything
		super.fireTableDataChanged();
	}

	protected boolean isSumRow(int rowIndex) {
		int rowCount = super.getRowCount();
		// The sum row sits at the index equal to the decorated row count, and it exists only from
		// two rows up.
		return (rowCount > 1) ? (rowCount == rowIndex) : false; 
	}

	protected double getColumnTotal(int col) {
		double total = 0;
		
		int rowCount = getRealTableModel().getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Object value = getRealTableModel().getValueAt(i, col);
			if (value instanceof Number) {
				total += ((Number)value).doubleValue();
			}
		}
		
		return total;
	}

}
