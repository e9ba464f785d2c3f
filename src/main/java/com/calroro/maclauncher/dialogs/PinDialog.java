/*
 * Each constructor fills the fields one group of types needs. showDialog asks for a 4-digit
 * numeric PIN and compares it with AppPrefs.getAppPin. On a match, onPinAccepted dispatches on
 * type; a mismatch shows a toast. However the dialog closes, the dismiss listener has MainActivity
 * reapply its flags. The types "app_pin_start_menu" and "uninstall_app" cast the context to
 * MainActivity, so they need it as the host.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.activeandroid.query.Delete;
import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;

import java.util.List;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import database.HiddenAppDao;
import database.LockedApp;
import database.LockedAppDao;
import listeners.OnViewClickListener;

/**
 * Asks for the app PIN and then does what type names: "app_pin_start_menu" launches the drawer
 * app at position (or, with no position, the given app), "unlock_app" / "unhide_app" unlock / unhide the app, "uninstall_app" starts
 * its uninstall, "unlock_all_apps" unlocks every locked app. A wrong PIN only says so.
 */
public class PinDialog {

    private final Activity context;
    private final String type;
    private AppAttributes appAttributes;
    private AppDetail appDetail;
    /**
     * -1 means no drawer position, which makes "app_pin_start_menu" open appAttributes instead.
     */
    private int position = -1;
    private OnViewClickListener listener;

    /**
     * A locked app, launched through MainActivity.listClickListener(position) from the drawer, else
     * (position -1) through MainActivity.openItem.
     */
    public PinDialog(Activity context, AppAttributes appAttributes, int position, String type) {
        this.context = context;
        this.appAttributes = appAttributes;
        this.position = position;
        this.type = type;
    }

    /** An app to unlock, unhide or uninstall; the listener is told when that is done. */
    public PinDialog(Activity context, AppDetail appDetail, int position, String type, OnViewClickListener listener) {
        this.context = context;
        this.appDetail = appDetail;
        this.position = position;
        this.type = type;
        this.listener = listener;
    }

    /**
     * Sets neither app, so only "unlock_all_apps" can run from this constructor.
     */
    public PinDialog(Activity context, String type) {
        this.context = context;
        this.type = type;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle(R.string.enter_pin);
        if (appAttributes != null) {
            builder.setMessage(appAttributes.name);
        } else if (appDetail != null) {
            builder.setMessage(appDetail.label);
        }
        builder.setIcon(R.drawable.lock);
        View view = context.getLayoutInflater().inflate(R.layout.custom_alert_dialog_layout, null);
        final EditText et_pin = view.findViewById(R.id.et_userName);
        et_pin.setHint(R.string.enter_pin);
        // Digits only, masked as they are typed.
        et_pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Input is capped at four characters.
        et_pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        builder.setView(view);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is hidden before acting on the PIN, on either result.
                LauncherUtils.hideSoftKeyboard(context, et_pin);
                if (AppPrefs.getAppPin(context).equals(et_pin.getText().toString())) {
                    onPinAccepted();
                } else {
                    Toast.makeText(context, R.string.wrong_pin, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LauncherUtils.hideSoftKeyboard(context, et_pin);
                // Cancelling also dismisses, so the dismiss listener below still runs.
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        // Runs after OK, Cancel or back alike, so MainActivity's flags are always reapplied.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MainActivity.getMainActivityContext() != null) {
                    ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                }
            }
        });
        alert.show();
    }

    private void onPinAccepted() {
        // An unknown type accepts the PIN and does nothing.
        switch (type) {
            case "app_pin_start_menu":
                if (position >= 0) {
                    ((MainActivity) context).listClickListener(position);
                } else {
                    ((MainActivity) context).openItem(appAttributes);
                }
                break;
            case "unlock_app":
                // Removes the locked row matched by label, package and user, then unlocks the
                // desktop icon and asks for the app list to reload.
                new LockedAppDao().delete(appDetail.label, appDetail.pkg, appDetail.isCurrentUser);
                DesktopItemUtils.lockUnlockDesktopApp("Desktop", appDetail.pkg, appDetail.isCurrentUser, false);
                AppPrefs.setReloadApps(context, true);
                notifyListener();
                break;
            case "unhide_app":
                // Unhiding touches only the hidden-apps row; the desktop is left as it is.
                new HiddenAppDao().delete(appDetail.label, appDetail.pkg, appDetail.isCurrentUser);
                AppPrefs.setReloadApps(context, true);
                notifyListener();
                break;
            case "uninstall_app":
                ((MainActivity) context).appToBeDeleted = appDetail;
                ((MainActivity) context).uninstallApp(appDetail.pkg, listener);
                break;
            case "unlock_all_apps":
                unlockAllApps();
                break;
        }
    }

    private void unlockAllApps() {
        LockedAppDao lockedAppDao = new LockedAppDao();
        // The rows are read before deleteAll, because the loop needs each package to unlock its
        // desktop icon.
        List<LockedApp> lockedApps = lockedAppDao.getAll();
        for (LockedApp app : lockedApps) {
            DesktopItemUtils.lockUnlockDesktopApp("Desktop", app.pkg, app.isCurrentUser, false);
        }
        lockedAppDao.deleteAll();
        // the locked-apps folder is emptied whatever rows it still held
        new Delete().from(DesktopItemRecord.class).where("parentFolder = ?", context.getString(R.string.locked_apps))
                .execute();
        AppPrefs.setReloadApps(context, true);
        // Unlike onPinAccepted, this checks the host, so the grid refreshes only inside
        // MainActivity.
        if (context instanceof MainActivity && ((MainActivity) context).desktopView != null) {
            ((MainActivity) context).desktopView.refreshAppGrid();
        }
        Toast.makeText(context, R.string.apps_unlocked, Toast.LENGTH_SHORT).show();
    }

    private void notifyListener() {
        if (listener != null) {
            // Unlock and unhide both report the fixed arguments (0, 0), so the listener cannot
            // tell which one happened.
            listener.onItemClick(0, 0);
        }
    }
}
