/*
 * Asks for a four-digit PIN before a protected toggle change is applied. The action string selects
 * which preference receives isChecked, the state the caller's toggle was moved to. If the PIN is
 * wrong or the user cancels, the toggle is set back to !isChecked, its state before the change.
 * The dialog cannot be dismissed by back or outside touches, so the only ways out are through the
 * OK and Cancel handlers.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;

public class PinEntryDialog {

    private final Activity context;
    private final ToggleButton checkBox;
    private final String action;
    private final boolean isChecked;
    private final String msg;
    /**
     * Not final because only the six-argument constructor assigns it. It stays null under the
     * other constructor, which is why lock_launcher checks it before changing visibility.
     */
    private LinearLayout rl_user_settings;

    public PinEntryDialog(Activity context, ToggleButton checkBox, LinearLayout rl_user_settings, String action, String msg, boolean isChecked) {
        this.context = context;
        this.checkBox = checkBox;
        this.rl_user_settings = rl_user_settings;
        this.action = action;
        this.isChecked = isChecked;
        this.msg = msg;

    }

    /**
     * Leaves rl_user_settings null, so a lock_launcher change made through this instance updates
     * only the preference.
     */
    public PinEntryDialog(Activity context, ToggleButton checkBox, String action, String msg, boolean isChecked) {
        this.context = context;
        this.checkBox = checkBox;
        this.action = action;
        this.isChecked = isChecked;
        this.msg = msg;

    }

    public void showDialog() {
        // alert dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                context, R.style.AlertDialogCustom));
        alertDialog.setTitle("Enter Pin");
        alertDialog.setMessage(this.msg);
        alertDialog.setIcon(R.drawable.lock);
        LayoutInflater inflater = context.getLayoutInflater();
        // The layout is reused for PIN entry, so its et_userName field acts as the PIN box.
        View alertDialogView = inflater.inflate(R.layout.custom_alert_dialog_layout, null);
        final EditText et_pin = alertDialogView.findViewById(R.id.et_userName);
        et_pin.setHint("Enter Pin");

        // Combining number class with password variation gives a numeric keypad and masks the
        // typed digits.
        et_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Input is capped at 4 characters, so a stored PIN longer than that can never be matched.
        et_pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        alertDialog.setView(alertDialogView);
        // Without this, back or an outside touch would close the dialog without running either
        // handler, and the toggle would keep its unconfirmed state.
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stored PIN and the typed text must be equal strings, so leading zeros count.
                if (AppPrefs.getAppPin(context).equals(et_pin.getText().toString())) {
                    // For an action that matches no case, no preference is written, but the
                    // keyboard is still hidden and the dialog closed.
                    switch (action) {
                        case "hide_apps":
                            AppPrefs.setShowHiddenApps(context, isChecked);
                            // Flags the app list for a rebuild, so the change in hidden-app
                            // visibility takes effect on the next load.
                            AppPrefs.setReloadApps(context, true);
                            break;
                        case "lock_file_manager":
                            AppPrefs.setLockFileManager(context, isChecked);
                            break;
                        case "lock_launcher":
                            if (isChecked) {
                                AppPrefs.setLockLauncher(context, true);
                                if (rl_user_settings != null)
                                    rl_user_settings.setVisibility(View.VISIBLE);
                            } else {
                                AppPrefs.setLockLauncher(context, false);
                                if (rl_user_settings != null)
                                    rl_user_settings.setVisibility(View.GONE);
                            }
                            break;
                    }
                    LauncherUtils.hideSoftKeyboard(context, et_pin);
                    dialog.cancel();
                } else {
                    // AlertDialog buttons dismiss the dialog after their handler runs, so a wrong
                    // PIN also closes it, and the user must flip the toggle again to retry.
                    Toast.makeText(context, "Pin is incorrect", Toast.LENGTH_SHORT).show();
                    checkBox.setChecked(!isChecked);
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel restores the toggle exactly as a wrong PIN does, so the UI never shows a
                // change that was not confirmed.
                checkBox.setChecked(!isChecked);
                LauncherUtils.hideSoftKeyboard(context, et_pin);
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

}
