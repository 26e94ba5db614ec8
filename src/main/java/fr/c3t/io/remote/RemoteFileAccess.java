package fr.c3t.io.remote;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Remote file access
 */
public interface RemoteFileAccess extends Remote {

    /**
     * Every path is '/'-separated and relative to the remote root, as built by RemoteFile: a
     * directory path ending in '/' followed by a name. Each call crosses the network and may throw
     * RemoteException; the RemoteFile wrappers log it and return null, false or an empty result.
     */
    RemoteFile getRoot() throws RemoteException;
    
    /**
     * Returns the File object for a path relative to current remote directory.
     * @return RemoteFile or null
     */
    RemoteFile getRemoteFile(String path) throws RemoteException;
    
    /**
     * List children of a directory
     * @param directoryPath (relative to current remote directory)
     * @return list of RemoteFile (empty of file is not a directory)
     */
    List<RemoteFile> listFiles(String directoryPath) throws RemoteException;

    /**
     * List children of a directory
     * @param directoryPath (relative to current remote directory)
     * @param filter file filter
     * @return list of RemoteFile (empty of file is not a directory)
     */
    List<RemoteFile> listFiles(String directoryPath, SerializableFileFilter filter) throws RemoteException;
    
    /**
     * Returns file info
     * @return RemoteFileInfo
     */
    RemoteFileInfo getInfo(String path) throws RemoteException;    

    /**
     * Delete remote file (recursive way if directory).
     * @param path
     * @return true if remote file has been deleted, otherwise false
     */
    boolean deleteFile(String path) throws RemoteException;

    /**
     * Create directory relative to current root directory
     * @param path
     */
    RemoteFile createDirectory(String path) throws RemoteException;
    
    /**
     * Returns file content as an InputStream
     * @param filePath (relative to current remote directory)
     * @return file InputStream
     * @throws IOException
     * @throws FileNotFoundException
     */
    SerializableInputStream getFileInputStream(String filePath) throws IOException, FileNotFoundException, RemoteException;

    /**
     * Returns file content as an gzip InputStream
     */
    SerializableInputStream getGZIPInputStream(String path) throws IOException, FileNotFoundException, RemoteException;
    
    /**
     * Uploads content as a remote file
     * @param inputStream Inputstream to upload
     * @param destinationFilePath (relative to current remote directory) 
     * @param lastModified last modification date given to the uploaded file (ignored if not positive)
     * @throws IOException
     */
    void upload(SerializableInputStream inputStream, String destinationFilePath, long lastModified) throws IOException, RemoteException;

    /**
     * Uploads gzip content as a remote file
     * @param inputStream Inputstream to upload
     * @param destinationFilePath (relative to current remote directory) 
     * @param lastModified last modification date given to the uploaded file (ignored if not positive)
     * @throws IOException
     */
    void uploadGZIP(SerializableInputStream inputStream, String destinationFilePath, long lastModified) throws IOException, RemoteException;

    /**
     * Return file existence
     */
    boolean exists(String path) throws RemoteException;

    /**
     * Rename current file to a new file
     * @param path
     * @param newPath
     * @return true if file has been renamed, otherwise false
     */
    boolean renameFileTo(String path, String newPath) throws RemoteException;

    /**
     * Returns file medata if any or null
     * @param filePath
     * @return Map of metadata or null
     */
    Map<String, String> getMetaDatas(String filePath) throws RemoteException;
}
