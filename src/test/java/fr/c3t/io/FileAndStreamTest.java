/*
 * Exercises the io and zip helpers end to end on real files in a temporary folder. It covers
 * copying, comparing, moving and deleting trees, template expansion and searching a stream for a
 * byte tag. It also covers zip and jar round trips, including refusal of entries that leave the
 * target folder, GZIP and ZLIB compression, binary record streams, and reading serialized objects
 * whose serialVersionUID differs from the class. Each test builds its own input.
 */
package fr.c3t.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fr.c3t.util.jar.JarUtil;
import fr.c3t.util.zip.ZLIBBuffer;
import fr.c3t.util.zip.ZLIBUtil;
import fr.c3t.util.zip.ZipUtil;

/**
 * File and stream operations, templates, archives, compression, binary records and lenient deserialization.
 */
public class FileAndStreamTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds dir/one.txt with three lines and dir/sub/two.txt, and the callers rely on these names
	 * and contents.
	 */
	private File tree() throws Exception {
		File dir = folder.newFolder("dir");
		FileUtil.save(new File(dir, "one.txt"), "1\n2\n3\n");
		new File(dir, "sub").mkdir();
		FileUtil.save(new File(dir, "sub/two.txt"), "two");
		return dir;
	}

	@Test
	public void copiesComparesMovesAndDeletes() throws Exception {
		File dir = tree();
		File copy = folder.newFolder("copy");
		assertTrue(FileUtil.copyDirectory(dir, copy));
		assertTrue(FileUtil.equals(new File(dir, "sub/two.txt"), new File(copy, "sub/two.txt")));
		assertEquals(3, FileUtil.countLines(new File(copy, "one.txt")));
		// Only the part after the last dot counts, so "a.b.txt" gives "txt".
		assertEquals("txt", FileUtil.getExtension(new File("a.b.txt")));

		// rename fails (missing parent): the copy must move the data, never lose it
		File moved = new File(folder.getRoot(), "not/yet/moved");
		FileUtil.moveDirectory(copy, moved);
		assertFalse(copy.exists());
		// The text was saved as "two" and reads back as "two\n", so the save and load round trip
		// ends the last line with a line break.
		assertEquals("two\n", FileUtil.load(new File(moved, "sub/two.txt")));

		assertTrue(FileUtil.deltree(moved));
		assertFalse(moved.exists());
	}

	@Test
	public void expandsTemplatesAndFindsTags() throws Exception {
		File template = folder.newFile("template.txt");
		// A backslash before a tag keeps the tag as literal text and is itself dropped, so "x
		// \<v:ext> <v:ext>" becomes "x <v:ext> pic".
		FileUtil.save(template, "The <v:ext> file \"<v:name>\"\nx \\<v:ext> <v:ext>\n");
		File result = new File(folder.getRoot(), "result.txt");
		Map<String, String> values = new HashMap<String, String>();
		values.put("ext", "pic");
		values.put("name", "lake.jpg");
		FileUtil.parseAndReplace(template.toURI().toURL(), result, "<v:", ">", values);
		assertEquals("The pic file \"lake.jpg\"\nx <v:ext> pic\n", FileUtil.load(result));

		byte[] data = {1, (byte) 0x90, (byte) 0xAB, 7, 8};
		InputStream rest = StreamUtil.find(new ByteArrayInputStream(data), new byte[] {(byte) 0x90, (byte) 0xAB});
		assertNotNull(rest);
		// find consumes the input up to the end of the tag, so the next byte read is 7, the one
		// after 0x90 0xAB.
		assertEquals(7, rest.read());
		assertNull(StreamUtil.find(new ByteArrayInputStream(data), new byte[] {9}));
		// a tag whose first bytes recur, after one more copy of them
		assertEquals(5, StreamUtil.find(new ByteArrayInputStream(new byte[] {1, 1, 1, 2, 5}), new byte[] {1, 1, 2}).read());
	}

	@Test
	public void zipsAndJarsDirectoriesAndRefusesEscapingEntries() throws Exception {
		File dir = tree();
		File zip = new File(folder.getRoot(), "z.zip");
		assertTrue(ZipUtil.createZipFile(zip.getPath(), Collections.singletonList(dir)));
		File out = new File(folder.getRoot(), "unzipped");
		assertTrue(ZipUtil.extractZipFile(zip, out));
		// Entries are named under the folder's own name, so extraction yields out/dir/sub/two.txt
		// rather than out/sub/two.txt.
		assertEquals("two\n", FileUtil.load(new File(out, "dir/sub/two.txt")));

		File jar = new File(folder.getRoot(), "j.jar");
		assertTrue(JarUtil.createJarFile(jar.getPath(), Collections.singletonList(dir)));
		File unjarred = new File(folder.getRoot(), "unjarred");
		assertTrue(JarUtil.extractJarFile(jar, unjarred));
		assertEquals("1\n2\n3\n", FileUtil.load(new File(unjarred, "dir/one.txt")));

		File evil = new File(folder.getRoot(), "evil.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
		zos.putNextEntry(new ZipEntry("../evil.txt"));
		zos.write(1);
		zos.close();
		// Both extractors must reject the whole archive with false, and the check on the folder
		// root shows nothing was written outside the target.
		assertFalse(ZipUtil.extractZipFile(evil, new File(folder.getRoot(), "safe")));
		assertFalse(JarUtil.extractJarFile(evil, new File(folder.getRoot(), "safe")));
		assertFalse(new File(folder.getRoot(), "evil.txt").exists());

		// one entry only: an entry whose name merely starts with it stays out
		File pair = new File(folder.getRoot(), "pair.zip");
		ZipOutputStream pairStream = new ZipOutputStream(new FileOutputStream(pair));
		pairStream.putNextEntry(new ZipEntry("a/one.txt"));
		pairStream.write(1);
		pairStream.putNextEntry(new ZipEntry("ab.txt"));
		pairStream.write(2);
		pairStream.close();
		File only = new File(folder.getRoot(), "only");
		// The "a/" prefix is stripped, so the single file lands directly as only/one.txt.
		assertTrue(ZipUtil.extractZipFile(pair, only, "a"));
		assertEquals(Arrays.asList("one.txt"), Arrays.asList(only.list()));
	}

	@Test
	public void compressesAndInflates() throws Exception {
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			// Values cycle from 0 to 6, so the data compresses well and the size check below
			// holds.
			data[i] = (byte) (i % 7);
		}
		byte[] gz = ZLIBUtil.deflateGZIP(data);
		assertTrue(gz.length < data.length);
		assertArrayEquals(data, ZLIBUtil.inflateGZIP(gz, 0, gz.length));

		File file = folder.newFile("data.bin");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(data);
		fos.close();
		File gzFile = new File(folder.getRoot(), "data.gz");
		File back = new File(folder.getRoot(), "back.bin");
		ZLIBUtil.deflateGZIP(file, gzFile);
		ZLIBUtil.inflateGZIP(gzFile, back);
		assertTrue(FileUtil.equals(file, back));

		byte[] raw = new byte[6000];
		// Level 9 is used, and the 6000-byte output has room for more than the 5000 input bytes.
		// The return value is the compressed length, which is used for inflating.
		int rawLength = ZLIBUtil.deflateZLIB(data, 0, data.length, 9, raw, 0);
		byte[] inflated = new byte[5000];
		assertEquals(5000, ZLIBUtil.inflateZLIB(raw, 0, rawLength, inflated, 0));
		assertArrayEquals(data, inflated);

		// Starting at 16 bytes, far below the 5000 to compress, the buffer must grow. Each of
		// deflate and inflate replaces its content with the result, as the two copies show.
		ZLIBBuffer buffer = new ZLIBBuffer(16);
		buffer.deflate(data);
		byte[] deflated = buffer.getBufferCopy();
		buffer.inflate(deflated);
		assertArrayEquals(data, buffer.getBufferCopy());
	}

	@Test
	public void writesAndReadsBinaryRecords() throws Exception {
		Date date = new Date(123456789L);
		ByteArrayDataOutputStream out = new ByteArrayDataOutputStream();
		out.writeInt(7);
		out.writeObject(date);
		// "é" is outside ASCII, so the list round trip checks the UTF encoding.
		out.writeUTFList(Arrays.asList("a", "é"));
		out.writeUTF("end");
		// null is written distinctly from an empty list and reads back as null.
		out.writeLongList(null);
		out.writeLongSet(Collections.singleton(5L));
		// Values must be read in the order and with the types they were written, and each read
		// consumes exactly its own bytes.
		ByteArrayDataInputStream in = new ByteArrayDataInputStream(out.toByteArray());
		assertEquals(7, in.readInt());
		assertEquals(date, in.readObject());
		assertEquals(Arrays.asList("a", "é"), in.readUTFList());
		assertEquals("end", in.readUTF());
		assertNull(in.readLongList());
		assertEquals(Collections.singleton(5L), in.readLongSet());
	}

	/** Serialized with serialVersionUID 1, read back with another one. */
	static class Record implements Serializable {
		private static final long serialVersionUID = 2L;
		String name = "rec";
	}

	@Test
	public void readsObjectsOfAnotherSerialVersion() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bytes);
		oos.writeObject(new Record());
		oos.close();
		byte[] data = bytes.toByteArray();
		// the 8 bytes after the class name hold serialVersionUID 2: make it 1
		String name = Record.class.getName();
		// ISO-8859-1 maps each byte to one char, so the string index equals the byte offset.
		// Serialization writes the class name and then the serialVersionUID as 8 big-endian bytes,
		// so the name start plus its length plus 7 is the last of those bytes, which holds the low
		// byte 2.
		int at = new String(data, "ISO-8859-1").indexOf(name) + name.length() + 7;
		assertEquals(2, data[at]);
		data[at] = 1;
		try {
			// A standard stream compares the stream's UID 1 with the class's 2 and fails.
			new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
			fail("a plain stream refuses another serialVersionUID");
		} catch (InvalidClassException e) {
			// expected
		}
		// UncheckedObjectInputStream accepts the mismatch and fills the field from the stream.
		Object read = new UncheckedObjectInputStream(new ByteArrayInputStream(data)).readObject();
		assertEquals("rec", ((Record) read).name);
	}
}
