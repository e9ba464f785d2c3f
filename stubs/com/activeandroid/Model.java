/*
 * Stand-in for ActiveAndroid's Model (com.michaelpardo:activeandroid is not served by any registry).
 * Base class of the app's records: each @Column field of a @Table subclass is a column of its table,
 * and the row id lives in the "Id" column. Subclasses need a no-argument constructor.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row (first save) or updates it, and returns its id. */
    public final Long save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        TableInfo info = TableInfo.get(getClass());
        if (mId == null) {
            // ActiveAndroid's own save uses insert, which gives -1 on failure; insertOrThrow here
            // throws SQLException instead.
            mId = db.insertOrThrow(info.getTableName(), null, info.toValues(this));
        } else {
            db.update(info.getTableName(), info.toValues(this), TableInfo.ID_COLUMN + " = ?",
                    new String[]{mId.toString()});
        }
        return mId;
    }

    /** Deletes the row; a later save() inserts it again as a new row. */
    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.get(getClass());
        ActiveAndroid.getDatabase().delete(info.getTableName(), TableInfo.ID_COLUMN + " = ?",
                new String[]{mId.toString()});
        mId = null;
    }

    /** Takes the id and the column values of the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(TableInfo.ID_COLUMN);
        mId = idIndex < 0 || cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
        TableInfo.get(getClass()).load(this, cursor);
    }
}
