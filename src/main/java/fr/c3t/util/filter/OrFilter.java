/*
 * Accepts an object when either child filter accepts it, consulting the second only after the
 * first rejects.
 */
package fr.c3t.util.filter;

public class OrFilter<T, E extends Exception> extends CompoundFilter<T, E>
{
	private static final long serialVersionUID = 1L;

	public OrFilter(Filter<? super T, ? extends E> filter1, Filter<? super T, ? extends E> filter2)
	{
		super(filter1, filter2);
	}

	@Override
	public boolean accept(T object) throws E
	{
		// A null child counts as accepting, so OrFilter(null, f) accepts every object without
		// calling f.
		return filter1Accepts(object) || filter2Accepts(object);
	}

	public static <T, E extends Exception> OrFilter<T, E> get(Filter<? super T, ? extends E> filter1, Filter<? super T, ? extends E> filter2)
	{
		return new OrFilter<T, E>(filter1, filter2);
	}

}
