// A small working replacement of xUtils 2.x (com.lidroid.xutils), written for this app from its callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A tiny ORM over Android's SQLite. An entity's table is named by @Table (else by its class name
 * with '_' for '.'); its columns are the entity's own non-static fields of type String, int,
 * long, boolean, float or double, named as the fields; a field "id" of type int or long is the
 * autoincrement primary key. A table is created on the first save. Values are bound as
 * parameters.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private boolean allowTransaction = false;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) the database; when the stored version differs from dbVersion on an
     * existing database the listener is called, then the new version is stored.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        // A new instance is opened on every call, whereas xUtils keeps one DbUtils per database
        // name and returns that one again.
        DbUtils db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener, an existing database is left as it is here; xUtils drops all its
            // tables in that case before it stores the new version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
    }

    // ---- writes

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Field f : columns(entity.getClass())) {
            if (isAutoId(f)) {
                continue;
            }
            names.append(names.length() > 0 ? "," : "").append('"').append(f.getName()).append('"');
            marks.append(marks.length() > 0 ? ",?" : "?");
            args.add(value(f, entity));
        }
        exec("INSERT INTO \"" + getTableName(entity.getClass()) + "\" (" + names + ") VALUES (" + marks + ")", args);
    }

    /** Updates the row with the entity's id: the named columns, or every column when none is named. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Class<?> type = entity.getClass();
        if (!tableIsExist(type)) {
            return;
        }
        StringBuilder sets = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        Field idField = null;
        for (Field f : columns(type)) {
            if (f.getName().equals("id")) {
                idField = f;
                continue;
            }
            if (updateColumnNames.length > 0 && !contains(updateColumnNames, f.getName())) {
                continue;
            }
            sets.append(sets.length() > 0 ? "," : "").append('"').append(f.getName()).append("\"=?");
            args.add(value(f, entity));
        }
        if (idField == null || sets.length() == 0) {
            return;
        }
        args.add(value(idField, entity));
        exec("UPDATE \"" + getTableName(type) + "\" SET " + sets + " WHERE \"id\"=?", args);
    }

    public void delete(Object entity) throws DbException {
        for (Field f : columns(entity.getClass())) {
            if (f.getName().equals("id")) {
                deleteById(entity.getClass(), value(f, entity));
            }
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (tableIsExist(entityType)) {
            exec("DELETE FROM \"" + getTableName(entityType) + "\" WHERE " + whereBuilder, whereBuilder.getArgs());
        }
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (tableIsExist(entityType)) {
            List<Object> args = new ArrayList<Object>();
            args.add(idValue instanceof Number ? idValue : String.valueOf(idValue));
            exec("DELETE FROM \"" + getTableName(entityType) + "\" WHERE \"id\"=?", args);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ---- reads

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /** The matching rows as entities; null when the table does not exist yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return null;
        }
        List<Object> args = selector.getArgs();
        String[] strArgs = new String[args.size()];
        for (int i = 0; i < strArgs.length; i++) {
            strArgs[i] = String.valueOf(args.get(i));
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selector.toString(), strArgs);
            List<Field> fields = columns(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (Field f : fields) {
                    int index = cursor.getColumnIndex(f.getName());
                    if (index >= 0) {
                        setValue(f, entity, cursor, index);
                    }
                }
                result.add((T) entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public long count(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return 0;
        }
        Cursor cursor = execQuery("SELECT COUNT(*) FROM \"" + getTableName(entityType) + "\"");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{getTableName(entityType)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    // ---- helpers

    private void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(getTableName(entityType)).append("\" (");
        boolean first = true;
        for (Field f : columns(entityType)) {
            sql.append(first ? "" : ", ").append('"').append(f.getName()).append("\" ")
                    .append(isAutoId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
            first = false;
        }
        execNonQuery(sql.append(')').toString());
    }

    private void exec(String sql, List<Object> args) throws DbException {
        try {
            if (allowTransaction) {
                database.beginTransaction();
            }
            try {
                database.execSQL(sql, args.toArray());
                if (allowTransaction) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (allowTransaction) {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The persisted fields: the class's own, non-static, of a supported type. */
    private static List<Field> columns(Class<?> entityType) {
        List<Field> list = new ArrayList<Field>();
        // Only the class's own declared fields are read; xUtils also collects the fields of
        // superclasses.
        for (Field f : entityType.getDeclaredFields()) {
            // Fields of other types are skipped without error, and the xUtils annotations @Id,
            // @Column and @Transient are not read here, so a column always has its field's name;
            // xUtils also stores types such as Date and byte[] through its column converters.
            if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static boolean isAutoId(Field f) {
        // Only a field named id counts as the key here; xUtils also takes a field named _id or one
        // marked @Id.
        return f.getName().equals("id") && (f.getType() == int.class || f.getType() == long.class);
    }

    private static Object value(Field f, Object entity) throws DbException {
        try {
            Object v = f.get(entity);
            return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : v;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void setValue(Field f, Object entity, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
        } else if (t == String.class) {
            f.set(entity, c.getString(i));
        } else if (t == int.class || t == Integer.class) {
            f.set(entity, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, c.getLong(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, c.getInt(i) == 1);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, c.getFloat(i));
        } else {
            f.set(entity, c.getDouble(i));
        }
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
