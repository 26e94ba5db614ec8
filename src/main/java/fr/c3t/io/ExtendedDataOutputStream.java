/*
 * Writes typed values for ExtendedDataInputStream to read back. Objects are serialized straight
 * onto the underlying stream with no header. Collections are written as an int count and then each
 * element, with -1 marking a null list.
 */
package fr.c3t.io;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExtendedDataOutputStream extends DataOutputStream {

	public ExtendedDataOutputStream(OutputStream out) {
		super(out);
	}

	public void writeObject(Object obj) throws IOException {
		// Object bytes go directly to out and bypass the inherited counter, so they are counted
		// here and added to written to keep size() accurate.
		CountOutputStream countOutputStream = new CountOutputStream(out);
		// workaround to allow calling ObjectOutput methods on a OutputStream
		ObjectOutputStream oos = new ObjectOutputStream(countOutputStream) {
			protected void writeStreamHeader() {}
		};
		oos.writeObject(obj);
		// The object stream buffers its data; flushing pushes it to out before the count is read.
		oos.flush();
		written += countOutputStream.written;
	}

	public void writeLongSet(Set longSet) throws IOException {
		// Element order follows the set's iterator, and sets have no null marker.
		writeInt(longSet.size());
		for (Iterator it = longSet.iterator(); it.hasNext();) {
		    writeLong(((Long)it.next()).longValue());
		}
	}

	public void writeLongList(List longList) throws IOException {
		if (longList == null) {
			writeInt(-1);
			return;
		}
		writeInt(longList.size());
		for (Iterator it = longList.iterator(); it.hasNext();) {
		    writeLong(((Long)it.next()).longValue());
		}
	}

	public void writeUTFList(List utfList) throws IOException {
		if (utfList == null) {
			writeInt(-1);
			return;
		}
		writeInt(utfList.size());
		for (Iterator it = utfList.iterator(); it.hasNext();) {
		    writeUTF((String)it.next());
		}
	}

	public void writeIntList(List intList) throws IOException {
		if (intList == null) {
			writeInt(-1);
			return;
		}
		writeInt(intList.size());
		for (Iterator it = intList.iterator(); it.hasNext();) {
		    writeInt(((Integer)it.next()).intValue());
		}
	}
	
	private static class CountOutputStream extends FilterOutputStream {

		int written = 0;

		CountOutputStream(OutputStream out) {
			super(out);
		}

		public void write(int b) throws IOException {
			out.write(b);
			written++;
		}

		/**
		 * Forwards the whole array in one call instead of the byte-by-byte default, counting len
		 * bytes.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			written += len;
		}
	}
}
