/*
 * Decodes typed values from an in-memory byte array held by a C3tByteArrayInputStream; setBuffer
 * swaps the array so one reader can be reused across many messages.
 */
package fr.c3t.io;

public class ByteArrayDataInputStream extends ExtendedDataInputStream {

	public ByteArrayDataInputStream() {
		super(new C3tByteArrayInputStream());
	}

	public ByteArrayDataInputStream(byte[] buf) {
		super(new C3tByteArrayInputStream(buf));
	}

	public ByteArrayDataInputStream(byte[] buf, int offset, int length) {
		super(new C3tByteArrayInputStream(buf, offset, length));
	}

	public void setBuffer(byte[] buf) {
		setBuffer(buf, 0, buf.length);
	}

	/**
	 * Reading restarts at offset and stops before offset + length.
	 */
	public void setBuffer(byte[] buf, int offset, int length) {
		((C3tByteArrayInputStream)in).setBuffer(buf, offset, length);
	}

	public byte[] getBuffer() {
		return ((C3tByteArrayInputStream)in).getBuffer();
	}

	public int getOffset() {
		return ((C3tByteArrayInputStream)in).getOffset();
	}
}
