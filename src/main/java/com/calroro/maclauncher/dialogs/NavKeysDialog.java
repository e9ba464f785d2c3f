/*
 * Shows a single-choice dialog of three display modes, preselects the one that matches the stored
 * navigation-keys setting, and on a pick hands the chosen index to NavigationModeDialog before
 * closing itself.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;

public class NavKeysDialog {

    private final Activity context;

    public NavKeysDialog(Activity context) {
        this.context = context;
    }

    public void showDialog() {
        CharSequence[] modes = {"Hide Nav Keys & Status Bar", "Show Navigation Keys", "Show Status Bar" };
        int checkedItem = 0;
        // The stored value must equal one of the labels exactly. Any other value, such as one that
        // was never set, falls to the default of -1, and the dialog then opens with no item
        // checked.
        switch (AppPrefs.getNavKeysSelection(context)) {
            case "Hide Nav Keys & Status Bar":
                checkedItem = 0;
                break;
            case "Show Navigation Keys":
                checkedItem = 1;
                break;
            case "Show Status Bar":
                checkedItem = 2;
                break;
            default:
                checkedItem = -1;
                break;
        }
        // alert dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                context, R.style.AlertDialogCustom));

        alertDialog.setTitle("Select an Option");

        alertDialog.setSingleChoiceItems(modes, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the position in the modes array (0 to 2), so reordering the labels
                // changes what NavigationModeDialog receives.
                NavigationModeDialog navigationModeDialog = new NavigationModeDialog(context, which);
                navigationModeDialog.showDialog();
                // The next dialog is already shown by this point, so closing this one leaves the
                // user on the mode dialog.
                dialog.dismiss();
            }
        });
        alertDialog.create().show();

    }

}
