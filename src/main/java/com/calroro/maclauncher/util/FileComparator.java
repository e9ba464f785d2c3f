/*
 * Orders FileInfo entries by the user's saved sort preferences.
 */
package com.calroro.maclauncher.util;

import android.app.Activity;

import com.calroro.maclauncher.model.FileInfo;

import java.util.Comparator;

/**
 * Compare File list for sorting
 *
 */
public class FileComparator implements Comparator<FileInfo> {

    private boolean dirsOnTop = false;
    private SortPrefs.SortField sortField;
    private int dir;

    public FileComparator(Activity a) {
        SortPrefs sp = new SortPrefs(a);
        dirsOnTop = sp.isShowDirsOnTop();
        sortField = sp.getSortField();
        dir = sp.getSortDir();
    }

    @Override
    public int compare(FileInfo f1, FileInfo f2) {
        // Directories lead only in directory-versus-file pairs; two directories or two files fall
        // through to the field comparison.
        if (dirsOnTop) {
            if (f1.getPath().isDirectory() && f2.getPath().isFile())
                return -1;
            if (f2.getPath().isDirectory() && f1.getPath().isFile())
                return 1;
        }
        switch (sortField) {
            case NAME:
                // Multiplying by dir flips each result's sign, so a negative dir reverses the
                // order.
                return dir * f1.getName().compareToIgnoreCase(f2.getName());
            case MTIME:
                return dir * f1.getLastModified().compareTo(f2.getLastModified());
            case SIZE:
                return dir * Long.valueOf(f1.getSize()).compareTo(f2.getSize());
            default:
                return 0;
        }
    }
}
