// Stand-in for LitePal 1.x (org.litepal:core, not served by a registry): creates the mapped tables
// and, on a version upgrade, adds the columns of new fields (existing rows are kept).
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.Mapping;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class LitePalOpenHelper extends SQLiteOpenHelper {
    private final List<Class<?>> mClasses;

    LitePalOpenHelper(Context context, String name, int version, List<Class<?>> classes) {
        super(context, name, null, version);
        mClasses = classes;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On an upgrade this stub only creates missing tables and adds missing columns, so the
        // columns of removed fields stay. LitePal, by contrast, drops those columns when the
        // version goes up.
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (Class<?> modelClass : mClasses) {
            String table = Mapping.tableName(modelClass);
            List<Field> fields = Mapping.columns(modelClass);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields) {
                sql.append(", ").append(field.getName()).append(' ').append(Mapping.sqlType(field));
            }
            db.execSQL(sql.append(')').toString());

            Set<String> existing = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
                }
            }
            for (Field field : fields) {
                if (!existing.contains(field.getName().toLowerCase(Locale.US))) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + field.getName() + ' ' + Mapping.sqlType(field));
                }
            }
        }
    }
}
