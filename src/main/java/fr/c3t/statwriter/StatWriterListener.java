package fr.c3t.statwriter;

import java.util.EventListener;

/**
 * Statistic writer listener.
 */
public interface StatWriterListener extends EventListener {
    /**
     * Invoked when a statistic has been written.
     *
     * @param event
     *            statistic writer event
     */
    void statWritten(StatWriterEvent event);

}
