/*
 * Lets the user pick either a local file in a JFileChooser tab or a server file in a
 * RemoteFileChooser tab, inside a property sheet. check and apply act on whichever tab is
 * selected: apply stores the choice wrapped in a FileProxy, and cancel clears it. showDialog
 * refreshes the remote chooser, shows an OK/Cancel dialog built around this panel, then returns
 * the stored choice. The filter and selection-mode setters are passed on to both choosers, so the
 * two tabs stay alike.
 */
package fr.c3t.io.remote.gui;

import fr.c3t.io.FileProxy;
import fr.c3t.io.remote.RemoteFile;
import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultPropertySheetEditorDialog;
import fr.c3t.swing.PropertySheetErrorException;
import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.StandardPropertySheet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.apache.log4j.Logger;

/**
 * A property sheet that allow to choose a local or a remote file.
 */
public class MultipleFileChooser extends JPanel implements
		StandardPropertySheet {
	private static Logger logger = Logger.getLogger(MultipleFileChooser.class);

	private RemoteFileChooser remoteFileChooser = new RemoteFileChooser();
	private RemoteFileFilter remoteFileFilter;
	/**
	 * Holds the result of the last apply. It is null until then and after cancel. apply leaves it
	 * unchanged when nothing is chosen, so an earlier choice survives.
	 */
	private FileProxy selectedFile;
	private BorderLayout borderLayout1 = new BorderLayout();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JFileChooser fileChooser = new JFileChooser();

	public MultipleFileChooser() {
		initComponents();
	}

	public void help() {
	}

	public void setEditedObject(Object object) {
	}

	public void editedObjectPropertiesChanged() {
	}

	public void check() throws PropertySheetException {
		if (tabbedPane.getSelectedComponent() == fileChooser) {
			// Fires the look-and-feel's approve action first, so the chooser commits its current
			// entry before getSelectedFile is tested.
			ensureSelectionApproved();
			if (fileChooser.getSelectedFile() == null) {
				throw new PropertySheetErrorException(
						"Vous devez faire une sélection.", null);
			}
		} else {
			remoteFileChooser.check();
		}
	}

	private void ensureSelectionApproved() {
		FileChooserUI fileChooserUI = fileChooser.getUI();
		// Only BasicFileChooserUI exposes getApproveSelectionAction; with any other UI this step
		// is skipped. Exceptions are logged rather than thrown, so check goes on to the null test.
		if (fileChooserUI instanceof BasicFileChooserUI) {
			try {
				((BasicFileChooserUI) fileChooserUI)
						.getApproveSelectionAction().actionPerformed(null);
			} catch (Exception e) {
				logger
						.error(
								"cannot call actionPerformed on ApproveSelectionAction ?!",
								e);
			}
		}
	}

	public boolean apply() {
		if (tabbedPane.getSelectedComponent() == fileChooser) {
			File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile != null) {
				this.selectedFile = new FileProxy(selectedFile);
			}
		} else {
			remoteFileChooser.apply();
			RemoteFile selectedFile = remoteFileChooser.getSelectedFile();
			if (selectedFile != null) {
				this.selectedFile = new FileProxy(selectedFile);
			}
		}
		// Returns true in every case; rejecting an empty choice is left to check.
		return true;
	}

	public void cancel() {
		selectedFile = null;
	}

	public void setRoot(RemoteFile root) {
		remoteFileChooser.setRoot(root);
	}

	public void setFileFilter(RemoteFileFilter remoteFileFilter) {
		this.remoteFileFilter = remoteFileFilter;
		// A null filter leaves the local chooser's current filter in place but is still passed to
		// the remote chooser.
		if (this.remoteFileFilter != null) {
			fileChooser.setFileFilter(this.remoteFileFilter.toFileFilter());
		}
		remoteFileChooser.setFileFilter(remoteFileFilter);
	}

	public void setFileSelectionMode(int mode) {
		fileChooser.setFileSelectionMode(mode);
		remoteFileChooser.setFileSelectionMode(mode);
	}

	/**
	 * Only File and RemoteFile values change a chooser and switch to its tab. Anything else, null
	 * included, changes nothing.
	 */
	public void setSelectedFile(Object selectedFile) {
		if (selectedFile instanceof File) {
			fileChooser.setSelectedFile((File) selectedFile);
			tabbedPane.setSelectedComponent(fileChooser);
		} else if (selectedFile instanceof RemoteFile) {
			remoteFileChooser.setSelectedFile((RemoteFile) selectedFile);
			tabbedPane.setSelectedComponent(remoteFileChooser);
		} else if (selectedFile instanceof String) {
		}
	}

	public JFileChooser getJFileChooser() {
		return fileChooser;
	}

	public RemoteFileChooser getRemoteFileChooser() {
		return remoteFileChooser;
	}

	public FileProxy getSelectedFile() {
		return selectedFile;
	}

	public FileProxy showDialog(Component parent, String title) {
		remoteFileChooser.refresh();
		DefaultPropertySheetEditorDialog.createDialog(parent,
				title != null ? title : "Choisissez un fichier", true, this,
				ButtonConstants.OK_BUTTON | ButtonConstants.CANCEL_BUTTON).setVisible(
				true);
		// Read after setVisible returns, this is what apply stored, or null after cancel.
		return getSelectedFile();
	}

	private void initComponents() {
		setLayout(borderLayout1);
		setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		fileChooser.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		// Hides the chooser's own approve and cancel buttons because the surrounding dialog
		// supplies OK and Cancel. check runs the approve action in their place.
		fileChooser.setControlButtonsAreShown(false);
		add(tabbedPane, BorderLayout.CENTER);
		tabbedPane.add(fileChooser, "Local");
		tabbedPane.add(remoteFileChooser, "Serveur");
	}
}
