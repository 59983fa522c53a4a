// Stand-in for LitePal 1.x (org.litepal:core, not served by a registry): how a model class maps to
// its table. The table is named after the class; every non-static, non-transient field of a
// supported type (numbers, boolean, char, String, Date), declared in the class or a superclass
// below DataSupport, is a column of the same name; the row id is the extra column "id".
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * values and read share the column list that columns builds once per class, walking from the class
 * up to DataSupport, making each field accessible and caching the unmodifiable result. values
 * turns each field into a ContentValues entry, with booleans as 1 or 0, dates as epoch
 * milliseconds, floating types as double and other numbers as long. read reverses this for the
 * cursor's current row, skips columns the cursor lacks, leaves primitive fields untouched when the
 * column is null, and sets baseObjId from the id column so a later save updates that row rather
 * than inserting.
 */
public final class Mapping {
    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();

    private Mapping() {
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = COLUMNS.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                            && sqlType(field) != null) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            fields = Collections.unmodifiableList(fields);
            COLUMNS.put(modelClass, fields);
        }
        return fields;
    }

    /**
     * The SQLite type of a field's column, or null when the field is not stored.
     */
    public static String sqlType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class
                || type == Date.class) {
            return "INTEGER";
        }
        return null;
    }

    static ContentValues values(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns(model.getClass())) {
            String name = field.getName();
            Object value = field.get(model);
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(name, ((Date) value).getTime());
            } else if (value instanceof Float || value instanceof Double) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    /**
     * Builds an object from the cursor's current row: the constructor with the fewest parameters
     * is called with default values (0, false, "", or a no-argument instance), then every column
     * is written into its field.
     */
    static <T> T read(Cursor cursor, Class<T> modelClass) throws Exception {
        T model = modelClass.cast(newInstance(modelClass));
        for (Field field : columns(modelClass)) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0) {
                continue;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (type == String.class) {
                field.set(model, cursor.getString(index));
            } else if (type == int.class || type == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(model, cursor.getShort(index));
            } else if (type == float.class || type == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (type == char.class || type == Character.class) {
                String text = cursor.getString(index);
                field.set(model, text.isEmpty() ? ' ' : text.charAt(0));
            } else if (type == Date.class) {
                field.set(model, new Date(cursor.getLong(index)));
            }
        }
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
        }
        return model;
    }

    private static Object newInstance(Class<?> type) throws Exception {
        Constructor<?> best = null;
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (!constructor.isSynthetic()
                    && (best == null || constructor.getParameterTypes().length < best.getParameterTypes().length)) {
                best = constructor;
            }
        }
        if (best == null) {
            throw new InstantiationException(type.getName() + " has no constructor");
        }
        best.setAccessible(true);
        Class<?>[] parameterTypes = best.getParameterTypes();
        Object[] args = new Object[parameterTypes.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = defaultValue(parameterTypes[i]);
        }
        return best.newInstance(args);
    }

    private static Object defaultValue(Class<?> type) {
        if (type.isPrimitive()) {
            // The zero of the primitive type, boxed.
            return Array.get(Array.newInstance(type, 1), 0);
        }
        if (type == String.class) {
            return "";
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
