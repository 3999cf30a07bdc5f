// Stand-in for afinal's FinalDb (net.tsz.afinal; not served by any registry), on android.database.sqlite.
// One table per class (full class name, '.' -> '_'), one column per plain field (String, int, long,
// boolean, double, float and their boxes); a field "id" or "_id" of int/long type is the row key.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps plain objects to SQLite tables by reflection: table() creates a class's table on first use
 * from the fields that columns() accepts, values() turns an object into column values without its
 * id, and findAll() rebuilds objects through read() and setField(). save() writes the new row key
 * back into the id field, as an int or a long to match the field's type. create() keeps one
 * instance per database name, and opens a new one when the cached database is closed or sits at
 * another path. The tables set is per instance, so a reopened database gets CREATE TABLE IF NOT
 * EXISTS again.
 */
public class FinalDb {

    private static final String TAG = "FinalDb";
    private static final Map<String, FinalDb> instances = new HashMap<>();
    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<String> tables = new HashSet<>();

    private FinalDb(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    public static synchronized FinalDb create(Context context, String dbName, boolean isDebug) {
        FinalDb finalDb = instances.get(dbName);
        // a new application (as in each test of the host) opens its own database
        if (finalDb == null || !finalDb.db.isOpen() || !finalDb.db.getPath().equals(context.getDatabasePath(dbName).getPath())) {
            if (finalDb != null && finalDb.db.isOpen()) {
                finalDb.db.close();
            }
            finalDb = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null), isDebug);
            instances.put(dbName, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        String table = table(entity.getClass());
        long rowId = db.insert(table, null, values(entity));
        Field id = idField(entity.getClass());
        if (id != null && rowId != -1) {
            setField(entity, id, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : rowId);
        }
        log("save into " + table + ", row " + rowId);
    }

    public void update(Object entity, String strWhere) {
        String table = table(entity.getClass());
        int rows = db.update(table, values(entity), strWhere, null);
        log("update " + table + " where " + strWhere + ": " + rows + " rows");
    }

    public void deleteAll(Class<?> clazz) {
        String table = table(clazz);
        int rows = db.delete(table, null, null);
        log("delete all from " + table + ": " + rows + " rows");
    }

    public <T> List<T> findAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table(clazz), null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || (cursor.isNull(index) && field.getType().isPrimitive())) {
                        continue;
                    }
                    setField(entity, field, cursor.isNull(index) ? null : read(cursor, index, field.getType()));
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("cannot build " + clazz.getName(), e);
        }
        log("find all " + clazz.getName() + ": " + list.size() + " rows");
        return list;
    }

    // The class's table, created on first use.
    private String table(Class<?> clazz) {
        String table = clazz.getName().replace('.', '_');
        if (tables.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
            List<Field> fields = columns(clazz);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                sql.append(i > 0 ? ", " : "").append(field.getName()).append(' ');
                sql.append(isId(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
            }
            db.execSQL(sql.append(")").toString());
        }
        return table;
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                    && sqlType(field.getType()) != null) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) return "INTEGER";
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
        return null;
    }

    private static boolean isId(Field field) {
        Class<?> type = field.getType();
        return (field.getName().equals("id") || field.getName().equals("_id"))
                && (type == int.class || type == Integer.class || type == long.class || type == Long.class);
    }

    private static Field idField(Class<?> clazz) {
        for (Field field : columns(clazz)) {
            if (isId(field)) return field;
        }
        return null;
    }

    // Every column but the id, as bound values.
    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field field : columns(entity.getClass())) {
            if (isId(field)) continue;
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            String name = field.getName();
            if (value == null) values.putNull(name);
            else if (value instanceof String) values.put(name, (String) value);
            else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
            else if (value instanceof Integer) values.put(name, (Integer) value);
            else if (value instanceof Long) values.put(name, (Long) value);
            else if (value instanceof Double) values.put(name, (Double) value);
            else values.put(name, (Float) value);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        return cursor.getFloat(index);
    }

    private static void setField(Object entity, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private void log(String msg) {
        if (debug) Log.d(TAG, msg);
    }
}
