/*
 * A wizard page with a white header band holding a bold title, an icon and a thin black rule, plus
 * an optional wrapped help text below. The band and help area sit in the NORTH of a BorderLayout.
 * Every StandardPropertySheet method is a no-op, and apply returns true, so subclasses override
 * only what they need. The constructors build the GUI first and then apply title, icon and help
 * text.
 */
package fr.c3t.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class AbstractWizardPropertySheet extends JPanel implements StandardPropertySheet
{
    private static Logger logger = Logger.getLogger(AbstractWizardPropertySheet.class);

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JPanel titlePanel = new JPanel();
    JLabel titleLabel = new JLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JLabel iconLabel = new JLabel();
    /**
     * Black one-pixel line border that makes jPanel3 a horizontal separator.
     */
    Border border3;
    JTextArea helpTextArea = new JTextArea();
    JPanel jPanel1 = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    public AbstractWizardPropertySheet()
    {
        try
        {
            jbInit();
        } catch (Exception e)
        {
            logger.error("cannot initialize gui components ?!", e); //$NON-NLS-1$
        }

        // Replaces the hard-coded font set in jbInit with the look-and-feel label font, adding
        // bold for the title and removing it for the help text.
        Font font = (Font) UIManager.get("Label.font"); //$NON-NLS-1$
        titleLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
        helpTextArea.setFont(font.deriveFont(font.getStyle() & ~Font.BOLD));
    }

    public AbstractWizardPropertySheet(String title, Icon icon)
    {
        this(title, icon, null);
    }

    /**
     * A null helpText removes the help area.
     */
    public AbstractWizardPropertySheet(String title, Icon icon, String helpText)
    {
        this();
        setTitle(title);
        setIcon(icon);
        setHelpText(helpText);
    }

    /******************************************************************************
     * StandardPropertySheet interface implementation
     ******************************************************************************/

    @Override
    public void help()
    {
        // nothing
    }

    @Override
    public void setEditedObject(Object editedObject)
    {
        // nothing
    }

    @Override
    public void editedObjectPropertiesChanged()
    {
        // nothing
    }

    /**
     * Never throws, so this page does not block the wizard's check.
     */
    @Override
    public void check() throws PropertySheetException
    {
        // nothing
    }

    /**
     * Returning true lets the wizard's ok() loop continue past this page.
     */
    @Override
    public boolean apply()
    {
        return true;
    }

    @Override
    public void cancel()
    {
        // nothing
    }

    private void jbInit() throws Exception
    {
        border3 = BorderFactory.createLineBorder(Color.black, 1);
        titlePanel.setLayout(gridBagLayout2);
        helpTextArea.setEditable(false);
        helpTextArea.setText("Help text."); //$NON-NLS-1$
        helpTextArea.setLineWrap(true);
        helpTextArea.setWrapStyleWord(true);
        helpTextArea.setOpaque(false);
        helpTextArea.setForeground((Color) UIManager.get("Label.foreground")); //$NON-NLS-1$
        // A 2x2 panel stretched across both columns under the title, so only its border shows as a
        // line.
        jPanel3.setPreferredSize(new Dimension(2, 2));
        jPanel3.setBorder(border3);
        jPanel3.setMinimumSize(new Dimension(2, 2));

        this.setLayout(borderLayout1);
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 12)); //$NON-NLS-1$
        titleLabel.setText("Title"); //$NON-NLS-1$
        iconLabel.setText("Icon"); //$NON-NLS-1$
        jPanel1.setLayout(gridBagLayout1);
        jPanel1.setBackground(Color.white);
        jPanel1.add(titleLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 0), 0, 0));
        jPanel1.add(iconLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
        jPanel1.add(jPanel3, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        titlePanel.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        titlePanel.add(helpTextArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(11, 12, 0, 11), 0, 0));
        this.add(titlePanel, BorderLayout.NORTH);
    }

    public void setTitle(String title)
    {
        titleLabel.setText(title);
    }

    public void setIcon(Icon icon)
    {
        // Clears the "Icon" placeholder text so that only the image shows; a null icon leaves the
        // label empty.
        iconLabel.setText(null);
        iconLabel.setIcon(icon);
    }

    public void setHelpText(String helpText)
    {
        if (helpText == null)
        {
            titlePanel.remove(helpTextArea);
        } else
        {
            // The ancestor check keeps the area from being added twice; it is re-added with the
            // same constraints as in jbInit.
            if (!titlePanel.isAncestorOf(helpTextArea))
            {
                titlePanel.add(helpTextArea, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(11, 12, 0, 11), 0, 0));
            }
        }

        helpTextArea.setText(helpText);
    }

    public void hideTitlePanel()
    {
        // Removes the whole white band with title, icon and rule, and nothing in this class adds
        // it back.
        titlePanel.remove(jPanel1);
    }

}
