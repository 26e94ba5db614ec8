package fr.c3t.component;

/**
 * A component holding resources which must be released when it is no longer used.
 */
public interface Disposable {
	/**
	 * Releases the resources of the component.
	 * @throws Exception if a problem occurred
	 */
	public void dispose() throws Exception;
}
