// Stand-in for the maker's framework (not available): conditions of a store query; values are
// bound as parameters.
package com.chinaway.framework.swordfish.db.query;

import com.chinaway.framework.swordfish.a.c.h;

public class WhereClause extends h {

    public static WhereClause create() {
        return new WhereClause();
    }

    /** Adds "column op value", joined with AND. */
    public WhereClause and(String column, String op, Object value) {
        appendCondition("AND", column, op, value);
        return this;
    }

    /** Adds "column op value", joined with OR. */
    public WhereClause or(String column, String op, Object value) {
        appendCondition("OR", column, op, value);
        return this;
    }
}
