package fr.c3t.io.remote;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * An object in charge of uploading a file or a directory.
 */
public class UploadManager extends AbstractLoadingManager {
	private static Logger logger = Logger.getLogger(UploadManager.class);

	/**
	 * Create an upload manager.
	 * @param file the file to upload
	 * @param remoteFile the destination
	 */
	public UploadManager(File file, RemoteFile remoteFile) {
		super(file, remoteFile);
	}

	public void load() throws IOException, LoadCancelledException {
		// Anything that is not a regular file, including a missing path, goes to uploadDirectory.
		if (file.isFile()) {
			uploadFile(file, remoteFile);
		} else {
			uploadDirectory(file, remoteFile);
		}
		// A cancelled walk stops quietly partway, and cancellation is reported only here, after
		// some files may already be uploaded.
		if (cancelled) {
			throw new LoadCancelledException();
		}
	}

	public long getSize() {
		return FileUtil.length(file);
	}

	private void uploadDirectory(File directory, RemoteFile remoteDirectory)
			throws IOException {
		RemoteFile destinationDirectory = remoteDirectory
				.createDirectory(directory.getName());
		if (destinationDirectory != null) {
			File children[] = directory.listFiles();
			// listFiles() gives null when the path cannot be listed; the remote directory is then
			// left empty.
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					// Cancellation is checked before each child, so the child being uploaded still
					// finishes.
					if (cancelled) {
						return;
					}
					File child = children[i];
					if (child.isDirectory()) {
						uploadDirectory(child, destinationDirectory);
					} else {
						uploadFile(child, destinationDirectory);
					}
				}
			}
		} else {
			throw new IOException("Impossible de créer le répertoire distant "
					+ remoteDirectory.getPath() + directory.getName());
		}
	}

	private void uploadFile(File file, RemoteFile remoteFile)
			throws IOException {
		RemoteFile destinationFile = null;
		// Copied into a directory, the file keeps its local name, reusing an existing child of
		// that name or creating a new one.
		if (remoteFile.isDirectory()) {
			destinationFile = remoteFile.getRemoteFile(file.getName());
			if (destinationFile == null) {
				destinationFile = remoteFile.newChild(file.getName());
			}
		} else {
			destinationFile = remoteFile;
		}
		// With no listener an existing file is always overwritten. With a listener, a declined
		// overwrite skips the file without error.
		if (listener == null
				|| !destinationFile.exists()
				|| listener
						.confirmOverwrite(destinationFile.getPath())) {
			setCurrentFile(file);
			FileInputStream fileInputStream = null;
			try {
				// Progress counts bytes as they are read. read(byte[]) is overridden too, so bulk
				// reads go through the counting method exactly once.
				fileInputStream = new FileInputStream(file) {
					public int read(byte[] b, int off, int len)
							throws IOException {
						int read = super.read(b, off, len);
						if (read > 0) {
							incrProgress(read);
						}
						return read;
					}

					public int read(byte[] b) throws IOException {
						return read(b, 0, b.length);
					}
				};
				inputStream = new SerializableInputStream(fileInputStream);
				doUpload(inputStream, destinationFile, file.lastModified());
			} catch (IOException e) {
				// After cancellation the IOException is swallowed, and load() then throws
				// LoadCancelledException.
				if (!cancelled) {
					logger.error("cannot upload file " + file + " ?!", e);
					StreamUtil.close(fileInputStream);
					throw new IOException("Impossible de copier le fichier "
							+ file + " sur le serveur.", e);
				}
			}
		}
	}

	/**
	 * Protected so subclasses can change how the stream reaches the destination.
	 */
	protected void doUpload(SerializableInputStream inputStream,
			RemoteFile destinationFile, long lastModified) throws IOException {
		RemoteFileAccess remoteFileAccess = destinationFile
				.getRemoteFileAccess();
		remoteFileAccess.upload(inputStream, destinationFile.getPath(),
				lastModified);
	}
}
