/*
 * Covers three property mechanisms, each against files in a temporary folder. PropertiesUtil
 * layers a user file over a defaults file and stores only the user layer. Its system-properties
 * updater merges and consumes an update file. A PropertiesFile writes itself on each change and
 * reloads when its file changes on disk. The updater's timer task is run by hand, and the file
 * monitor is polled quickly, so that neither test waits a minute.
 */
package fr.c3t.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fr.c3t.io.FileMonitor;
import fr.c3t.io.FileUtil;

/**
 * Layered application properties, the system properties updater and file-bound properties.
 */
public class PropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void userLayerOverridesDefaultsAndIsStored() throws Exception {
		File defaults = folder.newFile("default.properties");
		File user = folder.newFile("user.properties");
		FileUtil.save(defaults, "a=1\nb=2\n");
		FileUtil.save(user, "b=3\n");
		// The defaults are read first and the user file second, so the user's b=3 wins over b=2.
		PropertiesUtil.setup(defaults.getAbsolutePath(), user.getAbsolutePath());
		assertEquals("1", PropertiesUtil.getProperty("a"));
		assertEquals(3, PropertiesUtil.getIntProperty("b"));
		PropertiesUtil.setProperty("c", "4");
		// Only the user layer is written: c set at run time plus b from the user file, while a
		// stays in the defaults.
		PropertiesUtil.storeProperties();
		Properties stored = new Properties();
		PropertiesUtil.loadProperties(stored, user.toURI().toURL());
		assertEquals("4", stored.getProperty("c"));
		assertEquals("3", stored.getProperty("b"));
		assertFalse(stored.containsKey("a"));

		// A list is stored under one key and read back in the same order.
		PropertiesUtil.setPropertyList(stored, "host", Arrays.asList("x", "y"));
		assertEquals(Arrays.asList("x", "y"), PropertiesUtil.getPropertyList(stored, "host"));
	}

	@Test
	public void updaterMergesTheUpdateFileIntoSystemProperties() throws Exception {
		File system = folder.newFile("system.properties");
		File update = folder.newFile("update.properties");
		FileUtil.save(system, "s=0");
		FileUtil.save(update, "fr.c3t.test.updated=1\n");
		PropertiesUtil.startSystemPropertiesUpdater(system.getAbsolutePath(), update.getAbsolutePath());
		try {
			// the task runs every minute on the shared timer: run it now
			Field field = PropertiesUtil.class.getDeclaredField("systemPropertiesUpdaterTask");
			field.setAccessible(true);
			((TimerTask) field.get(null)).run();
		} finally {
			// Stopping in finally keeps the timer task from running after the test, even if
			// reflection fails.
			PropertiesUtil.stopSystemPropertiesUpdater();
		}
		assertEquals("1", System.getProperty("fr.c3t.test.updated"));
		// The update file is consumed: its entries go into the system file and System properties,
		// and the file itself is deleted.
		assertFalse(update.exists());
		assertTrue(FileUtil.load(system).contains("fr.c3t.test.updated=1"));
		// Cleared so that the property does not leak into other tests of the same JVM.
		System.clearProperty("fr.c3t.test.updated");
	}

	@Test
	public void propertiesFileStoresItselfAndFollowsFileChanges() throws Exception {
		File file = new File(folder.getRoot(), "bound.properties");
		PropertiesFile properties = new PropertiesFile(file);
		// With autoStore, each setProperty writes the file, as the next assertion reads.
		properties.setAutoStore(true);
		properties.setProperty("d", "5");
		assertTrue(FileUtil.load(file).contains("d=5"));

		final CountDownLatch changed = new CountDownLatch(1);
		properties.startMonitoring(new Runnable() {
			public void run() {
				changed.countDown();
			}
		});
		try {
			// same registration as startMonitoring, polled faster than its minute
			FileMonitor.getInstance().addFileChangeListener(properties, file.getAbsolutePath(), 20);
			FileUtil.save(file, "d=6\n");
			// Shifts the modification time by 10 s, so that it differs from the time seen when the
			// file was stored before.
			file.setLastModified(file.lastModified() - 10000);
			// The Runnable given to startMonitoring runs after the reload, so getProperty already
			// returns the new value.
			assertTrue(changed.await(5, TimeUnit.SECONDS));
			assertEquals("6", properties.getProperty("d"));
		} finally {
			properties.stopMonitoring();
		}
	}
}
