package fr.c3t.lang.watchdog;

import java.io.File;
import java.io.IOException;

/**
 * Contain a process and check if it's running.
 */
public interface WatchdogProcess {

    /**
     * Return the command array used.
     * 
     * @return the command array used.
     */
    public String[] getCommandArray();

    /**
     * Return the environment
     * 
     * @return the environment
     */
    public String[] getEnvironment();

    /**
     * Return the working directory
     * 
     * @return the working directory
     */
    public File getWorkingDirectory();

    /**
     * Return the real {@link Process} correspondent
     * 
     * @return the real {@link Process} correspondent
     */
    public Process getProcess();

    /**
     * Execute the process.
     * 
     * @throws IOException if the process cannot be executed
     * @return the underlying process
     */
    public Process exec() throws IOException;

    /**
     * Destroy the process.
     */
    public void destroy();

    /**
     * Check if the process is running
     * 
     * @return <code>true</code> if the process is running, else <code>false</code>
     */
    public boolean isRunning();
}
