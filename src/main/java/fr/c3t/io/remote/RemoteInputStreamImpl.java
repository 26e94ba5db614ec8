/*
 * Exposes a local InputStream to remote callers. Each method locks on this object, so concurrent
 * calls from RMI threads reach the wrapped stream one at a time. After close drops the stream,
 * read, skip and available throw StreamClosedException, and later close calls do nothing.
 */
package fr.c3t.io.remote;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteInputStreamImpl extends UnicastRemoteObject implements RemoteInputStream {
    
    private InputStream inputStream;
    /**
     * Reused across read(int) calls that ask for the same length, so a new array is not allocated
     * each time.
     */
    private byte[] cacheBuffer;

    public RemoteInputStreamImpl(InputStream inputStream) throws RemoteException {
        this.inputStream = inputStream;
    }
    
    /* (non-Javadoc)
     * @see fr.c3t.io.remote.RemoteInputStream#read()
     */
    public int read() throws IOException, RemoteException {
        synchronized (this) {
            if (inputStream != null) {
                return inputStream.read();
            } else {
                throw new StreamClosedException();
            }
        }
    }

    /* (non-Javadoc)
     * @see fr.c3t.io.remote.RemoteInputStream#read(int)
     */
    public byte[] read(int length) throws IOException, RemoteException {
        synchronized (this) {
            if (inputStream != null) {
                if (length > 0) {
                    if (cacheBuffer == null || cacheBuffer.length != length) {
                        cacheBuffer = new byte[length];
                    }
                    int read = inputStream.read(cacheBuffer);
                    if (read == length) {
                        // A full read returns the shared buffer itself, and the next read of the
                        // same length overwrites it, so a local caller must copy it before reading
                        // again.
                        return cacheBuffer;
                    } else if (read > 0) {
                        // Example: asking for 8192 bytes when 100 remain yields a fresh 100-byte
                        // array, so the result length always equals the count read.
                        byte[] buffer = new byte[read];
                        System.arraycopy(cacheBuffer, 0, buffer, 0, read); 
                        return buffer;
                    } else {
                        // The wrapped stream's -1 at end of stream becomes null, as the interface
                        // specifies.
                        return null;
                    }
                } else {
                    // A length of zero or less reads nothing and also returns null, which looks
                    // the same as end of stream.
                    return null;
                }
            } else {
                throw new StreamClosedException();
            }
        }
    }

    /* (non-Javadoc)
     * @see fr.c3t.io.remote.RemoteInputStream#skip(long)
     */
    public long skip(long n) throws IOException, RemoteException {
        synchronized (this) {
            if (inputStream != null) {
                return inputStream.skip(n);
            } else {
                throw new StreamClosedException();
            }
        }
    }

    /* (non-Javadoc)
     * @see fr.c3t.io.remote.RemoteInputStream#available()
     */
    public int available() throws IOException, RemoteException {
        synchronized (this) {
            if (inputStream != null) {
                return inputStream.available();
            } else {
                throw new StreamClosedException();
            }
        }
    }
    
    public void close() throws IOException, RemoteException {
        synchronized (this) {
            if (inputStream != null) {
                inputStream.close();
                // Clearing the field marks the stream closed; if close throws first, the field
                // stays set.
                inputStream = null;
            }
        }
    }

}
