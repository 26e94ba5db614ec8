package fr.c3t.io;

public interface FileChangeListener {

	/**
	 * Warn a listener that a file has changed.
	 *
	 * @param inode identifies the changed file.
	 * @param version the file version.
	 */
	public abstract void fileChanged(String inode, long version);

}
