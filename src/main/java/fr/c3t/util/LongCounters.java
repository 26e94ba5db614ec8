/*
 * Keeps long counts under arbitrary keys, where each entry holds either a plain Long or a nested
 * LongCounters whose total stands for its value. The Number methods and getCount sum all entries,
 * and nested counters add in their own totals recursively through longValue. add, set and merge
 * change one level, while getReversed, getChildLevelRemoved and getFirstLevelRemoved build new,
 * restructured trees. Those three cast the values of the levels they walk to LongCounters, so they
 * need a uniformly nested structure.
 */
package fr.c3t.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <code>LongCounters</code> holds long counters indexed by arbitrary keys.
 * A counter value can be either a plain long value or a nested
 * <code>LongCounters</code>, whose total counts as the value. Counters can be
 * set, incremented, decremented, merged and restructured.<br><br>This class is
 * <em>not</em> thread-safe.
 */
public class LongCounters extends Number implements Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * A key maps to exactly one Long or one nested LongCounters, never both.
     */
    private Map<Object, Number> map = new HashMap<Object, Number>();

    public LongCounters()
    {
    }

    /**
     * Nested counters are copied recursively, and immutable Long values are shared, so later
     * changes to either side never reach the other.
     */
    public LongCounters(LongCounters longCounters)
    {
        for (Iterator<Map.Entry<Object, Number>> iter = longCounters.map.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Object, Number> me = iter.next();
            if (me.getValue() instanceof LongCounters)
                this.map.put(me.getKey(), new LongCounters((LongCounters)me.getValue()));
            else
                this.map.put(me.getKey(), me.getValue());
        }
    }

    public Object clone()
    {
        return new LongCounters(this);
    }

    public int intValue()
    {
        // The cast truncates, so a total beyond the int range wraps around.
        return (int)getCount();
    }

    public long longValue()
    {
        return getCount();
    }

    public float floatValue()
    {
        return getCount();
    }

    public double doubleValue()
    {
        return getCount();
    }

    public String toString()
    {
        return map.toString();
    }

    public void reset()
    {
        map.clear();
    }

    /**
     * Integer and Long boxes of the same number are different keys, because Integer.equals(Long)
     * is false; reset(5) and reset(5L) touch different entries.
     */
    public long reset(int key)
    {
        return reset(new Integer(key));
    }

    public long reset(long key)
    {
        return reset(new Long(key));
    }

    public long reset(Object key)
    {
        // Returns the removed entry's value (a nested entry gives its total), or 0 when the key
        // was absent.
        Number result = map.remove(key);
        return result != null? result.longValue(): 0;
    }

    public long increment(int key)
    {
        return increment(new Integer(key));
    }

    public long increment(long key)
    {
        return increment(new Long(key));
    }

    public long increment(Object key)
    {
        return add(key, 1);
    }

    public long decrement(int key)
    {
        return decrement(new Integer(key));
    }

    public long decrement(long key)
    {
        return decrement(new Long(key));
    }

    public long decrement(Object key)
    {
        return add(key, -1);
    }

    public long add(int key, long value)
    {
        return add(new Integer(key), value);
    }

    public long add(long key, long value)
    {
        return add(new Long(key), value);
    }

    public long add(Object key, long value)
    {
        // The current value (0 if absent, the total if nested) plus the delta replaces the entry
        // with a Long. For example, with "a" holding {x=2, y=3}, add("a", 1) stores a plain 6 and
        // drops the nested level.
        Long result = new Long(getCount(key) + value);
        map.put(key, result);
        return result;
    }

    public void set(int key, long value)
    {
        set(new Integer(key), value);
    }

    public void set(long key, long value)
    {
        set(new Long(key), value);
    }

    public void set(Object key, long value)
    {
        // Overwrites any existing entry, including a nested LongCounters.
        map.put(key, new Long(value));
    }

    // longCounters is unchanged
    public void merge(LongCounters longCounters)
    {
        for (Iterator<Map.Entry<Object, Number>> iter = longCounters.map.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Object, Number> me = iter.next();
            if (me.getValue() instanceof LongCounters)
            {
                Number n = map.get(me.getKey());

                // A missing key gets an empty nested counter here, so the recursive merge below
                // reproduces the source's structure.
                if (n == null)
                    n = getLongCounters(me.getKey());

                // If the local entry is a plain Long, the nested source's total is added to it
                // instead. For example, local a=4 merged with {a={x=1, y=2}} gives a=7.
                if (n instanceof LongCounters)
                    ((LongCounters)n).merge((LongCounters)me.getValue());
                else
                    add(me.getKey(), me.getValue().longValue());
            }
            else
                add(me.getKey(), me.getValue().longValue());
        }
    }

    public long getCount()
    {
        long result = 0;
        for (Iterator<Number> iter = map.values().iterator(); iter.hasNext();)
            result += iter.next().longValue();
        return result;
    }

    public long getCount(int key)
    {
        return getCount(new Integer(key));
    }

    public long getCount(long key)
    {
        return getCount(new Long(key));
    }

    public long getCount(Object key)
    {
        Number result = map.get(key);
        return result != null? result.longValue(): 0;
    }

    public LongCounters getLongCounters(int key)
    {
        return getLongCounters(new Integer(key));
    }

    public LongCounters getLongCounters(long key)
    {
        return getLongCounters(new Long(key));
    }

    public LongCounters getLongCounters(Object key)
    {
        // Throws ClassCastException when the key holds a Long; on a miss, it stores a new empty
        // counter, so even a lookup adds the key.
        LongCounters result = (LongCounters)map.get(key);
        if (result == null)
        {
            result = new LongCounters();
            map.put(key, result);
        }
        return result;
    }

    public Map getMap()
    {
        // Only the top level is read-only; nested LongCounters values are returned as they are and
        // remain mutable.
        return Collections.unmodifiableMap(map);
    }

    public long getChildCount(int key)
    {
        return getChildCount(new Integer(key));
    }

    public long getChildCount(long key)
    {
        return getChildCount(new Long(key));
    }

    /**
     * A nested entry adds its count for the key, and a plain Long adds its whole value whatever
     * the key. For example, {a={k=2, j=1}, b=5}.getChildCount("k") gives 2+5=7.
     */
    public long getChildCount(Object key)
    {
        long childCount = 0;
        for (Iterator<Number> iter = map.values().iterator(); iter.hasNext();)
        {
            Number n = iter.next();
            if (n instanceof LongCounters)
                childCount += ((LongCounters)n).getCount(key);
            else
                childCount += n.longValue();
        }
        return childCount;
    }

    /**
     * Swaps the first two key levels, so {a={x=1}} becomes {x={a=1}}; deeper levels are merged
     * under the swapped pair.
     */
    public LongCounters getReversed()
    {
        LongCounters result = new LongCounters();
        for (Iterator<Map.Entry<Object, Number>> iter = map.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Object, Number> mapEntry = iter.next();
            for (Iterator<Map.Entry<Object, Number>> iter2 = ((LongCounters)mapEntry.getValue()).map.entrySet().iterator(); iter2.hasNext();)
            {
                Map.Entry<Object, Number> mapEntry2 = iter2.next();
                if (mapEntry2.getValue() instanceof LongCounters)
                    result.getLongCounters(mapEntry2.getKey()).getLongCounters(mapEntry.getKey()).merge((LongCounters)mapEntry2.getValue());
                else
                    result.getLongCounters(mapEntry2.getKey()).add(mapEntry.getKey(), mapEntry2.getValue().longValue());
            }
        }
        return result;
    }

    /**
     * Drops the second key level by merging each first-level entry's nested counters. For example,
     * {a={x={p=1}, y={p=2}}} becomes {a={p=3}}.
     */
    public LongCounters getChildLevelRemoved()
    {
        LongCounters result = new LongCounters();

        for (Iterator<Map.Entry<Object, Number>> iter = map.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry<Object, Number> mapEntry = iter.next();

            LongCounters tmp = new LongCounters();
            for (Iterator<Number> iter2 = ((LongCounters)mapEntry.getValue()).map.values().iterator(); iter2.hasNext();)
                tmp.merge((LongCounters)iter2.next());

            result.getLongCounters(mapEntry.getKey()).merge(tmp);
        }
        return result;
    }

    /**
     * Merges all first-level nested counters into one. For example, {a={x=1}, b={x=2, y=1}}
     * becomes {x=3, y=1}.
     */
    public LongCounters getFirstLevelRemoved()
    {
        LongCounters result = new LongCounters();
        for (Iterator<Number> iter = map.values().iterator(); iter.hasNext();)
            result.merge((LongCounters)iter.next());
        return result;
    }
}
