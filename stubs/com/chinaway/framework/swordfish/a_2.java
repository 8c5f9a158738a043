// Stand-in for the maker's framework (not available): the local store, one SQLite database per
// name (android.database.sqlite). Each entity class gets a table named after the class, with a
// column per instance field of a simple type (String, numbers, boolean, char, Date, byte[]); the
// "id" field is the primary key. Saving replaces a row with the same id. Values always go to
// SQLite as bound parameters.
package com.chinaway.framework.swordfish;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.chinaway.framework.swordfish.a.c.e;
import com.chinaway.framework.swordfish.a.c.h;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class a_2 implements DbClient, DbManager, Database, DbUtils, SwordfishDb, DataStore, KeyValueStore {

    /** Called when an existing database has another version than the one asked for. */
    public interface b_2 {
        void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(a_2 db, int oldVersion, int newVersion);
    }

    private static final String TAG = "SwordfishDb";
    private static final Map<String, a_2> OPEN = new HashMap<String, a_2>();
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final Set<String> checkedTables = new HashSet<String>();
    private boolean allowTransaction;
    private boolean debug;

    private a_2(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The store of the named database (an empty name gives an in-memory one). One instance per
     * database file is kept open and shared.
     */
    public static synchronized a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Context context, String name,
            int version, b_2 upgradeListener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean inMemory = name == null || name.length() == 0;
        String key = inMemory ? ":memory:" : app.getDatabasePath(name).getAbsolutePath();
        a_2 store = OPEN.get(key);
        if (store == null || !store.db.isOpen()) {
            SQLiteDatabase database = inMemory ? SQLiteDatabase.create(null)
                    : app.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            store = new a_2(database);
            OPEN.put(key, store);
        }
        store.checkVersion(version, upgradeListener);
        return store;
    }

    private synchronized void checkVersion(int version, b_2 upgradeListener) {
        int oldVersion = db.getVersion();
        if (oldVersion == version) {
            return;
        }
        if (oldVersion != 0) {
            if (upgradeListener != null) {
                upgradeListener.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(this, oldVersion, version);
            } else {
                try {
                    人之初();
                } catch (com.chinaway.framework.swordfish.b.b_2 ex) {
                    Log.e(TAG, "drop on upgrade failed", ex);
                }
            }
        }
        db.setVersion(version);
    }

    /** Whether saving a list runs in one transaction. */
    public synchronized a_2 人之初(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Whether each SQL statement is logged. */
    public synchronized a_2 U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Drops every table of the database. */
    public synchronized void 人之初() throws com.chinaway.framework.swordfish.b.b_2 {
        try {
            List<String> tables = new ArrayList<String>();
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' "
                    + "AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'", null);
            try {
                while (cursor.moveToNext()) {
                    tables.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
            for (String table : tables) {
                exec("DROP TABLE IF EXISTS \"" + table.replace("\"", "\"\"") + "\"", new Object[0]);
            }
            checkedTables.clear();
        } catch (RuntimeException ex) {
            throw failure("drop database", ex);
        }
    }

    // ---------------------------------------------------------------- saving

    /** Stores the entity, replacing a stored one with the same id. */
    public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Object entity)
            throws com.chinaway.framework.swordfish.b.b_2 {
        save(entity);
    }

    /** Stores each entity, replacing stored ones with the same id. */
    public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(List<?> entities)
            throws com.chinaway.framework.swordfish.b.b_2 {
        saveAll(entities);
    }

    @Override
    public void saveOrUpdate(Object entity) throws com.chinaway.framework.swordfish.b.b_2 {
        save(entity);
    }

    @Override
    public void saveOrUpdateAll(List<?> entities) throws com.chinaway.framework.swordfish.b.b_2 {
        saveAll(entities);
    }

    @Override
    public synchronized void save(Object entity) throws com.chinaway.framework.swordfish.b.b_2 {
        if (entity instanceof Collection) {
            saveAll(new ArrayList<Object>((Collection<?>) entity));
        } else if (entity != null) {
            try {
                saveOne(entity);
            } catch (Exception ex) {
                throw failure("save " + entity.getClass().getName(), ex);
            }
        }
    }

    @Override
    public synchronized void saveAll(List<?> entities) throws com.chinaway.framework.swordfish.b.b_2 {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        boolean transaction = allowTransaction;
        try {
            if (transaction) {
                db.beginTransaction();
            }
            try {
                for (Object entity : entities) {
                    if (entity != null) {
                        saveOne(entity);
                    }
                }
                if (transaction) {
                    db.setTransactionSuccessful();
                }
            } finally {
                if (transaction) {
                    db.endTransaction();
                }
            }
        } catch (Exception ex) {
            throw failure("save list", ex);
        }
    }

    private void saveOne(Object entity) throws Exception {
        Table table = table(entity.getClass());
        List<Field> columns = new ArrayList<Field>(table.columns.values());
        boolean generatedId = table.id != null && table.numericId && isUnset(table.id.get(entity));
        if (generatedId) {
            columns.remove(table.id);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int index = 0; index < columns.size(); index++) {
            names.append(index > 0 ? ", " : "").append(quote(columns.get(index).getName()));
            marks.append(index > 0 ? ", " : "").append('?');
        }
        String sql = "INSERT OR REPLACE INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")";
        if (debug) {
            Log.d(TAG, sql);
        }
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            for (int index = 0; index < columns.size(); index++) {
                bind(statement, index + 1, columns.get(index).get(entity));
            }
            long rowId = statement.executeInsert();
            if (generatedId && rowId != -1) {
                Class<?> type = table.id.getType();
                if (type == int.class || type == Integer.class) {
                    table.id.set(entity, (int) rowId);
                } else {
                    table.id.set(entity, rowId);
                }
            }
        } finally {
            statement.close();
        }
    }

    // ---------------------------------------------------------------- reading

    @Override
    public <T> List<T> findAll(Class<T> entityType) throws com.chinaway.framework.swordfish.b.b_2 {
        return 人之初(entityType);
    }

    /** Every stored entity of the type (an empty list when none). */
    public synchronized <T> List<T> 人之初(Class<T> entityType) throws com.chinaway.framework.swordfish.b.b_2 {
        try {
            Table table = table(entityType);
            return query(entityType, table, "SELECT * FROM " + quote(table.name), new Object[0], -1);
        } catch (Exception ex) {
            throw failure("find all " + entityType.getName(), ex);
        }
    }

    /** Every stored entity of the type (an empty list when none). */
    public <T> List<T> queryList(Class<T> entityType) throws com.chinaway.framework.swordfish.b.b_2 {
        return 人之初(entityType);
    }

    @Override
    public <T> List<T> findAll(e query) throws com.chinaway.framework.swordfish.b.b_2 {
        return 人之初(query);
    }

    @Override
    public <T> List<T> select(e query) throws com.chinaway.framework.swordfish.b.b_2 {
        return 人之初(query);
    }

    /** The entities the query selects. */
    public synchronized <T> List<T> 人之初(e query) throws com.chinaway.framework.swordfish.b.b_2 {
        return run(query, -1);
    }

    /** The first entity the query selects, or null. */
    public synchronized <T> T findFirst(e query) throws com.chinaway.framework.swordfish.b.b_2 {
        List<T> found = run(query, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The stored entity of the type with this id, or null. */
    public synchronized <T> T 人之初(Class<T> entityType, Object id)
            throws com.chinaway.framework.swordfish.b.b_2 {
        try {
            Table table = table(entityType);
            List<T> found = query(entityType, table, "SELECT * FROM " + quote(table.name) + " WHERE "
                    + idColumn(table) + " = ? LIMIT 1", new Object[] {id}, 1);
            return found.isEmpty() ? null : found.get(0);
        } catch (Exception ex) {
            throw failure("find " + entityType.getName() + " by id", ex);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> run(e query, int max) throws com.chinaway.framework.swordfish.b.b_2 {
        Class<T> entityType = (Class<T>) query.getEntityType();
        try {
            Table table = table(entityType);
            return query(entityType, table, query.toSql(table.name), query.getArgs(), max);
        } catch (Exception ex) {
            throw failure("query " + entityType.getName(), ex);
        }
    }

    private <T> List<T> query(Class<T> entityType, Table table, String sql, Object[] args, int max)
            throws Exception {
        if (debug) {
            Log.d(TAG, sql);
        }
        String[] selectionArgs = new String[args.length];
        for (int index = 0; index < args.length; index++) {
            Object value = sqlValue(args[index]);
            selectionArgs[index] = value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value);
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            String[] names = cursor.getColumnNames();
            while ((max < 0 || result.size() < max) && cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (int index = 0; index < names.length; index++) {
                    Field field = table.columns.get(names[index]);
                    if (field != null) {
                        read(cursor, index, field, entity);
                    }
                }
                result.add(entity);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- deleting

    @Override
    public void deleteAll(Class<?> entityType) throws com.chinaway.framework.swordfish.b.b_2 {
        U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(entityType);
    }

    /** Deletes every stored entity of the type. */
    public synchronized void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Class<?> entityType)
            throws com.chinaway.framework.swordfish.b.b_2 {
        try {
            exec("DELETE FROM " + quote(table(entityType).name), new Object[0]);
        } catch (Exception ex) {
            throw failure("delete all " + entityType.getName(), ex);
        }
    }

    @Override
    public void deleteWhere(Class<?> entityType, Object id) throws com.chinaway.framework.swordfish.b.b_2 {
        U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(entityType, id);
    }

    /** Deletes the stored entity of the type with this id. */
    public synchronized void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(Class<?> entityType, Object id)
            throws com.chinaway.framework.swordfish.b.b_2 {
        try {
            Table table = table(entityType);
            exec("DELETE FROM " + quote(table.name) + " WHERE " + idColumn(table) + " = ?", new Object[] {id});
        } catch (Exception ex) {
            throw failure("delete " + entityType.getName() + " by id", ex);
        }
    }

    @Override
    public synchronized void delete(Class<?> entityType, h where)
            throws com.chinaway.framework.swordfish.b.b_2 {
        try {
            Table table = table(entityType);
            String clause = where == null ? "" : where.toString().trim();
            if (clause.length() == 0) {
                exec("DELETE FROM " + quote(table.name), new Object[0]);
            } else {
                exec("DELETE FROM " + quote(table.name) + " WHERE " + clause, where.getArgs());
            }
        } catch (Exception ex) {
            throw failure("delete " + entityType.getName(), ex);
        }
    }

    private void exec(String sql, Object[] args) {
        if (debug) {
            Log.d(TAG, sql);
        }
        Object[] bindArgs = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            bindArgs[index] = sqlValue(args[index]);
        }
        db.execSQL(sql, bindArgs);
    }

    // ---------------------------------------------------------------- tables

    private static final class Table {
        final String name;
        final Map<String, Field> columns;
        final Field id;
        final boolean numericId;

        Table(Class<?> type) {
            name = type.getName().replace('.', '_').replace('$', '_');
            columns = new LinkedHashMap<String, Field>();
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            Map<String, Field> byName = new HashMap<String, Field>();
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || columnType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    // A field redeclared in a subclass takes the place of the inherited one.
                    byName.put(field.getName(), field);
                }
            }
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    Field kept = byName.get(field.getName());
                    if (field.equals(kept)) {
                        columns.put(field.getName(), kept);
                    }
                }
            }
            id = columns.get("id");
            Class<?> idType = id == null ? null : id.getType();
            numericId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
        }
    }

    private Table table(Class<?> type) {
        Table table = TABLES.get(type);
        if (table == null) {
            table = new Table(type);
            TABLES.put(type, table);
        }
        if (!checkedTables.contains(table.name)) {
            createOrExtend(table);
            checkedTables.add(table.name);
        }
        return table;
    }

    private void createOrExtend(Table table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        int count = 0;
        for (Field field : table.columns.values()) {
            sql.append(count++ > 0 ? ", " : "").append(quote(field.getName())).append(' ')
                    .append(columnType(field.getType()));
            if (field == table.id) {
                sql.append(" PRIMARY KEY");
            }
        }
        if (count == 0) {
            sql.append("\"_rowid\" INTEGER PRIMARY KEY");
        }
        sql.append(')');
        exec(sql.toString(), new Object[0]);

        Set<String> existing = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
        try {
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (Field field : table.columns.values()) {
            if (!existing.contains(field.getName())) {
                exec("ALTER TABLE " + quote(table.name) + " ADD COLUMN " + quote(field.getName()) + " "
                        + columnType(field.getType()), new Object[0]);
            }
        }
    }

    private static String idColumn(Table table) {
        return table.id != null ? quote("id") : "rowid";
    }

    private static String columnType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class || type == Short.class
                || type == Byte.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    // ---------------------------------------------------------------- values

    private static boolean isUnset(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    /** The value as SQLite stores it: null, Long, Double, String or byte[]. */
    private static Object sqlValue(Object value) {
        if (value == null || value instanceof String || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character || value instanceof Enum || value instanceof CharSequence) {
            return value.toString();
        }
        // Another stored entity stands for its id.
        try {
            Field id = value.getClass().getField("id");
            return sqlValue(id.get(value));
        } catch (ReflectiveOperationException ex) {
            return value.toString();
        }
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        Object stored = sqlValue(value);
        if (stored == null) {
            statement.bindNull(index);
        } else if (stored instanceof Long) {
            statement.bindLong(index, (Long) stored);
        } else if (stored instanceof Double) {
            statement.bindDouble(index, (Double) stored);
        } else if (stored instanceof byte[]) {
            statement.bindBlob(index, (byte[]) stored);
        } else {
            statement.bindString(index, stored.toString());
        }
    }

    private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getLong(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            if (text != null && text.length() > 0) {
                field.set(entity, text.charAt(0));
            }
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        } else if (type == Date.class) {
            field.set(entity, new Date(cursor.getLong(index)));
        }
    }

    private static com.chinaway.framework.swordfish.b.b_2 failure(String what, Exception cause) {
        if (cause instanceof com.chinaway.framework.swordfish.b.b_2) {
            return (com.chinaway.framework.swordfish.b.b_2) cause;
        }
        return new com.chinaway.framework.swordfish.b.b_2(what + " failed: " + cause.getMessage(), cause);
    }
}
