package fr.c3t.statwriter;

import java.io.Serializable;

/**
 * Statistic filter interface.
 */
public interface StatFilter extends Serializable
{
    /** Filter for statistic identifier. */
    static final Filter<Long> ID = new Filter<Long>("Id");

    /** Filter for statistic media. */
	static final Filter<Integer> MEDIA = new Filter<Integer>("Media");

    /** Filter for statistic start time. */
    static final Filter<Integer> TIME_BEGIN = new Filter<Integer>("TimeBegin");

    /** Filter for statistic ending time. */
    static final Filter<Integer> TIME_END = new Filter<Integer>("TimeEnd");

    /** Filter for statistic filter identifier. */
    static final Filter<Long> FILTER_ID = new Filter<Long>("FilterId");

    /** Filter for statistic direction. */
    static final Filter<Integer> DIRECTION = new Filter<Integer>("Direction");

    /**
	 * Sets the identifier of statistics.
	 *
	 * @param id
	 *                identifier of statistic to be retrieved
	 */
	void setID(long id);

    /**
	 * Gets the identifier of statistics.
	 *
	 * @return statistic identifier
	 */
    long getID();

    /**
	 * Sets the media number.
	 *
	 * @param mediaID
	 *                media identifier
	 */
	void setMedia(int mediaID);

    /**
	 * Gets the media number.
	 *
	 * @return media identifier
	 */
	int getMedia();

    /**
	 * Sets the minimum hour number of statistics.
	 *
	 * @param timeBegin
	 *                minimum hour number
	 */
    void setTimeBegin(int timeBegin);

    /**
	 * Gets the minimum hour number of statistics.
	 *
	 * @return minimum hour number
	 */
    int getTimeBegin();

    /**
	 * Sets the maximum hour number of statistics.
	 *
	 * @param timeEnd
	 *                maximum hour number
	 */
    void setTimeEnd(int timeEnd);

    /**
	 * Gets the maximum hour number of statistics.
	 *
	 * @return maximum hour number
	 */
    int getTimeEnd();

    /**
	 * Sets the direction number.
	 *
	 * @param direction
	 *                direction number
	 */
	void setDirection(int direction);

    /**
	 * Gets the direction number.
	 *
	 * @return direction number
	 */
	int getDirection();

	/**
	 * Gets the real media number.
	 * Attention 0 is special : it corresponds to -3, -2 is incorrect...
	 *
	 * @return real media identifier
	 *
	 * @see #getMedia()
	 */
	int getRealMedia();

	/**
	 * This sets the value stored under FILTER_ID. In DefaultStatFilter, an unset value reads as
	 * -1, and the constructors store -1 when no filter identifier is given.
	 */
	void setFilterId(long filterId);
	long getFilterId();

    /**
     * Adds a filter value.
     *
     * @param filter
     *            filter to be set
     * @param value
     *            value of filter
     *
     * @param <T>
     *            type of value
     */
    <T> void addFilter(Filter<T> filter, T value);

    /**
     * Gets a filter value.
     *
     * @param filter
     *            filter to be retrieved
     *
     * @param <T>
     *            type of value
     *
     * @return value for this filter
     */
    <T> T getFilterValue(Filter<T> filter);

    /**
     * Gets a filter value.
     *
     * @param filter
     *            filter to be retrieved
     * @param defaultValue
     *            default value
     *
     * @param <T>
     *            type of value
     *
     * @return value for this filter, default value if no value specified
     */
    <T> T getFilterValue(Filter<T> filter, T defaultValue);
}
