// Stand-in for the maker's framework (not available): the WHERE part of a store query. Column
// conditions keep their values apart as bound parameters ("col" = ?); a raw expression is used
// as the caller wrote it. toString() gives the clause text (with ? placeholders).
package com.chinaway.framework.swordfish.a.c;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class h {

    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private int items;

    protected h() {
    }

    /** An empty clause. */
    public static h U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$() {
        return new h();
    }

    /** Appends a raw SQL expression. */
    public h U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String expression) {
        appendExpression(expression);
        return this;
    }

    /** Appends " " + expression, as written. */
    protected void appendExpression(String expression) {
        clause.append(' ').append(expression == null ? "" : expression);
        items++;
    }

    /**
     * Appends a condition on a column, joined to the previous ones by conjunction ("AND"/"OR").
     * The operator may be a comparison, "like", "in"/"not in" (value: array or Iterable) or
     * "between"/"not between" (two values). A null value with "=" / "!=" tests IS [NOT] NULL.
     */
    protected void appendCondition(String conjunction, String column, String op, Object value) {
        if (items > 0) {
            clause.append(' ').append(conjunction).append(' ');
        }
        clause.append(quoteColumn(column)).append(' ');
        String operator = op == null ? "=" : op.trim();
        String lower = operator.toLowerCase(Locale.US);
        if (value == null) {
            if (lower.equals("=") || lower.equals("==") || lower.equals("is")) {
                clause.append("IS NULL");
            } else if (lower.equals("!=") || lower.equals("<>") || lower.equals("is not")) {
                clause.append("IS NOT NULL");
            } else {
                clause.append(operator).append(" NULL");
            }
        } else if (lower.equals("in") || lower.equals("not in")) {
            List<Object> values = toList(value);
            clause.append(operator.toUpperCase(Locale.US)).append(" (");
            for (int index = 0; index < values.size(); index++) {
                if (index > 0) {
                    clause.append(", ");
                }
                Object item = values.get(index);
                if (item == null) {
                    clause.append("NULL");
                } else {
                    clause.append('?');
                    args.add(item);
                }
            }
            clause.append(')');
        } else if (lower.equals("between") || lower.equals("not between")) {
            List<Object> values = toList(value);
            if (values.size() != 2) {
                throw new IllegalArgumentException(operator + " needs two values");
            }
            clause.append(operator.toUpperCase(Locale.US)).append(" ? AND ?");
            args.add(values.get(0));
            args.add(values.get(1));
        } else {
            clause.append(operator).append(" ?");
            args.add(value);
        }
        items++;
    }

    /** The values bound to the clause's ? placeholders, in order. */
    public Object[] getArgs() {
        return args.toArray();
    }

    @Override
    public String toString() {
        return clause.toString();
    }

    static String quoteColumn(String column) {
        if (column != null && column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return "\"" + column + "\"";
        }
        return column;
    }

    private static List<Object> toList(Object value) {
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof Iterable) {
            List<Object> list = new ArrayList<Object>();
            for (Object item : (Iterable<?>) value) {
                list.add(item);
            }
            return list;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (int index = 0; index < Array.getLength(value); index++) {
                list.add(Array.get(value, index));
            }
            return list;
        }
        return Collections.singletonList(value);
    }
}
