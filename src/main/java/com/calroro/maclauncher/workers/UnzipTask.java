/*
 * Extracts one archive into a destination directory on a background thread while a non-cancellable
 * spinner is shown. The archive comes from the constructor and the destination from the first
 * execute argument. doInBackground posts the dialog to the UI thread, calls LauncherUtils.unzip
 * and treats any exception as failure. onPostExecute dismisses the dialog, then on success
 * media-scans the destination's contents and refreshes the browser, or on failure reports an
 * error.
 */
package com.calroro.maclauncher.workers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.FileBrowserFragment;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.LauncherUtils;

import java.io.File;

public class UnzipTask extends AsyncTask<File, Integer, Boolean> {

    private static final String TAG = UnzipTask.class.getName();
    private final FileBrowserFragment caller;
    private final File unzipFile;
    private ProgressDialog waitDialog;
    /**
     * Set from the first execute argument in doInBackground and reused by onPostExecute for
     * scanning.
     */
    private File destDir;

    public UnzipTask(FileBrowserFragment caller, File unzipFile) {
        this.caller = caller;
        this.unzipFile = unzipFile;
    }

    @Override
    protected Boolean doInBackground(File... param) {
        destDir = param[0];
        // Called from the worker thread, so the dialog is built later, when the UI thread runs
        // this posted block, while extraction may already be under way.
        caller.mcontext.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        waitDialog = new ProgressDialog(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom));
                        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        waitDialog.setTitle("Please Wait");
                        waitDialog.setMessage(caller.getString(R.string.unzipping_file));
                        // Not cancellable, so back press cannot close it; onPostExecute is what
                        // dismisses it.
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        // Any dismissal calls MainActivity.setFlags when the main activity context
                        // is set.
                        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (MainActivity.getMainActivityContext() != null) ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                            }
                        });
                    }
                });
        boolean isUnzipped = false;
        try {
            isUnzipped = LauncherUtils.unzip(unzipFile, destDir);
        } catch (Exception e) {
            isUnzipped = false;
        }
        return isUnzipped;
    }

    @Override
    protected void onPostExecute(Boolean isUnzipped) {
        if (isUnzipped) {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!caller.mcontext.isFinishing()) waitDialog.dismiss();
                    // Every top-level entry in destDir is passed to scanFiles, including entries
                    // that were there before extraction.
                    for (File item : destDir.listFiles()) {
                        LauncherUtils.scanFiles(caller.mcontext, item);
                    }
                    // The browser is refreshed only after scanning, then a fixed success toast is
                    // shown.
                    caller.refresh();
                    Toast.makeText(caller.mcontext, R.string.file_decompressed, Toast.LENGTH_LONG)
                            .show();
                }
            });
        } else {
            caller.mcontext.runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            if (!caller.mcontext.isFinishing()) waitDialog.dismiss();
                            // getString below needs an attached fragment, so nothing more is
                            // shown once the user has left the browser.
                            if (!caller.isAdded()) return;
                            // Android 10 and later defer to the fragment's own dialog; older
                            // versions get an error alert built from string resources.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                caller.isShowDialog(true);
                            } else {
                                new AlertDialog.Builder(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(caller.getString(R.string.error))
                                        .setMessage(caller.getString(R.string.unzipping_error))
                                        .show();
                            }
                        }
                    });
        }
    }
}
