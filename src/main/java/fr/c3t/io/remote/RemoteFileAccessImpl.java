/*
 * Serves file operations to remote callers over RMI. Every caller-supplied path first becomes a
 * File through getFile, which resolves it under the optional root directory and rejects paths that
 * normalize to a place outside it. Query results are wrapped by createRemoteFile, which reports
 * paths relative to the root. Reads go out as SerializableInputStream wrappers, and uploads go
 * through createFile, which replaces any existing file before data is written. Directory
 * statistics come from a recursive walk in the private getInfo.
 */
package fr.c3t.io.remote;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;
import fr.c3t.sound.SoundUtil;
import fr.c3t.util.zip.ZLIBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Provide basic remote file access.
 */
public class RemoteFileAccessImpl extends UnicastRemoteObject implements RemoteFileAccess {
    
    private static Logger logger = Logger.getLogger(RemoteFileAccessImpl.class);

    /**
     * The root directory.
     */
    private File rootDirectory;
    
    public RemoteFileAccessImpl() throws RemoteException {
        this(null);
    }
        
    public RemoteFileAccessImpl(File rootDirectory) throws RemoteException {
        this.rootDirectory = rootDirectory;
    }
    
    public RemoteFile getRoot() {
        // With no root directory, createRemoteFile receives null, so the result is null.
        return createRemoteFile(rootDirectory);
    }

    public RemoteFile getRemoteFile(String filePath) {
        File file = getFile(filePath);
        // Returns null rather than failing when nothing exists at the resolved path.
        return file.exists() ? createRemoteFile(file) : null;
    }
    
    public List<RemoteFile> listFiles(String directoryPath) {
        return listFiles(directoryPath, null);
    }
    
    public List<RemoteFile> listFiles(String directoryPath, SerializableFileFilter fileFilter) {
        File directory = getFile(directoryPath);
        if (directory.isDirectory()) {
            // A null filter accepts every child; File.listFiles returns null on an I/O error,
            // which falls through to the empty list.
            File[] children = directory.listFiles(fileFilter);
            if (children != null) {
                List<RemoteFile> files = new LinkedList<RemoteFile>();
                for (int i = 0; i < children.length; i++) {
                    files.add(createRemoteFile(children[i]));
                }
                // Results follow RemoteFile's natural ordering rather than the file system's
                // listing order.
                Collections.sort(files);
                return files;
            }
        }
        // Non-directories, missing paths and listing failures all yield this immutable empty list.
        return Collections.emptyList();
    }
    
    public RemoteFileInfo getInfo(String filePath) {
        return getInfo(getFile(filePath));
    }
        
    public boolean deleteFile(String filePath) {
        File file = getFile(filePath);
        // File.equals compares abstract path names, so only a path resolving to the root's own
        // spelling is refused.
        if (! new File(file.getPath()).equals(rootDirectory)) {
            return FileUtil.delete(file);
        } else {
            logger.warn("deletion of root directory " + rootDirectory + " is not allowed");
            return false;
        }
    }

    public RemoteFile createDirectory(String directoryPath) {
        File directory = getFile(directoryPath);
        // Returns null when FileUtil.mkdirs reports failure.
        return FileUtil.mkdirs(directory) ? createRemoteFile(directory) : null;
    }
    
    public SerializableInputStream getFileInputStream(String filePath) throws IOException, FileNotFoundException, RemoteException {
        // getExistingFile throws FileNotFoundException for directories and missing paths before
        // any stream is opened.
        return new SerializableInputStream(new FileInputStream(getExistingFile(filePath)));
    }

    public SerializableInputStream getGZIPInputStream(String filePath) throws IOException, FileNotFoundException, RemoteException {
        // The caller receives compressed bytes and must inflate them, as
        // RemoteFileAccessUtil.downloadFile does unless keepZipped is set.
        return new SerializableInputStream(ZLIBUtil.getGZIPInputStream(getExistingFile(filePath)));
    }

    public void upload(SerializableInputStream inputStream, String filePath, long lastModified) throws IOException, RemoteException {
        File file = createFile(filePath);
        try {
            StreamUtil.copy(inputStream, new FileOutputStream(file));
            // A lastModified of zero or less keeps the timestamp left by the write.
            if (lastModified > 0) {
                file.setLastModified(lastModified);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("file uploaded : " + file);
            }
        } catch (IOException e) {
            logger.error("cannot upload file into " + file + " ?!", e);
            // Removes the partial file, then rethrows so the remote caller sees the failure.
            file.delete();
            throw e;
        }
    }
    
    public void uploadGZIP(SerializableInputStream inputStream, String filePath, long lastModified) throws IOException, RemoteException {
        File file = createFile(filePath);
        try {
            ZLIBUtil.inflateGZIP(inputStream, file);
            if (lastModified > 0) {
                file.setLastModified(lastModified);
            }
        } catch (IOException e) {
            logger.error("cannot upload file into " + file + " ?!", e);
            file.delete();
            throw e;
        }
    }

    public boolean exists(String filePath) {
        File file = getFile(filePath);
        return file.exists();
    }

    public boolean renameFileTo(String oldFilePath, String newFilePath) {
        return FileUtil.move(getFile(oldFilePath), getFile(newFilePath));
    }
    
    /* (non-Javadoc)
     * @see fr.c3t.io.remote.RemoteFileAccess#getMetaDatas(java.lang.String)
     */
    public Map<String, String> getMetaDatas(String filePath) throws RemoteException {
        // Stays null for directories, non-wav files and unreadable metadata; read failures are
        // only logged.
        Map<String, String> results = null;
        File file = getFile(filePath);
        if (file.isFile() && "wav".equalsIgnoreCase(FileUtil.getExtension(file))) {
            try {
                results = SoundUtil.loadMetaData(file);
            } catch (IOException e) {
                logger.warn("cannot get file \"" + file + "\" meta datas ?!", e);
            }
        }
        return results;
    }
    
    /**
     * Example: a directory holding a.txt (10 bytes) and sub/ holding b.txt (5 bytes) gives a.txt
     * as 1 file and 10 bytes; sub adds 1 directory plus its own 1 file and 5 bytes, for totals of
     * 2 files, 1 directory and 15 bytes.
     */
    private RemoteFileInfo getInfo(File file) {
        if (file.isDirectory()) {
            RemoteFileInfo fileInfo = new RemoteFileInfo(0, 0, 0);
            File[] children = file.listFiles();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        fileInfo.directoriesCount++;
                        fileInfo.add(getInfo(children[i]));
                    } else {
                        fileInfo.filesCount++;
                        fileInfo.length += children[i].length();
                    }
                }
            }
            return fileInfo;
        } else {
            // A missing path also lands here, and File.length returns 0 for it.
            RemoteFileInfo remoteFileInfo = new RemoteFileInfo(file.length(), 0, 0);
            if ("wav".equalsIgnoreCase(FileUtil.getExtension(file))) {
                remoteFileInfo.setSoundDuration(SoundUtil.getDurationInMillis(file));
            }
            return remoteFileInfo;
        }
    }
    
    protected File getFile(String filePath) {
        if (filePath == null) {
            // A null path resolves to the root itself, or to the working directory when there is
            // no root.
            filePath = ""; //$NON-NLS-1$
        }
        File file = rootDirectory != null ? new File(rootDirectory, filePath) : new File(filePath);
        // Both sides are made absolute and normalized so ".." is resolved before comparing, and
        // Path.startsWith matches whole name elements. Example: with root /data, "../etc/x"
        // becomes /etc/x and throws; /data2/x is not inside /data either.
        if (rootDirectory != null && !file.toPath().toAbsolutePath().normalize().startsWith(rootDirectory.toPath().toAbsolutePath().normalize())) {
            throw new SecurityException("access outside root directory is not allowed : " + filePath); //$NON-NLS-1$
        }
        return file;
    }

    protected File getExistingFile(String filePath) throws FileNotFoundException {
        File file = getFile(filePath);
        if (file.isFile()) {
            return file;
        } else {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
    }

    protected File createFile(String filePath) throws IOException {
        File file = getFile(filePath);
        // The upload stops here with an IOException if FileUtil.replaceWithNewFile reports
        // failure.
        if (FileUtil.replaceWithNewFile(file)) {
            return file;
        } else {
            throw new IOException("cannot create file " + file.getAbsolutePath()); //$NON-NLS-1$
        }
    }
    
    private RemoteFile createRemoteFile(File file) {
        RemoteFile result = null;
        if (file != null) {
            // we need to return Path relative to our root
            String path = file.getAbsolutePath();
            if (rootDirectory != null) {
                String rootDirectoryPath = rootDirectory.getAbsolutePath();
                // Example: with root /data, the file /data/a/b.wav gives "/a/b.wav" with its
                // leading separator kept, and the root itself gives an empty path. Files outside
                // the root keep their absolute path.
                if (path.startsWith(rootDirectoryPath)) {
                    path = path.substring(rootDirectoryPath.length());
                }
            }
            // Size, truncated timestamp and directory flag are read from the file system at this
            // moment.
            result = new RemoteFile(this,
                                    path, 
                                    file.getName(), 
                                    file.length(),
                                    FileUtil.truncatedLastModified(file),
                                    file.isDirectory());
        }
        return result;
    }
    
}
