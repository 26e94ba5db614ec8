/*
 * Describes a test on one column, which its SqlOperator writes into a WhereClause. toWhereClause
 * fills a fresh clause, and toString returns that clause's condition text. Values are kept as
 * given and read by position through the operator.
 */
package fr.c3t.sql;

import java.io.Serializable;

/**
 * Define a condition on a particular column.
 * For example, we want column_1 >= '123456' => SqlCondition("column_1", SqlOperator.GREATER_OR_EQUAL, "123456")
 */
public class SqlCondition implements SqlTest, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private String column;
    private SqlOperator sqlOperator;
    private Object[] values;

    /**
     * How many values are needed depends on the operator: one for most, two for BETWEEN and
     * NOT_BETWEEN. Extra values are ignored.
     */
    public SqlCondition(String column,
                        SqlOperator sqlOperator,
                        Object... values) {
        this.column = column;
        this.sqlOperator = sqlOperator;
        this.values = values;
    }
    
    @Override
    public String toString() {
        return toWhereClause().getCondition();
    }

    @Override
    public WhereClause toWhereClause() {
        WhereClause whereClause = new WhereClause();
        fillWhereClause(whereClause);
        return whereClause;
    }

    /**
     * Appends to an existing clause, which lets a SqlFilter combine several conditions in one
     * clause.
     */
    @Override
    public void fillWhereClause(WhereClause whereClause) {
        this.sqlOperator.fill(whereClause, getColumn(), getValues());
    }
    
    public SqlOperator getSqlOperator() {
        return this.sqlOperator;
    }

    public void setSqlOperator(SqlOperator sqlOperator) {
        this.sqlOperator = sqlOperator;
    }

    public String getColumn() {
        return this.column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public Object[] getValues() {
        return this.values;
    }
    
    /**
     * Returns the first value, or null for an empty array; a null array throws
     * NullPointerException.
     */
    public Object getValue() {
        return this.values.length > 0?this.values[0]:null;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

}
