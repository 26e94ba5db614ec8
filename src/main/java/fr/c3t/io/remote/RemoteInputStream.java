package fr.c3t.io.remote;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <code>RemoteInputStream</code> provide <code>InputStream</code> required methods that may 
 * be used remotely. 
 * <p>
 * Implementation should be an <code>UnicastRemoteObject</code> with remote exportation ON.
 */
public interface RemoteInputStream extends Remote {

    /**
     * Reads the next byte of data from the input stream.
     * @return  the next byte of data, or <code>-1</code> if the end of the file is reached
     * @throws IOException if an I/O error occurs
     */
    public int read() throws IOException, RemoteException;

    /**
     * Reads up to <code>length</code> bytes of data from the input stream.
     * @param length maximum readed data length
     * @return  the bytes readed or null the end of the file is reached
     * @throws IOException if an I/O error occurs
     */
    public byte[] read(int length) throws IOException, RemoteException;

    /**
     * Skips over <code>n</code> bytes of input from the input stream. Fewer bytes
     * might be skipped if the end of the input stream is reached. The
     * actual number <code>k</code> of bytes to be skipped is equal to the smaller
     * of <code>n</code> and remaining bytes in the input stream.
     * @param n maximum skipped bytes count
     * @return the actual number of bytes skipped
     * @throws IOException if an I/O error occurs
     */
    public long skip(long n) throws IOException, RemoteException;
    
    /**
     * Returns the number of bytes that can be read (or skipped over) from
     * this input stream without blocking by the next caller of a method for
     * this input stream.
     * @return the number of bytes that can be read from this input stream
     *         without blocking.
     * @throws IOException if this input stream has been closed by
     *                         invoking its {@link #close()} method
     */
    public int available() throws IOException, RemoteException;
    
    /**
     * Closes this input stream and releases any system resources
     * associated with the stream.
     * @throws IOException if an I/O error occurs
     */
    public void close() throws IOException, RemoteException;

}
