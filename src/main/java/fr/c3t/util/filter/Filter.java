/*
 * Defines a serializable test on objects whose accept may throw E, plus two constant filters:
 * YesFilter accepts every object and NoFilter rejects every object.
 */
package fr.c3t.util.filter;

import java.io.Serializable;

public interface Filter<T, E extends Exception> extends Serializable
{
	public boolean accept(T object) throws E;

	final public static class YesFilter<T, E extends Exception> implements Filter<T, E>
	{
		private static final long serialVersionUID = 1L;

		public boolean accept(T object)
		{
			return true;
		}

	}

	final public static class NoFilter<T, E extends Exception> implements Filter<T, E>
	{
		private static final long serialVersionUID = 1L;

		public boolean accept(T object)
		{
			return false;
		}

	}

}
