/*
 * Reads and writes the file browser's sort settings in the app's default shared preferences. Each
 * setter writes asynchronously with apply. Each getter falls back to a default when nothing usable
 * is stored: sort by name, ascending, folders first.
 */
package com.calroro.maclauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The file browser's sort order, kept in the default SharedPreferences: the field, the direction
 * (1 ascending, -1 descending) and whether folders come before files.
 */
public class SortPrefs {

    private static final String SORT_FIELD = "file_sort_field";
    private static final String SORT_DIR = "file_sort_dir";
    private static final String DIRS_ON_TOP = "file_dirs_on_top";

    public enum SortField {NAME, MTIME, SIZE}

    private final SharedPreferences prefs;

    public SortPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean isShowDirsOnTop() {
        return prefs.getBoolean(DIRS_ON_TOP, true);
    }

    public void setShowDirsOnTop(boolean dirsOnTop) {
        prefs.edit().putBoolean(DIRS_ON_TOP, dirsOnTop).apply();
    }

    /**
     * NAME when nothing (or an unknown name) is stored.
     */
    public SortField getSortField() {
        try {
            // The stored string must match a constant's name exactly; valueOf throws
            // IllegalArgumentException otherwise, for example for "name" in lower case.
            return SortField.valueOf(prefs.getString(SORT_FIELD, SortField.NAME.name()));
        } catch (IllegalArgumentException e) {
            return SortField.NAME;
        }
    }

    public void setSortField(SortField field) {
        prefs.edit().putString(SORT_FIELD, field.name()).apply();
    }

    /**
     * 1 ascending (the default), -1 descending.
     */
    public int getSortDir() {
        // Any negative stored value reads as -1 and anything else as 1, so a stored 0 or 5 reads
        // as ascending.
        return prefs.getInt(SORT_DIR, 1) < 0 ? -1 : 1;
    }

    public void setSortDir(int dir) {
        // Normalised the same way before storing, so only 1 or -1 is ever written.
        prefs.edit().putInt(SORT_DIR, dir < 0 ? -1 : 1).apply();
    }
}
