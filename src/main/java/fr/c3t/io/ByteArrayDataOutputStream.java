/*
 * Encodes typed values into a growable in-memory byte array and exposes its bytes either as a copy
 * or as the live buffer.
 */
package fr.c3t.io;

public class ByteArrayDataOutputStream extends ExtendedDataOutputStream {
	
	public ByteArrayDataOutputStream() {
		super(new C3tByteArrayOutputStream());
	}

	public ByteArrayDataOutputStream(int size) {
		super(new C3tByteArrayOutputStream(size));
	}

	public byte[] toByteArray() { 
		return ((C3tByteArrayOutputStream)out).toByteArray();
	}

	public byte[] getBuffer() {
		return ((C3tByteArrayOutputStream)out).getBuffer();
	}
	
	public void reset() {
		((C3tByteArrayOutputStream)out).reset();
		// Clears the inherited byte counter so size() matches the emptied buffer.
		written = 0;
	}
}
