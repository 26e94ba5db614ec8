/*
 * Holds the two child filters shared by AndFilter and OrFilter and gives them null-tolerant tests,
 * so a missing child is treated as accepting every object.
 */
package fr.c3t.util.filter;

/**
 * Base class for filters combining two filters; a null filter accepts everything.
 */
public abstract class CompoundFilter<T, E extends Exception> implements Filter<T, E>
{
	private static final long serialVersionUID = 1L;

	protected Filter<? super T, ? extends E> filter1;
	protected Filter<? super T, ? extends E> filter2;

	public CompoundFilter(Filter<? super T, ? extends E> filter1, Filter<? super T, ? extends E> filter2)
	{
		this.filter1 = filter1;
		this.filter2 = filter2;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Identical instances are equal; otherwise each child must equal its counterpart, with
		// null matching only null.
		return super.equals(obj) || (obj instanceof CompoundFilter && (filter1 == null ? ((CompoundFilter<?, ?>) obj).filter1 == null : filter1.equals(((CompoundFilter<?, ?>) obj).filter1)) && (filter2 == null ? ((CompoundFilter<?, ?>) obj).filter2 == null : filter2.equals(((CompoundFilter<?, ?>) obj).filter2)));
	}

	@Override
	public int hashCode()
	{
		// Combines child hashes as 31 * h1 + h2 with null as 0, consistent with the child
		// comparison in equals.
		return 31 * (filter1 == null ? 0 : filter1.hashCode()) + (filter2 == null ? 0 : filter2.hashCode());
	}

	protected boolean filter1Accepts(T object) throws E
	{
		return filter1 == null || filter1.accept(object);
	}

	protected boolean filter2Accepts(T object) throws E
	{
		return filter2 == null || filter2.accept(object);
	}

}
