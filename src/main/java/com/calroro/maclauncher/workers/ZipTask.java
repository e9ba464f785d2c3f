/*
 * Compresses a list of paths into one archive named zipFileName inside a destination directory, on
 * a background thread with a non-cancellable spinner. The destination comes from the first execute
 * argument. doInBackground posts the dialog to the UI thread, calls LauncherUtils.zip and converts
 * any exception into failure. On success onPostExecute media-scans the new archive, refreshes the
 * browser and toasts its name; on failure it shows an error.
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

public class ZipTask extends AsyncTask<File, Integer, Boolean> {

    private static final String TAG = ZipTask.class.getName();
    private final FileBrowserFragment caller;
    /**
     * Source paths handed unchanged to LauncherUtils.zip.
     */
    private final String[] paths;
    /**
     * File name only; it is joined to destDir with '/' to form the archive path.
     */
    private final String zipFileName;
    private ProgressDialog waitDialog;
    private File destDir;

    public ZipTask(FileBrowserFragment caller, String[] paths, String zipFileName) {
        this.caller = caller;
        this.paths = paths;
        this.zipFileName = zipFileName;
    }

    @Override
    protected Boolean doInBackground(File... param) {
        destDir = param[0];
        // Posted from the worker thread, so the dialog appears once the UI thread runs this block,
        // while zipping may already be under way.
        caller.mcontext.runOnUiThread(
                new Runnable() {

                    @Override
                    public void run() {
                        waitDialog = new ProgressDialog(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom));
                        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        waitDialog.setTitle("Please Wait");
                        waitDialog.setMessage(caller.getString(R.string.zipping_file));
                        // Not cancellable, so the spinner stays until onPostExecute dismisses it.
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (MainActivity.getMainActivityContext() != null) ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                            }
                        });
                    }
                });
        boolean isZipped = false;
        try {
            // The archive path is destDir plus '/' plus the name; for example /sdcard/Docs with
            // a.zip gives /sdcard/Docs/a.zip.
            isZipped = LauncherUtils.zip(paths, new File(destDir.getAbsolutePath() + '/' + zipFileName));
        } catch (Exception e) {
            isZipped = false;
        }
        return isZipped;
    }

    @Override
    protected void onPostExecute(Boolean isZipped) {
        if (isZipped) {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    // The path is rebuilt the same way as in doInBackground, so the scan targets
                    // the archive just written.
                    LauncherUtils.scanFiles(caller.mcontext, new File(destDir.getAbsolutePath() + '/' + zipFileName));
                    caller.refresh();
                    // The toast joins the raw file name with a fixed English suffix rather than a
                    // string resource.
                    Toast.makeText(caller.mcontext, zipFileName + " created", Toast.LENGTH_LONG).show();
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
                            // On Android 10 and later the fragment shows its own dialog instead of
                            // the error alert.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                caller.isShowDialog(true);
                            } else {
                                new AlertDialog.Builder(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom))
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .setTitle(caller.getString(R.string.error))
                                        .setMessage(caller.getString(R.string.zipping_error))
                                        .show();
                            }
                        }
                    });
        }
    }
}
