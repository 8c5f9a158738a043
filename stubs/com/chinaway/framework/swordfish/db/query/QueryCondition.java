// Stand-in for the maker's framework (not available): conditions of a store query; values are
// bound as parameters.
package com.chinaway.framework.swordfish.db.query;

import com.chinaway.framework.swordfish.a.c.h;

public class QueryCondition extends h {

    public static QueryCondition create() {
        return new QueryCondition();
    }

    /** Adds "column op value", joined with AND. */
    public QueryCondition and(String column, String op, Object value) {
        appendCondition("AND", column, op, value);
        return this;
    }
}
