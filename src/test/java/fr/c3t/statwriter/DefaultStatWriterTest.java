/*
 * Writes one stat map through a DefaultStatWriter with a single file writer and checks the file
 * holds one key=value line. It also checks that the listener receives one event per stat carrying
 * the same map. The same map, with a key added, is then written by a second writer to a second
 * file.
 */
package fr.c3t.statwriter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultStatWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The list collects events from both write calls, which is why the count is 2 after the second
	 * one.
	 */
	private final List<StatWriterEvent> events = new CopyOnWriteArrayList<StatWriterEvent>();

	/**
	 * Each call makes its own named writer with one file output and a listener, then starts it,
	 * writes, and stops it in that order; the file lies under the temporary folder.
	 */
	private File write(String name, Map<String, Object> stat) throws Exception {
		File file = new File(folder.getRoot(), name);
		DefaultStatWriter statWriter = new DefaultStatWriter(name);
		statWriter.addWriter(new FileWriter(file.getPath()));
		statWriter.addListener(new StatWriterListener() {
			public void statWritten(StatWriterEvent event) {
				events.add(event);
			}
		});
		statWriter.start();
		statWriter.writeStat(stat);
		statWriter.stop();
		return file;
	}

	@Test
	public void statsAreWrittenAsKeyValueLinesByEachWriter() throws Exception {
		Map<String, Object> stat = new LinkedHashMap<String, Object>();
		stat.put("a", 1);
		stat.put("b", "x");
		File file = write("first.log", stat);
		// The LinkedHashMap keeps insertion order, so the line reads a=1;b=x; with a semicolon
		// after every pair.
		assertEquals(Arrays.asList("a=1;b=x;"), Files.readAllLines(file.toPath()));
		assertEquals(1, events.size());
		assertEquals(stat, events.get(0).getMapData());

		// a stopped writer does not stop the others
		stat.put("c", 2.5);
		// The same map gets a third key; the second writer's file has all three pairs, and the
		// first file is left as it was.
		file = write("second.log", stat);
		assertEquals(Arrays.asList("a=1;b=x;c=2.5;"), Files.readAllLines(file.toPath()));
		assertEquals(2, events.size());
	}
}
