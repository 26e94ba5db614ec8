package fr.c3t.log4j;

import fr.c3t.lang.SystemUtil;
import fr.c3t.util.CopyrightUtil;
import fr.c3t.util.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

/**
 * Utility class used for Log4j.
 */
public class Log4jUtil {

    /**
     * Initialize Log4j. A rolling file appender writing in <code>logsDir</code> directory is created, and the
     * configuration file is loaded if it exists.
     * 
     * @param logsDir the directory where logs info will be written
     * @param logFileName the log file name
     * @param configurationDirectory path of directory where is stored log4j configuration file
     * @param configurationFileName the log4j properties file
     * @param classPackage package of the calling class, used to log its copyright
     */
    public static void initLog4j(String logsDir, String logFileName, String configurationDirectory,
            String configurationFileName, Package classPackage) {
        // Quiet mode silences log4j's own internal messages during setup.
        LogLog.setInternalDebugging(false);
        LogLog.setQuietMode(true);
        File log4jPropertiesFile = new File(configurationDirectory, configurationFileName);
        // configureAndLogInFile forces the root level to DEBUG, so the level set by the file is
        // saved here and restored afterwards. Without a file the root stays at DEBUG.
        Level configuredRootLevel = null;
        if (log4jPropertiesFile.isFile()) {
            configureFromFile(log4jPropertiesFile.getAbsolutePath());
            configuredRootLevel = Logger.getRootLogger().getLevel();
        }
        // This runs after the file configuration, so console and file appenders are added only
        // when the file did not already define one of that kind.
        configureAndLogInFile(new File(logsDir, logFileName).getAbsolutePath());
        if (configuredRootLevel != null) {
            Logger.getRootLogger().setLevel(configuredRootLevel);
        }
        SystemUtil.logJvmInformation();
        CopyrightUtil.logCopyright(classPackage);
    }

    /**
     * Configure logger with the properties specified by the <code>propertyFile</code>. If not found, a default
     * console appender is used.
     * 
     * @param propertiesFile the properties file used
     */
    public static void configureFromFile(String propertiesFile) {
        // A null or missing file falls back to console-only logging at DEBUG, because a null file
        // name skips the file appender.
        if ((propertiesFile == null) || (!new File(propertiesFile).isFile())) {
            // use a default configuration
            configureAndLogInFile(null);
        } else {
            PropertyConfigurator.configure(propertiesFile);
            // redirect stderr to log4j system
            System.setErr(new PrintStream(new LoggingOutputStream(), true));
        }
    }

    /**
     * Configure logger in order to log in the specified file
     * 
     * @param fileName the name of the file where logs are writen
     */
    public static void configureAndLogInFile(String fileName) {
        // This overrides any level set by a properties file, and initLog4j restores it.
        Logger.getRootLogger().setLevel(Level.DEBUG);
        // redirect stderr to log4j system
        System.setErr(new PrintStream(new LoggingOutputStream(), true));
        // add console appender
        if (!hasAppender(Logger.getRootLogger(), ConsoleAppender.class)) {
            ConsoleAppender consoleAppender = new ConsoleAppender(new PatternLayout(
                    "%d %-5p [%t] (%F:%L) - %m%n"));
            Logger.getRootLogger().addAppender(consoleAppender);
        }
        // add logs file appender
        if ((fileName != null) && (!hasAppender(Logger.getRootLogger(), FileAppender.class))) {
            try {
                RollingFileAppender rollingFileAppender = new RollingFileAppender(new PatternLayout(
                        "%d %-5p [%t] (%F:%L) - %m%n"), fileName);
                // This allows at most 10 backups of 10000KB each plus the current file, about
                // 110000KB in all. Backups take suffixes .1 to .10.
                rollingFileAppender.setMaxBackupIndex(10);
                rollingFileAppender.setMaxFileSize("10000KB");
                Logger.getRootLogger().addAppender(rollingFileAppender);
            } catch (IOException e) {
                // System.err is already redirected at this point, so this message goes through the
                // logging stream.
                System.err.println("cannot create file appender ?!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Return a zip file containing all log files modified after <code>lastModified</code> date.
     * 
     * @param lastModified the minimum last modification date
     * @return a zip file containing all log files modified after <code>lastModified</code> date
     */
    public static File getLogsZipFile(long lastModified) {
        return ZipUtil.createZipFile(getLogsFiles(lastModified));
    }

    /**
     * Return all log files modified after <code>lastModified</code> date.
     * 
     * @param lastModified the minimum last modification date
     * @return all log files modified after <code>lastModified</code> date
     */
    public static List<File> getLogsFiles(long lastModified) {
        // Only the first FileAppender of the root logger is used and any others are ignored.
        FileAppender fileAppender = null;
        // retrieve the first file appender of the root logger
        Enumeration enumeration = Logger.getRootLogger().getAllAppenders();
        while (enumeration.hasMoreElements()) {
            Appender appender = (Appender) enumeration.nextElement();
            if (appender instanceof FileAppender) {
                fileAppender = (FileAppender) appender;
                break;
            }
        }
        if (fileAppender == null) return Collections.emptyList();
        File logsDirectory = new File(fileAppender.getFile()).getAbsoluteFile().getParentFile();

        if ((logsDirectory != null) && logsDirectory.isDirectory()) {
            // add the current log file, then its numbered backups
            String logFile = new File(fileAppender.getFile()).getName();
            List<File> files = new LinkedList<File>();
            File currentLogFile = new File(logsDirectory, logFile);
            int i = 1;
            // Rollover keeps .1 as the newest backup, so the walk stops at the first missing file
            // or the first one older than lastModified. Example: with log, log.1 and log.2 where
            // only log.2 is too old, log and log.1 are returned.
            while (currentLogFile.isFile() && currentLogFile.lastModified() >= lastModified) {
                files.add(currentLogFile);
                currentLogFile = new File(logsDirectory, logFile + "." + (i++));
            }
            return files;
        }

        return Collections.emptyList();
    }

    /**
     * Return whether <code>logger</code> contains an appender <code>appenderClass</code>.
     * 
     * @param logger the logger
     * @param appenderClass the appender class desired
     * @return whether <code>logger</code> contains an appender <code>appenderClass</code>
     */
    public static boolean hasAppender(Logger logger, Class<? extends Appender> appenderClass) {
        for (Enumeration enumeration = logger.getAllAppenders(); enumeration.hasMoreElements();) {
            // isAssignableFrom also matches subclasses, so a RollingFileAppender counts as a
            // FileAppender.
            if (appenderClass.isAssignableFrom(enumeration.nextElement().getClass())) {
                return true;
            }
        }
        return false;
    }
}
