package fr.c3t.swing;

import fr.c3t.swing.table.ObjectsTableModel;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Container of {@link AbstractC3tAction}.
 */
public class C3tActions {
	/**
	 * Kept in insertion order, and duplicates are allowed. Null is never stored because addAction
	 * skips it.
	 */
	private List<AbstractC3tAction> actions = new LinkedList<>();

	/**
	 * Create list of action from menu item.
	 *
	 * @param menuItem
	 *            menu item
	 * @return ations
	 */
	public static C3tActions fromMenu(JMenuItem menuItem) {
		C3tActions actions = new C3tActions();
		actions.addFromMenu(menuItem);
		return actions;
	}

	/**
	 * Create list of action from popup menu.
	 *
	 * @param popupMenu
	 *            popup menu
	 * @return ations
	 */
	public static C3tActions fromPopupMenu(JPopupMenu popupMenu) {
		C3tActions actions = new C3tActions();
		actions.addFromPopupMenu(popupMenu);
		return actions;
	}

	/**
	 * Add actions.
	 *
	 * @param actions
	 *            actions
	 */
	public void addActions(AbstractC3tAction... actions) {
		// A null array is ignored, and null elements are dropped by addAction.
		if (actions != null) {
			for (AbstractC3tAction action : actions) {
				addAction(action);
			}
		}
	}

	/**
	 * Add an action.
	 *
	 * @param action
	 *            action
	 */
	public void addAction(AbstractC3tAction action) {
		if (action != null) {
			actions.add(action);
		}
	}

	/**
	 * Add actions from menu item.
	 *
	 * @param menuItem
	 *            menu item
	 */
	public void addFromMenu(JMenuItem menuItem) {
		// Only AbstractC3tAction instances are collected. Submenus are walked recursively, so
		// nested actions come after their parent's own action, in depth-first order.
		if (menuItem.getAction() instanceof AbstractC3tAction) {
			addActions((AbstractC3tAction) menuItem.getAction());
		}
		if (menuItem instanceof JMenu) {
			JMenu menu = (JMenu) menuItem;
			for (int i = 0; i < menu.getItemCount(); i++) {
				// JMenu.getItem returns null for entries that are not JMenuItems, such as
				// separators.
				if (menu.getItem(i) != null) {
					addFromMenu(menu.getItem(i));
				}
			}
		}
	}

	/**
	 * Add actions from popup menu.
	 *
	 * @param popupMenu
	 *            popup menu
	 */
	public void addFromPopupMenu(JPopupMenu popupMenu) {
		// Only JMenuItem children are read, so separators and other components are skipped. A
		// JMenu is a JMenuItem, so submenus are descended too.
		for (int i = 0; i < popupMenu.getComponentCount(); i++) {
			if (popupMenu.getComponent(i) instanceof JMenuItem) {
				addFromMenu((JMenuItem) popupMenu.getComponent(i));
			}
		}
	}

	/**
	 * Set context of all actions.
	 * <p>
	 * This will update the actions that requires object and collection.
	 *
	 * @param context
	 *            context
	 */
	public void setContext(Object context) {
		for (AbstractC3tAction abstractC3tAction : actions) {
			abstractC3tAction.setContext(context);
		}
	}

	/**
	 * Get all actions.
	 *
	 * @return all actions
	 */
	public List<AbstractC3tAction> getActions() {
		// This is the live list, not a copy, so changes to it change this container.
		return actions;
	}

	/**
	 * Get enabled actions.
	 *
	 * @return enabled actions
	 */
	public List<AbstractC3tAction> getEnabledActions() {
		List<AbstractC3tAction> enabledActions = new LinkedList<>();
		for (AbstractC3tAction abstractC3tAction : actions) {
			if (abstractC3tAction.isEnabled()) {
				enabledActions.add(abstractC3tAction);
			}
		}
		return enabledActions;
	}

	/**
	 * Install selection listener on table, in order to set selected object have context
	 * of actions.
	 * <p>
	 * Object will be retrieved with an {@link ObjectsTableModel}.
	 *
	 * @param table
	 *            table
	 */
	public void setAutoHandle(final JTable table) {
		if (table != null) {
			table.getSelectionModel().addListSelectionListener(
					new ListSelectionListener() {
						@Override
						public void valueChanged(ListSelectionEvent e) {
							// Wait for the last event of a selection gesture so the context is set
							// once, not on every intermediate change.
							if (!e.getValueIsAdjusting()) {
								// the event source is the selection model, not the table
								TableModel tableModel = table.getModel();
								if (tableModel instanceof ObjectsTableModel) {
									int selected = JTableUtil
											.getSelectedRow(table);
									// A negative row leaves the previous context in place rather
									// than clearing it.
									if (selected >= 0) {
										setContext(((ObjectsTableModel) tableModel)
												.getObject(selected));
									}
								}

							}
						}
					});
		}
	}
}
