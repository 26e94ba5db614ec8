package fr.c3t.statwriter;

import java.util.Map;

/**
 * Default stat writer event.
 *
 */
public class DefaultStatWriterEvent implements StatWriterEvent
{
    /** Event triggered by. */
    private StatWriter statWriter;

    /** Event identifier. */
    private int eventId;

    /** Statistic data. */
    private Map<String, Object> mapData;

    /**
     * Constructor.
     *
     * @param statWriter
     *            event triggered by
     * @param mapData
     *            statistic data
     * @param eventId
     *            event identifier
     */
    public DefaultStatWriterEvent(final StatWriter statWriter,
            final Map<String, Object> mapData, final int eventId) {
        this.eventId = eventId;
        this.statWriter = statWriter;
        // The map is kept by reference, so listeners get the same instance passed to writeStat,
        // including any changes made by writers.
        this.mapData = mapData;
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, Object> getMapData() {
        return mapData;
    }

    /** {@inheritDoc} */
    @Override
    public int getEventId() {
        return eventId;
    }

    /** {@inheritDoc} */
    @Override
    public StatWriter getStatWriter() {
        return statWriter;
    }

}
