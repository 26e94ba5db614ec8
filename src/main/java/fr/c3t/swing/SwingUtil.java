package fr.c3t.swing;

import fr.c3t.icon.ShadowedIcon;
import fr.c3t.lang.OsSpecific;
import fr.c3t.util.CheckArgument;
import fr.c3t.util.PropertiesUtil;
import fr.c3t.util.Strings;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import netscape.javascript.JSObject;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <p>
 * Provides useful static methods for Swing.
 * </p>
 * 
 */
public abstract class SwingUtil
{
    private static Logger logger = Logger.getLogger(SwingUtil.class);

    /** Specific C3T look and feel property. */
    public static final String C3T_LAF = "swing.c3tlaf"; //$NON-NLS-1$

    /** Specific C3T look and feel value for system default look and feel. {@code system} */
    public static final String SYSTEM_LAF = "system"; //$NON-NLS-1$

    /**
     * Specific C3T look and feel value for cross platform (Java) look and feel.
     * {@code crossPlatform}
     */
    public static final String CROSS_PLATFORM_LAF = "crossPlatform"; //$NON-NLS-1$

    /**
     * Client property key holding the title of a JPanel/JTabbedPane.
     */
    public static final String TITLE_KEY = "fr.c3t.swing.title"; //$NON-NLS-1$

    /**
     * Client property key for icons.
     */
    public static final String ICONS_KEY = "fr.c3t.swing.icons";

    /**
     * Client property key for a description.
     **/
    public static final String DESCRIPTION_KEY = "fr.c3t.swing.description";

    /**
     * Requests the focus for a component and selects its text if it is a text component. If the
     * component is not showing yet, waits for it to be shown.
     * 
     * @param component
     */
    public static void highlightComponent(final Component component)
    {
        if (component != null)
        {
            if (component.isShowing())
            {
                doHightlightComponent(component);
            }
            else
            {
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        // The component is polled up to 100 times, 100 ms apart, so about 10
                        // seconds. If it never shows, nothing happens. An interrupt is ignored and
                        // the polling continues.
                        for (int i = 0; i < 100; ++i)
                        {
                            if (component.isShowing())
                            {
                                doHightlightComponent(component);
                                break;
                            }
                            try
                            {
                                Thread.sleep(100);
                            }
                            catch (InterruptedException e)
                            {
                                // Nothing to do
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private static void doHightlightComponent(final Component component)
    {
        // Focus and selection always run on the event dispatch thread, including when called from
        // the polling thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                component.requestFocus();
                if (component instanceof JTextComponent)
                {
                    ((JTextComponent) component).selectAll();
                }
            }
        });
    }

    /**
     * Returns the first parent frame of a component.
     * 
     * @param component
     * @return parent Frame
     */
    public static Frame getParentFrame(Component component)
    {
        if (component != null)
        {
            // The search starts at the parent, so a Frame passed in is not returned itself.
            Container parent = component.getParent();
            while (parent != null)
            {
                if (parent instanceof Frame)
                {
                    return (Frame) parent;
                }
                parent = parent.getParent();
            }
        }
        return null;
    }

    /**
     * Returns the parent applet of a component.
     * 
     * @param component
     * @return parent Applet
     */
    public static Applet getParentApplet(Component component)
    {
        if (component != null)
        {
            // As in getParentFrame, the component itself is never returned, only an enclosing
            // Applet.
            Container parent = component.getParent();
            while (parent != null)
            {
                if (parent instanceof Applet)
                {
                    return (Applet) parent;
                }
                parent = parent.getParent();
            }
        }
        return null;
    }

    /**
     * Sets the preferred with of the given column. The column will be just wide enough to show
     * the column header.
     * 
     * @param table
     *            the table
     * @param column
     *            the column
     * @return the width
     */
    public static int sizeColumnToFitTextHeaderWidth(JTable table, int column)
    {
        int width = getColumnHeaderWidth(table, column);
        // The column is left unchanged when the width is 0. The width is returned either way.
        if (width > 0)
        {
            TableColumn tableColumn = table.getColumnModel().getColumn(column);
            if (tableColumn != null)
            {
                tableColumn.setPreferredWidth(width);
            }
        }
        return width;
    }

    /**
     * Gets the column header width.
     * 
     * @param table
     * @param column
     * @return the column header width
     */
    public static int getColumnHeaderWidth(JTable table, int column)
    {
        CheckArgument.nonNull(table, "table"); //$NON-NLS-1$

        TableColumnModel tableColumnModel = table.getColumnModel();
        String text = table.getColumnName(column);
        // Without a graphics context (component not displayable) or a column name, the current
        // preferred width is returned instead. Example: 60 pixels of text with a margin of 1 gives
        // 62.
        if (text != null)
        {
            Graphics graphics = table.getGraphics();
            if (graphics != null)
            {
                return graphics.getFontMetrics().stringWidth(text)
                        + 2 * tableColumnModel.getColumnMargin();
            }
        }

        TableColumn tableColumn = tableColumnModel.getColumn(column);
        return tableColumn != null ? tableColumn.getPreferredWidth() : 0;
    }

    /**
     * Packs each of the given columns.
     */
    public static void packColumn(JTable table, int... modelIndexes)
    {
        if (modelIndexes != null)
        {
            for (int modelIndex : modelIndexes)
            {
                packColumn(table, modelIndex);
            }
        }
    }

    /**
     * Sets the preferred and maximum width of the given column. The column will be just wide
     * enough to show the column head. Margin pixels are added to the left and right of the cell.
     */
    public static void packColumn(JTable table, int modelIndex)
    {
        packColumn(table, modelIndex, null);
    }

    /**
     * Sets the preferred and maximum width of the given column. The column will be just wide
     * enough to show the column head and the given value, if any. Margin pixels are added to the
     * left and right of the cell.
     */
    public static void packColumn(JTable table, int modelIndex, Object aValue)
    {
        final TableColumnModel tableColumnModel = table.getColumnModel();
        final TableColumn tableColumn = tableColumnModel.getColumn(modelIndex);
        int width = 0;

        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
        if (renderer == null)
        {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        // When a value is given, the header is still measured so that the column fits both the
        // header and the value. Both are rendered with the header renderer.
        if (aValue != null)
        {
            width = renderer
                    .getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false,
                            false, 0, 0).getPreferredSize().width;
        }
        else
        {
            aValue = tableColumn.getHeaderValue();
        }
        width = Math.max(
                width,
                renderer.getTableCellRendererComponent(table, aValue, false, false, 0, 0)
                        .getPreferredSize().width);

        // Each side gets the column margin plus 2 pixels. With margin 1, a 50 pixel render becomes
        // 56. The maximum width is pinned too, so the user cannot widen the column past it.
        width += 2 * (tableColumnModel.getColumnMargin() + 2); // Add margin

        // Set the width
        tableColumn.setMaxWidth(width);
        tableColumn.setPreferredWidth(width);
    }

    /**
     * Adjusts the preferred width of the given column. The column will be just wide enough to show
     * the column head. Margin pixels are added to the left and right of the cell.
     */
    public static void adjustColumnWidth(JTable table, int modelIndex)
    {
        adjustColumnWidth(table, modelIndex, false);
    }

    /**
     * Adjusts the preferred width of the given column. The column will be just wide enough to show
     * the column head. If {@code checkCells} is {@code true} the width takes also into account the
     * cells content. Margin pixels are added to the left and right of the cell.
     */
    public static void adjustColumnWidth(JTable table, int modelIndex, boolean checkCells)
    {
        final TableColumnModel tableColumnModel = table.getColumnModel();
        final TableColumn tableColumn = tableColumnModel.getColumn(modelIndex);

        TableCellRenderer renderer = tableColumn.getHeaderRenderer();
        if (renderer == null)
        {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        int width = renderer
                .getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, 0,
                        0).getPreferredSize().width;

        if (checkCells && (renderer != null))
        {
            int rows = table.getRowCount();
            for (int row = 0; row < rows; ++row)
            {
                renderer = table.getCellRenderer(row, modelIndex);
                width = Math
                        .max(width,
                                renderer.getTableCellRendererComponent(table,
                                        table.getValueAt(row, modelIndex), false, false, 0, 0)
                                        .getPreferredSize().width);
            }
        }

        width += 2 * (tableColumnModel.getColumnMargin() + 2); // Add margin

        // The column is touched only when it is too narrow or already has a maximum width set.
        // Integer.MAX_VALUE is TableColumn's default maximum. The maximum is only ever raised
        // here, never lowered.
        if ((width > tableColumn.getWidth()) || (tableColumn.getMaxWidth() != Integer.MAX_VALUE))
        {
            // Set the maximum witdh if needed
            if (tableColumn.getMaxWidth() < width)
            {
                tableColumn.setMaxWidth(width);
            }

            // Set the width
            tableColumn.setPreferredWidth(width);
        }
    }

    /**
     * This method adjusts the height of the {@code JTableHeader} to the maximum needed height for
     * the header renderers.
     * 
     * @param table
     */
    public static void fitHeaderHeight(JTable table)
    {
        JTableHeader tableHeader = table.getTableHeader();
        TableColumnModel tableColumnModel = table.getColumnModel();
        int maxHeight = 0;
        for (int i = 0; i < tableColumnModel.getColumnCount(); ++i)
        {
            int height = 0;
            TableColumn tableColumn = tableColumnModel.getColumn(i);
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null)
            {
                renderer = tableHeader.getDefaultRenderer();
            }
            Component component = renderer.getTableCellRendererComponent(table, tableColumn
                    .getHeaderValue(), false, false, 0, 0);
            height = component.getPreferredSize().height;
            maxHeight = Math.max(maxHeight, height);
        }

        // The header only grows. It is never shrunk below its current preferred height, and a
        // table without columns leaves it alone.
        if ((maxHeight > 0) && (maxHeight > tableHeader.getPreferredSize().height))
        {
            tableHeader.setPreferredSize(new Dimension(tableHeader.getPreferredSize().width,
                    maxHeight));
        }
    }

    /**
     * Returns the displayed width of a string according to the component font.
     * 
     * @param text
     * @param component
     *            the component to evaluate
     * @return the width in pixels, or 0 if the component has no graphics
     */
    public static int getTextWitdh(String text, JComponent component)
    {
        // This returns 0 while the component has no graphics context, which is the case before it
        // is displayable.
        int width = 0;
        Graphics graphics = component.getGraphics();
        if (graphics != null)
        {
            width = graphics.getFontMetrics().stringWidth(text);
        }
        return width;
    }

    /**
     * Sizes all columns to fit their header text.
     * 
     * @param table
     */
    public static void fitAllColumnHeaders(JTable table)
    {
        TableColumnModel columnModel = table.getColumnModel();
        int count = columnModel.getColumnCount();
        for (int i = 0; i < count; i++)
        {
            sizeColumnToFitTextHeaderWidth(table, i);
        }
    }

    /**
     * Checks if the content of the given text component is not blank. If blank, an exception with
     * the given message is thrown.
     * 
     * @param textComponent
     * @param message
     * @throws PropertySheetException
     */
    public static void checkBlank(JTextComponent textComponent, String message)
            throws PropertySheetException
    {
        CheckArgument.nonNull(textComponent, "textComponent"); //$NON-NLS-1$
        String text = textComponent.getText();
        // Whitespace-only text counts as blank.
        if ((text != null) && (text.trim().length() != 0))
        {
            return;
        }
        throw new PropertySheetErrorException(message, textComponent);
    }

    /**
     * Checks if the value of the given text component is not zero. If blank, not a number or zero,
     * an exception with the given message is thrown.
     * 
     * @param textComponent
     * @param message
     * @throws PropertySheetException
     */
    public static void checkZero(JTextComponent textComponent, String message)
            throws PropertySheetException
    {
        checkBlank(textComponent, message);
        try
        {
            // parseInt accepts no surrounding spaces and nothing beyond the int range. Such text
            // is reported with the same message, like any other non-number.
            int result = Integer.parseInt(textComponent.getText());
            if (result == 0)
            {
                throw new PropertySheetErrorException(message, textComponent);
            }
        }
        catch (NumberFormatException e)
        {
            throw new PropertySheetErrorException(message, textComponent);
        }
    }

    /**
     * Checks if the value of the given text component is not negative. If blank, not a number or
     * negative, an exception with the given message is thrown.
     * 
     * @param textComponent
     * @param message
     * @throws PropertySheetException
     */
    public static void checkNegative(JTextComponent textComponent, String message)
            throws PropertySheetException
    {
        // Zero is accepted. Only values below 0 are rejected.
        checkBetween(textComponent, message, 0, Integer.MAX_VALUE);
    }

    /**
     * Checks if the value of the given text component is between the given two values. If blank,
     * not a number or not inside the range, an exception with the given message is thrown.
     * 
     * @param textComponent
     * @param message
     * @param minInclusive
     * @param maxInclusive
     * @throws PropertySheetException
     */
    public static void checkBetween(JTextComponent textComponent, String message, int minInclusive,
            int maxInclusive) throws PropertySheetException
    {
        checkBlank(textComponent, message);
        try
        {
            int result = Integer.parseInt(textComponent.getText());
            if ((result < minInclusive) || (result > maxInclusive))
            {
                throw new PropertySheetErrorException(message, textComponent);
            }
        }
        catch (NumberFormatException e)
        {
            throw new PropertySheetErrorException(message, textComponent);
        }
    }

    /**
     * Center (or recenter) a jframe.
     * 
     * @deprecated Use centerWindow(Window window, boolean packFrame, boolean setVisible)
     */
    @Deprecated
    public static void centerFrame(Frame frame, boolean packFrame, boolean setVisible)
    {
        centerWindow(frame, packFrame, setVisible);
    }

    /**
     * Center (or recenter) a dialog or frame (by default with packing).
     */
    public static void centerWindow(Window window)
    {
        centerWindow(window, true);
    }

    /**
     * Center (or recenter) a dialog or frame.
     * 
     * @param pack
     *            Whether to do a pack action
     */
    public static void centerWindow(Window window, boolean pack)
    {
        centerWindow(window, pack, false);
    }

    /**
     * Center (or recenter) a dialog or frame.
     * 
     * @param pack
     *            Whether to do a pack action
     * @param setVisible
     *            Whether to set visible
     */
    public static void centerWindow(Window window, boolean pack, boolean setVisible)
    {
        CheckArgument.nonNull(window, "window");
        // The centering rectangle is the screen's size placed at (0,0).
        centerWindow(window, new Rectangle(new Point(), getScreenDimension(getScreenId(window))),
                pack);
        if (setVisible)
        {
            window.setVisible(true);
        }
    }

    /**
     * Calls pack() and tries to be smart about recentering the frame on its current place.
     */
    public static void packWindow(Window window)
    {
        CheckArgument.nonNull(window, "window"); //$NON-NLS-1$
        Point location = window.getLocation();
        // The old center is remembered so that pack keeps the window centered on the same point.
        // Example: a 400x300 window at (100,100) has center (300,250). After a pack to 200x100 it
        // moves to (200,200). Negative coordinates are clamped to 0.
        Point center = new Point(location.x + (window.getWidth() / 2), location.y
                + (window.getHeight() / 2));
        window.pack();
        window.setLocation(Math.max(0, center.x - (window.getWidth() / 2)), Math.max(0,
                center.y - (window.getHeight() / 2)));
    }

    /**
     * Returns true if an applet html frame of a given name exists.
     */
    public static boolean htmlFrameExists(Applet applet, String framePath)
    {
        if ((applet != null) && (framePath != null))
        {
            Object scenarioFrame;
            try
            {
                // JSObject.getWindow(Applet) is absent since Java 11
                JSObject jsWindow = (JSObject) JSObject.class.getMethod("getWindow", Applet.class).invoke(null, applet);
                scenarioFrame = jsWindow.eval(framePath);
            } catch (ReflectiveOperationException e)
            {
                return false;
            }
            return ((scenarioFrame != null) && !"undefined".equalsIgnoreCase(scenarioFrame
                    .toString()));
        }
        return false;
    }

    /**
     * Given components should all be contained in the root component or in parent complex
     * containers. This method ensures that all contained {@code JButton} have the same preferred
     * dimension. If you modify the names of the containing buttons, you should call this method
     * again to normalize.
     * 
     * @param rootComponent
     */
    public static void normalizeButtonDimension(JComponent rootComponent)
    {
        Dimension maxPreferredSize = new Dimension(0, 0);
        computeButtonDimension(rootComponent, maxPreferredSize);
        // The maximum must be computed over the whole tree before any button is resized. Otherwise
        // buttons set early would keep a smaller size.
        deepSetButtonPreferredSize(rootComponent, maxPreferredSize);
        rootComponent.revalidate();
        rootComponent.repaint();
    }

    /**
     * Normalizes the preferred dimension of the given buttons.
     * 
     * @param buttons
     */
    public static void normalizeButtonDimension(AbstractButton... buttons)
    {
        Dimension maxPreferredSize = new Dimension();
        // All buttons receive the same Dimension instance, so a later change to one button's
        // preferred size object shows up on all of them. Width and height maxima are taken
        // independently: 80x20 and 60x26 give 80x26 for both.
        for (AbstractButton button : buttons)
        {
            Dimension preferredSize = button.getPreferredSize();
            if (preferredSize.width > maxPreferredSize.width)
            {
                maxPreferredSize.width = preferredSize.width;
            }
            if (preferredSize.height > maxPreferredSize.height)
            {
                maxPreferredSize.height = preferredSize.height;
            }
        }
        for (AbstractButton button : buttons)
        {
            button.setPreferredSize(maxPreferredSize);
        }
    }

    public static void computeButtonDimension(Container container, Dimension maxPreferredSize)
    {
        Component[] components = container.getComponents();
        for (Component component : components)
        {
            // Only JButton counts, and the search does not descend into a button. Other
            // AbstractButtons, such as toggle buttons, are neither measured nor resized, but their
            // children are searched.
            if (component instanceof JButton)
            {
                Dimension preferredSize = component.getPreferredSize();
                if (preferredSize.width > maxPreferredSize.width)
                {
                    maxPreferredSize.width = preferredSize.width;
                }
                if (preferredSize.height > maxPreferredSize.height)
                {
                    maxPreferredSize.height = preferredSize.height;
                }
            }
            else if (component instanceof Container)
            {
                computeButtonDimension((Container) component, maxPreferredSize);
            }
        }
    }

    public static void deepSetButtonPreferredSize(Container container,
            Dimension maxPreferredSize)
    {
        Component[] components = container.getComponents();
        for (Component component : components)
        {
            if (component instanceof JButton)
            {
                ((JButton) component).setPreferredSize(maxPreferredSize);
            }
            else if (component instanceof Container)
            {
                deepSetButtonPreferredSize((Container) component, maxPreferredSize);
            }
        }
    }

    /**
     * Center (or recenter) a dialog.
     * 
     * @param dialog
     */
    public static void centerDialog(Dialog dialog)
    {
        centerDialog(dialog, true);
    }

    /**
     * Center (or recenter) a dialog.
     * 
     * @param dialog
     * @param pack
     *            Whether to do a pack action
     */
    public static void centerDialog(Dialog dialog, boolean pack)
    {
        try
        {
            // For a dialog, getParent returns its owner, so this finds the owning frame. A dialog
            // owned by another dialog falls through to that dialog's own owner frame.
            Frame frame = getParentFrame(dialog);
            if (frame == null)
            {
                centerWindow(dialog, pack);
                return;
            }
            // getLocationOnScreen throws IllegalComponentStateException when the owner frame is
            // not on screen. The catch below then centers the dialog on the screen instead.
            centerWindow(dialog, new Rectangle(frame.getLocationOnScreen(), frame.getSize()), pack);
        }
        catch (IllegalComponentStateException e)
        {
            centerWindow(dialog, pack);
        }
    }

    /**
     * Initializes the current look and feel with the one specified as a system property. If the
     * defined look and feel is not found or not specified, just take the default system one.
     * 
     * @param applicationClassLoader
     *            can be null, but you must know what you are doing
     * @see #initializeLookAndFeel(ClassLoader, String, Component)
     */
    public static void initializeLookAndFeel(ClassLoader applicationClassLoader)
    {
        initializeLookAndFeel(applicationClassLoader, null, null);
    }

    /**
     * Initializes the current look and feel with the given one, or if empty with the one specified
     * as a system property or in the JRE swing.properties file. If the defined look and feel
     * cannot be set, just take the default system one.
     * 
     * @param applicationClassLoader
     *            can be null, but you must know what you are doing
     * @param defaultLaf
     * @param component
     *            if not {@code null}, its UI will be updated
     */
    public static void initializeLookAndFeel(ClassLoader applicationClassLoader, String defaultLaf,
            Component component)
    {
        // the system default look and feel, always applied if preferred one not found
        String systemDefault = UIManager.getSystemLookAndFeelClassName();

        try
        {
            if (Strings.isEmpty(defaultLaf))
            {
                defaultLaf = getDefaultLookAndFeel(systemDefault);
            }
            // UIManager looks up UI delegate classes through the "ClassLoader" default, so it must
            // be in place before the look and feel is installed. A null value removes the entry.
            UIManager.put("ClassLoader", applicationClassLoader); //$NON-NLS-1$
            UIManager.setLookAndFeel(defaultLaf);

            if (component != null)
            {
                SwingUtilities.updateComponentTreeUI(component);
            }
        }
        catch (Throwable e)
        {
            logger.error("cannot set look and feel " + defaultLaf + " ?!", e);

            try
            {
                UIManager.setLookAndFeel(systemDefault);

                if (component != null)
                {
                    SwingUtilities.updateComponentTreeUI(component);
                }
            }
            catch (Exception ex)
            {
                logger.error("cannot set default look and feel " + systemDefault + " ?!", ex);
            }
        }
    }

    /**
     * This turns the configured value into a look and feel class name. Any value other than the
     * two keywords is returned unchanged as a class name.
     */
    private static String getDefaultLookAndFeel(String systemDefault)
    {
        String defaultLaf = System.getProperty(C3T_LAF);
        if (Strings.isEmpty(defaultLaf))
        {
            File swingPropertiesFile = new File(System.getProperty("java.home") + File.separator //$NON-NLS-1$
                    + "lib" + File.separator + "swing.properties"); //$NON-NLS-1$ //$NON-NLS-2$
            if (swingPropertiesFile.isFile())
            {
                Properties swingProperties = new Properties();
                try
                {
                    PropertiesUtil.loadProperties(swingProperties, swingPropertiesFile.toURI()
                            .toURL());
                }
                catch (MalformedURLException e)
                {
                    logger.error("cannot open " + swingPropertiesFile + " ?!", e);
                }
                // When loading fails the properties stay empty, so the system default is used. The
                // keywords "system" and "crossPlatform" below are matched case-insensitively,
                // whichever source they came from.
                defaultLaf = swingProperties.getProperty(C3T_LAF, systemDefault);
            }
            else
            {
                defaultLaf = systemDefault;
            }
        }
        if (SYSTEM_LAF.equalsIgnoreCase(defaultLaf))
        {
            defaultLaf = UIManager.getSystemLookAndFeelClassName();
        }
        else if (CROSS_PLATFORM_LAF.equalsIgnoreCase(defaultLaf))
        {
            defaultLaf = UIManager.getCrossPlatformLookAndFeelClassName();
        }
        return defaultLaf;
    }

    /**
     * Creates a new dialog with the given parameters.
     * 
     * @param dialogClass
     * @param parent
     *            may be {@code null} or a window
     * @param title
     * @param modal
     * @return the new dialog
     */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T createDialog(Class<T> dialogClass, Component parent,
            String title, boolean modal)
    {
        T dialog = null;
        try
        {
            // The owner is the parent itself when it is a window, otherwise the parent's window
            // ancestor.
            Window window = (parent instanceof Window) ? (Window) parent
                    : (parent != null ? SwingUtilities.getWindowAncestor(parent) : null);
            Constructor<T> constructor;
            // The dialog class needs a public one-argument constructor taking Dialog or Frame,
            // matching the owner type. A window that is neither is dropped, and the Frame
            // constructor gets null.
            if (window instanceof Dialog)
            {
                constructor = dialogClass.getConstructor(Dialog.class);
            }
            else if (window instanceof Frame)
            {
                constructor = dialogClass.getConstructor(Frame.class);
            }
            else if (window != null)
            {
                logger.warn("parent window is neither a Dialog nor a Frame : " + window);
                constructor = dialogClass.getConstructor(Frame.class);
                window = null;
            }
            else
            {
                constructor = dialogClass.getConstructor(Frame.class);
            }
            dialog = constructor.newInstance(window);
            dialog.setTitle(title);
            dialog.setModal(modal);
            if (dialog instanceof JDialog)
            {
                ((JDialog) dialog).setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing constructor, is only logged, and the method then
            // returns null.
            logger.error("cannot create new dialog ?!", e);
        }
        return dialog;
    }

    /**
     * Creates a new {@link JDialog}.
     * 
     * @param parent
     * @param title
     * @param modal
     * @param content
     * @return the new dialog
     * @see #createDialog(Class, Component, String, boolean)
     */
    public static JDialog createJDialog(Component parent, String title, boolean modal,
            Component content)
    {
        JDialog dialog;
        // Unlike createDialog, this constructs JDialog directly, so no reflection is needed. A
        // null parent also ends in the warning branch with a null owner. The content is packed and
        // centered before the dialog is returned, but it is not shown.
        Window window = (parent instanceof Window) ? (Window) parent
                : (parent != null ? SwingUtilities.getWindowAncestor(parent) : null);
        if (window instanceof Dialog)
        {
            dialog = new JDialog((Dialog) window, title, modal);
        }
        else if (window instanceof Frame)
        {
            dialog = new JDialog((Frame) window, title, modal);
        }
        else
        {
            logger.warn("parent window is neither a Dialog nor a Frame : " + window);
            dialog = new JDialog((Frame) null, title, modal);
        }
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(content, BorderLayout.CENTER);
        centerDialog(dialog);
        return dialog;
    }

    /**
     * Shows a waiting dialog.
     * 
     * @param parent
     * @param title
     * @param message
     * @param icon
     * @return a dialog which can be closed when needed (set it invisible and dispose it)
     */
    public static JDialog showWaitingDialog(Component parent, String title, String message,
            Icon icon)
    {
        // label and progress bar
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        final JProgressBar progressBar = new JProgressBar(0, 50);
        StringTokenizer stringTokenizer = new StringTokenizer(message, "\n"); //$NON-NLS-1$
        int y = 0;
        int spreadX = icon != null ? 1 : 0;
        while (stringTokenizer.hasMoreTokens())
        {
            // Each line of the message gets its own label row. Lines sit in column 1 when an icon
            // takes column 0, otherwise in column 0. Rows between lines have a 4 pixel gap and the
            // last line has 11 before the progress bar. Empty lines are dropped, because the
            // tokenizer never returns empty tokens.
            panel.add(new JLabel(stringTokenizer.nextToken(), SwingConstants.LEADING),
                    new GridBagConstraints(spreadX, y++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 0, stringTokenizer
                                    .hasMoreTokens() ? 4 : 11, 0), 0, 0));
        }
        if (icon != null)
        {
            // The icon spans every message row (height y) in column 0. With no message lines y is
            // 0, which GridBagLayout treats as a relative height.
            panel.add(new JLabel(icon), new GridBagConstraints(0, 0, 1, y, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 5), 0, 0));
        }
        // The bar sits on the row just below the last message line and spans both columns when an
        // icon is present, so it lines up under the icon and the text together.
        panel.add(progressBar, new GridBagConstraints(0, y, 1 + spreadX, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0,
                0));

        // dialog
        JDialog waitingDialog = createDialog(JDialog.class, parent, title, false);
        waitingDialog.getContentPane().add(panel, BorderLayout.CENTER);
        // This replaces the DISPOSE_ON_CLOSE set by createDialog, so the user cannot close the
        // waiting dialog. The caller owns it and must hide and dispose it. Once the bar is no
        // longer showing, the next timer tick stops the animation.
        waitingDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        centerDialog(waitingDialog);
        waitingDialog.setVisible(true);

        // timer animating the progress bar
        ActionListener progressActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                if (progressBar.isShowing())
                {
                    // Each 100 ms tick sets the value to value % 50 + 2. The bar runs 2, 4, ...
                    // 48, 50 and then wraps back to 2, so one sweep takes 25 ticks, about 2.5
                    // seconds. The bar never shows 0 again after the first tick.
                    progressBar.setValue(progressBar.getValue() % progressBar.getMaximum() + 2);
                }
                else
                {
                    // window is closed, so stop progress update
                    ((Timer) actionEvent.getSource()).stop();
                }
            }
        };
        // The timer starts only after the dialog has been made visible. A tick that finds the bar
        // not showing stops the timer for good, so starting it earlier could end the animation
        // before it begins.
        new Timer(100, progressActionListener).start();
        return waitingDialog;
    }

    /**
     * Shows an error dialog.
     * 
     * @param parentComponent
     * @param message
     */
    public static void showErrorDialog(Component parentComponent, String message)
    {
        showErrorDialog(parentComponent, message, null);
    }

    /**
     * Shows an error dialog.
     * 
     * @param parentComponent
     * @param message
     * @param throwable
     */
    public static void showErrorDialog(Component parentComponent, String message,
            Throwable throwable)
    {
        // @nls
        showErrorDialog(parentComponent, "Erreur", message, //$NON-NLS-1$
                throwable);
    }

    /**
     * Shows an error dialog.
     * 
     * @param parentComponent
     * @param title
     * @param message
     * @param throwable
     */
    public static void showErrorDialog(Component parentComponent, String title, String message,
            Throwable throwable)
    {
        if (throwable != null)
        {
            // The cause's message goes on its own line. A throwable with a null message appends
            // the text "null".
            message += "\n" + throwable.getMessage(); //$NON-NLS-1$
        }
        showMessageDialog(parentComponent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns a JOptionPane with a better looking width than the default one.
     * 
     * @param maxCharactersPerLineCount
     *            number of characters per line if you use no HTML
     * @return a new JOptionPane
     * @see JOptionPane#showMessageDialog(Component, Object, String, int)
     * @see JOptionPane#showConfirmDialog(Component, Object, String, int, int)
     */
    public static JOptionPane getNarrowOptionPane(int maxCharactersPerLineCount)
    {
        class NarrowOptionPane extends JOptionPane
        {
            int max;

            NarrowOptionPane(int maxCharactersPerLineCount)
            {
                this.max = maxCharactersPerLineCount;
            }

            /**
             * @see javax.swing.JOptionPane#getMaxCharactersPerLineCount()
             */
            @Override
            public int getMaxCharactersPerLineCount()
            {
                // JOptionPane wraps plain String messages at this many characters. The default
                // JOptionPane returns Integer.MAX_VALUE, which never wraps.
                return max;
            }
        }

        return new NarrowOptionPane(maxCharactersPerLineCount);
    }

    /**
     * Shows a message dialog with 80 characters per line. This is a replacement for
     * {@link JOptionPane#showMessageDialog(Component, Object, String, int)}.
     * 
     * @param parentComponent
     *            determines the Frame in which the dialog is displayed; if null, or if the
     *            parentComponent has no Frame, a default Frame is used.
     * @param message
     * @param title
     * @param messageType
     * @see JOptionPane#showMessageDialog(Component, Object, String, int)
     * @see #getNarrowOptionPane(int)
     */
    public static void showMessageDialog(Component parentComponent, Object message, String title,
            int messageType)
    {
        showMessageDialog(80, parentComponent, message, title, messageType);
    }

    /**
     * Shows a message dialog with the given number of characters per line. This is a replacement
     * for {@link JOptionPane#showMessageDialog(Component, Object, String, int)}.
     * 
     * @param maxCharactersPerLineCount
     * @param parentComponent
     * @param message
     * @param title
     * @param messageType
     * @see JOptionPane#showMessageDialog(Component, Object, String, int)
     * @see #getNarrowOptionPane(int)
     */
    public static void showMessageDialog(int maxCharactersPerLineCount, Component parentComponent,
            Object message, String title, int messageType)
    {
        JOptionPane narrowOptionPane = getNarrowOptionPane(maxCharactersPerLineCount);
        narrowOptionPane.setMessage(message);
        narrowOptionPane.setMessageType(messageType);

        // The dialog returned by createDialog is modal, so this call returns only after the user
        // dismisses it.
        narrowOptionPane.createDialog(parentComponent, title).setVisible(true);
    }

    /**
     * Shows a confirm dialog with the question messageType and 80 characters per line. This is a
     * replacement for {@link JOptionPane#showConfirmDialog(Component, Object, String, int, int)}.
     * 
     * @param parentComponent
     *            determines the Frame in which the dialog is displayed; if null, or if the
     *            parentComponent has no Frame, a default Frame is used
     * @param message
     *            the message used in the dialog
     * @param title
     *            the title used in the dialog
     * @param optionType
     *            an int designating the options available on the dialog: YES_NO_OPTION,
     *            YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION
     * @return an int indicating the option selected by the user
     * @see JOptionPane#showConfirmDialog(Component, Object, String, int, int)
     * @see #getNarrowOptionPane(int)
     * @see #showConfirmDialog(Component, Object, String, int, int)
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title,
            int optionType)
    {
        return showConfirmDialog(parentComponent, message, title, optionType,
                JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Shows a confirm dialog with 80 characters per line. This is a replacement for
     * {@link JOptionPane#showConfirmDialog(Component, Object, String, int, int)}.
     * 
     * @param parentComponent
     *            determines the Frame in which the dialog is displayed; if null, or if the
     *            parentComponent has no Frame, a default Frame is used
     * @param message
     *            the message used in the dialog
     * @param title
     *            the title used in the dialog
     * @param optionType
     *            an int designating the options available on the dialog: YES_NO_OPTION,
     *            YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION
     * @param messageType
     *            an int designating the message type: ERROR_MESSAGE, INFORMATION_MESSAGE,
     *            WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @return an int indicating the option selected by the user
     * @see JOptionPane#showConfirmDialog(Component, Object, String, int, int)
     * @see #getNarrowOptionPane(int)
     */
    public static int showConfirmDialog(Component parentComponent, Object message, String title,
            int optionType, int messageType)
    {
        return showConfirmDialog(80, parentComponent, message, title, optionType, messageType);
    }

    /**
     * Shows a confirm dialog with the given number of characters per line. This is a replacement
     * for {@link JOptionPane#showConfirmDialog(Component, Object, String, int, int)}.
     * 
     * @param maxCharactersPerLineCount
     * @param parentComponent
     *            determines the Frame in which the dialog is displayed; if null, or if the
     *            parentComponent has no Frame, a default Frame is used
     * @param message
     *            the message used in the dialog
     * @param title
     *            the title used in the dialog
     * @param optionType
     *            an int designating the options available on the dialog: YES_NO_OPTION,
     *            YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION
     * @param messageType
     *            an int designating the message type: ERROR_MESSAGE, INFORMATION_MESSAGE,
     *            WARNING_MESSAGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @return an int indicating the option selected by the user, or -1 if none
     * @see JOptionPane#showConfirmDialog(Component, Object, String, int, int)
     * @see #getNarrowOptionPane(int)
     * @see #showConfirmDialog(Component, Object, String, int, int)
     */
    public static int showConfirmDialog(int maxCharactersPerLineCount, Component parentComponent,
            Object message, String title, int optionType, int messageType)
    {
        JOptionPane narrowOptionPane = getNarrowOptionPane(maxCharactersPerLineCount);
        narrowOptionPane.setMessage(message);
        narrowOptionPane.setOptionType(optionType);
        narrowOptionPane.setMessageType(messageType);

        JDialog dialog = narrowOptionPane.createDialog(parentComponent, title);
        dialog.setVisible(true);
        Object selectedValue = narrowOptionPane.getValue();
        // The option pane dialog is modal, so setVisible blocks until the user answers. The value
        // is an Integer only when an option button was pressed. Closing the window leaves a
        // non-Integer value, which is reported as CLOSED_OPTION (-1).
        return selectedValue instanceof Integer ? (Integer) selectedValue : JOptionPane.CLOSED_OPTION;
    }

    /**
     * Show the given URL. Without a target, tries rundll32 first on Windows. Then tries
     * AppletContext.showDocument() if the component is in an applet, then the jws
     * "BasicService.showDocument()", and finally rundll32 if a target was given.
     * 
     * @param component
     * @param url
     */
    public static void showDocument(Component component, URL url)
    {
        showDocument(component, url, null);
    }

    public static void showDocument(Component component, URL url, String target)
    {
        if (url != null)
        {
            // With no target, rundll32 is tried first. It only does anything on Windows and
            // returns false elsewhere, so the chain moves on to the applet context and then Java
            // Web Start.
            if ((target == null) && showWithRundll32(url))
            {
                return;
            }
            if (showWithAppletContext(component, url, target))
            {
                return;
            }
            if (showWithJWS(url))
            {
                return;
            }
            // When a target was given, rundll32 was skipped at the top, so it is tried here as the
            // last resort. With no target it already failed above and is not repeated.
            if (target != null)
            {
                showWithRundll32(url); // at least we try to show the url
            }
        }
    }

    private static boolean showWithAppletContext(Component component, URL url, String target)
    {
        Applet applet = getParentApplet(component);
        if (applet != null)
        {
            if (target == null)
            {
                // The applet context receives "newwindow" when no target was given. Once an applet
                // parent exists this path always reports success.
                target = "newwindow";
            }
            applet.getAppletContext().showDocument(url, target);
            return true;
        }
        return false;
    }

    public static boolean showWithJWS(URL url)
    {
        try
        {
            // Reflection keeps javax.jnlp out of the compile-time dependencies. A missing
            // ServiceManager class means the code is not running under Java Web Start and is
            // ignored silently. Any other failure of lookup or showDocument, which reaches here
            // wrapped by reflection, is logged and gives false.
            Class<?> serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");
            Object basicServiceObject = serviceManagerClass.getMethod("lookup",
                    new Class[]
                    { String.class }).invoke(
                    null,
                    new Object[]
                    { "javax.jnlp.BasicService" });
            basicServiceObject.getClass().getMethod("showDocument", new Class[]
            { URL.class }).invoke(basicServiceObject, new Object[]
            { url });
            return true;
        }
        catch (ClassNotFoundException e) // NOSONAR
        {
            // not running under Java Web Start
        }
        catch (Exception e)
        {
            logger.error("cannot show document " + url + " ?!", e);
        }
        return false;
    }

    public static boolean showWithRundll32(URL url)
    {
        // workaround with rundll32 for Windows OS
        if (OsSpecific.isWindows())
        {
            try
            {
                String link;
                if ("file".equalsIgnoreCase(url.getProtocol()))
                {
                    // file system separators are doubled for rundll32
                    link = new File(url.toURI()).getAbsolutePath();
                    // Example: C:\tmp\a.txt becomes C:\\tmp\\a.txt on the command line.
                    link = link.replace("\\", "\\\\");
                }
                else
                {
                    link = url.toExternalForm();
                }
                // exec returns once the process is started, so true means rundll32 was launched,
                // not that the document opened. Any exception, including a file URL that is not a
                // valid URI, is logged and gives false.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + link);
                return true;
            }
            catch (Exception e)
            {
                logger.error("cannot show document " + url + " ?!", e);
            }
        }
        return false;
    }

    /**
     * Finds the codeBase of the given component, searching for a parent Applet and using it if
     * found. If no applet is found, will try the jws {@code BasicService} instance.
     * 
     * @param component
     * @return the code base or {@code null} if not found
     */
    public static URL getCodeBase(Component component)
    {
        Applet applet = getParentApplet(component);
        if (applet != null)
        {
            return applet.getCodeBase();
        }
        try
        {
            // This is the same reflective lookup as in showWithJWS, but every failure, including
            // the class not being found, simply gives null.
            Class<?> serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");
            Object basicServiceObject = serviceManagerClass.getMethod("lookup",
                    new Class[]
                    { String.class }).invoke(
                    null,
                    new Object[]
                    { "javax.jnlp.BasicService" });
            return (URL) basicServiceObject.getClass().getMethod("getCodeBase").invoke(
                    basicServiceObject);
        }
        catch (Exception e) // NOSONAR
        {
            // no code base available
        }
        return null;
    }

    private static void centerWindow(Window window, Rectangle parentRectangle, boolean pack)
    {
        if (pack)
        {
            // Packing comes before the size is read, so the centering uses the packed size and not
            // the previous one.
            window.pack();
        }
        // The screen is picked from the window's current top-left corner, after any pack, and not
        // from the parent rectangle.
        int screenId = getScreenId(window);
        Dimension screenDimension = getScreenDimension(screenId);
        Dimension windowSize = window.getSize();
        // The window is centered in the parent rectangle and then pulled left or up when its far
        // edge would pass the screen size. Example: parent (0,0,1920x1080) and window 800x600 give
        // (560,240). The same window centered at x=1500 would end at 2300, so it is moved 380 left
        // to 1120.
        int cursorX = (parentRectangle.width - windowSize.width) / 2 + parentRectangle.x;
        int xBias = cursorX + windowSize.width - screenDimension.width;
        if (xBias > 0)
        { // Box out of screen by X
            cursorX -= xBias;
        }
        int cursorY = (parentRectangle.height - windowSize.height) / 2 + parentRectangle.y;
        int yBias = cursorY + windowSize.height - screenDimension.height;
        if (yBias > 0)
        { // Box out of screen by Y
            cursorY -= yBias;
        }
        Rectangle screenBounds = getScreenBounds(screenId);
        // This clamp runs last, after the right and bottom correction. When the window is larger
        // than the screen, its top-left corner stays on screen and the window overflows to the
        // right or bottom.
        window.setLocation(Math.max(cursorX, screenBounds.x), Math.max(cursorY, screenBounds.y));
    }

    /**
     * Ensure that the given window is inside the screen bounds.
     * 
     * @param window
     */
    public static void ensureWindowInBounds(Window window)
    {
        Rectangle screenBounds = getScreenBounds(getScreenId(window));
        // getLocationOnScreen throws IllegalComponentStateException when the window is not
        // showing, so this method applies only to visible windows.
        Point location = window.getLocationOnScreen();
        // Each axis is corrected only when the window fits on it. A window wider or taller than
        // the screen keeps its position on that axis. Example: bounds (0,0,1920x1080) and a 400
        // pixel wide window at x=1700 moves to x=1520.
        if (window.getWidth() <= screenBounds.width)
        {
            location.x = Math.max(location.x, screenBounds.x);
            if ((location.x + window.getWidth()) > (screenBounds.x + screenBounds.width))
            {
                location.x = screenBounds.x + screenBounds.width - window.getWidth();
            }
        }
        if (window.getHeight() <= screenBounds.height)
        {
            location.y = Math.max(location.y, screenBounds.y);
            if ((location.y + window.getHeight()) > (screenBounds.y + screenBounds.height))
            {
                location.y = screenBounds.y + screenBounds.height - window.getHeight();
            }
        }
        window.setLocation(location);
    }

    /**
     * Returns the screen ID of containing screen parent window.
     * 
     * @param window
     *            a parent frame or window
     * @return <code>int</code>
     */
    public static int getScreenId(Window window)
    {
        int screenId = 0; // If not found
        GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getScreenDevices();
        for (int i = 0; i < graphicsDevices.length; ++i)
        {
            Rectangle bounds = graphicsDevices[i].getDefaultConfiguration().getBounds();
            // Only the window's top-left point is tested. A window spanning two screens belongs to
            // the one holding its corner, and a corner on no screen falls back to screen 0, so the
            // result is never negative.
            if (bounds.contains(window.getLocation()))
            {
                screenId = i;
                break;
            }
        }
        return screenId;
    }

    /**
     * Returns a screen dimension.
     * 
     * @param screenId
     * @return a {@link Dimension} with both sizes at 0 if the screen id is negative
     */
    public static Dimension getScreenDimension(int screenId)
    {
        Dimension screenDimension = new Dimension(0, 0);
        if (screenId >= 0)
        {
            GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            // This is the display mode size in pixels, with no screen origin. An id at or beyond
            // the device count throws ArrayIndexOutOfBoundsException.
            DisplayMode gDisplayMode = gEnv.getScreenDevices()[screenId].getDisplayMode();
            screenDimension.setSize(gDisplayMode.getWidth(), gDisplayMode.getHeight());
        }
        return screenDimension;
    }

    /**
     * Returns a screen bounds, being useful when running in multi head mode.
     * 
     * @param screenId
     * @return the bounds of the screen, or null if the screen id is negative
     * @see GraphicsConfiguration#getBounds()
     */
    public static Rectangle getScreenBounds(int screenId)
    {
        if (screenId >= 0)
        {
            GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice gDevice = gEnv.getScreenDevices()[screenId];
            // Unlike getScreenDimension, these bounds carry the screen's origin in the virtual
            // desktop, which is not (0,0) for secondary screens.
            return gDevice.getDefaultConfiguration().getBounds();
        }
        // else
        return null;
    }

    /**
     * Sets up the actions for a component.
     * 
     * @param component
     *            Component
     * @param actions
     *            Action[] Actions
     * @see #installActions(JComponent, Action[], int)
     */
    public static void installActions(JComponent component, Action[] actions)
    {
        installActions(component, actions, JComponent.WHEN_FOCUSED);
    }

    /**
     * Sets up the actions for a component.
     * 
     * @param component
     *            Component
     * @param actions
     *            Action[] Actions
     * @param condition
     *            int Focused condition
     */
    public static void installActions(JComponent component, Action[] actions, int condition)
    {
        ActionMap am = component.getActionMap();
        InputMap im = component.getInputMap(condition);
        for (int i = 0; i < actions.length; i++)
        {
            // @nls
            String key = (String) actions[i].getValue(Action.NAME);
            // The action's NAME is the key in both maps, so two actions with the same name replace
            // each other. A NAME that is not a String throws ClassCastException.
            am.put(key, actions[i]);
            // @nls
            im.put((KeyStroke) actions[i].getValue(Action.ACCELERATOR_KEY), key);
        }
    }

    /**
     * Sets the JMenuBar to the parent applet or frame if it contains that kind of components.
     * 
     * @param component
     *            the component to search a parent applet / frame for
     * @param menuBar
     *            the menu bar to set
     */
    public static void setJMenuBar(Component component, JMenuBar menuBar)
    {
        // A JApplet parent takes precedence over a JFrame. When neither is found nothing happens.
        if (getParentApplet(component) instanceof JApplet)
        {
            ((JApplet) getParentApplet(component)).setJMenuBar(menuBar);
        }
        else if (getParentFrame(component) instanceof JFrame)
        {
            ((JFrame) getParentFrame(component)).setJMenuBar(menuBar);
        }
    }

    /**
     * Sets the given menu bar as the menu bar of the parent applet or frame of the given
     * component, once its parent changes.
     * 
     * @param component
     * @param menuBar
     */
    public static void setJMenuBarOnParentChanged(final Component component,
            final JMenuBar menuBar)
    {
        component.addHierarchyListener(new HierarchyListener()
        {
            public void hierarchyChanged(HierarchyEvent hierarchyEvent)
            {
                if ((hierarchyEvent.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
                {
                    setJMenuBar(hierarchyEvent.getComponent(), menuBar);
                    // The listener is one-shot. It removes itself after the first parent change,
                    // even if no applet or frame was found at that moment.
                    hierarchyEvent.getComponent().removeHierarchyListener(this);
                }
            }
        });
    }

    /**
     * Finds the icon of the given size, if exists. Otherwise the last icon smaller than the given
     * size.
     * 
     * @param icons
     *            icons of different size
     * @param size
     *            is a int value
     * @return the icon found or {@code null} if not found
     */
    public static Icon findIcon(List<Icon> icons, int size)
    {
        Icon result = null;
        if (icons != null)
        {
            for (Icon icon : icons)
            {
                // The list is expected in ascending width order. The result is an exact match or
                // the last icon no wider than size. Example: widths 16, 24, 32 with size 20 give
                // 16, size 24 gives 24, and size 8 gives null.
                if (icon.getIconWidth() <= size)
                {
                    result = icon;
                    if (icon.getIconWidth() == size)
                    {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Will return the first {@code JPanel} or {@code JTabbedPane} that has the {@link #TITLE_KEY}
     * property specified and containing a value.
     * 
     * @param container
     * @return the panel, or {@code null} if not found
     */
    public static JComponent getFirstTitledPanel(Container container)
    {
        JComponent result = null;
        // This is a depth-first search in component order, with the container itself tested first.
        // A blank or missing title counts as untitled, and the search stops inside a branch as
        // soon as a titled panel is found.
        if (((container instanceof JPanel) || (container instanceof JTabbedPane))
                && StringUtils.isNotBlank((String) ((JComponent) container)
                        .getClientProperty(TITLE_KEY)))
        {
            result = (JComponent) container;
        }
        if ((result == null) && (container != null))
        {
            Component[] components = container.getComponents();
            for (int i = 0; (i < components.length) && (result == null); ++i)
            {
                if ((components[i] instanceof JPanel) || (components[i] instanceof JTabbedPane))
                {
                    JComponent panel = (JComponent) components[i];
                    if (StringUtils.isNotBlank((String) panel.getClientProperty(TITLE_KEY)))
                    {
                        result = panel;
                    }
                    else
                    {
                        result = getFirstTitledPanel(panel);
                    }
                }
                else if (components[i] instanceof Container)
                {
                    result = getFirstTitledPanel((Container) components[i]);
                }
            }
        }
        return result;
    }

    /**
     * <p>
     * For each {@code AbstractButton} directly contained in the given {@code JComponent} that has
     * an icon and no text:
     * </p>
     * <ul>
     * <li>margin is set to 2,2,2,2</li>
     * <li>rollover icon is set to a shadowed icon</li>
     * <li>a property change listener updates the rollover icon when the icon changes</li>
     * </ul>
     * 
     * @param component
     */
    public static void normalizeIconButtonAspect(JComponent component)
    {
        Component[] components = component.getComponents();
        for (int i = 0; i < components.length; ++i)
        {
            if (components[i] instanceof AbstractButton)
            {
                AbstractButton button = (AbstractButton) components[i];
                Icon previousIcon = button.getIcon();
                // Only direct children are handled. Calling this twice on the same component adds
                // a second icon listener to each button.
                if ((previousIcon != null) && StringUtils.isBlank(button.getText()))
                {
                    button.setMargin(new Insets(2, 2, 2, 2));
                    button.setRolloverIcon(new ShadowedIcon(previousIcon));
                    button.addPropertyChangeListener("icon", new PropertyChangeListener()
                    {
                        public void propertyChange(PropertyChangeEvent event)
                        {
                            AbstractButton button = (AbstractButton) event.getSource();
                            // The rollover icon is rebuilt from whichever icon the button now has,
                            // so the shadowed variant follows later icon changes.
                            button.setRolloverIcon(new ShadowedIcon(button.getIcon()));
                        }
                    });
                }
            }
        }
    }

    /**
     * Derives a new font based on the original one style and size, being able to increase it (or
     * decrease).
     * 
     * @param originalFont
     * @param style
     *            the style of the derived font, which can take the following values:
     *            {@code Font.PLAIN}, {@code Font.BOLD}, {@code Font.ITALIC}, or {@code
     *            Font.BOLD + Font.ITALIC}
     * @param deltaSize
     *            the size of the delta, which can be <code>0</code>
     * @return the derived font
     * @see Font#deriveFont(int, float)
     */
    public static Font deriveFont(Font originalFont, int style, float deltaSize)
    {
        if (originalFont != null)
        {
            // The new size is the integer point size plus the delta: 12 with a delta of 1.5 gives
            // 13.5. A null font gives null.
            return originalFont.deriveFont(style, (float) originalFont.getSize() + deltaSize);
        }
        // else
        return null;
    }

    /**
     * Derives the font of the given component based on the original one style and size, being able
     * to increase it (or decrease).
     * 
     * @param component
     * @param style
     *            the style of the derived font, which can take the following values:
     *            {@code Font.PLAIN}, {@code Font.BOLD}, {@code Font.ITALIC}, or {@code
     *            Font.BOLD + Font.ITALIC}
     * @param deltaSize
     *            the size of the delta, which can be <code>0</code>
     * @see #deriveFont(Font, int, float)
     */
    public static void deriveFont(Component component, int style, float deltaSize)
    {
        if (component != null)
        {
            component.setFont(deriveFont(component.getFont(), style, deltaSize));
        }
    }

    /**
     * Gets the image of the given component.
     * 
     * @param component
     *            the component to get the image from
     * @return the image of the component or {@code null} if the given component is {@code null}
     */
    public static BufferedImage getImage(Component component)
    {
        if (component == null)
        {
            return null;
        }
        int w = component.getWidth();
        int h = component.getHeight();
        // TYPE_INT_RGB has no alpha, so transparent parts come out black. A component with zero
        // width or height makes the BufferedImage constructor throw IllegalArgumentException.
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bi.createGraphics();
        component.paintAll(g2d);
        g2d.dispose();
        return bi;
    }

    /**
     * Converts an image to a buffered image.
     * 
     * @param image
     * @return a new buffered image
     */
    public static BufferedImage toBufferedImage(Image image)
    {
        if (image instanceof BufferedImage)
        {
            // A BufferedImage is returned as is, not copied.
            return (BufferedImage) image;
        }
        // else
        // ImageIcon waits for the image to get loaded
        image = new ImageIcon(image).getImage();
        // An image that failed to load reports a width or height of -1, which the BufferedImage
        // constructor rejects. Alpha is dropped as in getImage.
        BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image
                .getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics g = bufferedImage.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bufferedImage;
    }

    /**
     * Set the dimensions of a window if the current values are smaller than the thresholds given in
     * parameter.
     * 
     * @param window
     * @param minimalWidth
     * @param minimalHeight
     */
    public static void ensureMinimumDimension(Window window, int minimalWidth, int minimalHeight)
    {
        if (window != null)
        {
            // A width of 0 means the window was never sized. Packing first lets the preferred size
            // take part in the comparison. Example: packed to 300x200 with a minimum of 400x150
            // gives 400x200.
            if (window.getWidth() == 0)
            {
                window.pack();
            }
            window.setSize(Math.max(minimalWidth, window.getWidth()), Math.max(minimalHeight, window
                    .getHeight()));
        }
    }

    /**
     * Opens a file using the user desktop's {@code open()} method.
     * 
     * @param file
     * @return {@code true} if successful, {@code false} if our VM does not support the
     *         {@link Desktop} API or if there was an exception opening the file
     */
    public static boolean openFile(File file)
    {
        if (Desktop.isDesktopSupported())
        {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.OPEN))
            {
                try
                {
                    // Only IOException is turned into false. Desktop throws
                    // IllegalArgumentException for a missing file, and that propagates to the
                    // caller.
                    desktop.open(file);
                    return true;
                }
                catch (IOException e)
                {
                    logger.error("cannot open file " + file + " ?!", e);
                    return false;
                }
            }
        }
        // else
        return false;
    }

    /**
     * Asks the user desktop for the {@code print()} method on the given file.
     * 
     * @param file
     * @return {@code true} if successful, {@code false} if our VM does not support the
     *         {@link Desktop} API or if there was an exception while printing the file
     */
    public static boolean printFile(File file)
    {
        if (Desktop.isDesktopSupported())
        {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.PRINT))
            {
                try
                {
                    // As in openFile, only IOException becomes false. Other exceptions from
                    // Desktop reach the caller.
                    desktop.print(file);
                    return true;
                }
                catch (IOException e)
                {
                    logger.error("cannot print file " + file + " ?!", e);
                    return false;
                }
            }
        }
        // else
        return false;
    }

    /**
     * Use this method to debug layout of components. Uses debug level to log containers preferred
     * sizes depth by depth.
     * 
     * @param container
     */
    public static void deepLogPreferredSize(Container container)
    {
        if (container != null)
        {
            logger.debug(container + ", preferredSize = " + container.getPreferredSize()
                    + " {\n" + getHierarchyAsString(container, "  ") + "}");
        }
    }

    private static String getHierarchyAsString(Container container, String padding)
    {
        String result = "";
        Component[] components = container.getComponents();
        for (Component component : components)
        {
            // Each child is written as "Name = size", with nested children between braces indented
            // two more spaces. Containers without children get no braces.
            result += padding + component.getClass().getSimpleName() + " = "
                    + component.getPreferredSize();
            if ((component instanceof Container) && (((Container) component).getComponentCount() != 0))
            {
                result += "\n" + padding + "{\n"
                        + getHierarchyAsString((Container) component, padding + "  ") + padding
                        + "}";
            }
            result += "\n";
        }
        return result;
    }
}
