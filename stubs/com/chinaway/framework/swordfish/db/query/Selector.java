// Stand-in for the maker's framework (not available): a store query over one entity type.
package com.chinaway.framework.swordfish.db.query;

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

    /** Skips this many rows. */
    public Selector offset(int offset) {
        setOffset(offset);
        return this;
    }
}
