// Stand-in for the maker's framework (not available): a store query over one entity type.
package com.chinaway.framework.swordfish.db.sqlite;

import com.chinaway.framework.swordfish.a.c.e;
import com.chinaway.framework.swordfish.a.c.h;

public class Selector extends e {

    protected Selector(Class<?> entityType) {
        super(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(h where) {
        setWhere(where);
        return this;
    }

    /** At most this many rows; 0 or less means no limit. */
    public Selector limit(int limit) {
        setLimit(limit);
        return this;
    }

    /** Skips this many rows. */
    public Selector offset(int offset) {
        setOffset(offset);
        return this;
    }

    /** Orders by a column, descending when desc is true. */
    public Selector orderBy(String column, boolean desc) {
        addOrder(column, desc);
        return this;
    }

    /** Orders by a column, ascending. */
    public Selector orderBy(String column) {
        addOrder(column, false);
        return this;
    }
}
