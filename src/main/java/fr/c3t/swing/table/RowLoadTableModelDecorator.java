/*
 * Decorates a table model so that each numeric cell outside the label column becomes a
 * progress-bar object, sized by its share of its row's total and styled by rendererType. With
 * sumColumns, one column is appended after the decorated ones; it holds each row's sum as a
 * Double, under the sum label. Single-cell updates are widened to whole rows, because one changed
 * value alters every load in its row.
 */
package fr.c3t.swing.table;

import java.awt.Color;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * Transform the table to display the load of each cell relative to its row total,
 * optionally with a column of sums per row.
 *
 */
public class RowLoadTableModelDecorator extends AbstractTableModelDecorator {

	private boolean sumColumns;
	private String sumLabel = "Total";
	// 2: duration load, 3: load with percentage, 4: plain percentage, other: load
	private int rendererType = LOAD;

	public RowLoadTableModelDecorator(TableModel tableModel) {
		super(tableModel);
	}
	
	public RowLoadTableModelDecorator(TableModel tableModel, Color[] colors) {
		this(tableModel);
		setColors(colors);
	}
	
	public RowLoadTableModelDecorator(TableModel tableModel, int renderType) {
		this(tableModel);
		setRenderType(renderType);
	}

	public RowLoadTableModelDecorator(TableModel tableModel, int renderType, boolean sumColumns, String sumLabel) {
		this(tableModel, renderType);

		this.sumColumns = sumColumns;
		// A null label keeps the default "Total".
		if (sumLabel != null) {
			this.sumLabel = sumLabel;
		}
	}
	
	@Override
	public int getColumnCount() {
		// Four decorated columns become five, and index 4 is the sum column, because isSumColumn
		// compares with the decorated count.
		return super.getColumnCount() + (sumColumns ? 1 : 0);
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		if (sumColumns && isSumColumn(columnIndex)) {
			return sumLabel;
		} else {
			return super.getColumnName(columnIndex);
		}
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (sumColumns && isSumColumn(columnIndex)) {
			return Double.class;
		} else {
			return super.getColumnClass(columnIndex);
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == labelColumnIndex) {
			return super.getValueAt(rowIndex, columnIndex);
		} else if (sumColumns && isSumColumn(columnIndex)) {
			// For a row with a label, 2 and 3, the sum column gives 5.0; it gives null when no
			// cell of the row is a Number.
			return computeSum(rowIndex);
		} else {
			double total = getRowTotal(rowIndex);

			// For a row with a label, 10 and 30, the total is 40, and the 30 cell in the default
			// style fills 75 and reads 30.
			if (total > 0) {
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
			
			// A total of zero or below, or a non-numeric cell, yields null, which
			// JProgressBarTableCellRender shows as an empty label.
			return null;
		}
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The label column is read-only through this decorator; every other write is passed to
		// super.
		if (columnIndex != labelColumnIndex) {
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// a change in one cell changes the whole row's loads
		if (e.getType() == TableModelEvent.UPDATE && e.getColumn() != TableModelEvent.ALL_COLUMNS) {
			e = new TableModelEvent((TableModel) e.getSource(), e.getFirstRow(),
					e.getLastRow(), TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
		}

		super.tableChanged(e);
	}

	public void setRenderType(int renderType) {
		this.rendererType = renderType;
	}

	private boolean isSumColumn(int columnIndex) {
		return columnIndex == super.getColumnCount();
	}

	private Double computeSum(int row) {
		double sum = 0;
		int columnCount = super.getColumnCount();
		
		// Records whether any cell was numeric, so a row without numbers gives null rather than 0.
		boolean aSum = false;
		
		for (int i = 0; i < columnCount; i++) {
			if (i != labelColumnIndex) {
	            Object value = super.getValueAt(row, i);
	            if (value instanceof Number) {
	                sum += ((Number)value).doubleValue();
	                aSum = true;
	            }
			}
        }

		return aSum ? new Double(sum) : null;
	}
	
	protected double getRowTotal(int row) {
		double total = 0;
		
		int columnCount = getTableModel().getColumnCount();
		
		for (int i = 0; i < columnCount; i++) {
			// The label column and non-numeric cells are skipped, so text and nulls add nothing to
			// the total.
			if (i != labelColumnIndex) {
				Object value = super.getValueAt(row, i);
				if (value instanceof Number) {
					total += ((Number)value).doubleValue();
				}
			}
		}
		
		return total;
	}
}
