/*
 * Gives one interface over a file that is either local or remote. Each accessor checks the wrapped
 * object's type and calls the matching File or RemoteFile method.
 */
package fr.c3t.io;

import fr.c3t.io.remote.RemoteFile;

import java.io.File;

public class FileProxy {

	/**
	 * Either a local File or a RemoteFile.
	 */
	private Object file;

	public FileProxy(File file) {
		this.file = file;
	}
	
	public FileProxy(RemoteFile file) {
		this.file = file;
	}

	public String toString() {
		return getPath();
	}

	public boolean isLocal() {
		return (file instanceof File);
	}
	
	public boolean isRemote() {
		return (file instanceof RemoteFile);
	}
	
	public RemoteFile getRemoteFile() {
		return isRemote()? (RemoteFile)file : null;
	}
	
	public File getFile() {
		// A remote file is reached through its local temporary copy.
		return isLocal()? (File)file:((RemoteFile)file).getTempFile();
	}
	
	public String getName() {
		return isLocal()?((File)file).getName(): ((RemoteFile)file).getName();
	}
	
	public String getPath() {
		return isLocal()?((File)file).getAbsolutePath(): ((RemoteFile)file).getPath();
	}
	
	public long length() {
		// A remote directory reports its length from its info object, while a remote file reports
		// its own length.
		return isLocal()? FileUtil.length(getFile()) :
			((RemoteFile)file).isDirectory() ? 
					((RemoteFile)file).getInfo().length() : ((RemoteFile)file).getLength();
	}
	
}
