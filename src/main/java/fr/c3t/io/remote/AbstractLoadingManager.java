package fr.c3t.io.remote;

import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.IOException;

/**
 * Shared state for an upload or download: cancellation flag, the stream being read, and cumulative
 * progress.
 */
public abstract class AbstractLoadingManager {

    protected File file;
    protected RemoteFile remoteFile;
    private long loadedSize;
    private String currentFilePath;
    /**
     * Kept as a field so cancel() can close it from outside load().
     */
    protected SerializableInputStream inputStream;
    protected boolean cancelled;
    protected LoadingManagerListener listener;

    protected AbstractLoadingManager(File file, RemoteFile remoteFile) {
        this.file = file;
        this.remoteFile = remoteFile;
    }

    /**
     * Cancels upload or download process
     */
    public final void cancel() {
        // Closing the current stream interrupts a copy in progress; a null stream is ignored.
        this.cancelled = true;
        StreamUtil.close(inputStream);
    }

    /**
     * Loads files (upload or download)
     * @throws IOException
     */
    public abstract void load() throws IOException, LoadCancelledException;

    /**
     * Returns file size in bytes
     */
    public abstract long getSize();

    /**
     * Returns local file as File
     * @return is the source file in case of upload or destination file in case of download
     */
    public File getLocalFile() {
        return file;
    }

    /**
     * Returns RemoteFile (source file in case of download and destination file in case of upload)
     */
    public RemoteFile getRemoteFile() {
        return remoteFile;
    }
    
    public void setListener(LoadingManagerListener listener) {
        this.listener = listener;
    }
    
    protected void setCurrentFile(File file) {
        currentFilePath = file.getAbsolutePath();
    }

    protected void setCurrentFile(RemoteFile remoteFile) {
        currentFilePath = remoteFile.getPath();
    }

    /**
     * Progress is cumulative across all files and only counted while a listener is set.
     */
    protected void incrProgress(long size) {
        if (listener != null) {
            loadedSize += size;
            listener.loadingProgress(loadedSize, currentFilePath);
        }
    }
}
