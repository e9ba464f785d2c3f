package com.calroro.maclauncher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.format.Formatter;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.model.FileInfo;

import java.text.DateFormat;

/**
 * Dialogs shared by the file browser and the picture viewer.
 */
public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Shows the name, path, size and last-modified date of the file. Size and date are read from
     * the FileInfo, so the caller fills them first.
     */
    public static void showProperties(FileInfo fileInfo, Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        String size = Formatter.formatFileSize(activity, fileInfo.getSize())
                + " (" + fileInfo.getSize() + " bytes)";
        String date = fileInfo.getLastModified() != null
                ? DateFormat.getDateTimeInstance().format(fileInfo.getLastModified()) : "";
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.properties)
                .setMessage(activity.getString(R.string.properties_message, fileInfo.getName(),
                        fileInfo.getPath().getAbsolutePath(), size, date))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
