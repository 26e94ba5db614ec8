package fr.c3t.swing.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A filtered view of a TreeModel.
 * <p>Under the starting node of {@link #setFilter(String, boolean, TreePath)}, only the nodes that
 * match the text and their ancestors are kept, and the tree shown by the given JTree is expanded to
 * them. The rest of the tree, and the whole tree without a filter, is the inner model's.</p>
 *
 * @param <N> the type of the nodes
 */
public class TreeModelTransformer<N> implements TreeModel {

	/**
	 * The tree that shows this model (expanded to the matching nodes)
	 */
	private final JTree tree;

	/**
	 * The inner model
	 */
	private final TreeModel model;

	/**
	 * Listeners of this model
	 */
	private final EventListenerList listenerList = new EventListenerList();

	/**
	 * Kept children of the filtered nodes (null: no filter)
	 */
	private Map<Object, List<Object>> keptChildren;

	/**
	 * Current filter
	 */
	private String filterText;
	private boolean filterLeafOnly;
	private TreePath filterStart;

	/**
	 * Passes the inner model's events on (filtering again when a filter is set)
	 */
	private final TreeModelListener modelListener = new TreeModelListener() {
		public void treeNodesChanged(TreeModelEvent e) {
			changed(e, 0);
		}

		public void treeNodesInserted(TreeModelEvent e) {
			changed(e, 1);
		}

		public void treeNodesRemoved(TreeModelEvent e) {
			changed(e, 2);
		}

		public void treeStructureChanged(TreeModelEvent e) {
			changed(e, 3);
		}
	};

	/**
	 * @param tree
	 *            the tree that shows this model
	 * @param model
	 *            the inner model
	 */
	public TreeModelTransformer(JTree tree, TreeModel model) {
		this.tree = tree;
		this.model = model;
		model.addTreeModelListener(modelListener);
	}

	/**
	 * Filters the tree.
	 * 
	 * @param text
	 *            the text to look for (ignoring case); null or empty: no filter
	 * @param leafOnly
	 *            true: only leaves are matched, other nodes are kept as ancestors only
	 * @param startingPath
	 *            the node under which the tree is filtered (null: the root)
	 */
	public void setFilter(String text, boolean leafOnly, TreePath startingPath) {
		filterText = (text == null || text.length() == 0) ? null : text;
		filterLeafOnly = leafOnly;
		filterStart = startingPath;
		keptChildren = null;
		List<TreePath> expanded = new ArrayList<TreePath>();
		if (filterText != null) {
			TreePath start = startingPath;
			if (start != null && model.isLeaf(start.getLastPathComponent())) {
				start = start.getParentPath();
			}
			if (start == null) {
				start = new TreePath(model.getRoot());
			}
			keptChildren = new HashMap<Object, List<Object>>();
			if (!keep(start, expanded)) {
				keptChildren.put(start.getLastPathComponent(), new ArrayList<Object>());
			}
			expanded.add(start);
		}
		fireTreeStructureChanged(new TreeModelEvent(this, new Object[] { model.getRoot() }));
		for (TreePath path : expanded) {
			tree.expandPath(path);
		}
	}

	/**
	 * Tells whether a node matches the filter text.
	 * 
	 * @param node
	 *            the node
	 * @param text
	 *            the filter text
	 * @return true if the text of the node contains the filter text (ignoring case)
	 */
	protected boolean matches(N node, String text) {
		return String.valueOf(node).toLowerCase().contains(text.toLowerCase());
	}

	@SuppressWarnings("unchecked")
	private boolean keep(TreePath path, List<TreePath> expanded) {
		Object node = path.getLastPathComponent();
		if (model.isLeaf(node)) {
			return matches((N) node, filterText);
		}
		List<Object> kept = new ArrayList<Object>();
		int count = model.getChildCount(node);
		for (int i = 0; i < count; i++) {
			Object child = model.getChild(node, i);
			if (keep(path.pathByAddingChild(child), expanded)) {
				kept.add(child);
			}
		}
		if (kept.isEmpty() && (filterLeafOnly || !matches((N) node, filterText))) {
			return false;
		}
		keptChildren.put(node, kept);
		if (!kept.isEmpty()) {
			expanded.add(path);
		}
		return true;
	}

	private void changed(TreeModelEvent e, int type) {
		if (keptChildren != null) {
			setFilter(filterText, filterLeafOnly, filterStart);
			return;
		}
		TreeModelEvent event = new TreeModelEvent(this, e.getTreePath(), e.getChildIndices(), e.getChildren());
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			TreeModelListener l = (TreeModelListener) listeners[i + 1];
			switch (type) {
			case 0:
				l.treeNodesChanged(event);
				break;
			case 1:
				l.treeNodesInserted(event);
				break;
			case 2:
				l.treeNodesRemoved(event);
				break;
			default:
				l.treeStructureChanged(event);
			}
		}
	}

	private void fireTreeStructureChanged(TreeModelEvent event) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			((TreeModelListener) listeners[i + 1]).treeStructureChanged(event);
		}
	}

	public Object getRoot() {
		return model.getRoot();
	}

	public Object getChild(Object parent, int index) {
		List<Object> kept = (keptChildren != null) ? keptChildren.get(parent) : null;
		return (kept != null) ? kept.get(index) : model.getChild(parent, index);
	}

	public int getChildCount(Object parent) {
		List<Object> kept = (keptChildren != null) ? keptChildren.get(parent) : null;
		return (kept != null) ? kept.size() : model.getChildCount(parent);
	}

	public int getIndexOfChild(Object parent, Object child) {
		List<Object> kept = (keptChildren != null) ? keptChildren.get(parent) : null;
		return (kept != null) ? kept.indexOf(child) : model.getIndexOfChild(parent, child);
	}

	public boolean isLeaf(Object node) {
		return model.isLeaf(node);
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		model.valueForPathChanged(path, newValue);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}
}
