/*
 * Base class for the application's Swing actions. It wraps the AbstractAction property keys in
 * typed getters and setters. It runs each action through doActionPerformed, logging any exception
 * and showing it in an error dialog placed over the source's window. Enablement is checked again
 * on every isEnabled call through the doCheckEnabled hook, and setting a context triggers the same
 * check through contextChanged.
 */
package fr.c3t.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public abstract class AbstractC3tAction extends AbstractAction {
    private static Logger logger = Logger.getLogger(AbstractC3tAction.class);

    /**
     * Stored for subclasses; this class only passes its changes on to contextChanged.
     */
    private Object context;
    
    protected AbstractC3tAction(String name) {
        this(name, (Icon) null);
    }

    protected AbstractC3tAction(String name, Icon icon) {
        this(name, icon, (Icon) null);
    }

    public AbstractC3tAction(String name, Icon smallIcon, Icon largeIcon) {
        // The description, shown as the tooltip, defaults to the name.
        this(name, smallIcon, largeIcon, name);
    }

    protected AbstractC3tAction(String name, Icon icon, String description) {
        this(name, icon, null, description);
    }

    public AbstractC3tAction(String name, Icon smallIcon, Icon largeIcon, String description) {
        super(name, smallIcon);
        
        setShortDescription(description);
        setLargeIcon(largeIcon);
        // The action command is the subclass's simple name; for example, TechnicalSupportAction
        // gives "TechnicalSupportAction", which the debug log prints.
        setActionCommand(getClass().getSimpleName());
    }

    public final void actionPerformed(ActionEvent e) {
        // isEnabled runs the checks again, so an action that has become disabled ignores events
        // even if a component still fires them.
        if (!isEnabled()) {
            return;
        }
        
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("\"" + e.getActionCommand() + "\" action performed ! paramString = " + e.paramString());
            }

            doActionPerformed(e);
        } catch (Exception ex) {
            logger.error("cannot execute action ?!", ex);
            showErrorDialog(ex, e);
        }
    }

    /**
     * Each call runs doCheckEnabled, which may call setEnabled, and then returns the stored flag.
     */
    public final boolean isEnabled() {
        checkEnabled();

        return super.isEnabled();
    }

    public void checkEnabled() {
        try {
            doCheckEnabled();
        } catch (Exception e) {
            logger.error("cannot check whether action is enabled or not ?!", e);
            // A check that fails leaves the action disabled.
            setEnabled(false);
        }
    }

    protected abstract void doActionPerformed(ActionEvent e) throws Exception;

    /**
     * Reads the stored flag without running the checks. Inside doCheckEnabled this must be used
     * instead of isEnabled, which would call doCheckEnabled again and recurse without end.
     */
    protected final boolean doIsEnabled() {
        return super.isEnabled();
    }

    /**
     * The default does nothing and keeps whatever setEnabled last stored.
     */
    public void doCheckEnabled() throws Exception {
    }

	public String getName() {
		return (String)getValue(NAME);
	}

	public void setName(String name) {
		putValue(NAME, name);
	}

	public void setSmallIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	public Icon getSmallIcon() {
		return (Icon)getValue(SMALL_ICON);
	}

    public void setLargeIcon(Icon icon) {
        putValue(LARGE_ICON_KEY, icon);
    }

    public Icon getLargeIcon() {
        return (Icon)getValue(LARGE_ICON_KEY);
    }

	public String getDescription() {
        return getShortDescription();
	}

	public void setDescription(String description) {
		setShortDescription(description);
	}
    
    public String getShortDescription() {
        return (String)getValue(SHORT_DESCRIPTION);
    }
    
    public void setShortDescription(String description) {
        putValue(SHORT_DESCRIPTION, description);
    }
    
    public String getLongDescription() {
        return (String)getValue(LONG_DESCRIPTION);
    }
    
    public void setLongDescription(String description) {
        putValue(LONG_DESCRIPTION, description);
    }
    
    public void setSelected(boolean selected) {
        putValue(SELECTED_KEY, Boolean.valueOf(selected));
    }

    public boolean isSelected() {
        // A missing or non-Boolean value counts as not selected.
        return Boolean.TRUE.equals(getValue(SELECTED_KEY));
    }

    public void setActionCommand(String actionCommand) {
        putValue(ACTION_COMMAND_KEY, actionCommand);
    }
    
    public String getActionCommand() {
        return (String)getValue(ACTION_COMMAND_KEY);
    }
    
    protected void init(String name, Icon icon) {
        init(name, icon, name);
    }
    
    protected void init(String name, Icon icon, String toolTipText) {
        setName(name);
        setSmallIcon(icon);
        setShortDescription(toolTipText);
    }

    public static Window getWindowAncestor(ActionEvent e) {
        // The event source must be a Component; any other source throws ClassCastException.
        Component source = (Component) e.getSource();

        // menu items live in a popup: walk back to the component that opened it
        if (source instanceof JMenuItem) {
            source = source.getParent();

            if (source instanceof JPopupMenu) {
                source = ((JPopupMenu) source).getInvoker();
            }
        }

        return SwingUtilities.getWindowAncestor(source);
    }

    public static Frame getParentFrame(ActionEvent e) {
        Component source = (Component) e.getSource();

        if (source instanceof JMenuItem) {
            source = source.getParent();

            if (source instanceof JPopupMenu) {
                source = ((JPopupMenu) source).getInvoker();
            }
        }

        // The same walk as getWindowAncestor, but the lookup goes to SwingUtil.getParentFrame to
        // find a Frame.
        return SwingUtil.getParentFrame(source);
    }

    protected void showErrorDialog(Throwable t, ActionEvent e) {
        // The dialog is titled with the action's name and placed over the window that owns the
        // event source.
        SwingUtil.showErrorDialog(getWindowAncestor(e), getName(), "Une erreur interne empêche l'éxécution de la tâche", t);
    }
    
    protected DefaultDialog createDefaultDialog(ActionEvent e, boolean modal, Component content, int option) {
    	return DefaultDialog.createDialog(getParentFrame(e), getName(), modal, content, option);
    }
    
    public void setContext(Object context) {
        this.context = context;
        // Runs after the field is stored, so the checks see the new context.
        contextChanged();
    }
    
    public Object getContext() {
        return context;
    }
    
    protected void contextChanged() {
        checkEnabled();
    }
}
