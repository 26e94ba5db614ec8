package fr.c3t.lang.watchdog;

/**
 * Check every process registered are running. If not, destroy it and relaunch it. Process are checked with a
 * specified frequency.
 */
public interface Watchdog {

    /**
     * Add a process to the watchdog list
     * 
     * @param process the process to add to the watchdog list
     */
    public void add(WatchdogProcess process);

    /**
     * Remove a process from the watchdog list
     * 
     * @param process the process to remove from the watchdog list
     */
    public void remove(WatchdogProcess process);

    /**
     * Remove all registered processes from the watchdog list
     */
    public void clear();

    /**
     * Return the frequency used to check whether process are running or not
     * 
     * @return the frequency used to check whether process are running or not
     */
    public long getCheckFrequency();

    /**
     * Set the frequency to use to check whether process are running or not
     * 
     * @param checkFrequency the frequency to use to check whether process are running or not
     */
    public void setCheckFrequency(long checkFrequency);
}
