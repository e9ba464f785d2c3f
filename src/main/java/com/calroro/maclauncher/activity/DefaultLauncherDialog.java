/*
 * Builds one AlertDialog whose wording and positive button depend on whether HOME currently
 * resolves to this package. If it does, the button opens this app's details screen; otherwise it
 * opens the system home settings. Launch failures from either path end in a toast instead of a
 * crash.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;

/**
 * Lets the user make this launcher the default home app, or, when it already is, open its app
 * settings where the default can be cleared.
 */
public class DefaultLauncherDialog {

    /**
     * Must be an Activity, because the settings screens are started from it without
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Activity context;

    public DefaultLauncherDialog(Activity context) {
        this.context = context;
    }

    public void launchHomeOrClearDefaultsDialog() {
        // Checked once when the dialog is built; the click handler uses this value even if the
        // default changes while the dialog is open.
        final boolean isDefault = isDefaultLauncher();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle("Default Launcher");
        if (isDefault) {
            builder.setMessage("This launcher is your default home app. To use another home app, clear its defaults in the app settings.");
        } else {
            builder.setMessage("Set this launcher as your default home app to use all of its features.");
        }
        builder.setPositiveButton(isDefault ? "Clear Defaults" : "Set Default", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (isDefault) {
                        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null)));
                    } else {
                        openHomeSettings();
                    }
                } catch (ActivityNotFoundException | SecurityException e) {
                    Toast.makeText(context, "Feature not supported", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /** True when the HOME intent resolves to this app without asking. */
    private boolean isDefaultLauncher() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // With MATCH_DEFAULT_ONLY and no default chosen, the system resolves HOME to its own
        // chooser, whose package differs, so the result is false.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** The system's home-app settings, or the home-app chooser where those do not exist. */
    private void openHomeSettings() {
        try {
            // Throws ActivityNotFoundException on devices without a home-settings screen, which
            // leads to the fallback below.
            context.startActivity(new Intent(Settings.ACTION_HOME_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // A HOME intent with no default set shows the system's list of home apps to pick from.
            context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
