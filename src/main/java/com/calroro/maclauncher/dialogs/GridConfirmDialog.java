/*
 * Asks the user to confirm a grid-size change or a desktop refresh, and on Yes writes the chosen
 * position to AppPrefs before calling the caller's callback. The confirmation key picks both the
 * wording shown and which preference the Yes button writes. The key is matched in two separate
 * switches, so a new key must be added to both.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;

public class GridConfirmDialog {
    private final Activity context;
    private final int pos;
    private final String confirmation;
    private final callbacks.OkCallback okCallback;
    /**
     * Set by showDialog from the confirmation key; it stays null for an unknown key, so the dialog
     * then has no title.
     */
    private String title;

    public GridConfirmDialog(Activity context, int pos, String confirmation, callbacks.OkCallback okCallback) {
        this.context = context;
        this.pos = pos;
        this.confirmation = confirmation;
        this.okCallback = okCallback;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        String message = "";
        // An unrecognised key leaves message empty and title unset, yet the dialog is still shown
        // and Yes only closes it.
        switch (confirmation) {
            case "grid_view_confirmation":
                message = context.getString(R.string.do_you_want_to_change_grid_size);
                this.title = context.getString(R.string.confirm_grid_size);
                break;
            case "_drawer_grid_view_confirmation":
                message = context.getString(R.string.do_you_want_to_change_drawer_grid_size);
                this.title = context.getString(R.string.confirm_grid_size);
                break;
            case "refresh_grid_view_confirmation":
                message = context.getString(R.string.do_you_want_to_refresh_desktop);
                this.title = context.getString(R.string.confirm_refresh_desktop);
                break;
        }

        builder.setTitle(title);
        builder.setIcon(R.drawable.warning)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        switch (confirmation) {
                            case "grid_view_confirmation":
                            // A refresh also stores pos as the desktop grid position and raises
                            // the refresh flag, so whatever pos holds becomes the grid size.
                            case "refresh_grid_view_confirmation":
                                AppPrefs.setGridPos(context, pos);
                                AppPrefs.setRefreshGrid(context, true);
                                okCallback.onOk();
                                break;
                            case "_drawer_grid_view_confirmation":
                                // The drawer grid is stored under its own preference and does not
                                // raise the refresh flag.
                                AppPrefs.setAppDrawerGridPos(context, pos);
                                okCallback.onOk();
                                break;
                        }
                        dialog.cancel();
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }


}
