/*
 * Stand-in for ActiveAndroid's entry point (com.michaelpardo:activeandroid is not served by any
 * registry). Opens the app's database "Mac.db" (the name the backup code copies) through a plain
 * SQLiteOpenHelper. Tables are created on first use of each Model class (see TableInfo).
 */
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Only initialize and getDatabase are public here; ActiveAndroid also offers beginTransaction,
 * setTransactionSuccessful, endTransaction and dispose.
 */
public final class ActiveAndroid {
    /**
     * The name and version are fixed here, while ActiveAndroid reads them from the manifest
     * meta-data AA_DB_NAME and AA_DB_VERSION.
     */
    private static final String DATABASE_NAME = "Mac.db";
    private static final int DATABASE_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    // tables checked against the open database
    private static final Set<String> sCheckedTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /** Opens the database of this application; a second call with the same application does nothing. */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null) {
            if (sContext == appContext) {
                return;
            }
            sHelper.close();
        }
        sContext = appContext;
        sCheckedTables.clear();
        sHelper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created per Model class on first use
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // missing columns are added on first use
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // a restored backup may carry a higher version; its tables are used as they are
            }
        };
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    /** Creates the table of info if missing and adds the columns an older table lacks. */
    static synchronized void ensureTable(TableInfo info) {
        if (sCheckedTables.contains(info.getTableName())) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(info.getTableName())
                .append(" (").append(TableInfo.ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, String> column : info.getColumnTypes().entrySet()) {
            sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
        }
        db.execSQL(sql.append(')').toString());

        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + info.getTableName() + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        for (Map.Entry<String, String> column : info.getColumnTypes().entrySet()) {
            if (!existing.contains(column.getKey())) {
                db.execSQL("ALTER TABLE " + info.getTableName() + " ADD COLUMN " + column.getKey() + ' '
                        + column.getValue());
            }
        }
        sCheckedTables.add(info.getTableName());
    }
}
