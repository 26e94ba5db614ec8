package fr.c3t.statwriter;

import java.util.Map;

/**
 * Statistic writer event.
 */
public interface StatWriterEvent {
    /** Statistic has been written. */
    static final int STAT_WRITTEN = 1;

    /**
     * Gets event data.
     *
     * @return the event data
     */
    Map<String, Object> getMapData();

    /**
     * Gets event id.
     *
     * @return the event id
     */
    int getEventId();

    /**
     * Gets the generating stat writer.
     *
     * @return the generating stat writer
     */
    StatWriter getStatWriter();
}
