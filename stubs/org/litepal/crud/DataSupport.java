// Stand-in for LitePal 1.x (org.litepal:core, not served by a registry): the base class of the
// mapped models, with the calls the app makes, on Android's SQLite (see LitePal and Mapping).
// Conditions are LitePal's: the first string is a where clause with ? placeholders, the others are
// its values, passed to SQLite as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DataSupport {
    /**
     * Row id once saved or read; 0 for an object never saved.
     */
    long baseObjId;

    /**
     * Inserts the object, or updates its row when it was saved or read before. False when the
     * database refuses it.
     */
    public synchronized boolean save() {
        try {
            saveTo(LitePal.getDatabase());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void saveTo(SQLiteDatabase db) throws IllegalAccessException {
        String table = Mapping.tableName(getClass());
        ContentValues values = Mapping.values(this);
        if (baseObjId > 0
                && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return;
        }
        baseObjId = db.insertOrThrow(table, null, values);
    }

    /**
     * Saves every object in one transaction; nothing is kept if one of them fails.
     */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                synchronized (model) {
                    ((DataSupport) model).saveTo(db);
                }
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows matching the conditions (all rows without conditions) and returns how many.
     */
    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(Mapping.tableName(modelClass), clause(conditions), arguments(conditions));
    }

    /**
     * The rows with the given ids, or every row when no id is given, in id order.
     */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) {
            return query(modelClass, new String[0]);
        }
        StringBuilder clause = new StringBuilder("id IN (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            clause.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = clause.append(')').toString();
        return query(modelClass, conditions);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(Mapping.tableName(modelClass), null,
                clause(conditions), arguments(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                result.add(Mapping.read(cursor, modelClass));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        return result;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] arguments(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
