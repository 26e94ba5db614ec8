/*
 * Writes each statistic map as one line of a size-rotated file through a log4j logger dedicated to
 * each instance; start and stop do nothing.
 */
package fr.c3t.statwriter;

import fr.c3t.util.Strings;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 *	This class writes the statistics on a circular file
 */
public class FileWriter implements Writer
{
	private static Logger logger = Logger.getLogger(FileWriter.class);
	private static AtomicInteger id = new AtomicInteger();

	private Logger fileLogger;

	/**
	 * Constructor
	 *
	 * @param filename
	 *                file name for the log
	 */
	public FileWriter(String filename) throws IOException
	{
		// A static atomic counter gives each instance its own logger name, so two writers do not
		// share appenders.
		String loggerName = FileWriter.class.getName() + id.getAndIncrement();
		boolean loggerExists = LogManager.exists(loggerName) != null;

		fileLogger = Logger.getLogger(loggerName);
		// If a logger with that name already exists, it is used as configured and no appender is
		// added here.
		if (!loggerExists)
		{
			fileLogger.setLevel(Level.DEBUG);
			// The pattern %m%n writes only the message and a newline; the file rolls over at 30MB
			// and keeps up to 10 backups.
			RollingFileAppender rollingFileAppender = new RollingFileAppender(new PatternLayout("%m%n"), filename);
			rollingFileAppender.setMaxBackupIndex(10);
			rollingFileAppender.setMaxFileSize("30MB");
			fileLogger.addAppender(rollingFileAppender);
			// Disabling additivity keeps statistic lines out of parent and root logger output.
			fileLogger.setAdditivity(false);
		}

		logger.info("FileWriter created to log in file " + filename + " using logger " + fileLogger.getName());
	}

	/*****************************************************************************
	 ********************************** METHODS **********************************
	 ******************************************************************************/

	/**
	 *   Write copied statistics on the associated file
	 */
	@Override
	public boolean write(Map<String, Object> mappedData)
	{
		fileLogger.debug(Strings.mapToString(mappedData, ";"));

		// Returns true whatever the appender does with the line.
		return true;
	}

	/**
	*   Nothing to start
	*/
	@Override
	public void start() throws Exception
	{
	}

	/**
	*   Nothing to stop
	*/
	@Override
	public void stop() throws Exception
	{
	}
}
