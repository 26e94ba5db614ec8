/*
 * Turns each comparison kind into a call to one WhereClause method, through a constant-specific
 * body of the abstract fill. Values are read by position. The first ten constants use only
 * values[0] and ignore the rest, while BETWEEN and NOT_BETWEEN read two values. The comparison
 * operators pass the value object unchanged, but CONTAINS, DOES_NOT_CONTAIN, LIKE and NOT_LIKE
 * convert it with toString, so a null value there throws NullPointerException.
 */
package fr.c3t.sql;

/**
 * Define basic operator for column and values to fill a where clause
 */
public enum SqlOperator {

    /**
     * For a condition on c with values 5 and 7, only 5 is used and is passed as an Integer.
     */
    EQUALS {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addEqual(column, values[0]);
        }
    },
    DIFFERS {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addDifferent(column, values[0]);
        }
    },
    GREATER {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addGreater(column, values[0]);
        }
    },
    GREATER_OR_EQUAL {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addGreaterOrEqual(column, values[0]);
        }
    },
    LOWER {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addLower(column, values[0]);
        }
    },
    LOWER_OR_EQUAL {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addLowerOrEqual(column, values[0]);
        }
    },
    /**
     * The value is passed as text, so an Integer 12 becomes "12".
     */
    CONTAINS {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addContains(column, values[0].toString());
        }
    },
    DOES_NOT_CONTAIN {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addDoesNotContain(column, values[0].toString());
        }
    },
    /**
     * The value is passed on as text with toString; any wildcards must already be in it or be
     * added by WhereClause.
     */
    LIKE {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addLike(column, values[0].toString());
        }
    },
    NOT_LIKE {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addNotLike(column, values[0].toString());
        }
    },
    /**
     * Needs at least two values; an array of length one throws ArrayIndexOutOfBoundsException.
     */
    BETWEEN {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addBetween(column, values[0], values[1]);
        }
    },
    NOT_BETWEEN {
        @Override
        public void fill(WhereClause whereClause,
                         String column,
                         Object[] values) {
            whereClause.addNotBetween(column, values[0], values[1]);
        }
    };

    /**
     * An empty values array throws ArrayIndexOutOfBoundsException for every constant, since each
     * one reads values[0].
     */
    public abstract void fill(WhereClause whereClause,
                              String column,
                              Object[] values);

}
