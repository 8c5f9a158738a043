// Stand-in for the maker's framework (not available): a store query (entity type, WHERE clause,
// ORDER BY, LIMIT/OFFSET) that the store runs against the entity's table.
package com.chinaway.framework.swordfish.a.c;

import java.util.ArrayList;
import java.util.List;

public class e {

    private final Class<?> entityType;
    private h where;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit;
    private int offset;

    protected e(Class<?> entityType) {
        this.entityType = entityType;
    }

    /** A query over all stored entities of the type. */
    public static e U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Class<?> entityType) {
        return new e(entityType);
    }

    /** Restricts the query to rows matching the clause. */
    public e U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(h where) {
        setWhere(where);
        return this;
    }

    /** Orders by a column, descending when desc is true. */
    public e U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String column, boolean desc) {
        addOrder(column, desc);
        return this;
    }

    /** Orders by a column, ascending. */
    public e U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String column) {
        addOrder(column, false);
        return this;
    }

    /** At most this many rows; 0 or less means no limit. */
    public e 人之初(int limit) {
        setLimit(limit);
        return this;
    }

    protected void setWhere(h where) {
        this.where = where;
    }

    protected void addOrder(String column, boolean desc) {
        orderBy.add(h.quoteColumn(column) + (desc ? " DESC" : " ASC"));
    }

    protected void setLimit(int limit) {
        this.limit = limit;
    }

    protected void setOffset(int offset) {
        this.offset = offset;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement over the given table, with ? placeholders for getArgs(). */
    public String toSql(String table) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
        if (hasWhere()) {
            sql.append(" WHERE ").append(where.toString().trim());
        }
        if (!orderBy.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int index = 0; index < orderBy.size(); index++) {
                sql.append(index > 0 ? ", " : "").append(orderBy.get(index));
            }
        }
        if (limit > 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit > 0 ? limit : -1);
            if (offset > 0) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        return sql.toString();
    }

    /** The values bound to the statement's placeholders. */
    public Object[] getArgs() {
        return hasWhere() ? where.getArgs() : new Object[0];
    }

    private boolean hasWhere() {
        return where != null && where.toString().trim().length() > 0;
    }
}
