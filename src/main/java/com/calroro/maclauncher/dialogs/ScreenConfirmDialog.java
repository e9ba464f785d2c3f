/*
 * Shows a Yes/No confirmation for one of several launcher actions named by the screen key, and on
 * Yes runs that action on the host activity, a themes fragment or a callback. The constructor used
 * matters: only the form taking a callback stores it, and only the form taking a ThemesFragment
 * stores the fragment. Every dismissal ends in the dismiss listener, which resets MainActivity
 * flags when the host is a MainActivity.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.LauncherSettingsActivity;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.activity.ThemesActivity;
import com.calroro.maclauncher.fragment.ThemesFragment;

public class ScreenConfirmDialog {
    private final Activity context;
    private final String screen;
    private final int wallpaper;
    /**
     * Null unless the fragment constructor was used; it decides whether the install action goes
     * through the fragment or opens ThemesActivity directly.
     */
    private ThemesFragment functionFragment;
    /**
     * Set only by the callback constructor; the delete-page action calls it.
     */
    private callbacks.OkCallback okCallback;

    public ScreenConfirmDialog(Activity context, String screen, int wallpaper) {
        this.context = context;
        this.screen = screen;
        this.wallpaper = wallpaper;
    }

    public ScreenConfirmDialog(Activity context, String screen, int wallpaper, callbacks.OkCallback okCallback) {
        this.context = context;
        this.screen = screen;
        this.wallpaper = wallpaper;
        this.okCallback = okCallback;
    }


    public ScreenConfirmDialog(Activity context, String screen, ThemesFragment fragment, int wallpaper) {
        this.context = context;
        this.screen = screen;
        this.functionFragment = fragment;
        this.wallpaper = wallpaper;
    }

    public void showDialog() {
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AlertDialogCustom);
        String title = "";
        String message = "";
        // An unknown key yields an untitled, empty dialog whose Yes button only dismisses it.
        switch (screen) {
            case "wallpaper_confirmation":
                message = "Do you want to apply theme wallpaper?";
                title = "Confirm Apply Wallpaper";
                break;
            case "backup_confirmation":
                title = "Confirm Backup Launcher";
                message = "Do you want to take backup of launcher?";
                break;
            case "restore_confirmation":
                title = "Confirm Restore Launcher";
                message = "Do you want to restore your last backup launcher settings? It will override your current launcher settings.";
                break;
            case "open_control_center_confirmation":
                title = "Confirm Install";
                message = "This feature requires \"Control Center\" app. Do you want to install it?";
                break;
            case "delete_page_confirmation":
                title = "Confirm Remove Page";
                message = "Do you want to remove this page? It will remove all data on this page.";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Each action casts the host. Wallpaper needs a MainActivity, while backup
                        // and restore need a LauncherSettingsActivity, so on Yes these keys throw
                        // ClassCastException from any other activity.
                        switch (screen) {
                            case "wallpaper_confirmation":
                                ((MainActivity) context).setWallpaper(wallpaper);
                                break;
                            case "backup_confirmation":
                                ((LauncherSettingsActivity) context).backupData();
                                break;
                            case "restore_confirmation":
                                ((LauncherSettingsActivity) context).restoreData();
                                break;
                            case "open_control_center_confirmation":
                                if (functionFragment != null)
                                    functionFragment.openThemeActivity();
                                else {
                                    // Without a fragment, the themes screen is opened directly at
                                    // tab index 2 with a slide-in transition.
                                    Intent intent = new Intent(context, ThemesActivity.class)
                                            .putExtra("tab_pos", 2);
                                    context.startActivity(intent);
                                    context.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                                }
                                break;
                            case "delete_page_confirmation":
                                okCallback.onOk();
                                break;

                        }
                        // Dismissing fires the listener attached after show, so MainActivity flags
                        // are reset after every action.
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss is skipped once the activity is finishing.
                        if (!context.isFinishing() && dialog != null)
                            dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // A failing show is printed and ignored rather than crashing the caller, and the listener
        // below is still attached.
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached after show; it still runs, because the dialog can only be
        // dismissed later.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (context instanceof MainActivity)
                    ((MainActivity) context).setFlags();
            }
        });
    }

}
