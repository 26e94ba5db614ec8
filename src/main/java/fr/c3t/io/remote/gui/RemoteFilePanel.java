/*
 * Builds a Swing panel for browsing and editing a remote file tree. A JTree shows a
 * RemoteFileTreeModel wrapped in a TreeModelTransformer, with a toolbar, a popup menu and a search
 * field above it. Setting the root, the filter or the directories-only flag rebuilds both models
 * from scratch through updateTreeModel. Each action reads the single selected node through
 * getSelectedFile and runs its remote operation; transfers go through RemoteFileLoadingWorker. It
 * then asks treeModel, not the displayed transformer, to refresh the touched directory. Selection
 * changes enable or disable the actions and fire SELECTION_PROPERTY to listeners.
 */
package fr.c3t.io.remote.gui;

import fr.c3t.icon.IconDatabase;
import fr.c3t.io.remote.DownloadManager;
import fr.c3t.io.remote.RemoteFile;
import fr.c3t.io.remote.UploadManager;
import fr.c3t.swing.DefaultAction;
import fr.c3t.swing.DefaultPropertySheetEditorDialog;
import fr.c3t.swing.SwingUtil;
import fr.c3t.swing.tree.TreeModelTransformer;
import fr.c3t.util.Strings;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.swingx.JXSearchField;
import org.jdesktop.swingx.JXSearchField.SearchMode;
import org.jdesktop.swingx.search.RecentSearches;

public class RemoteFilePanel extends JPanel {
	/**
	 * Name of the bound property fired on each selection change; the new value is the selected
	 * RemoteFile or null, and the old value is always null.
	 */
	public static final String SELECTION_PROPERTY = "selectedRemoteFile";
	
	/**
	 * Sends chosen local files into the selected directory; enabled only while a directory is
	 * selected.
	 */
	private DefaultAction uploadAction = new DefaultAction("Ajouter", IconDatabase.EXPORT_24, null) {
		{
			setDescription("Envoyer un fichier ou un répertoire sur le serveur");
		}
		@Override
		public void actionPerformed(ActionEvent e) {upload();}
	};
	private DefaultAction downloadAction = new DefaultAction("Télécharger", IconDatabase.IMPORT_24, null) {
		{
			setDescription("Télécharger un fichier ou un répertoire du serveur");
		}
		@Override
		public void actionPerformed(ActionEvent e) {download();}
	};
	private DefaultAction deleteAction = new DefaultAction("Supprimer", IconDatabase.DELETE_24, null) {
		{
			setDescription("Supprimer le fichier ou le répertoire sélectionné");
			// Delete key; deletion still asks for confirmation in delete().
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
		}
		@Override
		public void actionPerformed(ActionEvent e) {delete();}
	};
	private DefaultAction createDirAction = new DefaultAction("Nouveau Dossier", IconDatabase.NEW_24, null) {
		{
			setDescription("Créer un nouveau répertoire sur le serveur");
		}
		@Override
		public void actionPerformed(ActionEvent e) {createDirectory();}
	};
	private DefaultAction propertiesAction = new DefaultAction("Propriétés", IconDatabase.PROPERTIES_24, null) {
		{
			setDescription("Afficher les propriétés du fichier ou du répertoire sélectionné");
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_MASK, false));
		}
		@Override
		public void actionPerformed(ActionEvent e) {properties();}
	};
	private DefaultAction previewAction = new DefaultAction("Aperçu", IconDatabase.ZOOM_24, null) {
		{
			setDescription("Aperçu du fichier sélectionné");
		}
		@Override
		public void actionPerformed(ActionEvent e) {preview();}
	};
	private DefaultAction refreshAction = new DefaultAction("Actualiser", IconDatabase.REFRESH_24, null) {
		{
			setDescription("Actualiser la liste");
			// F5 clears the cache from the root and reloads the whole tree.
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false));
		}
		@Override
		public void actionPerformed(ActionEvent e) {refresh();}
	};
	private DefaultAction renameAction = new DefaultAction("Renommer", IconDatabase.EDIT_24, null) {
		{
			setDescription("Renommer le fichier sélectionné");
			// F2; only files can be renamed, see rename().
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, false));
		}
		@Override
		public void actionPerformed(ActionEvent e) {rename();}
	};
	
	/**
	 * Caller-supplied filter; used for the tree unless directoriesOnly is set, and also handed to
	 * the local chooser in upload().
	 */
	private RemoteFileFilter fileFilter;
	/**
	 * When true, RemoteFileFilter.DIRECTORIES_ONLY replaces fileFilter for the tree.
	 */
	private boolean directoriesOnly;
	/**
	 * Shared by upload and download, so each call sets selection mode and multi-selection again
	 * before showing it.
	 */
	private JFileChooser fileChooser= new JFileChooser();
	
	/**
	 * Owns the child cache; refresh, path lookups and findChild go here while the tree displays
	 * treeModelTransformer.
	 */
	private RemoteFileTreeModel treeModel;
	private RemoteFile root;
	private JPopupMenu popupMenu = new JPopupMenu(); 
	private JTree tree = new JTree();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JToolBar toolBar = new JToolBar();
	private JXSearchField searchField = new JXSearchField("Filtrer");
	private RecentSearches recentSearches = new RecentSearches("filechooser");
	
	/**
	 * Wraps treeModel for the search field filter; recreated together with every new treeModel.
	 */
	private TreeModelTransformer<RemoteFile> treeModelTransformer;
	
	public RemoteFilePanel() {
		setPreferredSize(new Dimension(400, 400));
		initComponents();
		
		popupMenu.add(previewAction);
		popupMenu.addSeparator();
		popupMenu.add(uploadAction);
		popupMenu.add(downloadAction);
		popupMenu.addSeparator();
		popupMenu.add(deleteAction);
		popupMenu.add(createDirAction);
		popupMenu.add(renameAction);
		popupMenu.addSeparator();
		popupMenu.add(propertiesAction);
		
		toolBar.add(uploadAction);
		toolBar.add(downloadAction);
		toolBar.addSeparator();
		toolBar.add(createDirAction);
		toolBar.add(deleteAction);
		toolBar.add(renameAction);
		toolBar.addSeparator();
		toolBar.add(previewAction);
		toolBar.addSeparator();
		toolBar.add(refreshAction);
		toolBar.add(propertiesAction);
		
		// Called with no event so every action starts disabled until a node is selected.
		jTree_valueChanged(null);
		// Single selection keeps getSelectedFile unambiguous for every action.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		// Builds the first model; with no root set yet, the model's root is null.
		updateTreeModel();
	}
	
	public void setFileFilter(RemoteFileFilter fileFilter) {
		this.fileFilter = fileFilter;
		updateTreeModel();
	}
	
	public void setDirectoriesOnly(boolean directoriesOnly) {
		this.directoriesOnly = directoriesOnly;
		updateTreeModel();
	}
	
	public void setRoot(RemoteFile root) {
		this.root = root;
		updateTreeModel();
	}
	
	/**
	 * Scans the filtered children of directory by index and returns the first whose name matches
	 * exactly, or null. Each getChild call walks the child list again, so the cost grows with the
	 * square of the child count.
	 */
	RemoteFile findChild(RemoteFile directory, String name) {
		for (int i = 0; i < treeModel.getChildCount(directory); i++) {
			RemoteFile child = treeModel.getChild(directory, i);
			if (child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}
	
	/**
	 * Replaces both models, so the cached children of the previous model are dropped along with
	 * the previous transformer; the tree receives the new transformer, not treeModel itself.
	 */
	private void updateTreeModel() {
		RemoteFileFilter filter;
		if (directoriesOnly) {
			filter = RemoteFileFilter.DIRECTORIES_ONLY;
		} else {
			filter = fileFilter;
		}
		treeModel = new RemoteFileTreeModel(root, filter);
		treeModelTransformer= new TreeModelTransformer<RemoteFile>(tree, treeModel);
		tree.setModel(treeModelTransformer);
	}
	
	/**
	 * Hands the search text, with surrounding spaces removed, and the current selection path to
	 * the transformer.
	 */
	private void filterModel() {
		treeModelTransformer.setFilter(searchField.getText().trim(), true, tree.getSelectionPath());
	}
	
	/**
	 * A null file is ignored; the path is resolved by the file's path string, so a different
	 * RemoteFile with the same path selects the cached node.
	 */
	public void setSelectedFile(RemoteFile remoteFile) {
		if (remoteFile != null) {
			tree.setSelectionPath(treeModel.getTreePath(remoteFile));
		}
	}
	
	/**
	 * Null when nothing is selected; the cast relies on every node being a RemoteFile.
	 */
	public RemoteFile getSelectedFile() {
		return (RemoteFile) tree.getLastSelectedPathComponent();	
	}
	
	/**
	 * Runs only when a directory is selected. Each chosen local file or directory gets its own
	 * worker, and each one refreshes the target directory when it finishes, so uploading three
	 * files reloads that directory three times.
	 */
	private void upload() {
		RemoteFile remoteFile = getSelectedFile();
		if (remoteFile != null && remoteFile.isDirectory()) {
			if (fileFilter != null) {
				// Restricts the local chooser to what the remote filter accepts.
				fileChooser.setFileFilter(fileFilter.toFileFilter());
			}
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileChooser.setMultiSelectionEnabled(true);
			int returnValue = fileChooser.showDialog(this, "Sélectionner");
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				File[] selectedFiles = fileChooser.getSelectedFiles();
				for (int i = 0, count = selectedFiles.length; i < count; i++) {
					new RemoteFileLoadingWorker(this, new UploadManager(selectedFiles[i], remoteFile)) {
						protected void done() {
							super.done();
							// Clears the target's cached children so the uploaded entries appear.
							treeModel.refresh(remoteFile);
						}
					}.execute();
				}
			}
		}
	}
	
	/**
	 * Any selected node, file or directory, can be downloaded into one local directory picked in
	 * the chooser.
	 */
	private void download() {
		RemoteFile remoteFile = getSelectedFile();
		if (remoteFile != null) {
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			int returnValue = fileChooser.showDialog(this, "Sélectionner");
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				File selectedFile = fileChooser.getSelectedFile();
				// Skips an approved selection that is not an existing directory.
				if (selectedFile.isDirectory()) {
					new RemoteFileLoadingWorker(this, new DownloadManager(remoteFile, selectedFile)).execute();
				}
			}
		}
	}
	
	private void createDirectory() {
		RemoteFile parent = getSelectedFile();
		if (parent != null && parent.isDirectory()) {
			String directoryName= JOptionPane.showInputDialog(this,
					"Veuillez saisir le nom du répertoire :",
					"Nom du répertoire ?", JOptionPane.QUESTION_MESSAGE);
			// Cancel gives null, and a blank name is treated the same way; both return without a
			// message.
			if (directoryName == null || directoryName.trim().length() == 0) {
				return;
			}
			// Checked before creating so a name clash gets its own message instead of the generic
			// failure.
			if (parent.exists(directoryName)) {
				JOptionPane.showMessageDialog(this, "Un fichier portant ce nom existe déjà",
						"Erreur", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A null result means the server did not create the directory.
			if (parent.createDirectory(directoryName) == null) {
				JOptionPane.showMessageDialog(this, "Création du répertoire impossible",
						"Erreur", JOptionPane.ERROR_MESSAGE);
			} else {
				treeModel.refresh(parent);
			}
		}
	}
	
	private void delete() {
		RemoteFile remoteFile = getSelectedFile();
		// The model's root can never be deleted from here.
		if (remoteFile == null || remoteFile.equals(treeModel.getRoot())) {
			return;
		}
		// The prompt picks "fichier" or "répertoire" from isFile and shows the full remote path.
		int dialogAnswer = JOptionPane.showConfirmDialog(this,
				"Supprimer le " + (remoteFile.isFile() ? "fichier " : "répertoire ") + remoteFile.getPath() + " ?",
				"Attention", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (dialogAnswer == JOptionPane.YES_OPTION) {
			if (! remoteFile.delete()) {
				JOptionPane.showMessageDialog(this, "Suppression du fichier impossible",
						"Erreur", JOptionPane.ERROR_MESSAGE);
			} else {
				// Refreshes the deleted node's parent so the entry disappears from the tree.
				treeModel.deleted(remoteFile);
			}
		}
	}
	
	public void refresh() {
		treeModel.refresh();
	}

	private void properties() {
		RemoteFile remoteFile = getSelectedFile();
		if (remoteFile != null) {
			PropertiesDialog propertiesDialog;
			// Picks the PropertiesDialog constructor that matches the owning window's type, since
			// the modal dialog needs a Frame or Dialog owner.
			Window owner = SwingUtilities.getWindowAncestor(this);
			if (owner instanceof Frame) {
				propertiesDialog = new PropertiesDialog((Frame) owner, remoteFile, true);
			} else {
				propertiesDialog = new PropertiesDialog((Dialog) owner, remoteFile, true);
			}
			propertiesDialog.setLocationRelativeTo(this);
			propertiesDialog.setVisible(true);
		}
	}

	/**
	 * Downloads the selected file to a temporary file and opens it with SwingUtil.showDocument
	 * once the worker succeeds; directories and an empty selection are ignored.
	 */
	private void preview() {
		RemoteFile remoteFile = getSelectedFile();
		if (remoteFile == null || ! remoteFile.isFile()) {
			return;
		}
		String fileName = remoteFile.getName();
		String suffix, prefix;
		// The suffix keeps the dot so the temporary file keeps the extension, e.g. report.pdf
		// gives prefix report and suffix .pdf; a name without a dot gets no suffix text.
		int index = fileName.lastIndexOf('.');
		if (index != -1) {
			suffix = fileName.substring(index);
			prefix = fileName.substring(0, index);
		} else {
			prefix = fileName;
			suffix = "";
		}
		// File.createTempFile rejects prefixes shorter than three characters, so a.txt becomes
		// prefix a__ with suffix .txt.
		while (prefix.length() < 3) {
			prefix += "_";
		}
		try {
			final File tempFile = File.createTempFile(prefix, suffix);
			// The copy lives until the JVM exits, so the opened document stays readable after this
			// method returns.
			tempFile.deleteOnExit();
			new RemoteFileLoadingWorker(this, new DownloadManager(remoteFile, tempFile)) {
				@Override
				protected void done() {
					super.done();
					try {
						get();
						SwingUtil.showDocument(RemoteFilePanel.this, tempFile.toURI().toURL());
					} catch (InterruptedException e) {
					} catch (ExecutionException e) {
					} catch (MalformedURLException e) {
					}
				}
				@Override
				public boolean confirmOverwrite(String currentFilePath) {
					return true;
				}
			}.execute();
		} catch (IOException e) {
		}
	}

	/**
	 * Only files can be renamed; the prompt starts with the full current path and accepts a new
	 * name or path.
	 */
	private void rename() {
		RemoteFile remoteFile = getSelectedFile();
		if (remoteFile == null || ! remoteFile.isFile()) {
			return;
		}
		String newName= JOptionPane.showInputDialog(this, "Saisir un nouveau nom ou chemin", remoteFile.getPath());
		if (Strings.isEmpty(newName)) {
			return;
		}
		if (! remoteFile.renameFileTo(newName)) {
			JOptionPane.showMessageDialog(this, "Renommage du fichier impossible",
					"Erreur", JOptionPane.ERROR_MESSAGE);
		} else {
			// Reloads the whole tree rather than the parent, since a new path can move the file to
			// another directory.
			treeModel.refresh();
		}
	}
	
	/**
	 * getModifiers is compared for exact equality, so a click with Shift, Ctrl or another modifier
	 * held matches no case and does nothing.
	 */
	void jTree_mouseClicked(MouseEvent e) {
		switch (e.getModifiers()) {
		case MouseEvent.BUTTON1_MASK:
			RemoteFile currentTreeSelection= getSelectedFile();
			// A double click on a file inside a DefaultPropertySheetEditorDialog presses that
			// dialog's OK button; anywhere else it previews the file.
			if (e.getClickCount() == 2
					&& currentTreeSelection != null && currentTreeSelection.isFile()) {
				boolean clicked= false;
				Window ancestor= SwingUtilities.getWindowAncestor(this);
				if (ancestor instanceof DefaultPropertySheetEditorDialog) {
					JButton okButton= ((DefaultPropertySheetEditorDialog) ancestor).getOkButton();
					if (okButton != null) {
						okButton.doClick();
						clicked= true;
					}
				}
				if (! clicked) {
					preview();
				}
			}
			break;
		case MouseEvent.BUTTON2_MASK:
			break;
		case MouseEvent.BUTTON3_MASK:
			// Right click first selects the node under the pointer so the popup actions apply to
			// it; clicks on empty space show no menu.
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			if (path != null) {
				tree.setSelectionPath(path);
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
			break;
		}
	}

	/**
	 * Called with null from the constructor and with each selection event; a null event or a
	 * removed path disables every action.
	 */
	void jTree_valueChanged(TreeSelectionEvent e) {
		if (e != null && e.isAddedPath()) {
			RemoteFile remoteFile = (RemoteFile) e.getPath().getLastPathComponent();
			// Files allow preview and rename, directories allow upload and new folder, and delete,
			// download and properties work for both.
			boolean isFile= remoteFile.isFile();
			uploadAction.setEnabled(! isFile);
			createDirAction.setEnabled(! isFile);
			previewAction.setEnabled(isFile);
			renameAction.setEnabled(isFile);
			deleteAction.setEnabled(true);
			downloadAction.setEnabled(true);
			propertiesAction.setEnabled(true);
		} else {
			uploadAction.setEnabled(false);
			createDirAction.setEnabled(false);
			previewAction.setEnabled(false);
			renameAction.setEnabled(false);
			deleteAction.setEnabled(false);
			downloadAction.setEnabled(false);
			propertiesAction.setEnabled(false);
		}
		// With null as the old value, listeners receive the event on every call, including when
		// nothing is selected.
		firePropertyChange(SELECTION_PROPERTY, null, getSelectedFile());
	}	

	private void initComponents() {
		
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {jTree_mouseClicked(e);}
		});
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {jTree_valueChanged(e);}
		});
		
		toolBar.setBorder(BorderFactory.createEmptyBorder());
		toolBar.setFloatable(false);
		
		jScrollPane1.setViewportView(tree);
	
		// In REGULAR mode the field fires its action when a search is submitted rather than on
		// each keystroke, and that reapplies the filter.
		searchField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {filterModel();}
		});
		recentSearches.install(searchField);
		searchField.setSearchMode(SearchMode.REGULAR);
		
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally the toolbar, search field and tree all stretch to the full width between
		// container gaps.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
								.addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(searchField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(toolBar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addContainerGap())
				);
		// Vertically the toolbar and search field keep their preferred heights, and the tree's
		// scroll pane takes the rest.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(searchField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
				);
		setLayout(groupLayout);
	}

}
