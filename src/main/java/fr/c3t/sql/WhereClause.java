package fr.c3t.sql;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Where clause for queries<br>
 */
public class WhereClause implements Serializable
{
    /** UID */
    protected static final long serialVersionUID = 1L;
    /** DESC */
    private static final String DESC = " DESC ";
    /** ASC */
    private static final String ASC = " ASC ";
    private static final String AND = " AND ";
    private static final String OR = " OR ";

    private static final String BETWEEN = " BETWEEN ";
    private static final String NOT_BETWEEN = " NOT BETWEEN ";

    private static final String IN = " IN ";

    private static final String IS_NULL = " IS NULL ";
    private static final String IS_NOT_NULL = " IS NOT NULL ";

    private static final String LIKE = " LIKE ";
    private static final String NOT_LIKE = " NOT LIKE ";


    /**
     * Keywords carry spaces on both sides so they can be appended straight after any fragment.
     */
    private static final String ORDER_BY = " ORDER BY ";
    private static final String GROUP_BY = " GROUP BY ";
    private static final String WHERE = " WHERE ";

    /** Filter */
    private StringBuilder condition;

    /** Values corresponding to the ? values tags */
    private List<Object> values = new LinkedList<>();

    /** Liaison logique par ET ? */
    private boolean and;

    /** Order by clause */
    private StringBuilder orderBy;

    /** Group by clause */
    private StringBuilder groupBy;

    /**
     * Constructor
     */
    public WhereClause()
    {
        // Starts with empty buffers, no values and AND mode.
        clear();
    }

    /**
     * A null source gives an empty clause in AND mode. The buffers are copied, so later edits do
     * not reach the source. The values list is new but holds the same value objects.
     */
    public WhereClause(WhereClause whereClause)
    {
        if (whereClause != null)
        {
            condition = new StringBuilder(whereClause.condition);
            values.addAll(whereClause.values);
            and = whereClause.and;
            orderBy = new StringBuilder(whereClause.orderBy);
            groupBy = new StringBuilder(whereClause.groupBy);
        }
        else
        {
            clear();
        }
    }

    /**
     * Reset the condition
     */
    public void clear()
    {
        condition = new StringBuilder();
        values.clear();
        // Reuse after setModeOr goes back to AND joining.
        and = true;
        orderBy = new StringBuilder();
        groupBy = new StringBuilder();
    }

    /**
     * Adds simply a String to the filter, adding automatically the logical operator
     * between the previous filter and this one
     * @param condition Filter to be added
     * @param value Value to be added
     */
    public void add(String condition, Object value)
    {
        // The single value belongs to the one ? the caller puts in condition. Values must stay in
        // the same order as the ? marks.
        addValue(value);
        add(condition);
    }

    /**
     * Adds simply a String to the filter, adding automatically the logical operator
     * between the previous filter and this one
     * @param condition Filter to be added
     * @param value Value to be added
     */
    public void add(String condition, long value)
    {
        // Unlike the int overloads, a long is bound as a parameter, not written inline.
        add(condition, new Long(value));
    }

    /**
     * Add a value to be set into the statement
     * @param value Value to be added
     */
    public void addValue(Object value)
    {
        // Null is never bound. Null comparisons go through addNull and addNotNull instead.
        if (value == null)
        {
            throw new NullPointerException("value is null");
        }

        values.add(value);
    }

    /**
     * name = ?
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addEqual(String name, Object value)
    {
        // A null value becomes "name IS NULL", because "= ?" bound to null matches no row in SQL.
        if (value != null)
        {
            add(name + " = ?", value);
        }
        else
        {
            addNull(name);
        }
    }

    /**
     * name = value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addEqual(String name, long value)
    {
        addEqual(name, new Long(value));
    }

    /**
     * name = value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addEqual(String name, int value)
    {
        // The int is written as a literal and no value is recorded, so the ? count is unchanged.
        // The other int overloads follow the same rule.
        add(name + " = " + value);
    }

    /**
     * name <= value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addLowerOrEqual(String name, Object value)
    {
        add(name + " <= ?", value);
    }

    /**
     * name <= value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addLowerOrEqual(String name, long value)
    {
        addLowerOrEqual(name, new Long(value));
    }

    /**
     * name <= value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addLowerOrEqual(String name, int value)
    {
        add(name + " <= " + value);
    }

    /**
     * name < value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addLower(String name, Object value)
    {
        add(name + " < ?", value);
    }

    /**
     * name < value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addLower(String name, long value)
    {
        addLower(name, new Long(value));
    }

    /**
     * name < value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addLower(String name, int value)
    {
        add(name + " < " + value);
    }

    /**
     * name >= value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addGreaterOrEqual(String name, Object value)
    {
        add(name + " >= ?", value);
    }

    /**
     * name >= value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addGreaterOrEqual(String name, long value)
    {
        addGreaterOrEqual(name, new Long(value));
    }

    /**
     * name >= value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addGreaterOrEqual(String name, int value)
    {
        add(name + " >= " + value);
    }

    /**
     * name > value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addGreater(String name, Object value)
    {
        add(name + " > ?", value);
    }

    /**
     * name > value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addGreater(String name, long value)
    {
        addGreater(name, new Long(value));
    }

    /**
     * name > value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addGreater(String name, int value)
    {
        add(name + " > " + value);
    }

    /**
     * name <> value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addDifferent(String name, int value)
    {
        add(name + " <> " + value);
    }

    /**
     * name <> value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addDifferent(String name, Object value)
    {
        // A null value becomes "name IS NOT NULL".
        if (value != null)
        {
            add(name + " <> ?", value);
        }
        else
        {
            addNotNull(name);
        }
    }

    /**
     * name <> value
     * @param name Name of the mapped field in the statement
     * @param value Value to be compared with the field
     */
    public void addDifferent(String name, long value)
    {
        addDifferent(name, new Long(value));
    }

    /**
     * name IN (..)
     * @param name  Name of the mapped field in the statement
     * @param values Values to be compared with the field
     */
    public void addIN(String name, Collection<? extends Object> values)
    {
        // A null or empty collection adds nothing, so the clause is not restricted by this field
        // at all.
        if ((values != null) && !values.isEmpty())
        {
            if (values.size() == 1)
            {
                // With one element this is a plain equality, and a null element then yields IS
                // NULL.
                addEqual(name, values.iterator().next());
            }
            else
            {
                // add returns the condition buffer, so the list is appended to the fragment just
                // joined by AND or OR.
                StringBuilder currentCondition = add(name).append(IN).append("(");

                for (Iterator<? extends Object> iterator = values.iterator(); iterator.hasNext();)
                {
                    // For {7, 8, 9} this gives "id IN (?, ?, ?)" and records 7, 8, 9 in that
                    // order. A null element among several throws NullPointerException.
                    addValue(iterator.next());
                    currentCondition.append(iterator.hasNext() ? "?, " : "?)");
                }
            }
        }
    }

    /**
     * name IN (..)
     * @param name  Name of the mapped field in the statement
     * @param values Values to be compared with the field
     */
    public void addIN(String name, int values[])
    {
        // Ints go inline: {1, 2} gives "id IN (1, 2)" and no bound values.
        if ((values != null) && (values.length != 0))
        {
            if (values.length == 1)
            {
                addEqual(name, values[0]);
            }
            else
            {
                StringBuilder currentCondition = add(name).append(IN).append("(");

                for (int i = 0; i < values.length; i++)
                {
                    if (i != 0)
                    {
                        currentCondition.append(", ");
                    }

                    currentCondition.append(values[i]);
                }

                currentCondition.append(")");
            }
        }
    }

    /**
     * name IN (..)
     * @param name  Name of the mapped field in the statement
     * @param values Values to be compared with the field
     */
    public void addIN(String name, long values[])
    {
        if ((values != null) && (values.length != 0))
        {
            if (values.length == 1)
            {
                // A single long goes through addEqual(String, long), so it is bound as a
                // parameter.
                addEqual(name, values[0]);
            }
            else
            {
                StringBuilder currentCondition = add(name).append(IN).append("(");

                for (int i = 0; i < values.length; i++)
                {
                    // Longs are bound: {4, 5} gives "id IN (?, ?)" with values 4 and 5.
                    addValue(new Long(values[i]));
                    currentCondition.append((i < values.length - 1) ? "?, " : "?)");
                }
            }
        }
    }

    /**
     * min <= name <= max
     * @param name Name of the mapped field in the statement
     * @param min Minimal value
     * @param max Maximal value
     */
    public void addBetween(String name, int min, int max)
    {
        // Both bounds are written inline, and SQL BETWEEN includes both ends.
        add(name)
        .append(BETWEEN)
        .append(min)
        .append(" AND ")
        .append(max);
    }

    /**
     * min <= name <= max
     * @param name Name of the mapped field in the statement
     * @param min Minimal value
     * @param max Maximal value
     */
    public void addBetween(String name, long min, long max)
    {
        addBetween(name, new Long(min), new Long(max));
    }

    /**
     * min <= name <= max
     * @param name Name of the mapped field in the statement
     * @param min Minimal value
     * @param max Maximal value
     */
    public void addBetween(String name, Object min, Object max)
    {
        add(name)
        .append(BETWEEN)
        .append("?")
        .append(" AND ")
        .append("?");

        // min is recorded before max, matching the order of the two ? marks. A null bound throws
        // NullPointerException.
        addValue(min);
        addValue(max);
    }

    /**
     * name NOT BETWEEN min AND max
     * @param name Name of the mapped field in the statement
     * @param min Minimal value
     * @param max Maximal value
     */
    public void addNotBetween(String name, Object min, Object max)
    {
        add(name)
        .append(NOT_BETWEEN)
        .append("?")
        .append(" AND ")
        .append("?");

        // Recorded min then max, matching the placeholder order.
        addValue(min);
        addValue(max);
    }

    /**
     * name IS NULL
     * @param name Name of the mapped field in the statement
     */
    public void addNull(String name)
    {
        add(name + IS_NULL);
    }

    /**
     * name IS NOT NULL
     * @param name Name of the mapped field in the statement
     */
    public void addNotNull(String name)
    {
        add(name + IS_NOT_NULL);
    }

    /**
     * Make an OR logical relation
     */
    public void setModeOr()
    {
        // The mode only affects conditions added afterwards. For example, addEqual a, addEqual b,
        // setModeOr, addEqual c gives "a = ? AND b = ? OR c = ?". SQL evaluates AND first, so use
        // openBrace and closeBrace to group.
        setModeAnd(false);
    }

    /**
     * Make an AND logical relation
     */
    public void setModeAnd()
    {
        setModeAnd(true);
    }

    /**
     * Make logical relation
     * @param and true=And, false=Or
     */
    public void setModeAnd(boolean and)
    {
        this.and = and;
    }

    /**
     * Get the logical relation of this filter
     * @return true if AND logical relation, false if OR
     */
    public boolean isModeAnd()
    {
        return and;
    }

    /**
     * Open a brace
     */
    public void openBrace()
    {
        // Goes through add, so the current operator comes before "(". The next add then sees '('
        // and inserts no operator.
        add("(");
    }

    /**
     * Close a brace
     */
    public void closeBrace()
    {
        // Appended directly so no AND or OR is placed before ")". Every openBrace needs a matching
        // closeBrace.
        condition.append(")");
    }

    /**
     * Has condition ?
     * @return true if there is a condition clause
     */
    public boolean hasCondition()
    {
        // A lone "(" from openBrace already counts as a condition.
        return condition.length() != 0;
    }

    /**
     * Get the current filter
     * @return String containing the condition to be put in the WHERE clause
     */
    public String getCondition()
    {
        return condition.toString();
    }

    /**
     * Get the list of values to be associated to the parameters in the query
     * @return Values, in parameter order
     */
    public List<? extends Object> getValues()
    {
        // Returns the live list, so changes to it change what applyValues binds.
        return values;
    }

    /**
     * Add ORDER BY on this field ASC
     * @param name Mapped field name in the statement
     */
    public void addOrderAsc(String name)
    {
        addOrder(name, true);
    }

    /**
     * Add ORDER BY on this field DESC
     * @param name Mapped field name in the statement
     */
    public void addOrderDesc(String name)
    {
        addOrder(name, false);
    }

    /**
     * Add ORDER BY on this field
     * @param name Mapped field name in the statement
     * @param asc true if ordering asc, false if ordering desc
     */
    public void addOrder(String name, boolean asc)
    {
        // addOrderAsc("a") then addOrderDesc("b") gives "a ASC , b DESC ".
        if (hasOrderBy())
        {
            orderBy.append(", ");
        }

        orderBy
        .append(name)
        .append(asc ? ASC : DESC);
    }

    /**
     * Has an order by clause ?
     * @return true if there is one
     */
    public boolean hasOrderBy()
    {
        return orderBy.length() != 0;
    }

    /**
     * Get the order by clause if there is one
     * @return the order by clause
     */
    public String getOrderBy()
    {
        return orderBy.toString();
    }

    /**
     * Add GROUP BY on this field
     * @param name Mapped field name in the statement
     */
    public void addGroupByAsc(String name)
    {
        addGroupBy(name, true);
    }

    /**
     * Add GROUP BY on this field
     * @param name Mapped field name in the statement
     */
    public void addGroupByDesc(String name)
    {
        addGroupBy(name, false);
    }

    /**
     * Add GROUP BY on this field
     * @param name Mapped field name in the statement
     * @param asc not used, GROUP BY has no direction
     */
    public void addGroupBy(String name, boolean asc)
    {
        if (hasGroupBy())
        {
            groupBy.append(", ");
        }

        groupBy
        .append(name);
    }

    /**
     * Has a group by clause ?
     * @return true if there is one
     */
    public boolean hasGroupBy()
    {
        return groupBy.length() != 0;
    }

    /**
     * Get the group by clause if there is one
     * @return the group by clause
     */
    public String getGroupBy()
    {
        return groupBy.toString();
    }

    /**
     * Adds simply a String to the filter, adding automatically the logical operator
     * between the previous filter and this one
     * @param condition Filter to be added
     * @return Returns the conditionBuffer.
     */
    public StringBuilder add(String condition)
    {
        // No operator at the very start or right after "(". For example, in AND mode, "x = 1" then
        // "y = 2" gives "x = 1 AND y = 2", and "(" then "y = 2" gives "(y = 2".
        if ((this.condition.length() != 0) &&
                this.condition.charAt(this.condition.length() - 1) != '(')
        {
            this.condition.append(and ? AND : OR);
        }

        // Returning the buffer lets callers append the rest of the fragment. Text appended this
        // way gets no operator and records no values.
        return this.condition.append(condition);
    }

    /**
     * addLike("name", "etiquette") -> name LIKE 'etiquette'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addLike(String fieldName, String like)
    {
        // The pattern is bound as a parameter, and % and _ inside it keep their LIKE meaning. A
        // null pattern throws NullPointerException.
        add(fieldName)
        .append(LIKE)
        .append("?");
        addValue(like);
    }

    /**
     * addNotLike("name", "etiquette") -> name NOT LIKE 'etiquette'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addNotLike(String fieldName, String like)
    {
        add(fieldName)
        .append(NOT_LIKE)
        .append("?");
        addValue(like);
    }


    /**
     * addStartsWith("name", "etiquette") -> name LIKE 'etiquette%'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addStartsWith(String fieldName, String like)
    {
        addLike(fieldName, like + '%');
    }

    /**
     * addEndsWith("name", "etiquette") -> name LIKE '%etiquette'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addEndsWith(String fieldName, String like)
    {
        addLike(fieldName, '%' + like);
    }

    /**
     * addContains("name", "etiquette") -> name LIKE '%etiquette%'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addContains(String fieldName, String like)
    {
        addLike(fieldName, '%' + like + '%');
    }

    /**
     * addDoesNotStartWith("name", "etiquette") -> name NOT LIKE 'etiquette%'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addDoesNotStartWith(String fieldName, String like)
    {
        addNotLike(fieldName, like + '%');
    }

    /**
     * addDoesNotEndWith("name", "etiquette") -> name NOT LIKE '%etiquette'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addDoesNotEndWith(String fieldName, String like)
    {
        addNotLike(fieldName, '%' + like);
    }

    /**
     * addDoesNotContain("name", "etiquette") -> name NOT LIKE '%etiquette%'
     * @param fieldName Mapped field name in the statement
     * @param like String de comparaison
     */
    public void addDoesNotContain(String fieldName, String like)
    {
        addNotLike(fieldName, '%' + like + '%');
    }

    /**
     * Gets the conditionBuffer.
     * @return Returns the conditionBuffer.
     */
    public StringBuilder getConditionBuffer()
    {
        // Live buffer. Appending to it directly skips operator insertion and value recording.
        return condition;
    }

    /**
     * Gets the orderBy.
     * @return Returns the orderBy.
     */
    public StringBuilder getOrderByBuffer()
    {
        return orderBy;
    }

    /**
     * Gets the groupBy.
     * @return Returns the groupBy.
     */
    public StringBuilder getGroupByBuffer()
    {
        return groupBy;
    }

    /**
     * Append WHERE condition
     * @param request Buffer to be appended
     */
    public void appendCondition(StringBuilder request)
    {
        // WHERE is written only when there is a condition. Callers should append condition, then
        // GROUP BY, then ORDER BY, the order SQL requires.
        if (hasCondition())
        {
            request.append(WHERE).append(getCondition());
        }
    }

    /**
     * Append GROUP BY clause if there is one
     * @param request Buffer to be appended
     */
    public void appendGroupBy(StringBuilder request)
    {
        if (hasGroupBy())
        {
            request.append(GROUP_BY).append(getGroupBy());
        }
    }

    /**
     * Append ORDER BY clause if there is one
     * @param request Buffer to be appended
     */
    public void appendOrderBy(StringBuilder request)
    {
        if (hasOrderBy())
        {
            request.append(ORDER_BY).append(getOrderBy());
        }
    }

    /**
     * Applique les valeurs issues de cette clause
     * @param preparedStatement Statement a completer
     * @param index index de debut d'application
     * @throws SQLException Probleme sql
     */
    public void applyValues(PreparedStatement preparedStatement, int index) throws SQLException
    {
        // index is the JDBC position of the first ? (1-based). Values are bound in the order they
        // were added. For example, 3 values from index 2 fill positions 2, 3, 4, and the next free
        // position is index + getValues().size().
        for (Object object : getValues())
        {
            preparedStatement.setObject(index++, object);
        }
    }
}
