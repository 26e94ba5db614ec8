package fr.c3t.io.remote;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Download manager. Download a file or directory from a remote server to a local directory.
 * Overwritting confirmation can be set.
 * Download can be cancelled by calling cancel() method.
 */
public class DownloadManager extends AbstractLoadingManager {
    
    private static Logger logger = Logger.getLogger(DownloadManager.class);

    /**
     * Creates a new DownLoadManager
     * @param remoteFile: file or directory to download
     * @param destination : local directory to store downloaded files
     */
    public DownloadManager(RemoteFile remoteFile, File destination) {
        super(destination, remoteFile);
    }

    /**
     * Downloads the remote file or directory
     */
    @Override
    public void load() throws IOException, LoadCancelledException {
        if (remoteFile.isFile()) {
            downloadFile(remoteFile, file);
        } else {
            downloadDirectory(remoteFile, file);
        }

        if (cancelled) {
            throw new LoadCancelledException();
        }
    }
    
    /**
     * Returns file size
     */
    @Override
    public long getSize() {
        return remoteFile.getInfo().length();
    }

    /**
     * Download a directory from the server
     * @param directoryProxy : the directory to download
     * @param destination : the local directory to store downloaded files
     * @throws IOException
     */
    private void downloadDirectory(RemoteFile directoryProxy, File destination) throws IOException {
        File newDirectory = new File(destination, directoryProxy.getName());
        if (!FileUtil.mkdirs(newDirectory)) {
            throw new IOException("Impossible de créer le répertoire " + newDirectory);
        }
        for (RemoteFile child : directoryProxy.getRemoteFileAccess().listFiles(directoryProxy.getPath(), null)) {
            if (cancelled) {
                break;
            }
            if (child.isDirectory()) {
                downloadDirectory(child, newDirectory);
            } else {
                downloadFile(child, newDirectory);
            }
        }
    }

    /**
     * Download a file
     * @param remoteFile : the file to download
     * @param destination : the local directory to store downloaded file
     * @throws IOException
     */
    private void downloadFile(RemoteFile remoteFile, File destination) throws IOException {
        File newFile;
        if (destination.isFile()) {
            newFile = destination;
        } else {
            if (!FileUtil.mkdirs(destination)) {
                throw new IOException("Impossible de créer le répertoire " + destination);
            }
            newFile = new File(destination, remoteFile.getName());
        }
        if (newFile.isFile() && listener != null && !listener.confirmOverwrite(newFile.getAbsolutePath())) {
            return;
        }
        setCurrentFile(remoteFile);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(newFile) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    super.write(b, off, len);
                    incrProgress(len);
                }
            };
            inputStream = remoteFile.getFileInputStream();
            StreamUtil.copy(inputStream, fileOutputStream);
            // set last modification date
            newFile.setLastModified(remoteFile.lastModified());
        } catch (StreamClosedException e) {
            // deletion of partial downloaded file when load has benn cancelled
            newFile.delete();
        } catch (IOException e) {
            StreamUtil.close(fileOutputStream);
            logger.error("cannot download file into " + newFile + " ?!", e);
            throw new IOException("Impossible de recevoir le fichier " + remoteFile.getPath(), e);
        }
    }
}
