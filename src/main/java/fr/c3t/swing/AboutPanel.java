package fr.c3t.swing;

import fr.c3t.icon.IconDatabase;
import fr.c3t.util.DefaultTimer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.DefaultTableModel;

public class AboutPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by start; null until start has been called.
	 */
	private TimerTask memoryTask;
    
	/**
	 * The five labels are created eagerly in initialize, while the panels are built lazily by
	 * their getters.
	 */
	private JLabel logoLabel = null;
	private JLabel applicationNameLabel = null;
	private JLabel versionLabel = null;
	private JLabel copyrightLabel = null;
	private JPanel memoryPanel = null;
	private JLabel memoryTitleLabel = null;
	private JLabel memoryLabel = null;
	private JButton gcButton = null;
	private JPanel mainPanel = null;
	private JEditorPane httpEditorPane = null;
	private JPanel licensePanel = null;
	private JScrollPane licenseScrollPane = null;
	private JTable licenseTable = null;

	/**
	 * The null check covers a panel that was never started; cancelling an already cancelled
	 * TimerTask has no further effect.
	 */
	protected void finalize() throws Throwable {
		if (memoryTask != null) {
			memoryTask.cancel();
		}

		super.finalize();
	}

	/**
	 * This is the default constructor
	 */
	public AboutPanel() {
		super();
        initialize();
		// The license section stays hidden until setLicenseDescription receives a non-empty map.
		getLicensePanel().setVisible(false);
	}

	public void showDialog(Component dialogParent, String title, boolean modal, String applicationName, String version) {
		// Replaces the placeholder texts set in initialize.
		applicationNameLabel.setText(applicationName);
		versionLabel.setText(version);
		copyrightLabel.setText("Copyright 2001-" + Calendar.getInstance().get(Calendar.YEAR) + " Norvia. Tous droits réservés.");
		DefaultDialog dialog = DefaultDialog.createDialog(dialogParent, title, modal, this, ButtonConstants.OK_BUTTON);
		// The task is scheduled before show, because show on a modal dialog blocks until the
		// dialog closes, which would hold back the first memory reading.
		start();
		dialog.show();
	}

	public void setLicenseDescription(Map licenseDescription) {
		// A null or empty map leaves the table and the panel's visibility unchanged.
		if (licenseDescription == null || licenseDescription.isEmpty()) {
			return;
		}

		// Copying into a TreeMap sorts the rows by the keys' natural order and leaves the caller's
		// map untouched; for example, keys "b" then "a" become rows "a", "b". The keys must be
		// mutually comparable, or the TreeMap constructor throws ClassCastException.
		licenseDescription = new TreeMap(licenseDescription);

		// One row per entry: the key goes in column 0 and the value in column 1.
		Object[][] data = new Object[licenseDescription.size()][2];
		int i = 0;
		for (Iterator iterator = licenseDescription.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry)iterator.next();
			data[i][0] = entry.getKey();
			data[i][1] = entry.getValue();
			i++;
		}

		// The column names are empty, and the anonymous model makes every cell read-only.
		getLicenseTable().setModel(new DefaultTableModel(data, new Object[] {"", ""}) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});

		getLicensePanel().setVisible(true);
	}

	public void start() {
		memoryTask = new TimerTask() {
			public void run() {
				// Converts bytes to megabytes as a double; for example, 16777216 bytes gives 16.0.
				double total = Runtime.getRuntime().totalMemory() / 1024. / 1024.;
				double free = Runtime.getRuntime().freeMemory() / 1024. / 1024.;
		
				// The default locale formats the number, so 10.333 shows as "10,33" under a French
				// locale, and as "10.33" under an English one.
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(2);
		
				memoryLabel.setText(numberFormat.format(free) + " Mo libres, " + numberFormat.format(total) + " Mo alloués");
			}
		};
		// First run with no delay, then a run every 2000 ms.
		DefaultTimer.getInstance().schedule(memoryTask, 0, 2000);
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		// The 11-pixel bottom inset separates the license section from the section below it; fill
		// BOTH lets the table area stretch.
		gridBagConstraints3.insets = new Insets(0, 0, 11, 0);
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints3.weighty = 0.0D;
		gridBagConstraints3.gridy = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 11, 0);
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridwidth = 3;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints2.gridy = 3;
		// The labels must exist before getMainPanel runs, because it adds them directly; with a
		// null label, Container.add throws NullPointerException.
		copyrightLabel = new JLabel();
		// Placeholder text, replaced by showDialog.
		copyrightLabel.setText("Copyright 2001-2006 Norvia. Tous droits réservés.");
		copyrightLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 1;
		versionLabel = new JLabel();
		versionLabel.setText("Version 1.0 release 42");
		versionLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		applicationNameLabel = new JLabel();
		applicationNameLabel.setText("Application Name");
		applicationNameLabel.setFont(new Font("Dialog", Font.BOLD, 16));
		logoLabel = new JLabel();
		logoLabel.setIcon(IconDatabase.C3T_120_120);
		this.setSize(540, 468);
		this.setLayout(new GridBagLayout());
		// The memory panel takes row 3 and spans three columns, which puts it below the license
		// panel at row 1.
		this.add(getMemoryPanel(), gridBagConstraints2);
		this.add(getMainPanel(), gridBagConstraints);
		this.add(getLicensePanel(), gridBagConstraints3);
	}

	/**
	 * This method initializes memoryPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMemoryPanel() {
		if (memoryPanel == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.gridy = 0;
			// An 11-pixel gap to the right of the title label.
			gridBagConstraints5.insets = new Insets(0, 0, 0, 11);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.anchor = GridBagConstraints.EAST;
			gridBagConstraints4.fill = GridBagConstraints.NONE;
			// weightx 1 gives this column all the extra width, and anchor EAST pushes the button
			// to the right edge.
			gridBagConstraints4.weightx = 1.0D;
			gridBagConstraints4.gridy = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 0;
			memoryLabel = new JLabel();
			// Placeholder text, overwritten on the first run of the memory task.
			memoryLabel.setText("10,3 Mo utilisés, 15,64 Mo alloués");
			memoryTitleLabel = new JLabel();
			memoryTitleLabel.setText("Mémoire :");
			memoryPanel = new JPanel();
			memoryPanel.setLayout(new GridBagLayout());
			memoryPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
			memoryPanel.add(memoryTitleLabel, gridBagConstraints5);
			memoryPanel.add(memoryLabel, gridBagConstraints6);
			memoryPanel.add(getGcButton(), gridBagConstraints4);
		}
		return memoryPanel;
	}

	/**
	 * This method initializes gcButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getGcButton() {
		if (gcButton == null) {
			gcButton = new JButton();
			gcButton.setText("Libérer");
			gcButton.setMnemonic(KeyEvent.VK_L);
			gcButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// System.gc is only a request; the JVM may ignore it.
					System.gc();
				}
			});
		}
		return gcButton;
	}

	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 3;
			gridBagConstraints8.weightx = 1D;
			// weighty 1 gives the links pane all the extra vertical space in the main panel.
			gridBagConstraints8.weighty = 1D;
			gridBagConstraints8.gridx = 1;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 3;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints21.insets = new Insets(0, 0, 11, 0);
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.gridy = 2;
			gridBagConstraints21.weightx = 0.0D;
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints11.insets = new Insets(0, 0, 11, 0);
			gridBagConstraints11.gridx = 1;
			gridBagConstraints11.gridy = 0;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new Insets(0, 0, 0, 11);
			gridBagConstraints10.gridwidth = 1;
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.gridheight = 4;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints9.gridy = 1;
			mainPanel = new JPanel();
			mainPanel.setLayout(new GridBagLayout());
			mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
			mainPanel.add(logoLabel, gridBagConstraints10);
			mainPanel.add(applicationNameLabel, gridBagConstraints11);
			mainPanel.add(versionLabel, gridBagConstraints9);
			mainPanel.add(copyrightLabel, gridBagConstraints21);
			mainPanel.add(getHttpEditorPane(), gridBagConstraints8);
		}
		return mainPanel;
	}

	/**
	 * This method initializes httpEditorPane	
	 * 	
	 * @return javax.swing.JEditorPane	
	 */
	private JEditorPane getHttpEditorPane() {
		if (httpEditorPane == null) {
			httpEditorPane = new JEditorPane();
			httpEditorPane.setContentType("text/html");
			httpEditorPane.setText("<html><body><a href=\"http://www.norvia.example\">http://www.norvia.example</a><br>Support technique Norvia : <a href=\"mailto:support@norvia.example\">support@norvia.example</a></body></html>");
			// A non-opaque pane lets the panel background show through.
			httpEditorPane.setOpaque(false);
			// JEditorPane fires hyperlink events only when it is not editable, so this call is
			// what makes the links clickable.
			httpEditorPane.setEditable(false);
			httpEditorPane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent event) {
					// Reacts only to clicks and ignores the ENTERED and EXITED hover events.
					if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						SwingUtil.showDocument(null, event.getURL());
					}
				}
			});
		}
		return httpEditorPane;
	}

	/**
	 * This method initializes licensePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getLicensePanel() {
		if (licensePanel == null) {
			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.fill = GridBagConstraints.BOTH;
			gridBagConstraints14.gridy = 0;
			gridBagConstraints14.weightx = 1.0;
			gridBagConstraints14.weighty = 1.0;
			gridBagConstraints14.gridx = 0;
			licensePanel = new JPanel();
			licensePanel.setLayout(new GridBagLayout());
			// The empty border inside the titled border pads the table away from the title and the
			// edges.
			licensePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Informations sur la licence"), BorderFactory.createEmptyBorder(1, 12, 11, 11)));
			licensePanel.add(getLicenseScrollPane(), gridBagConstraints14);
		}
		return licensePanel;
	}

	/**
	 * This method initializes licenseScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getLicenseScrollPane() {
		if (licenseScrollPane == null) {
			licenseScrollPane = new JScrollPane();
			licenseScrollPane.setViewportView(getLicenseTable());
		}
		return licenseScrollPane;
	}

	/**
	 * This method initializes licenseTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getLicenseTable() {
		if (licenseTable == null) {
			licenseTable = new JTable();
			// Limits the table's preferred height to 70 pixels, so only a few rows show at first
			// and the rest scroll.
			licenseTable.setPreferredScrollableViewportSize(new Dimension(450, 70));
		}
		return licenseTable;
	}
}
