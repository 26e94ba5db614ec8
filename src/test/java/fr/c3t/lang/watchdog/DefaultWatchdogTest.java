/*
 * Checks that DefaultWatchdog relaunches a process that exits. The shell command appends one line
 * per run, so three lines mean at least two relaunches, and after clear no new line may appear.
 */
package fr.c3t.lang.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DefaultWatchdogTest {

	private static int lines(File file) throws Exception {
		return file.exists() ? Files.readAllLines(file.toPath()).size() : 0;
	}

	@Test(timeout = 10000)
	public void relaunchesAProcessThatEnded() throws Exception {
		File file = File.createTempFile("watchdog", ".txt");
		// The file is deleted so that lines starts at 0, and the command recreates it.
		file.delete();
		file.deleteOnExit();
		DefaultWatchdog watchdog = new DefaultWatchdog(100);
		watchdog.add(new DefaultWatchdogProcess(new String[] { "sh", "-c", "echo run >> " + file.getAbsolutePath() }));
		long end = System.currentTimeMillis() + 10000;
		while (lines(file) < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		watchdog.clear();
		assertTrue(lines(file) >= 3);

		// This wait lets a run that has already started finish before counting.
		Thread.sleep(300);
		int count = lines(file);
		Thread.sleep(500);
		assertEquals(count, lines(file));
	}
}
