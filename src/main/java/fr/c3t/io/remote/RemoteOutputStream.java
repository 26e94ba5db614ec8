package fr.c3t.io.remote;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <code>RemoteOutputStream</code> provide <code>OutputStream</code> requires methods that may 
 * be used remotely. 
 * <p>
 * Implementation should be an <code>UnicastRemoteObject</code> with remote exportation ON.
 */
public interface RemoteOutputStream extends Remote {
    
    /**
     * Writes a byte to this output stream. 
     * @param  b the <code>byte</code>.
     * @throws IOException if an I/O error occurs.
     */
    public void write(int b) throws IOException, RemoteException;

    /**
     * Writes <code>len</code> bytes from the specified byte array starting 
     * at offset <code>off</code> to this output stream.
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     * @throws IOException if an I/O error occurs. In particular,
     *             an <code>IOException</code> is thrown if the output
     *             stream is closed.
     */
    public void write(byte[] b, int off, int len) throws IOException, RemoteException;
    
    /**
     * Flushes this output stream and forces any buffered output bytes
     * to be written out.
     * @throws  IOException  if an I/O error occurs.
     */
    public void flush() throws IOException, RemoteException;

    /**
     * Closes this output stream and releases any system resources
     * associated with the stream.
     * @throws IOException if an I/O error occurs.
     */
    public void close() throws IOException, RemoteException;

}
