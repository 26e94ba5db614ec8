package fr.c3t.io.remote;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;
import fr.c3t.rmi.RegistryUtil;
import fr.c3t.util.zip.ZLIBUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 * Utility class for RemoteFileAccess.
 */
public class RemoteFileAccessUtil {
    
    /**
     * Static helpers only; no instances.
     */
    private RemoteFileAccessUtil() {}
    
    /**
     * Bind a <code>RemoteFileAccess</code> to the local registry.
     * @param rootPath root path for file access
     * @throws RemoteException if a remote error occurs
     */
    public static void bindRemoteFileAccess(String rootPath) throws RemoteException {
        bindRemoteFileAccess(new File(rootPath));
    }

    /**
     * Bind a <code>RemoteFileAccess</code> to the local registry.
     * @param rootDirectory root directory for file access
     * @throws RemoteException if a remote error occurs
     */
    public static void bindRemoteFileAccess(File rootDirectory) throws RemoteException {
        // The default name is the interface's fully qualified name, the same one
        // getRemoteFileAccess looks up by default.
        bindRemoteFileAccess(RemoteFileAccess.class.getName(), rootDirectory);
    }
    
    public static void bindRemoteFileAccess(String bindName,
                                            File rootDirectory) throws RemoteException {
        // rebind replaces any object already bound under this name in the local registry.
        RegistryUtil.getLocalRegistry().rebind(bindName,
                                               new RemoteFileAccessImpl(rootDirectory));
    }
    
    /**
     * Get the <code>RemoteFileAccess</code> bound to the registry
     * of given host.
     * @param hostAddress remote host address
     * @return the <code>RemoteFileAccess</code> found
     * @throws IOException
     * @throws NotBoundException
     */
    public static RemoteFileAccess getRemoteFileAccess(InetAddress hostAddress) throws IOException, NotBoundException {
        return getRemoteFileAccess(hostAddress, RemoteFileAccess.class.getName());
    }
    
    public static RemoteFileAccess getRemoteFileAccess(InetAddress hostAddress,
                                                       String bindName) throws IOException, NotBoundException {
        return hostAddress != null && bindName != null ? 
            (RemoteFileAccess)RegistryUtil.lookup("rmi://" + hostAddress.getHostAddress()
                                                     + "/" 
                                                     + bindName)
            : null;
    }
    
    /**
     * Download the file to destination with GZ compression.
     * @param hostAddress address of remote host
     * @param filePath remote file path
     * @param destination destination file
     * @throws IOException if an I/O error occurs
     */
    public static void downloadFile(InetAddress hostAddress, String filePath, File destination) throws IOException, NotBoundException {
        downloadFile(hostAddress, filePath, destination, true);
    }
    
    /**
     * Download the file to destination optionaly with GZ compression.
     * @param hostAddress address of remote host
     * @param filePath remote file path
     * @param destination destination file
     * @param zip file is compressed when sent
     * @throws IOException if an I/O error occurs
     */
    public static void downloadFile(InetAddress hostAddress, String filePath, File destination, boolean zip) throws IOException, NotBoundException {
        // A new lookup happens on every call. Received gzip data is always inflated here, since
        // keepZipped is false.
        downloadFile(getRemoteFileAccess(hostAddress), 
                     filePath, 
                     destination, 
                     zip, 
                     false);
    }

    public static void downloadFile(RemoteFileAccess fileAccess, String filePath, File destination, boolean zip, boolean keepZipped) throws IOException {
        // The destination is prepared before the null check, so with a null fileAccess the method
        // returns without error and without transferring any data.
        if (FileUtil.replaceWithNewFile(destination)) {
            if (fileAccess != null) {
                if (zip) {
                    if (keepZipped) {
                        // Stores the compressed bytes exactly as sent.
                        StreamUtil.copy(fileAccess.getGZIPInputStream(filePath),
                                        new FileOutputStream(destination));
                    } else {
                        // Inflates so the destination holds the original content.
                        ZLIBUtil.inflateGZIP(fileAccess.getGZIPInputStream(filePath),
                                             destination);
                    }
                } else {
                    StreamUtil.copy(fileAccess.getFileInputStream(filePath),
                                    new FileOutputStream(destination));
                }
            }
        } else {
            throw new IOException("cannot create file " + destination);
        }
    }
    
    public static void uploadFile(InetAddress hostAddress, File file, String destinationPath, boolean zip) throws IOException, NotBoundException {
        uploadFile(getRemoteFileAccess(hostAddress),
                   file,
                   destinationPath,
                   zip);
    }
    
    public static void uploadFile(RemoteFileAccess fileAccess, File file, String destinationPath, boolean zip) throws IOException {
        // A null access uploads nothing and raises no error.
        if (fileAccess != null) {
            if (zip) {
                // Compressed on this side and inflated by uploadGZIP on the server. The local
                // modification time is passed along; 0 for a missing file leaves the server's
                // write time.
                fileAccess.uploadGZIP(new SerializableInputStream(ZLIBUtil.getGZIPInputStream(file)),
                            destinationPath,
                            file.lastModified());
            } else {
                fileAccess.upload(new SerializableInputStream(new FileInputStream(file)),
                        destinationPath,
                        file.lastModified());
            }
        }
    }
    
}
