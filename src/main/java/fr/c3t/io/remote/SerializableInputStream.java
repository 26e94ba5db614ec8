package fr.c3t.io.remote;

import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * A serializable InputStream that wraps a real InputStream on the server side.
 */
public class SerializableInputStream extends InputStream implements
		Serializable {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger
			.getLogger(SerializableInputStream.class);

	/**
	 * Every call on this stream is forwarded to the exported wrapper of the stream given to the
	 * constructor.
	 */
	private RemoteInputStream remoteInputStream;

	/**
	 * Create a SerializableInputStream that wrap the real InputStream.
	 * 
	 * @param in
	 *            the real (local, non-serializable) InputStream
	 * @throws IOException
	 *             if an exception occur when exporting the input stream
	 */
	public SerializableInputStream(InputStream in) throws IOException {
		try {
			remoteInputStream = new RemoteInputStreamImpl(in);
		} catch (RemoteException e) {
			// If export fails, nothing else will own the wrapped stream, so it is closed here
			// before the exception is passed on.
			StreamUtil.close(in);
			throw e;
		}
	}

	public int read() throws IOException {
		return remoteInputStream.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// A null buffer means end of stream and gives -1. Otherwise the count returned is
		// buffer.length, which may be less than len.
		byte[] buffer = remoteInputStream.read(len);
		if (buffer != null) {
			System.arraycopy(buffer, 0, b, off, buffer.length);
			return buffer.length;
		} else {
			return -1;
		}
	}

	public long skip(long n) throws IOException {
		return remoteInputStream.skip(n);
	}

	public int available() throws IOException {
		return remoteInputStream.available();
	}

	public void close() throws IOException {
		remoteInputStream.close();
	}

	public static SerializableInputStream createDeleteOnCloseStream(
			final File file) throws IOException {
		// The file is deleted when the stream is closed. If deletion fails, a warning is logged
		// and the file is deleted when the JVM exits.
		return new SerializableInputStream(new FileInputStream(file) {
			public void close() throws IOException {
				super.close();
				if (!file.delete()) {
					logger.warn("cannot delete file " + file + " ?!");
					file.deleteOnExit();
				}
			};
		});
	}
}
