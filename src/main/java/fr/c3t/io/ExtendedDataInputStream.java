/*
 * Reads values written by ExtendedDataOutputStream. Objects are serialized without a stream
 * header. Collections are stored as an int count followed by their elements, and the list readers
 * turn a count of -1 back into null.
 */
package fr.c3t.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtendedDataInputStream extends DataInputStream {

	public ExtendedDataInputStream(InputStream in) {
		super(in);
	}

	public Object readObject() throws OptionalDataException, ClassNotFoundException, IOException {
		// workaround to allow calling ObjectInput methods on a InputStream
		ObjectInputStream ois = new ObjectInputStream(in) {
			// The header read is skipped because writeObject writes none; each call builds a fresh
			// object stream, so each object is decoded on its own.
			protected void readStreamHeader() throws IOException, StreamCorruptedException {}
		};
		return ois.readObject();
	}

	public Set readLongSet() throws IOException {
		final int count = readInt();
		Set longSet = new HashSet();
		// A negative count leaves the loop unrun, giving an empty set rather than null.
		for (int i = 0; i < count; i++) {
			longSet.add(new Long(readLong()));
		}
		return longSet;
	}

	public List readLongList() throws IOException {
		final int count = readInt();
		// A count of 2 followed by two 8-byte longs yields a list of two Longs.
		if (count < 0) return null;
		List longList = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			longList.add(new Long(readLong()));
		}
		return longList;
	}

	public List readUTFList() throws IOException {
		final int count = readInt();
		if (count < 0) return null;
		List utfList = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			utfList.add(readUTF());
		}
		return utfList;
	}

	public List readIntList() throws IOException {
		final int count = readInt();
		if (count < 0) return null;
		List intList = new ArrayList(count);
		for (int i = 0; i < count; i++) {
			intList.add(new Integer(readInt()));
		}
		return intList;
	}
}
