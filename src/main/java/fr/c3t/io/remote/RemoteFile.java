package fr.c3t.io.remote;

import fr.c3t.io.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * RemoteFile is like an handle on a remote file.
 * All read operations like a file like getChildren() getParent() and getFileInputStream are done on
 * remote side by calling remoteFileAccess methods.
 */
public class RemoteFile implements Comparable<RemoteFile>, Serializable {

    /**
     * Instances are serialized across RMI, so both sides must use the same value.
     */
    private static final long serialVersionUID = 1L;
    
    private static Logger logger = Logger.getLogger(RemoteFile.class);    
    
    /**
     * 
     * The Unix separator character.
     */
    public static final char PATH_SEPARATOR_CHAR = '/';
    
    public static final String PATH_SEPARATOR = String.valueOf(PATH_SEPARATOR_CHAR);
    
    /**
     * RMI proxy for remote file access
     */
    private RemoteFileAccess remoteFileAccess;
    
    /**
     * Relative path from remote server root to file path ('/' style separator)
     */
    private String path;
    
    /**
     * Cache for file name (avoid network lookup)
     */
    private String name;
    
    /**
     * Cache for file length (avoid network loocup)
     */
    private long length;
    
    /**
     * Cache for lastModified time (avoid network lookup)
     */
    private long lastModified;
    
    /**
     * Flag indicating file exists
     */
    private boolean exists;

    /**
     * Flag indicating file resource is a directory
     */
    private boolean isDirectory;

    /**
     * Optional local file used for caching
     */
    private transient File tempFile;
    
    /**
     * Remote file constructor
     * @param remoteFileAccess
     * @param path relative to remote root (relative to remote root and '/' style separator)
     * @param isDirectory flag indicating is a directory
     */
    protected RemoteFile(RemoteFileAccess remoteFileAccess, String path, String name, long length, long lastModified, boolean isDirectory) {
        // Paths use '/' separators, with no leading or repeated separator, and directories always
        // end with '/'. Example: "\music\\live" as a directory becomes "music/live/"; the root (""
        // or "/") becomes "/". Methods below build child paths by plain concatenation and rely on
        // that trailing '/'.
        this.remoteFileAccess = remoteFileAccess;
        this.name = name;
        this.length = length;
        this.lastModified = lastModified;
        this.exists = true;
        this.isDirectory = isDirectory;
        this.path = path.replace('\\', '/');
        this.path = this.path.replaceAll("//+", PATH_SEPARATOR);
        if (this.path.startsWith(PATH_SEPARATOR)) {
            this.path = this.path.substring(1);
        }
        if (this.isDirectory && !this.path.endsWith(PATH_SEPARATOR)) {
            this.path += '/';
        }
    }

    /**
     * Return the file name
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Compare 2 remote files (equality based on path)
     */
    @Override
    public boolean equals(Object obj) {
        // A directory and a file with the same name never compare equal, since only the directory
        // path has the trailing '/'.
        return super.equals(obj) || (obj instanceof RemoteFile && getPath().equals(((RemoteFile)obj).getPath()));
    }

    /**
     * Hashcode based on path
     * @return hashcode
     */
    @Override
    public int hashCode() {
        // Consistent with equals: both use only the path.
        return getPath().hashCode();
    }

    /**
     * Compare 2 remote file for ordering.
     * @param remoteFile
     */
    @Override
    public int compareTo(RemoteFile remoteFile) {
        // Directories sort before files; within each kind, order is by path string.
        if (isDirectory()) {
            return remoteFile.isFile() ? -1 : path.compareTo(remoteFile.path);
        }
        return remoteFile.isFile() ? path.compareTo(remoteFile.path): 1;
    }

    /**
     * Returns the file name
     * @return file name
     */
    public String getName() {
        if (name != null) {
            return name;
        } else {
            // Without a cached name it comes from the path: "music/live/" gives "live", "a.wav"
            // gives "a.wav".
            String name = path.endsWith(PATH_SEPARATOR) ? path.substring(0, path.length() - 1) : path;
            int index = name.lastIndexOf('/');
            return index != -1 ? name.substring(index + 1) : name;
        }
    }

    /**
     * Returns remote file relative path to remote server root ('/' style separator)
     * @return remote relative file path
     */
    public String getPath() {
        return path;
    }

    /**
     * Determine if remote resource is a directory
     * @return true if directory, otherwise false
     */
    public boolean isDirectory() {
        return isDirectory;
    }
    
    /**
     * Determine if remote resource is a file
     * @return true is a file, otherwise false
     */
    public boolean isFile() {
        return !isDirectory;
    }

    /**
     * Returns the time that the file was last modified.
     *
     * @return the time that the file was last modified
     */
    public long lastModified() {
        // Cached at construction; -1 for a handle made by newChild.
        return lastModified;
    }
    
    // --------------------------------------------- First level access

    /**
     * Returns remote file info
     * @return RemoteFileInfo (empty info on remote error)
     */
    public RemoteFileInfo getInfo() {
        try {
            return remoteFileAccess.getInfo(getPath());
        } catch (RemoteException e) {
            logger.error("cannot get file info for " + getPath() + " ?!", e);
            // A remote failure is logged and an all-zero info is returned instead of throwing.
            return new RemoteFileInfo(0L, 0, 0);
        }    
    }

    /**
     * List children of a directory
     * @return list of RemoteFile (empty of file is not a directory)
     */
    public List<RemoteFile> getChildren() {
        return getChildren(null);
    }

    /**
     * List children of a directory
     * @return list of RemoteFile (empty of file is not a directory)
     */
    public List<RemoteFile> getChildren(SerializableFileFilter filter) {
        if (isDirectory()) {
            try {
                return remoteFileAccess.listFiles(getPath(), filter);
            } catch (RemoteException e) {
                logger.error("cannot get children of " + getPath() + " ?!", e);
            }
        }
        // Files and remote failures both give an empty, immutable list.
        return Collections.emptyList();
    }

    /**
     * Returns file parent
     * @return RemoteFile or null if no parent
     */
    public RemoteFile getParent() {
        String parentPath = getPath();
        if (isDirectory()) {
            // Drop the trailing '/'; the root "/" becomes empty and has no parent.
            parentPath = parentPath.substring(0, parentPath.length() - 1);
            if (parentPath.isEmpty()) {
                return null;
            }
        }
        // Examples: "music/live/" gives "music", "music/a.wav" gives "music", "a.wav" gives ""
        // (the root). The parent path is sent without a trailing '/'.
        int index = parentPath.lastIndexOf(RemoteFile.PATH_SEPARATOR_CHAR);
        if (index != -1) {
            parentPath = parentPath.substring(0, index);
        } else {
            parentPath = "";
        }
        try {
            return remoteFileAccess.getRemoteFile(parentPath);
        } catch (RemoteException e) {
            logger.error("cannot get " + getPath() + " parent file ?!", e);
            return null;
        }
    }
    
    /**
     * Returns filePath relative to this file
     * @param filePath relative to this RemoteFile
     * @return RemoteFile or null
     */
    public RemoteFile getRemoteFile(String filePath) {
        if (isDirectory()) {
            // filePath is appended to this directory's path with no separator added; a file gives
            // null.
            String path = getPath() + filePath;
            try {
                return remoteFileAccess.getRemoteFile(path);
            } catch (RemoteException e) {
                logger.error("cannot get file " + path + " ?!", e);
            }
        }
        return null;
    }
    
    public RemoteFile newChild(String name) {
        RemoteFile child = null;
        if (isDirectory()) {
            // Creates only a local handle: nothing is created remotely, exists() is false, length
            // 0 and lastModified -1. The child is always a file; null when this is not a
            // directory.
            child = new RemoteFile(remoteFileAccess, getPath() + name, name, 0L, -1L, false);
            child.exists = false;
        }
        return child;
    }

    public boolean exists(String filePath) {
        // False for files or on remote failure, so a failed check looks like a missing file.
        if (isDirectory()) {
            String path = getPath() + filePath;
            try {
                return remoteFileAccess.exists(path);
            } catch (RemoteException e) {
                logger.error("cannot check file " + path + " ?!", e);
            }
        }
        return false;
    }
    
    /**
     * Delete remote file (recursive way if directory).
     */
    public boolean delete() {
        try {
            return remoteFileAccess.deleteFile(getPath());
        } catch (RemoteException e) {
            logger.error("cannot delete file " + getPath() + " ?!", e);
            return false;
        }
    }

    /**
     * Create directory relative to this remote file (if current file is a directory)
     * @param name
     * @return created remote directory file
     */
    public RemoteFile createDirectory(String name) {
        // Blank names are refused and the name is trimmed before sending; null on refusal, remote
        // failure, or when this is a file.
        if (isDirectory() && name != null && name.trim().length() != 0) {
            try {
                return remoteFileAccess.createDirectory(getPath() + name.trim());
            } catch (RemoteException e) {
                logger.error("cannot create directory " + name + " in " + getPath() + " ?!", e);
            }
        }
        return null;
    }

    // --------------------------------------------- Second level access

    public RemoteFileAccess getRemoteFileAccess() {
        return remoteFileAccess;
    }

    /**
     * Returns file content as an InputStream
     * @return file InputStream
     * @throws IOException
     * @throws FileNotFoundException
     */
    public SerializableInputStream getFileInputStream() throws IOException, FileNotFoundException, RemoteException {
        return remoteFileAccess.getFileInputStream(getPath());
    }


    // ------------------------------------------ Client side methods

    /**
     * Return file existence
     */
    public boolean exists() {
        return exists;
    }

    /**
     * Rename current file to a new file
     * @param newFilePath
     * @return true if file has been renamed, otherwise false
     */
    public boolean renameFileTo(String newFilePath) {
        try {
            return remoteFileAccess.renameFileTo(getPath(), newFilePath);
        } catch (RemoteException e) {
            logger.error("cannot rename file " + getPath() + " to " + newFilePath + " ?!", e);
            return false;
        }
    }
    
    /**
     * Uploads local file to current remote directory using same original name.
     * If current file is a not a directory IllegalArgumentException is thrown
     * @param file local file to upload
     * @throws IOException 
     */
    public void uploadFile(File file) throws IOException {
        uploadFile(file, file.getName());
    }
    
    /**
     * Uploads local file to destination relative path.
     * If current file is a not a directory IllegalArgumentException is thrown
     * @param file local file to upload
     * @param destinationPath relative to current remote path (sent as is, must contain name and extension)
     * @throws IOException 
     */
    public void uploadFile(File file, String destinationPath) throws IOException {
        uploadFile(file, destinationPath, false);
    }
    
    /**
     * Uploads local file to destination relative path.
     * If current file is a not a directory IllegalArgumentException is thrown
     * @param file local file to upload
     * @param destinationPath relative to current remote path (sent as is, must contain name and extension)
     * @param zip zip flag
     * @throws IOException 
     */
    public void uploadFile(File file, String destinationPath, boolean zip) throws IOException {
        // Both checks throw unchecked exceptions before any transfer starts.
        if (!isDirectory()) {
            throw new IllegalArgumentException("remote file " + this + " is not a directory");
        }
        if (!file.isFile()) {
            throw new IllegalArgumentException("file " + file + " is not a file");
        }
        // destinationPath is appended to this directory path as is.
        RemoteFileAccessUtil.uploadFile(remoteFileAccess, file, getPath() + destinationPath, zip);
    }
    
    /**
     * Downloads current remote file to local (see RemoteFileAccessUtil javadoc for more details)
     * @param file local file or directory
     * @throws IOException
     */
    public void download(File file) throws IOException {
        download(file, true);
    }
    
    /**
     * Downloads current remote file to local (see RemoteFileAccessUtil javadoc for more details)
     * @param file local file or directory
     * @param zip zip flag (optimization)
     * @throws IOException
     */
    public void download(File file, boolean zip) throws IOException {
        if (isDirectory()) {
            throw new IllegalArgumentException("remote file " + this + " is a directory");
        }
        // Inside a local directory the target is named after the remote file and must be prepared
        // by FileUtil.replaceWithNewFile, else IOException; otherwise file itself is the target.
        if (file.isDirectory()) {
            File destination = new File(file, getName());
            if (!FileUtil.replaceWithNewFile(destination)) {
                throw new IOException("cannot create file " + destination);
            }
            RemoteFileAccessUtil.downloadFile(remoteFileAccess, getPath(), destination, zip, false);
        } else {
            RemoteFileAccessUtil.downloadFile(remoteFileAccess, getPath(), file, zip, false);
        }
    }
    
    public File downloadToTempFile() throws IOException {
        String prefix = FileUtil.removeExtension(getName());
        // File.createTempFile needs a prefix of at least three characters, so a short prefix is
        // padded: "ab" becomes "ab___".
        tempFile = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, "." + FileUtil.getExtension(getName()));
        // Removed when the JVM exits; tempFile is transient, so it is never sent with the object.
        tempFile.deleteOnExit();
        download(tempFile);
        return tempFile;
    }
    
    public File getTempFile() {
        return tempFile;
    }
    
    public void setTempFile(File tempFile) {
        this.tempFile = tempFile;
    }

    // ----------------------------------------------- misc

    public long getLength() {
        // Cached at construction and not refreshed; getInfo() queries the server instead.
        return length;
    }
    
    /**
     * Returns file medata if any (wav files only)
     * @return Map of medata or null
     */
    public Map<String, String> getMetaDatas() {
        Map<String, String> results = null;
        // Only files with a "wav" extension, in any case, are queried; anything else or a remote
        // failure gives null.
        if (isFile() && "wav".equalsIgnoreCase(FileUtil.getExtension(getName()))) {
            try {
                results = remoteFileAccess.getMetaDatas(getPath());
            } catch (RemoteException e) {
                logger.error("cannot get file \"" + getPath() + "\" meta datas ?!", e);
            }
        }
        return results;
    }
}
