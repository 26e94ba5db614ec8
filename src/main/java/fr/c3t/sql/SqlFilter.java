/*
 * Groups SqlTests so they are joined by AND or OR, and a group may contain further SqlFilters.
 * fillWhereClause wraps the children in braces and switches the clause's mode while they are
 * written, then restores it. Each nested filter therefore applies its own connector without
 * changing its parent's. An empty filter adds nothing.
 */
package fr.c3t.sql;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of tests combined with AND or OR; groups can be nested
 */
public class SqlFilter implements SqlTest, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private boolean and;
    private List<SqlTest> tests = new LinkedList<SqlTest>();
    
    public SqlFilter() {
        this(true);
    }
    
    public SqlFilter(boolean and) {
        this(and, null);
    }
    
    public SqlFilter(boolean and,
                     Collection<? extends SqlTest> tests) {
        // A null collection gives an empty filter; otherwise the elements are copied into this
        // filter's own list.
        this.and = and;
        setTests(tests);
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

    @Override
    public void fillWhereClause(WhereClause whereClause) {
        // Skipping an empty list means no empty pair of braces is added.
        if(!getTests().isEmpty()) {
            // The brace is opened while the outer mode is still active and closed before that mode
            // is restored, so only the brace contents use this filter's mode.
            boolean oldModeAnd = whereClause.isModeAnd();
            whereClause.openBrace();
            whereClause.setModeAnd(isAnd());
            for(SqlTest sqlTest : getTests()) {
                sqlTest.fillWhereClause(whereClause);
            }
            whereClause.closeBrace();
            whereClause.setModeAnd(oldModeAnd);
        }
    }
    
    public boolean isAnd() {
        return this.and;
    }
    
    public void setAnd(boolean and) {
        this.and = and;
    }
    
    /**
     * Returns the live list, so changes to it change this filter directly, bypassing addTest's
     * null check.
     */
    public List<SqlTest> getTests() {
        return this.tests;
    }
    
    public void clear() {
        this.tests.clear();
    }
    
    /**
     * Null tests are silently ignored.
     */
    public void addTest(SqlTest test) {
        if(test != null) {
            this.tests.add(test);
        }
    }
    
    public void setTests(Collection<? extends SqlTest> tests) {
        this.tests.clear();
        if(tests != null) {
            this.tests.addAll(tests);
        }
    }

}
