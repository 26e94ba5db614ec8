/*
 * Lets the user pick a file or directory on a remote server through a tree panel and a file name
 * field, and acts as the property sheet of a dialog with OK and Cancel buttons. Each change of the
 * panel's selection property refills the name field. check turns the tree selection and the typed
 * name into selectedFile, and cancel clears it. The selection mode decides whether files,
 * directories or both count, and is passed on to the panel. showDialog opens the dialog and
 * returns selectedFile afterward.
 */
package fr.c3t.io.remote.gui;

import fr.c3t.io.remote.RemoteFile;
import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultPropertySheetEditorDialog;
import fr.c3t.swing.PropertySheetErrorException;
import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.StandardPropertySheet;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.commons.lang.StringUtils;

public class RemoteFileChooser extends JPanel implements StandardPropertySheet {

    /**
     * Result of the chooser, set only by check and cleared by cancel, so it stays separate from
     * the live tree selection and from what setSelectedFile puts in the tree.
     */
    private RemoteFile selectedFile;
    /**
     * Holds one of the three JFileChooser mode constants and starts at files only.
     */
    private int fileSelectionMode = JFileChooser.FILES_ONLY;
    private JPopupMenu popupMenu = new JPopupMenu();
    private JLabel fileLabel;
    private JLabel typeLabel;
    private JComboBox typeComboBox;
    private JTextField fileTextField;
    private RemoteFilePanel remoteFilePanel;

    public RemoteFileChooser() {
        initComponents();
        popupMenu.addSeparator();
        popupMenu.addSeparator();
        popupMenu.addSeparator();
        // Keeps the name field in step with the tree, since every change of the panel's selection
        // property refills it.
        remoteFilePanel.addPropertyChangeListener(RemoteFilePanel.SELECTION_PROPERTY, new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateFileTextField();
            }

        });
    }

    /* StandardPropertySheet implementation */

    @Override
    public void help() {
    }

    @Override
    public void setEditedObject(Object editedObject) {
    }

    @Override
    public void editedObjectPropertiesChanged() {
    }

    @Override
    public void check() throws PropertySheetException {
        // The tree selection alone is not the answer: a selected directory may only be the folder
        // in which the typed name is looked up.
        RemoteFile currentTreeSelection = getCurrentTreeSelection();
        if (currentTreeSelection == null) {
            throw new PropertySheetErrorException("Vous devez faire une sélection.", null);
        } else if (currentTreeSelection.isFile()) {
            if (!isFileSelectionEnabled()) {
                throw new PropertySheetErrorException("Vous devez sélectionner un répertoire.", null);
            }
            selectedFile = currentTreeSelection;
        } else {
            // A directory is itself the answer when directories may be chosen; otherwise it is the
            // parent folder and the typed name picks the file inside it.
            if (isDirectorySelectionEnabled()) {
                selectedFile = currentTreeSelection;
            } else {
                String fileText = fileTextField.getText();
                if (StringUtils.isBlank(fileText)) {
                    throw new PropertySheetErrorException("Vous devez sélectionner un fichier.", null);
                }
                // The name must be a single entry directly inside the selected directory, so a
                // path separator is refused.
                if (fileText.indexOf('/') != -1) {
                    throw new PropertySheetErrorException(
                            "Le nom du fichier ne doit pas contenir le caractère '/'", null);
                }
                // An existing entry of that name must be a file, so typing 'docs' where 'docs' is
                // a subdirectory fails; when no child of that name is found, a new child object is
                // built from the typed name instead.
                RemoteFile foundChild = remoteFilePanel.findChild(currentTreeSelection, fileText);
                if (foundChild != null) {
                    if (!foundChild.isFile()) {
                        throw new PropertySheetErrorException("Vous devez sélectionner un fichier.",
                                null);
                    }
                    selectedFile = foundChild;
                } else {
                    selectedFile = currentTreeSelection.newChild(fileText);
                }
            }
        }
    }

    @Override
    public boolean apply() {
        // rien à faire, car ici le "editedObject" est juste un RemoteFileChooser, et la propriété résultat sera la sélection courante dans l'arborescence
        return true;
    }

    @Override
    public void cancel() {
        // Leaves getSelectedFile returning null, so showDialog reports that nothing was chosen.
        selectedFile = null;
    }

    /* Public code */

    public void setFileSelectionMode(int mode) {
        if (fileSelectionMode == mode) {
            return;
        }
        // Values other than the three JFileChooser modes are ignored and leave the current mode in
        // place.
        if (mode == JFileChooser.FILES_ONLY || mode == JFileChooser.DIRECTORIES_ONLY || mode == JFileChooser.FILES_AND_DIRECTORIES) {
            fileSelectionMode = mode;
            // The panel is told to limit itself to directories only in directories-only mode;
            // files-only and the combined mode both pass false.
            remoteFilePanel.setDirectoriesOnly(mode == JFileChooser.DIRECTORIES_ONLY);
        }
    }

    public int getFileSelectionMode() {
        return fileSelectionMode;
    }

    public boolean isFileSelectionEnabled() {
        return fileSelectionMode == JFileChooser.FILES_ONLY || fileSelectionMode == JFileChooser.FILES_AND_DIRECTORIES;
    }

    public boolean isDirectorySelectionEnabled() {
        return fileSelectionMode == JFileChooser.DIRECTORIES_ONLY || fileSelectionMode == JFileChooser.FILES_AND_DIRECTORIES;
    }

    public void setFileFilter(RemoteFileFilter fileFilter) {
        remoteFilePanel.setFileFilter(fileFilter);
        // The combo only ever shows the current filter's description; a null filter leaves it
        // empty, which also drops the initial all-files entry.
        typeComboBox.removeAllItems();
        if (fileFilter != null) {
            typeComboBox.addItem(fileFilter.getDescription());
        }
    }

    public void setRoot(RemoteFile root) {
        remoteFilePanel.setRoot(root);
    }

    public void refresh() {
        remoteFilePanel.refresh();
    }

    public RemoteFile showDialog(Component owner, InetAddress serverAddress) {
        String title = "Gestionnaire des fichiers (serveur " + serverAddress + ")";
        // The value returned below is whatever check or cancel has left in selectedFile once
        // setVisible returns.
        DefaultPropertySheetEditorDialog.createDialog(owner, title, true, this, ButtonConstants.OK_BUTTON | ButtonConstants.CANCEL_BUTTON).setVisible(true);
        return getSelectedFile();
    }

    public void setSelectedFile(RemoteFile remoteFile) {
        // Moves the tree selection only; selectedFile changes later, through check.
        remoteFilePanel.setSelectedFile(remoteFile);
    }

    public RemoteFile getSelectedFile() {
        return selectedFile;
    }

    /* Private code */

    private RemoteFile getCurrentTreeSelection() {
        return remoteFilePanel.getSelectedFile();
    }

    private void updateFileTextField() {
        RemoteFile remoteFile = getCurrentTreeSelection();
        if (remoteFile == null) {
            return;
        }
        // A file puts just its name into the field and a directory its full path, each only when
        // that kind may be selected, so in files-only mode clicking a directory keeps the typed
        // name.
        if (remoteFile.isFile()) {
            if (isFileSelectionEnabled()) {
                fileTextField.setText(remoteFile.getName());
            }
        } else if (isDirectorySelectionEnabled()) {
            fileTextField.setText(remoteFile.getPath());
        }
    }

    private void initComponents() {

        fileLabel = new JLabel("Fichier :");
        typeLabel = new JLabel("Type :");
        typeComboBox = new JComboBox();
        // Initial entry, shown until setFileFilter replaces the list.
        typeComboBox.setModel(new DefaultComboBoxModel(new String[] { "Tous les fichiers" }));
        fileTextField = new JTextField();
        remoteFilePanel = new RemoteFilePanel();

        GroupLayout layout = new GroupLayout(this);
        // Horizontally the labels and fields sit in aligned columns under a full-width tree panel;
        // vertically the tree comes first and takes any extra height, followed by the file row and
        // then the type row.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.TRAILING)
                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(typeLabel).addComponent(fileLabel)).addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(typeComboBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(fileTextField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addContainerGap())
                                        .addComponent(remoteFilePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(remoteFilePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(fileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(fileLabel)).addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(typeLabel)
                                        .addComponent(typeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addContainerGap()));
        setLayout(layout);
    }

}
