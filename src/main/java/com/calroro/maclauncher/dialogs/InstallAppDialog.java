/*
 * showDialog first rejects an empty or null package with a toast, then shows a themed AlertDialog.
 * Install opens the package's Play Store page, and Cancel only dismisses the dialog. openStorePage
 * tries a market: link, then the web page, and gives a toast when neither opens. It finishes the
 * calling activity only when a page actually opened and finishOnInstall is set.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;

/**
 * Offers to install a missing app from its store page. source, when not empty, is passed to the
 * store as the install referrer's utm_source; message, when not empty, replaces the default text;
 * finishOnInstall finishes the calling activity once the store page is opened.
 */
public class InstallAppDialog {
    private final Activity context;
    private final String pkg;
    private final String source;
    private final String message;
    private final boolean finishOnInstall;

    public InstallAppDialog(Activity context, String pkg, String source, String message, boolean finishOnInstall) {
        this.context = context;
        this.pkg = pkg;
        this.source = source;
        this.message = message;
        this.finishOnInstall = finishOnInstall;
    }

    public void showDialog() {
        if (pkg == null || pkg.isEmpty()) {
            Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle("Install App");
        builder.setMessage(message != null && !message.isEmpty() ? message
                        : "This app is not installed. Do you want to get it from the Play Store?")
                .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        openStorePage();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // No dialog is shown on an activity that is already finishing.
        if (!context.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * The Play Store app's page, or the web page when no store app handles market: links.
     */
    private void openStorePage() {
        // With pkg "com.example.app" and source "launcher" the query becomes
        // details?id=com.example.app&referrer=utm_source%3Dlauncher, because Uri.encode escapes
        // '='.
        String query = "details?id=" + pkg;
        if (source != null && !source.isEmpty()) {
            query += "&referrer=" + Uri.encode("utm_source=" + source);
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
        } catch (ActivityNotFoundException e) {
            try {
                // The same query is appended to the web store path, so the referrer is kept on
                // this path too.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/" + query)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                // Returning here keeps the calling activity open when no store page could be
                // shown.
                return;
            }
        }
        if (finishOnInstall) {
            context.finish();
        }
    }
}
