/*
 * Byte-array input stream whose source array and readable region can be replaced in place.
 */
package fr.c3t.io;

import java.io.ByteArrayInputStream;

public class C3tByteArrayInputStream extends ByteArrayInputStream {

	public C3tByteArrayInputStream() {
		super(new byte[0]);
	}

	public C3tByteArrayInputStream(byte[] buf) {
		super(buf);
	}

	public C3tByteArrayInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	public void setBuffer(byte[] buf, int offset, int length) {
		this.buf = buf;
		pos = offset;
		mark = offset;
		// count is the exclusive end index: offset 4 and length 10 give pos 4 and count 14, so 10
		// bytes are readable.
		count = length + offset;
	}

	public byte[] getBuffer() {
		return buf;
	}

	/**
	 * Returns the current read position, which moves past offset as bytes are read.
	 */
	public int getOffset() {
		return pos;
	}
}
