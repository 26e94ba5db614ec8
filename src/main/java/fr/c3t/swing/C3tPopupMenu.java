package fr.c3t.swing;

import fr.c3t.swing.table.ObjectsTableModel;

import java.awt.Component;
import java.awt.Point;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/**
 * Popup menu that helps to add action and update context.
 */
public class C3tPopupMenu extends JPopupMenu {

	/**
	 * Create a popup menu.
	 */
	public C3tPopupMenu() {
	}

	/**
	 * Create a popup menu with label.
	 *
	 * @param label
	 *            label
	 */
	public C3tPopupMenu(String label) {
		super(label);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Try to set context and objects while the pop up menu is showed. This is
	 * possible when :
	 * </p>
	 * <ul>
	 * <li>invoker is a <code>JTable</code></li>
	 * </ul>
	 */
	@Override
	public void show(Component invoker, int x, int y) {

		if (invoker instanceof JTable) {
			JTable table = (JTable) invoker;
			// Select the row under the click first, so the popup acts on that row rather than on
			// an earlier selection.
			int rowNumber = table.rowAtPoint(new Point(x, y));
			ListSelectionModel model = table.getSelectionModel();
			model.setSelectionInterval(rowNumber, rowNumber);

			// récupération de l'objet courant
			TableModel tableModel = table.getModel();
			if (tableModel instanceof ObjectsTableModel) {
				int selected = table.getSelectedRow();
				if (selected >= 0) {
					// getSelectedRow is a view index. It is converted because sorting or filtering
					// can make it differ from the model row.
					setContext(((ObjectsTableModel) tableModel)
							.getObject(table.convertRowIndexToModel(selected)));
				}
			}
		}
		// The context is set before showing, so the actions are updated before the menu appears.
		super.show(invoker, x, y);
	}

	/**
	 * Add actions to this popup menu.
	 *
	 * @param actions
	 *            actions
	 */
	public void addActions(Collection<AbstractC3tAction> actions) {
		if (actions != null) {
			for (AbstractC3tAction abstractC3tAction : actions) {
				add(abstractC3tAction);
			}
		}
	}

	/**
	 * Add actions to this popup menu.
	 *
	 * @param actions
	 *            actions
	 */
	public void addActions(AbstractC3tAction... actions) {
		if (actions != null) {
			for (AbstractC3tAction abstractC3tAction : actions) {
				add(abstractC3tAction);
			}
		}
	}

	/**
	 * Update context of all actions of this popup menu.
	 * <p>
	 * Actions which do not require context will not be updated.
	 * </p>
	 *
	 * @param context
	 *            context
	 */
	public void setContext(Object context) {
		// Actions are collected afresh from the current menu items on each call, so items added
		// later are included.
		C3tActions.fromPopupMenu(this).setContext(context);
	}

	/**
	 * Set context and show this popup.
	 * <p>
	 * this wrapper method helps to show a position as {@link JComponent} given.
	 * </p>
	 *
	 * @param context
	 *            context
	 * @param invoker
	 *            invoker
	 */
	public void setContextAndShow(Object context, JComponent invoker) {
		setContext(context);
		// The invoker's x and y are relative to its parent, so the menu opens at the invoker's
		// right edge in the parent's coordinates. The invoker must have a parent.
		show(invoker.getParent(), invoker.getX() + invoker.getWidth(),
				invoker.getY());
	}

	/**
	 * Same as {@link #setContextAndShow(Object, JComponent)} but with
	 * {@link Component}.
	 *
	 * @param context
	 *            context
	 * @param invoker
	 *            invoker
	 * @param x
	 *            x
	 * @param y
	 *            y
	 */
	public void setContextAndShow(Object context, Component invoker, int x,
			int y) {
		setContext(context);
		show(invoker, x, y);
	}

	/**
	 * Install this pop up menu on table. It will be shown when right button is
	 * clicked on table.
	 *
	 * @param table
	 *            the table
	 */
	public void installOnTable(JTable table) {
		if (table != null) {
			// Swing calls show(table, x, y) on the popup trigger, which runs the row-selection
			// step above.
			table.setComponentPopupMenu(this);
		}
	}
}
