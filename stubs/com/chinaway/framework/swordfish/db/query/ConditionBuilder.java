// Stand-in for the maker's framework (not available): conditions of a store query; values are
// bound as parameters ("in" takes an array or Iterable).
package com.chinaway.framework.swordfish.db.query;

import com.chinaway.framework.swordfish.a.c.h;

public class ConditionBuilder extends h {

    public static ConditionBuilder create() {
        return new ConditionBuilder();
    }

    /** Adds the first condition "column op value" (later ones are joined with AND). */
    public ConditionBuilder where(String column, String op, Object value) {
        appendCondition("AND", column, op, value);
        return this;
    }

    /** Adds "column op value", joined with AND. */
    public ConditionBuilder and(String column, String op, Object value) {
        appendCondition("AND", column, op, value);
        return this;
    }
}
