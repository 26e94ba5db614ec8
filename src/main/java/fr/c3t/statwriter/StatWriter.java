package fr.c3t.statwriter;

import fr.c3t.component.Component;
import fr.c3t.component.Startable;

import java.util.List;
import java.util.Map;

/**
 * Representation of the statistic writer.
 */
public interface StatWriter extends Component, Startable {
    /**
     * Gets the stat writer name.
     *
     * @return stat writer name
     */
    String getName();

    /**
     * Writes statistics in specified map.
     *
     * @param mapData
     *            map containing statistic data
     *
     * @throws Exception
     *             if something goes wrong
     */
    void writeStat(Map<String, Object> mapData) throws Exception;

    /**
     * Adds a writer.
     *
     * @param writer
     *            writer to be added
     */
    void addWriter(Writer writer);

    /**
     * Gets the list of writers.
     *
     * @return writers
     */
    List<Writer> getWriters();

    /**
     * Adds listener.
     *
     * @param listener
     *            listener to be added
     */
    void addListener(StatWriterListener listener);

    /**
     * Remove listener.
     *
     * @param listener
     *            listener to be removed
     */
    void removeListener(StatWriterListener listener);
}
