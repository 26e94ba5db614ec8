/*
 * Serves a RemoteFile hierarchy to a JTree and hides entries the RemoteFileFilter rejects each
 * time children are counted, indexed or fetched. The root, and every node reached below it, is a
 * CachedRemoteFile copy that lists its children from the server once and then keeps them. refresh
 * and deleted clear the cache of the affected directory and send treeStructureChanged to the
 * registered listeners so the view reloads that subtree. Paths are looked up by splitting a path
 * string and matching names among unfiltered children.
 */
package fr.c3t.io.remote.gui;

import fr.c3t.io.remote.RemoteFile;
import fr.c3t.util.FastHashSet;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class RemoteFileTreeModel implements TreeModel{
	/**
	 * Null when no root is given; getTreePath then returns null for every input.
	 */
	private CachedRemoteFile root;
	private RemoteFileFilter fileFilter;
	private Set<TreeModelListener> listeners = new FastHashSet<TreeModelListener>();
	
	public RemoteFileTreeModel(RemoteFile root, RemoteFileFilter fileFilter) {
		this.root = root != null ? new CachedRemoteFile(root) : null;
		this.fileFilter = fileFilter;
	}
		
	public Object getRoot() {return root;}
	
	/**
	 * Walks all children and counts index down on accepted ones only; with children a (accepted),
	 * b (rejected), c (accepted), index 1 stops on c.
	 */
	public RemoteFile getChild(Object parent, int index) {
		RemoteFile child = null;
		for (RemoteFile currentChild : ((RemoteFile) parent).getChildren()) {
			child = currentChild;
			if (accept(child) && --index < 0) {
				break;
			}
		}
		return child;
	}

	/**
	 * Counts only accepted children, matching the indexes getChild and getIndexOfChild use.
	 */
	public int getChildCount(Object parent) {
		int count = 0;
		for (RemoteFile currentChild : ((RemoteFile) parent).getChildren()) {
			if (accept(currentChild)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only files are leaves, so an empty directory still shows as expandable.
	 */
	public boolean isLeaf(Object node) {
		return ((RemoteFile) node).isFile();
	}

	/**
	 * Editing is not supported; new values are ignored.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
		// do nothing
	}

	/**
	 * Position among accepted children only, or -1 when child is absent or filtered out.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		int index = 0;
		for (RemoteFile currentChild : ((RemoteFile) parent).getChildren()) {
			if (! accept(currentChild)) {
				continue;
			}
			if (currentChild.equals(child)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	public void refresh() {
		refresh(root);
	}

	/**
	 * Finds the file's node by path, clears the nearest cached node on that path and notifies
	 * listeners with the path of remoteFile; an unknown path does nothing.
	 */
	public void refresh(RemoteFile remoteFile) {
		TreePath treePath = getTreePath(remoteFile);
		while (treePath != null) {
			if (treePath.getLastPathComponent() instanceof CachedRemoteFile) {
				((CachedRemoteFile) treePath.getLastPathComponent()).clear();
				treeChanged(remoteFile);
				break;
			}
			treePath = treePath.getParentPath();
		}
	}
	
	/**
	 * Refreshes the parent so the deleted entry drops out; the root has no parent and is ignored.
	 */
	public void deleted(RemoteFile remoteFile) {
		TreePath treePath = getTreePath(remoteFile);
		if (treePath != null && treePath.getParentPath() != null) {
			refresh((RemoteFile) treePath.getParentPath().getLastPathComponent());
		}
	}

	public TreePath getTreePath(RemoteFile remoteFile) {
		return remoteFile != null ? getTreePath(remoteFile.getPath()) : null;
	}

	/**
	 * The root's own path gives a one-node path; otherwise each separator-delimited name is
	 * matched among the current node's unfiltered children, and null comes back when the walk does
	 * not end on the last name.
	 */
	public TreePath getTreePath(String filePath) {
		if (root != null && filePath != null) {
			List<RemoteFile> path = new LinkedList<RemoteFile>();
			path.add(root);
			if (root.getPath().equals(filePath)) {
				return new TreePath(path.toArray());
			}
			RemoteFile currentRoot = root;
			StringTokenizer tokenizer = new StringTokenizer(filePath, RemoteFile.PATH_SEPARATOR);
			while (tokenizer.hasMoreTokens()) {
				String name = tokenizer.nextToken();
				for (RemoteFile child : currentRoot.getChildren()) {
					if (name.equals(child.getName())) {
						path.add(child);
						if (! tokenizer.hasMoreTokens()) {
							return new TreePath(path.toArray());
						}
						currentRoot = child;
						break;
					}
				}
			}
		}
		return null;
	}
	
	private boolean accept(RemoteFile remoteFile) {
		// A null filter accepts everything; otherwise the filter sees the path and the directory
		// flag.
		return fileFilter == null || fileFilter.accept(remoteFile.getPath(), remoteFile.isDirectory());
	}
	
	
	/**
	 * Holds the attributes a RemoteFile had at construction; only the children list is reloaded,
	 * after clear was called.
	 */
	private class CachedRemoteFile extends RemoteFile { 
		
		private List<RemoteFile> children;
		
		private CachedRemoteFile(RemoteFile remoteFile) {
			super(remoteFile.getRemoteFileAccess(), remoteFile.getPath(), remoteFile.getName(),
					remoteFile.getLength(), remoteFile.lastModified(), remoteFile.isDirectory());
		}
		
		@Override
		public List<RemoteFile> getChildren() {
			// Loaded once from the server listing and wrapped, so descendants cache too; files
			// always give an empty list.
			if (isDirectory()) {
				if (children == null) {
					children = new LinkedList<RemoteFile>();
					for (RemoteFile remoteFile : super.getChildren()) {
						children.add(new CachedRemoteFile(remoteFile));
					}
				}
				return children;
			}
			return Collections.emptyList();
		}
		
		/**
		 * Drops this node's list, and with it the cached subtrees below, so the next getChildren
		 * lists the server again.
		 */
		public void clear() {
			children = null;
		}
		
	}
	
	private void treeChanged(RemoteFile parent) {
		// Rebuilds the path from the root so the event points at the current node for this file.
		TreeModelEvent event = new TreeModelEvent(this, getTreePath(parent));
		for (TreeModelListener treeModelListener : listeners) {
			treeModelListener.treeStructureChanged(event);
		}
	}
	
}
