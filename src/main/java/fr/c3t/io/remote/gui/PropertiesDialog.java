/*
 * Shows a remote file's path and size in a two-column grid of labels and values. A file also gets
 * its last-modified date and, when known, a sound duration; a directory gets counts of the files
 * and folders it contains. Both constructors build the title from the file name and hand off to
 * init. init first lays out every row with sample texts through jbInit and packs the window. It
 * then fills in the real values from the RemoteFile and its RemoteFileInfo and removes the rows
 * that do not apply. ok returns true without any check.
 */
package fr.c3t.io.remote.gui;

import fr.c3t.io.remote.RemoteFile;
import fr.c3t.io.remote.RemoteFileInfo;
import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultDialog;
import fr.c3t.swing.SelectableLabel;
import fr.c3t.util.Duration;
import fr.c3t.util.Strings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog that shows the properties of a RemoteFile.
 */
public class PropertiesDialog extends DefaultDialog {
	/**
	 * Grid panel with one label/value pair per row: row 0 path, 1 size, 2 modified date, 3 content
	 * counts, 4 duration.
	 */
	JPanel contentPane = new JPanel();
	JLabel pathLabel = new JLabel();
	
	SelectableLabel pathValueLabel = new SelectableLabel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel lengthLabel = new JLabel();
	
	SelectableLabel lengthValueLabel = new SelectableLabel();
	JLabel modifiedLabel = new JLabel();
	
	SelectableLabel modifiedValueLabel = new SelectableLabel();
	JLabel contentLabel = new JLabel();
	
	SelectableLabel contentValueLabel = new SelectableLabel();
	/**
	 * The duration pair is laid out with constraints set field by field at the end of jbInit,
	 * unlike the other rows.
	 */
	private final JLabel durationLabel = new JLabel("Durée : ");
	private final SelectableLabel durationValueLabel = new SelectableLabel();

	/**
	 * Create a PropertiesDialog that shows the properties of a file.
	 * 
	 * @param owner
	 *            the parent Frame
	 * @param remoteFile
	 *            the remote file that the properties of will be shown
	 * @param modal
	 *            true if the dialog is modal
	 */
	public PropertiesDialog(Frame owner, RemoteFile remoteFile, boolean modal) {
		// remoteFile must be non-null, because getName is called while building the title argument
		// before the dialog exists.
		super(owner, "Propriétés de " + remoteFile.getName(), modal,
				ButtonConstants.OK_BUTTON);
		init(remoteFile);
	}

	/**
	 * Create a PropertiesDialog that shows the properties of a file.
	 * 
	 * @param owner
	 *            the parent Dialog
	 * @param remoteFile
	 *            the remote file that the properties of will be shown
	 * @param modal
	 *            true if the dialog is modal
	 */
	public PropertiesDialog(Dialog owner, RemoteFile remoteFile, boolean modal) {
		super(owner, "Propriétés de " + remoteFile.getName(), modal,
				ButtonConstants.OK_BUTTON);
		init(remoteFile);
	}

	private void init(RemoteFile remoteFile) {
		// A failure while building the layout is only printed. The values below are still set on
		// whatever components were added.
		try {
			jbInit();
			// The window size is computed here from the sample texts, before the real values are
			// set and the unused rows are removed.
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pathValueLabel.setText(remoteFile.getPath());
		RemoteFileInfo info = remoteFile.getInfo();
		// The size comes from the info object, for files and directories alike.
		lengthValueLabel.setText(Strings.formatLength(info.length()));
		// isFile picks the rows that stay: a file keeps the modified date and maybe the duration,
		// and anything else keeps the content counts.
		if (remoteFile.isFile()) {
			modifiedValueLabel.setText(DateFormat.getDateTimeInstance().format(
					new Date(remoteFile.lastModified())));
			contentPane.remove(contentLabel);
			contentPane.remove(contentValueLabel);
			// A duration of zero or less counts as unknown and removes the whole duration row.
			if (info.getSoundDuration() > 0) {
				durationValueLabel.setText(Duration.shortFormat(info.getSoundDuration()));
			} else {
				// no sound duration available
				contentPane.remove(durationLabel);
				contentPane.remove(durationValueLabel);
			}
		} else {
			// For example, filesCount 3 and directoriesCount 1 give "3 Fichiers, 1 Dossiers".
			contentValueLabel.setText(info.filesCount() + " Fichiers, "
					+ info.directoriesCount() + " Dossiers");
			contentPane.remove(modifiedLabel);
			contentPane.remove(modifiedValueLabel);
			// on a directory, we have no duration
			contentPane.remove(durationLabel);
			contentPane.remove(durationValueLabel);
		}
	}

	public boolean ok() {
		return true;
	}

	private void jbInit() throws Exception{
		this.contentPane.setBorder(BorderFactory
				.createEmptyBorder(12, 12, 11, 11));
		// The label column keeps its preferred width, and the value column takes all the extra
		// horizontal space.
		this.gridBagLayout1.columnWeights = new double[] { 0.0D, 1.0D };
		this.contentPane.setLayout(this.gridBagLayout1);
		this.pathLabel.setText("Chemin :");
		// Sample values. init replaces each one that stays on screen, but pack measures these
		// texts.
		this.pathValueLabel.setText("default/sound/welcome.wav");
		this.lengthLabel.setText("Taille :");
		this.lengthValueLabel.setText("120000 octets");
		this.modifiedLabel.setText("Modifié le :");
		this.modifiedValueLabel.setText("lundi 24 février 2003 16:40:26");
		this.contentLabel.setText("Contenu:");
		this.contentValueLabel.setText("42 Fichiers, 42 Dossiers");
		getContentPane().add(this.contentPane, BorderLayout.CENTER);
		// Arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
		// insets, ipadx, ipady. Labels sit in column 0 with 11 pixels below and to the right.
		this.contentPane.add(this.pathLabel, new GridBagConstraints(0, 0, 1, 1,
				0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 11, 11), 0, 0));
		// Value cells sit in column 1 and stretch horizontally, with only an 11-pixel gap below.
		this.contentPane.add(this.pathValueLabel, new GridBagConstraints(1, 0,
				1, 1, 1.0D, 0.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
		this.contentPane.add(this.lengthLabel, new GridBagConstraints(0, 1, 1,
				1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 11, 11), 0, 0));
		this.contentPane.add(this.lengthValueLabel, new GridBagConstraints(1, 1,
				1, 1, 1.0D, 0.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
		this.contentPane.add(this.modifiedLabel, new GridBagConstraints(0, 2, 1,
				1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 11, 11), 0, 0));
		this.contentPane.add(this.modifiedValueLabel, new GridBagConstraints(1,
				2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
		this.contentPane.add(this.contentLabel, new GridBagConstraints(0, 3, 1,
				1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 11, 11), 0, 0));
		this.contentPane.add(this.contentValueLabel, new GridBagConstraints(1,
				3, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
		// As the last row, the duration label has no bottom inset and a 5-pixel right gap, instead
		// of the 11 used above.
		GridBagConstraints gbc_durationLabel = new GridBagConstraints();
		gbc_durationLabel.anchor = GridBagConstraints.WEST;
		gbc_durationLabel.insets = new Insets(0, 0, 0, 5);
		gbc_durationLabel.gridx = 0;
		gbc_durationLabel.gridy = 4;
		this.contentPane.add(durationLabel, gbc_durationLabel);
		GridBagConstraints gbc_durationValueLabel = new GridBagConstraints();
		// The anchor is left at its default, but horizontal fill makes the label span the cell, so
		// its text lines up with the values above.
		gbc_durationValueLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_durationValueLabel.gridx = 1;
		gbc_durationValueLabel.gridy = 4;
		// Sample text in the same minutes-and-seconds shape, replaced in init when a duration
		// exists.
		durationValueLabel.setText("00m00s");
		this.contentPane.add(durationValueLabel, gbc_durationValueLabel);
	}
}
