// Stand-in for the maker's framework (not available): a store query over one entity type.
package com.chinaway.framework.swordfish.db.query;

import com.chinaway.framework.swordfish.a.c.e;
import com.chinaway.framework.swordfish.a.c.h;

public class Query extends e {

    protected Query(Class<?> entityType) {
        super(entityType);
    }

    public static Query from(Class<?> entityType) {
        return new Query(entityType);
    }

    public Query where(h where) {
        setWhere(where);
        return this;
    }

    /** Skips this many rows. */
    public Query offset(int offset) {
        setOffset(offset);
        return this;
    }
}
