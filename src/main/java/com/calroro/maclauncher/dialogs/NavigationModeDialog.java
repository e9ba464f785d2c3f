/*
 * Given the index picked in NavKeysDialog, shows that mode's title and explanation. Apply saves
 * the mode's label through AppPrefs and asks the running MainActivity, if there is one, to reapply
 * its window flags. Cancel changes nothing.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.AppPrefs;

/**
 * Confirms the status-bar / navigation-keys mode picked in NavKeysDialog (0 hide both, 1 show the
 * navigation keys, 2 show the status bar), stores its label and applies it to the desktop.
 */
public class NavigationModeDialog {

    /** The labels NavKeysDialog shows, in its order; AppPrefs stores the label. */
    private static final String[] MODES = {"Hide Nav Keys & Status Bar", "Show Navigation Keys", "Show Status Bar"};
    /**
     * Parallel to MODES: entry i explains mode i, so both arrays must keep the same order and
     * length.
     */
    private static final String[] MESSAGES = {
            "The status bar and the navigation keys will be hidden on the desktop.",
            "The navigation keys will be shown and the status bar hidden on the desktop.",
            "The status bar will be shown and the navigation keys hidden on the desktop."};

    private final Activity context;
    private final int which;

    public NavigationModeDialog(Activity context, int which) {
        this.context = context;
        this.which = which;
    }

    public void showDialog() {
        // An index outside 0 to 2 shows nothing and stores nothing.
        if (which < 0 || which >= MODES.length) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle(MODES[which]);
        builder.setMessage(MESSAGES[which]);
        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The label is stored even when no MainActivity exists to apply it now.
                AppPrefs.setNavKeysSelection(context, MODES[which]);
                if (MainActivity.getMainActivityContext() != null) {
                    ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
