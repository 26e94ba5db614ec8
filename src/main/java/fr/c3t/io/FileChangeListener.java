package fr.c3t.io;

/**
 * Notified with the path and new modification time of a file reported as changed.
 */
public interface FileChangeListener {

	/**
	 * Warn a listener that a file has changed.
	 *
	 * @param path the path of the changed file.
	 * @param lastModified the new last modification date of the file.
	 */
	public abstract void fileChanged(String path, long lastModified);

}
