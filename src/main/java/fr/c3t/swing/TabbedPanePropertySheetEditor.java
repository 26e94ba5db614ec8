package fr.c3t.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;

/**
 * A tabbed pane property sheet editor contains a tabbed pane in which the property sheets will be stored.
 */
public class TabbedPanePropertySheetEditor extends PropertySheetEditor
{

	public JTabbedPanePropertySheet tabbedPanePropertySheet = new JTabbedPanePropertySheet();

	public TabbedPanePropertySheetEditor()
	{
		// The tabbed pane is added to this editor before it is registered as the editor's property
		// sheet.
		this.jbInit();
		this.setPropertySheet(tabbedPanePropertySheet);
	}

	public TabbedPanePropertySheetEditor(Container parent)
	{
		// Builds the components first and only then attaches the parent.
		this();
		this.setParent(parent);
	}

	/**
	 * Add the specified property sheet to this object.
	 *
	 * @param title the title of the property sheet.
	 * @param propertySheet the property sheet to add.
	 */
	@Override
	public void addPropertySheet(String title, PropertySheet propertySheet)
	{
		// Tabs can only hold Components. Null also fails this test, so it is rejected here with
		// IllegalArgumentException.
		if (!(propertySheet instanceof Component))
		{
			throw new IllegalArgumentException("propertySheet must be a Component");
		}

		tabbedPanePropertySheet.addTab(title, (Component)propertySheet);
	}

	/**
	 * Remove the specified property sheet from this object.
	 *
	 * @param propertySheet the property sheet to remove.
	 */
	@Override
	public void removePropertySheet(PropertySheet propertySheet)
	{
		// Same rule as addPropertySheet: null or a non-Component is rejected before removal.
		if (!(propertySheet instanceof Component))
		{
			throw new IllegalArgumentException("propertySheet must be a Component");
		}

		tabbedPanePropertySheet.remove((Component)propertySheet);
	}

	private void jbInit()
	{
		tabbedPanePropertySheet.setBorder(BorderFactory.createEmptyBorder(5, 5, 11, 5));
		this.add(tabbedPanePropertySheet, BorderLayout.CENTER);
	}

}
