package fr.c3t.io.remote;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

/**
 * A serializable OutputStream that wraps a real OutputStream on the server side.
 */
public class SerializableOutputStream extends OutputStream implements
		Serializable {
	private static final long serialVersionUID = 1L;

	private RemoteOutputStream remoteOutputStream;

	/**
	 * Create a SerializableOutputStream that wrap the real OutputStream.
	 * 
	 * @param out
	 *            the real (local, non-serializable) OutputStream
	 * @throws IOException
	 *             if an exception occur when exporting the output stream
	 */
	public SerializableOutputStream(OutputStream out) throws IOException {
		try {
			remoteOutputStream = new RemoteOutputStreamImpl(out);
		} catch (RemoteException e) {
			// Each remote call wraps a RemoteException in a plain IOException that keeps it as the
			// cause.
			throw new IOException(e.toString(), e);
		}
	}

	public void write(int b) throws IOException {
		try {
			remoteOutputStream.write(b);
		} catch (RemoteException e) {
			throw new IOException(e.toString(), e);
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try {
			// The whole range b[off, off+len) goes in one remote call.
			remoteOutputStream.write(b, off, len);
		} catch (RemoteException e) {
			throw new IOException(e.toString(), e);
		}
	}

	public void flush() throws IOException {
		try {
			remoteOutputStream.flush();
		} catch (RemoteException e) {
			throw new IOException(e.toString(), e);
		}
	}

	public void close() throws IOException {
		try {
			remoteOutputStream.close();
		} catch (RemoteException e) {
			throw new IOException(e.toString(), e);
		}
	}
}
