/*
 * Exposes a local OutputStream to remote callers. Each method locks on this object, so calls from
 * different RMI threads do not interleave on the wrapped stream. Once close nulls the field, write
 * and flush throw StreamClosedException and close does nothing.
 */
package fr.c3t.io.remote;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class RemoteOutputStreamImpl extends UnicastRemoteObject implements RemoteOutputStream {
    
    private OutputStream outputStream;
    
    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected RemoteOutputStreamImpl(OutputStream outputStream) throws RemoteException {
        this.outputStream = outputStream;
    }

    /* (non-Javadoc)
     * @see fr.c3t.io.remote.RemoteOutputStream#write(int)
     */
    public void write(int b) throws IOException, RemoteException {
        synchronized (this) {
            if (outputStream != null) {
                outputStream.write(b);
            } else {
                throw new StreamClosedException();
            }
        }
    }

    /* (non-Javadoc)
     * @see fr.c3t.io.remote.RemoteOutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException, RemoteException {
        synchronized (this) {
            if (outputStream != null) {
                // Offset and length are passed to the wrapped stream without checks here.
                outputStream.write(b, off, len);
            } else {
                throw new StreamClosedException();
            }
        }
    }
    
    public void flush() throws IOException, RemoteException {
        synchronized (this) {
            if (outputStream != null) {
                outputStream.flush();
            } else {
                throw new StreamClosedException();
            }
        }
    }

    public void close() throws IOException, RemoteException {
        synchronized (this) {
            if (outputStream != null) {
                outputStream.close();
                // Clearing the field marks the stream closed; if close throws first, the field
                // stays set and close can be called again.
                outputStream = null;
            }
        }
    }

}
