/*
 * Byte-array output stream exposing its internal array, of which only the first size() bytes hold
 * written data.
 */
package fr.c3t.io;

import java.io.ByteArrayOutputStream;

public class C3tByteArrayOutputStream extends ByteArrayOutputStream {

	public C3tByteArrayOutputStream() {
		super();
	}

	public C3tByteArrayOutputStream(int size) {
		super(size);
	}

	public byte[] getBuffer() {
		return buf;
	}
}
