package fr.c3t.component;

/**
 * A component which must be initialized before use.
 */
public interface Initializable {
	/**
	 * Initializes the component.
	 * @throws Exception if the component cannot be initialized
	 */
	public void initialize() throws Exception;
}
