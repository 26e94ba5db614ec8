package fr.c3t.statwriter;

import java.io.Serializable;

/**
 * Representation of a filter.
 *
 * @param <T>
 *            filter value
 */
public class Filter<T> implements Serializable {
    /** Serialized ID. */
    private static final long serialVersionUID = 1L;

    /** Filter name. */
    private String name;

    /**
     * Constructor.
     *
     * @param name
     *            name of filter
     */
    public Filter(final String name) {
        this.name = name;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        // Filters are equal by name alone, whatever T is, so same-named instances address the same
        // map entry. name must not be null.
        return obj instanceof Filter && name.equals(((Filter) obj).name);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "filter " + getName();
    }

    /**
     * Gets the filter name.
     *
     * @return name
     */
    public String getName() {
        return name;
    }

}
