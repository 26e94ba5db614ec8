/*
 * Inverts a single wrapped filter, accepting exactly the objects it rejects and passing on any
 * exception it throws.
 */
package fr.c3t.util.filter;

/**
 * Accepts object if filter does not accept (negation of filter).
 */
public class NotFilter<T, E extends Exception> implements Filter<T, E>
{
	private static final long serialVersionUID = 1L;

	private Filter<? super T, ? extends E> filter;

	public NotFilter(Filter<? super T, ? extends E> filter)
	{
		this.filter = filter;
	}

	public boolean accept(T object) throws E
	{
		// Unlike CompoundFilter, the wrapped filter is called directly, so it must not be null.
		return !filter.accept(object);
	}

	public static <T, E extends Exception> NotFilter<T, E> get(Filter<? super T, ? extends E> filter1)
	{
		return new NotFilter<T, E>(filter1);
	}

}
