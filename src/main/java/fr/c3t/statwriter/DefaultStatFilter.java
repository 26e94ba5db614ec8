/*
 * Holds statistic filter criteria as a map from Filter keys to values, so the fixed criteria (id,
 * media, direction, time range and filter id) sit beside any extra keys added through addFilter.
 * Equality, hash code and text form come from that map alone. When a key is absent, the getters
 * return a default: 0 for the id and -1 for the others.
 */
package fr.c3t.statwriter;

import java.util.HashMap;
import java.util.Map;

public class DefaultStatFilter implements StatFilter
{
	protected static final long serialVersionUID = 1L;

	private Map<Filter<?>, Object> filters = new HashMap<Filter<?>, Object>();

	public DefaultStatFilter()
	{
	}

	public DefaultStatFilter(long id)
	{
		// Delegates to the four-value constructor, so media, direction, both times and the filter
		// id all become -1.
		this(id, -1, -1, -1);
	}

	public DefaultStatFilter(long id, int direction)
	{
		// Passes -1 for everything except id and direction; the int -1 widens to the long filter
		// id.
		this(id, -1, direction, -1, -1, -1);
	}

	public DefaultStatFilter(long id, int mediaID, int timeBegin, int timeEnd)
	{
		this(id, mediaID, -1, timeBegin, timeEnd);
	}

	public DefaultStatFilter(long id, int mediaID, int direction, int timeBegin, int timeEnd)
	{
		this(id, mediaID, direction, timeBegin, timeEnd, -1L);
	}

	public DefaultStatFilter(long id, int mediaID, int direction, int timeBegin, int timeEnd, long filterId)
	{
		// Every value is stored, -1 included, so a filter built here never equals one from the
		// no-argument constructor, whose map starts empty.
		setID(id);
		setMedia(mediaID);
		setDirection(direction);
		setTimeBegin(timeBegin);
		setTimeEnd(timeEnd);
		setFilterId(filterId);
	}

	public DefaultStatFilter(StatFilter filter)
	{
		this(filter.getID(), filter.getRealMedia(), filter.getDirection(), filter.getTimeBegin(), filter.getTimeEnd(), filter.getFilterId());
		// Only a DefaultStatFilter source contributes its extra keys; other implementations supply
		// just the six fixed values.
		if (filter instanceof DefaultStatFilter)
		{
			filters.putAll(((DefaultStatFilter) filter).filters);
		}
	}

	@Override
    public boolean equals(Object obj)
	{
		return obj instanceof DefaultStatFilter && filters.equals(((DefaultStatFilter) obj).filters);
	}

	@Override
    public int hashCode()
	{
		return filters.hashCode();
	}

	@Override
    public String toString()
	{
		return filters.toString();
	}

	// //////////////////////////////////////////////////////////////////////////////////
	//			setter/getter
	// //////////////////////////////////////////////////////////////////////////////////

	@Override
    public void setID(long id)
	{
		addFilter(ID, id);
	}

	@Override
    public long getID()
	{
		Long id = getFilterValue(ID);
		return id != null ? id.longValue() : 0;
	}

	@Override
    public void setMedia(int mediaID)
	{
		filters.put(MEDIA, mediaID);
	}

	@Override
    public int getMedia()
	{
		int media = getRealMedia();

		if (media == -1)
		{
			return -1;
		}
		else
		{
			// Shifts the stored value down by 3 except for -1, e.g. stored 5 returns 2.
			return media - 3;
		}
	}

	@Override
    public void setTimeBegin(int timeBegin)
	{
		addFilter(TIME_BEGIN, timeBegin);
	}

	@Override
    public int getTimeBegin()
	{
		Integer timeBegin = getFilterValue(TIME_BEGIN);
		return timeBegin != null ? timeBegin.intValue() : -1;
	}

	@Override
    public void setTimeEnd(int timeEnd)
	{
		addFilter(TIME_END, timeEnd);
	}

	@Override
    public int getTimeEnd()
	{
		Integer timeEnd = getFilterValue(TIME_END);
		return timeEnd != null ? timeEnd.intValue() : -1;
	}

	@Override
    public void setDirection(int direction)
	{
		addFilter(DIRECTION, direction);
	}

	@Override
    public int getDirection()
	{
		Integer direction = getFilterValue(DIRECTION);
		return direction != null ? direction.intValue() : -1;
	}

	@Override
	public int getRealMedia()
	{
		Integer media = getFilterValue(MEDIA);
		return media != null ? media.intValue() : -1;
	}

	@Override
    public long getFilterId()
	{
		Long value = getFilterValue(FILTER_ID);
		return value != null ? value.longValue() : -1;
	}

	@Override
    public void setFilterId(long filterId)
	{
		addFilter(FILTER_ID, filterId);
    }

    @Override
	public <T> void addFilter(Filter<T> filter, T value)
	{
		filters.put(filter, value);
	}

    @Override
	public <T> T getFilterValue(Filter<T> filter)
	{
		return getFilterValue(filter, null);
    }

    @Override
	@SuppressWarnings("unchecked")
	public <T> T getFilterValue(Filter<T> filter, T defaultValue)
	{
		// Keys match by filter name, and the unchecked cast assumes the entry holds that filter's
		// type, otherwise the caller's assignment throws ClassCastException; a stored null counts
		// as absent and yields defaultValue.
		T value = (T) filters.get(filter);
		return value != null ? value : defaultValue;
    }

	public void addAll(DefaultStatFilter statFilter)
	{
		filters.putAll(statFilter.filters);
	}

	protected void clear()
	{
		filters.clear();
	}
}
