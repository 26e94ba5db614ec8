package fr.c3t.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * The SplashScreen is displayed when the application is starting to give information to user.
 * <p>The splash is closed by a mouse click on it, or by the developer.
 *
 */
public class SplashScreen extends JWindow
{
	private static Logger logger = Logger.getLogger(SplashScreen.class);
	JImagePanel imagePanel = new JImagePanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel titleLabel = new JLabel();
	JLabel versionLabel = new JLabel();
	Border border1;

	/**
	 * Create a new instance with the specified parameters.
	 * @param icon the image which must be displayed on the splash.
	 * @param title the title displayed on the splash.
	 * @param applicationPackage the Package object corresponding to the version used by the splash (usually, this is either the
	 * applcation's package or the product's package).
	 * @param preferredSize the size used to center the splash on the screen; if null, the preferred size of the image panel is used.
	 */
	public SplashScreen(ImageIcon icon, String title, Package applicationPackage, Dimension preferredSize)
	{
		// A failure in jbInit is only logged, and the constructor still goes on to fill, size and
		// show the window.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			logger.error("cannot initialize gui components ?!", e);
		}

		// various initialisations
		imagePanel.setImageIcon(icon);
		titleLabel.setText(title);
		versionLabel.setText("version " + applicationPackage.getImplementationVersion() + ". Copyright (c) 2001-"
							 + Calendar.getInstance().get(Calendar.YEAR) + " "
							 + applicationPackage.getImplementationVendor() + ", All Rights Reserved.");

		// pack() sizes the window from the image panel's preferred size (450x300 from jbInit)
		// before the window is centred.
		this.pack();

		// we center us on the screen.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		if (preferredSize == null)
		{
			preferredSize = imagePanel.getPreferredSize();
		}

		// Centres on the given size, not the packed window size. Example: a 1920x1080 screen and
		// 450x300 give a location of (735, 390).
		this.setLocation((screenSize.width / 2) - (preferredSize.width / 2),
						 (screenSize.height / 2) - (preferredSize.height / 2));

		// a click closes the splash, then we show ourselves
		this.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				SplashScreen.this.setVisible(false);
				SplashScreen.this.dispose();
			}

		});
		// The window is already visible when the constructor returns.
		this.setVisible(true);
	}

	private void jbInit() throws Exception
	{
		border1 = BorderFactory.createLineBorder(SystemColor.controlText, 1);

		// image panel
		imagePanel.setLayout(gridBagLayout1);

		// title
		titleLabel.setFont(new Font("SansSerif", Font.BOLD, 42));
		titleLabel.setForeground(new Color(24, 62, 124));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// These texts are replaced by the title and version set in the constructor.
		titleLabel.setText("Title");

		versionLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		versionLabel.setText("Version 1.0 - Copyright Example Corp. ...");
		imagePanel.setBorder(border1);
		// This is also the size used for centring when no preferredSize is given.
		imagePanel.setPreferredSize(new Dimension(450, 300));
		getContentPane().add(imagePanel);

		// add title to image panel
		imagePanel.add(titleLabel,
					   new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
											  new Insets(12, 12, 11, 11), 0, 0));

		// add version to image panel
		imagePanel.add(versionLabel,
					   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
											  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

}
