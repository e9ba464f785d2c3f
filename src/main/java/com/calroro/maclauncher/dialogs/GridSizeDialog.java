/*
 * Shows a single-choice list of grid sizes from the grid_size array. It preselects the stored
 * position for either the desktop grid or the app drawer grid, depending on the confirmation key.
 * Picking a different entry opens a GridConfirmDialog with the chosen index, plus the same key and
 * callback passed through unchanged. Picking the current entry only closes the list.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;

import callbacks.OkCallback;

public class GridSizeDialog {

    private final Activity context;
    private final OkCallback okCallback;
    private final String confirmation;
    /**
     * Stays 0 when confirmation matches neither key, so the first entry is preselected.
     */
    int pos = 0;

    public GridSizeDialog(Activity context, String confirmation, OkCallback okCallback) {
        this.context = context;
        this.confirmation = confirmation;
        this.okCallback = okCallback;
    }

    public void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        // confirmation must be non-null, since a switch on a null String throws
        // NullPointerException.
        switch (confirmation) {
            case "grid_view_confirmation":
                pos = AppPrefs.getGridPos(context);
                break;
            case "_drawer_grid_view_confirmation":
                pos = AppPrefs.getAppDrawerGridPos(context);
                break;
        }
        alertDialogBuilder.setTitle("Select Grid View Size");
        alertDialogBuilder.setSingleChoiceItems(context.getResources().getStringArray(R.array.grid_size), pos,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Only ask for confirmation when a different size was picked
                        if (pos != which) {
                            new GridConfirmDialog(context, which, confirmation, okCallback).showDialog();
                        }
                        // The list closes on every tap, whether or not a confirmation dialog was
                        // opened.
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.create().show();
    }
}
