/*
 * Stand-in for ActiveAndroid's TableInfo (com.michaelpardo:activeandroid is not served by any
 * registry). Reads the @Table/@Column annotations of a Model class by reflection and converts
 * between its fields and table rows. Column types: int, long, boolean (0/1), String, float, double
 * and their boxed forms.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    public static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> sCache = new HashMap<>();

    private final String tableName;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> columnNames = new ArrayList<>();
    private final LinkedHashMap<String, String> columnTypes = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        tableName = table.name();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                String name = column.name().isEmpty() ? field.getName() : column.name();
                fields.add(field);
                columnNames.add(name);
                columnTypes.put(name, sqlType(field.getType()));
            }
        }
    }

    /** The info of type; its table exists in the open database when this returns. */
    public static TableInfo get(Class<? extends Model> type) {
        TableInfo info;
        synchronized (sCache) {
            info = sCache.get(type);
            if (info == null) {
                info = new TableInfo(type);
                sCache.put(type, info);
            }
        }
        // Looking up the info creates or widens the table here, while ActiveAndroid creates every
        // model's table when the database itself is created.
        ActiveAndroid.ensureTable(info);
        return info;
    }

    public String getTableName() {
        return tableName;
    }

    Map<String, String> getColumnTypes() {
        return columnTypes;
    }

    /**
     * Only these Java types map to a column. ActiveAndroid also stores Date, enums, byte arrays
     * and references to other Models, which throw IllegalArgumentException here.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        throw new IllegalArgumentException("Unsupported column type " + t.getName());
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                String name = columnNames.get(i);
                Object value = fields.get(i).get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Integer || value instanceof Long) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, ((Number) value).doubleValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Sets the fields of model from the cursor's current row; a NULL leaves a primitive at its default. */
    void load(Model model, Cursor cursor) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columnNames.get(i));
                if (index < 0) {
                    continue;
                }
                Field field = fields.get(i);
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else {
                    field.set(model, cursor.getDouble(index));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
