package fr.c3t.lang.watchdog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Check if each process registered are running. If not, destroy it and relaunch it. Process are checked with the
 * {@link #DEFAULT_CHECK_FREQUENCY default frequency} or a specified one.
 */
public class DefaultWatchdog implements Watchdog {
    /** Logger instance */
    static private Logger logger = Logger.getLogger(DefaultWatchdog.class);

    /** Default check frequency */
    public static final long DEFAULT_CHECK_FREQUENCY = 5000L;

    /** Watchdog instance */
    private static Watchdog watchdog;

    /** All existing {@link WatchdogProcess} */
    private List watchdogProcesses = new ArrayList();

    /** {@link Timer} used */
    private static Timer timer;

    /** Frequency to use to check whether process are running or not */
    private long checkFrequency = DEFAULT_CHECK_FREQUENCY;

    /** {@link TimerTask} checking if process are running */
    private TimerTask checkProcessTask;

    /**
     * Create a watchdog with {@link #DEFAULT_CHECK_FREQUENCY default check frequency}.
     */
    public DefaultWatchdog() {}

    /**
     * Create a watchdog with the specified check frequency.
     * 
     * @param checkFrequency the check frequency
     */
    public DefaultWatchdog(long checkFrequency) {
        this.checkFrequency = checkFrequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.Watchdog#add(fr.c3t.lang.watchdog.WatchdogProcess)
     */
    public void add(WatchdogProcess process) {
        synchronized (watchdogProcesses) {
            watchdogProcesses.add(process);
            // The timer is static and created lazily under the class lock, nested inside the list
            // lock. getInstance() takes only the class lock, so the two locks are never taken in
            // reverse order. As a daemon thread the timer does not keep the JVM alive.
            synchronized (DefaultWatchdog.class) {
                if (timer == null) {
                    timer = new Timer("Watchdog timer", true);
                }
            }
            // A cancelled TimerTask cannot be scheduled again, so remove() and clear() set this to
            // null and the next add() creates a new one. With delay 0 the first check runs at
            // once, then every checkFrequency ms. The frequency is read only here, so
            // setCheckFrequency() only affects a task created later.
            if (checkProcessTask == null) {
                // create the timer task used to check if processes are still
                // running
                timer.schedule(checkProcessTask = new TimerTask() {

                    /*
                     * (non-Javadoc)
                     * 
                     * @see java.util.TimerTask#run()
                     */
                    public void run() {
                        // Everything is caught because an exception leaving run() kills the Timer
                        // thread and cancels the tasks of every instance, since all of them share
                        // the static timer.
                        try {
                            // This is the same lock as add(), remove() and clear(), so the list
                            // cannot change during iteration. A slow exec() holds those calls back
                            // until the pass ends.
                            synchronized (watchdogProcesses) {
                                Iterator ii = watchdogProcesses.iterator();
                                while (ii.hasNext()) {
                                    WatchdogProcess process = (WatchdogProcess) ii.next();
                                    if (!process.isRunning()) {
                                        try {
                                            logger.warn("Watchdog has detected that process " + process + " is down. Relaunching it...");
                                            // The process is destroyed first so that exec() finds
                                            // it not running and starts a new one.
                                            process.destroy();
                                            process.exec();
                                        } catch (IOException e) {
                                            logger.error("cannot relaunch process " + process + " ?!", e);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            logger.error("uncaught error in timer task ?!", t);
                        }
                    }
                }, 0, checkFrequency);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.Watchdog#remove(fr.c3t.lang.watchdog.WatchdogProcess)
     */
    public void remove(WatchdogProcess process) {
        if (process != null) {
            synchronized (watchdogProcesses) {
                watchdogProcesses.remove(process);
                // The task stops when the last process is removed, but the shared timer thread is
                // kept for later add() calls.
                if (watchdogProcesses.isEmpty() && (checkProcessTask != null)) {
                    checkProcessTask.cancel();
                    checkProcessTask = null;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.Watchdog#clear()
     */
    public void clear() {
        synchronized (watchdogProcesses) {
            watchdogProcesses.clear();
            if (checkProcessTask != null) {
                checkProcessTask.cancel();
                checkProcessTask = null;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.Watchdog#getCheckFrequency()
     */
    public long getCheckFrequency() {
        return this.checkFrequency;
    }

    /*
     * (non-Javadoc)
     * 
     * @see fr.c3t.lang.watchdog.Watchdog#setCheckFrequency(long)
     */
    public void setCheckFrequency(long checkFrequency) {
        if (checkFrequency <= 0) {
            throw new IllegalArgumentException("parameter checkFrequency cannot be <= 0 ?!");
        }
        this.checkFrequency = checkFrequency;
    }

    /**
     * Return an instance of Watchdog
     * 
     * @return an instance of Watchdog
     */
    public static Watchdog getInstance() {
        // One shared instance, created on first call with the default frequency.
        synchronized (DefaultWatchdog.class) {
            if (DefaultWatchdog.watchdog == null) {
                DefaultWatchdog.watchdog = new DefaultWatchdog();
            }
            return DefaultWatchdog.watchdog;
        }
    }
}
