// Stand-in for the maker's framework (not available): the WHERE part of a store query given as
// raw SQL expressions.
package com.chinaway.framework.swordfish.db.sqlite;

import com.chinaway.framework.swordfish.a.c.h;

public class WhereBuilder extends h {

    /** An empty clause. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /** Appends a raw SQL expression, as written. */
    public WhereBuilder expr(String expression) {
        appendExpression(expression);
        return this;
    }
}
