/*
 * Stand-in for ActiveAndroid's From (com.michaelpardo:activeandroid is not served by any registry).
 * Builds one SELECT or DELETE on a Model's table. Values are bound to "?" placeholders; a boolean
 * is bound as 1/0. Several where() calls are joined with AND.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only WHERE, ORDER BY and LIMIT are built here, while ActiveAndroid's From also has joins,
 * groupBy, having and offset.
 */
public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean isDelete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;
    private String limit;

    From(Class<T> type, boolean isDelete) {
        this.type = type;
        this.isDelete = isDelete;
    }

    public From<T> where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        Collections.addAll(arguments, args);
        return this;
    }

    public From<T> and(String clause, Object... args) {
        return where(clause, args);
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From<T> limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /** The matching rows (a SELECT), or an empty list after deleting them (a DELETE). */
    public List<T> execute() {
        String table = TableInfo.get(type).getTableName();
        String whereSql = where.length() > 0 ? " WHERE " + where : "";
        List<T> result = new ArrayList<>();
        if (isDelete) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + table + whereSql, bindArgs(arguments));
            return result;
        }
        String sql = "SELECT * FROM " + table + whereSql
                + (orderBy != null ? " ORDER BY " + orderBy : "")
                + (limit != null ? " LIMIT " + limit : "");
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, queryArgs(arguments));
        try {
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(type.getName() + " needs a no-argument constructor", e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Object[] bindArgs(List<Object> args) {
        Object[] bind = new Object[args.size()];
        for (int i = 0; i < bind.length; i++) {
            Object arg = args.get(i);
            bind[i] = arg instanceof Boolean ? ((Boolean) arg ? 1L : 0L) : arg;
        }
        return bind;
    }

    private static String[] queryArgs(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            Object arg = args.get(i);
            if (arg == null) {
                throw new IllegalArgumentException("null query argument; use IS NULL");
            }
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : arg.toString();
        }
        return strings;
    }
}
