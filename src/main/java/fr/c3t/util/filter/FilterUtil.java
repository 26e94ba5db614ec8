/*
 * Applies filters to collections by copying accepted elements, removing rejected ones in place, or
 * counting accepted ones. Each has a variant that logs and skips elements whose test throws. A
 * null collection gives an empty result, and a null filter keeps everything. It also builds
 * filters from regular expressions and wildcard patterns.
 */
package fr.c3t.util.filter;

import fr.c3t.util.Strings;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class FilterUtil
{
	private static Logger logger = Logger.getLogger(FilterUtil.class);

	public static <T, E extends Exception> List<T> select(Collection<T> collection, Filter<? super T, E> filter) throws E
	{
		// Results go into a new list in iteration order; select itself leaves the source
		// collection unchanged.
		List<T> filtered = new LinkedList<T>();
		if (collection != null)
			for (T object : collection)
			{
				if (filter != null && !filter.accept(object))
					continue;

				filtered.add(object);
			}

		return filtered;
	}

	public static <T> List<T> caughtSelect(Collection<T> collection, Filter<? super T, ? extends Exception> filter)
	{
		List<T> filtered = new LinkedList<T>();
		if (collection != null)
			for (T object : collection)
			{
				try
				{
					if (filter != null && !filter.accept(object))
						continue;

					filtered.add(object);
				}
				catch (Exception e)
				{
					// An element whose test throws is left out of the result, and the loop moves
					// on.
					logger.error("cannot filter " + object + " with " + filter + " ?!", e);
				}
			}

		return filtered;
	}

	public static <T, E extends Exception> void removeRejected(Collection<T> collection, Filter<? super T, E> filter) throws E
	{
		// A null filter removes nothing. The collection's iterator must support remove.
		if (collection != null && filter != null)
		{
			Iterator<T> it = collection.iterator();
			while (it.hasNext())
			{
				T object = it.next();
				if (!filter.accept(object))
					it.remove();
			}
		}
	}

	public static <T> void caughtRemoveRejected(Collection<T> collection, Filter<? super T, ? extends Exception> filter)
	{
		if (collection != null && filter != null)
		{
			Iterator<T> it = collection.iterator();
			while (it.hasNext())
			{
				T object = it.next();
				try
				{
					if (!filter.accept(object))
						it.remove();
				}
				catch (Exception e)
				{
					// Here a throwing test keeps the element, since only an explicit rejection
					// removes it.
					logger.error("cannot filter " + object + " with " + filter + " ?!", e);
				}
			}
		}
	}

	public static <T, E extends Exception> int count(Collection<T> collection, Filter<? super T, E> filter) throws E
	{
		int count = 0;
		if (collection != null)
			for (T object : collection)
			{
				if (filter != null && !filter.accept(object))
					continue;

				++count;
			}

		return count;
	}

	public static <T> int caughtCount(Collection<T> collection, Filter<? super T, ? extends Exception> filter)
	{
		int count = 0;
		if (collection != null)
			for (T object : collection)
			{
				try
				{
					if (filter != null && !filter.accept(object))
						continue;

					++count;
				}
				catch (Exception e)
				{
					logger.error("cannot filter " + object + " with " + filter + " ?!", e);
				}
			}

		return count;
	}

	public static Filter<Object, Exception> newRegexFilter(String regex)
	{
		Pattern pattern = null;
		// An empty or uncompilable expression yields no pattern, and the method returns null,
		// which the filter helpers treat as accepting everything.
		if (!Strings.isEmpty(regex))
			try
			{
				pattern = Pattern.compile(regex);
			}
			catch (Exception e)
			{
				pattern = null;
			}

		if (pattern != null)
		{
			final Pattern finalPattern = pattern;
			return new Filter<Object, Exception>()
			{
				public boolean accept(Object object) throws Exception
				{
					// Uses find, so the pattern may match anywhere in toString(): b matches abc.
					return finalPattern.matcher(object.toString()).find();
				}

			};
		}
		return null;
	}

	public static Filter<Object, Exception> newSimpleRegexFilter(String regex)
	{
		// Turns wildcards into a case-insensitive regex: a*b? becomes (?i)a.*b.?, so ? matches
		// zero or one character. Other regex characters pass through unescaped.
		return newRegexFilter("(?i)" + regex.replace("*", ".*").replace("?", ".?"));
	}

}
