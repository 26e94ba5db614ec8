/*
 * Combines two filters so an object passes only when both accept it. The second filter is called
 * only after the first accepts, and a null child counts as accepting through CompoundFilter.
 */
package fr.c3t.util.filter;

/**
 * Accepts object if all is true.
 */
public class AndFilter<T, E extends Exception> extends CompoundFilter<T, E>
{
	private static final long serialVersionUID = 1L;

	public AndFilter(Filter<? super T, ? extends E> filter1, Filter<? super T, ? extends E> filter2)
	{
		super(filter1, filter2);
	}

	@Override
	public boolean accept(T object) throws E
	{
		return filter1Accepts(object) && filter2Accepts(object);
	}

	public static <T, E extends Exception> AndFilter<T, E> get(Filter<? super T, ? extends E> filter1, Filter<? super T, ? extends E> filter2)
	{
		return new AndFilter<T, E>(filter1, filter2);
	}

	/**
	 * Builds a left-nested chain, so get(a, b, c, d) yields And(And(And(a, b), c), d). Tests run
	 * a, b, c, d in order and stop at the first rejection.
	 */
	public static <T, E extends Exception> AndFilter<T, E> get(Filter<? super T, ? extends E> filter1, Filter<? super T, ? extends E> filter2, Filter<? super T, ? extends E>... filters)
	{
		AndFilter<T, E> andFilter = new AndFilter<T, E>(filter1, filter2);
		for (Filter<? super T, ? extends E> filter : filters)
			andFilter = new AndFilter<T, E>(andFilter, filter);

		return andFilter;
	}

}
