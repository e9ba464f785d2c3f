/*
 * Pastes one file on a background thread by calling LauncherUtils.paste in either copy or move
 * mode, with a spinner dialog shown while it runs. onPreExecute builds the dialog and its buttons.
 * doInBackground runs the paste and turns any exception into false. onPostExecute then dismisses
 * the dialog and either notifies the callback and refreshes the browser, or shows a failure toast.
 * The dialog's cancel button and the paste call share one AbortFlag created per task, and the
 * dialog text names LauncherUtils.getFileToPaste rather than the File passed to execute.
 */
package com.calroro.maclauncher.workers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.FileBrowserFragment;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.AbortFlag;
import com.calroro.maclauncher.util.LauncherUtils;

import callbacks.SuccessCallback;

import java.io.File;

public class PasteFileTask extends AsyncTask<File, Integer, Boolean> {
    private static final String TAG = PasteFileTask.class.getName();
    private final FileBrowserFragment caller;
    /**
     * Created once per task and handed to LauncherUtils.paste; the dialog's cancel button sets it
     * through abort().
     */
    private final AbortFlag flag;
    private final SuccessCallback callback;
    // 1 moves the file, otherwise it is copied
    private int mode;
    /**
     * Assigned in onPreExecute and read in onPostExecute; it is built but stays hidden when
     * onPreExecute returns early.
     */
    private ProgressDialog moveProgressDialog;

    public PasteFileTask(FileBrowserFragment caller, int mode, SuccessCallback callback) {
        this.caller = caller;
        this.mode = mode;
        this.callback = callback;
        flag = new AbortFlag();
    }

    @Override
    protected Boolean doInBackground(File... param) {
        // Only the first argument is used, so execute must be given at least one file or this
        // indexing throws.
        File file = param[0];
        boolean isPasted = false;
        try {
            isPasted = LauncherUtils.paste(mode, file, flag, caller.mcontext);
        } catch (Exception e) {
            isPasted = false;
        }
        return isPasted;
    }

    @Override
    protected void onPostExecute(Boolean isPasted) {
        if (isPasted) {
            // Only a move clears the stored paste source; after a copy it stays set.
            if (mode == 1) LauncherUtils.setPasteSrcFile(null, 0);
            caller.mcontext.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while the fragment is attached and the
                            // activity is not finishing; if onPreExecute returned before show,
                            // isShowing is false and nothing is dismissed.
                            if (moveProgressDialog.isShowing() && caller.isAdded() && !caller.mcontext.isFinishing())
                                moveProgressDialog.dismiss();

                            // Copy and move both end in callback.onSuccess before the browser list
                            // is refreshed.
                            if (mode == 0) {
                                callback.onSuccess();
                            } else {
                                callback.onSuccess();
                            }

                            caller.refresh();
                        }
                    });
        } else {
            caller.mcontext.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (moveProgressDialog.isShowing() && caller.isAdded() && !caller.mcontext.isFinishing())
                                moveProgressDialog.dismiss();
                            // A detached fragment gets neither the Android 10+ dialog nor the
                            // toast, since both need caller.
                            if (!caller.isAdded()) return;
                            // On Android 10 (Q) and later the fragment is also asked to show its
                            // dialog; the toast follows on every version.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                caller.isShowDialog(true);
                            }

                            Toast.makeText(
                                            caller.mcontext.getApplicationContext(),
                                            caller.getString(R.string.generic_operation_failed),
                                            Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
        }
    }

    @Override
    protected void onPreExecute() {
        // onPreExecute already runs on the UI thread, so runOnUiThread executes this block
        // immediately and the dialog exists before doInBackground starts.
        caller.mcontext.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        moveProgressDialog = new ProgressDialog(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom));
                        moveProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // The title starts as Copying and changes to Moving only for mode 1.
                        moveProgressDialog.setTitle("Copying");
                        // Without an attached fragment or a pending paste source the dialog is
                        // built but never shown and gets no buttons or listener.
                        if (!caller.isAdded() || LauncherUtils.getFileToPaste() == null) return;
                        String statusString = caller.getString(R.string.copying_path, LauncherUtils.getFileToPaste().getName());
                        if (mode == 1) {
                            statusString = caller.getString(R.string.moving_path, LauncherUtils.getFileToPaste().getName());
                            moveProgressDialog.setTitle("Moving");
                        }
                        moveProgressDialog.setMessage(statusString);
                        // The first button only closes the dialog; the paste keeps running.
                        moveProgressDialog.setButton(
                                caller.getString(R.string.run_in_background),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        moveProgressDialog.setButton2(
                                caller.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Cancel both closes the dialog and sets the abort flag
                                        // that was passed to LauncherUtils.paste.
                                        flag.abort();
                                    }
                                });
                        moveProgressDialog.show();
                        // Attached after show, this listener runs on every dismissal (run in
                        // background, cancel or completion) and calls MainActivity.setFlags when a
                        // main activity context is available.
                        moveProgressDialog.setOnDismissListener(
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (MainActivity.getMainActivityContext() != null) ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                                    }
                                });
                    }
                });
    }
}
