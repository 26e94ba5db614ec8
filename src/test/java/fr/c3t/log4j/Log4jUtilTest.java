/*
 * Checks that Log4jUtil logs to a file that records the JVM version, a package's manifest details,
 * and lines written to System.err at ERROR level. It also checks that it lists and zips the
 * current log with its recent numbered backups. Logging is global state, so each test first saves
 * System.err, the root level and its appenders, and afterwards puts them back.
 */
package fr.c3t.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4jUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PrintStream err;
	private Level level;
	private List<Object> appenders;

	@Before
	public void saveLogging() {
		err = System.err;
		level = Logger.getRootLogger().getLevel();
		appenders = Collections.list(Logger.getRootLogger().getAllAppenders());
	}

	@After
	public void restoreLogging() {
		System.setErr(err);
		Logger.getRootLogger().setLevel(level);
		// Only appenders added during the test are removed, and closing them releases their files
		// in the temporary folder.
		for (Object appender : Collections.list(Logger.getRootLogger().getAllAppenders())) {
			if (!appenders.contains(appender)) {
				Logger.getRootLogger().removeAppender((Appender) appender);
				((Appender) appender).close();
			}
		}
	}

	@Test
	public void initLog4jLogsJvmCopyrightAndStandardErrorInTheLogFile() throws Exception {
		File dir = folder.getRoot();
		// No none.properties file exists in the folder, yet the log is still written to t.log.
		Log4jUtil.initLog4j(dir.getPath(), "t.log", dir.getPath(), "none.properties", org.apache.commons.lang.StringUtils.class.getPackage());
		System.err.println("boom");
		// This writes an empty line, and the last log line below must still be the "boom" one, so
		// a blank write to System.err adds no log line.
		System.err.println();

		List<String> lines = Files.readAllLines(new File(dir, "t.log").toPath());
		String log = String.join("\n", lines);
		assertTrue(log, log.contains(System.getProperty("java.version")));
		// the manifest of commons-lang: title, version and vendor
		assertTrue(log, log.contains(" - Commons Lang version 2.6. Copyright (c) 2001-" + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
				+ " The Apache Software Foundation, All Rights Reserved."));
		String last = lines.get(lines.size() - 1);
		assertTrue(last, last.contains("ERROR") && last.endsWith(" - boom"));

		// the level that the properties file sets stays
		Files.write(folder.newFile("log4j.properties").toPath(), "log4j.rootLogger=WARN\n".getBytes());
		// A second call with a file that sets WARN must keep that level rather than set its own.
		Log4jUtil.initLog4j(dir.getPath(), "t.log", dir.getPath(), "log4j.properties", null);
		assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
	}

	@Test
	public void logsFilesAreTheCurrentLogAndItsRecentBackups() throws Exception {
		File dir = folder.getRoot();
		Log4jUtil.configureAndLogInFile(new File(dir, "t.log").getPath());
		Logger.getLogger(Log4jUtilTest.class).info("hello");
		File backup1 = folder.newFile("t.log.1");
		File backup2 = folder.newFile("t.log.2");
		folder.newFile("t.log.4"); // after a gap: not a backup of this series
		// This backup is one hour old, so it is older than the one-minute limit used below.
		backup2.setLastModified(System.currentTimeMillis() - 3600000L);

		// With 0, every file of the series is listed, the current log first and then the backups
		// in number order, while t.log.4 is left out.
		assertEquals(Arrays.asList(new File(dir, "t.log"), backup1, backup2), Log4jUtil.getLogsFiles(0));
		assertEquals(Arrays.asList(new File(dir, "t.log"), backup1), Log4jUtil.getLogsFiles(System.currentTimeMillis() - 60000L));

		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(Log4jUtil.getLogsZipFile(0))) {
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				names.add(entries.nextElement().getName());
			}
		}
		// Entries use bare file names, in the same order as the list.
		assertEquals(Arrays.asList("t.log", "t.log.1", "t.log.2"), names);
	}
}
