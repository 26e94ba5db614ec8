package fr.c3t.swing;

/**
 * A StandardPropertySheet is a PropertySheet which provides three methods designed to respectively check, apply or cancel
 * the editing of the properties.
 *
 */
public interface StandardPropertySheet extends PropertySheet
{
	/**
	 * Check the entered values. If a value is wrong, a PropertySheetException is thrown.
	 *
	 * @exception PropertySheetException if the values aren't enterend correctely.
	 */
	public void check() throws PropertySheetException;

	/**
	 * Apply the changes made on the properties.
	 *
	 * @return true if the properties of this property sheet have changed.
	 */
	public boolean apply();

	/**
	 * Cancel the changes as they mustn't be applied.
	 */
	public void cancel();
}
