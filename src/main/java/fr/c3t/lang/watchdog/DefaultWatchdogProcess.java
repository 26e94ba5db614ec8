package fr.c3t.lang.watchdog;

import fr.c3t.lang.ProcessUtil;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Basic implementation of {@link WatchdogProcess}.
 */
public class DefaultWatchdogProcess implements WatchdogProcess {

    /** The command array passed to exec() */
    protected String[] commandArray;

    /** Environment passed on exec() */
    protected String[] environment;

    /** Working directory passed to exec() */
    protected File workingDirectory;

    /** The real running {@link Process} if exec() succeed */
    private Process process;

    /**
     * Create a WatchdogProcess with the specified command line.
     * 
     * @param command the command to execute
     */
    public DefaultWatchdogProcess(String command) {
        this(command, null);
    }

    /**
     * Create a WatchdogProcess with the specified command line and environment.
     * 
     * @param command the command to execute
     * @param environment the environment to pass to the process
     */

    public DefaultWatchdogProcess(String command, String[] environment) {
        this(command, environment, null);
    }

    /**
     * Create a WatchdogProcess with the specified command line, environment and working directory.
     * 
     * @param command the command to execute
     * @param environment the environment to pass to the process
     * @param workingDirectory the working directory directory
     */
    public DefaultWatchdogProcess(String command, String[] environment, File workingDirectory) {
        initialize(parseCommandLine(command), environment, workingDirectory);
    }

    /**
     * Create a WatchdogProcess with the specified command array.
     * 
     * @param commandArray the command array
     */
    public DefaultWatchdogProcess(String[] commandArray) {
        this(commandArray, null);
    }

    /**
     * Create a WatchdogProcess with the specified command array and environment.
     * 
     * @param commandArray the command array
     * @param environment the environment to pass to the process
     */
    public DefaultWatchdogProcess(String[] commandArray, String[] environment) {
        this(commandArray, environment, null);
    }

    /**
     * Create a WatchdogProcess with the specified command array, environment and working directory.
     * 
     * @param commandArray the command array
     * @param environment the environment to pass to the process
     * @param workingDirectory the working directory
     */
    public DefaultWatchdogProcess(String[] commandArray, String[] environment, File workingDirectory) {
        initialize(commandArray, environment, workingDirectory);
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        // Example: {"ls", "-l"} prints as "ls -l " with a trailing space before the closing quote.
        if (commandArray != null) {
            stringBuffer.append("\"");
            for (int i = 0; i < commandArray.length; i++) {
                stringBuffer.append(commandArray[i]).append(" ");
            }
            stringBuffer.append("\"");
        } else {
            stringBuffer.append("null");
        }
        stringBuffer.append(", real process = ").append(this.process);
        // This appends the array reference, not its entries.
        stringBuffer.append(", environment = ").append(this.environment);
        return stringBuffer.append(", working directory = ").append(this.workingDirectory).toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.WatchdogProcess#getCommandArray()
     */
    public String[] getCommandArray() {
        return commandArray;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.WatchdogProcess#getEnvironment()
     */
    public String[] getEnvironment() {
        return environment;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.WatchdogProcess#getWorkingDirectory()
     */
    public File getWorkingDirectory() {
        return workingDirectory;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.WatchdogProcess#getProcess()
     */
    public Process getProcess() {
        return process;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.WatchdogProcess#exec()
     */
    public Process exec() throws IOException {

        // Nothing happens while the process is still running, so calling exec() twice never starts
        // a second copy.
        if (!isRunning()) {
            this.process = Runtime.getRuntime().exec(commandArray, environment, workingDirectory);
            ProcessUtil.redirectProcessIO(this.process);
        }

        return this.process;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.WatchdogProcess#destroy()
     */
    public void destroy() {
        if (isRunning()) {
            process.destroy();
        }
        // The reference is dropped even if the process had already ended, so getProcess() returns
        // null until the next exec().
        this.process = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.WatchdogProcess#isRunning()
     */
    public boolean isRunning() {
        return ProcessUtil.isRunning(this.process);
    }

    /**
     * Initialize the process
     * 
     * @param commandArray the command array
     * @param environment the environment to pass to the process
     * @param workingDirectory the working directory
     */
    protected void initialize(String[] commandArray, String[] environment, File workingDirectory) {

        // The rules are at least one command element, no null element and no null environment
        // entry. A null array fails on length. A blank command line from parseCommandLine ends
        // here with IndexOutOfBoundsException.
        if (commandArray.length == 0) {
            throw new IndexOutOfBoundsException();
        }

        for (int i = 0; i < commandArray.length; i++) {
            if (commandArray[i] == null) {
                throw new NullPointerException();
            }
        }

        if (environment != null) {
            for (int i = 0; i < environment.length; i++) {
                if (environment[i] == null) {
                    throw new NullPointerException();
                }
            }
        }

        // These are copies, so later changes to the caller's arrays do not alter what is
        // relaunched.
        this.commandArray = commandArray.clone();
        // A null environment makes Runtime.exec inherit the current process environment, and a
        // null working directory uses the current one.
        this.environment = (environment != null ? environment.clone() : null);
        this.workingDirectory = workingDirectory;
    }

    /**
     * Parse the command line and return it as a command array.
     * 
     * @param commandLine the command line
     * @return the command line parsed as a command array
     */
    protected String[] parseCommandLine(String commandLine) {

        // This splits on whitespace only (space, tab, newline, carriage return, form feed), and
        // quotes are not honoured. Example: run "a b" gives three tokens: run, "a and b". A null
        // command line fails inside StringTokenizer.
        StringTokenizer stringTokeniser = new StringTokenizer(commandLine);
        int count = stringTokeniser.countTokens();
        String[] results = new String[count];

        for (int i = 0; stringTokeniser.hasMoreTokens(); i++) {
            results[i] = stringTokeniser.nextToken();
        }

        return results;
    }
}
