/*
 * Shows a non-cancelable dialog that asks for a folder name and, on Done, creates a folder item on
 * the desktop page that the MainActivity's view pager currently shows. A name is refused if a
 * desktop folder with that label already exists on that page, or if it equals "Desktop". A valid
 * name becomes a DesktopItem that DesktopItemUtils.addItems persists. When that succeeds, the
 * item's fields are copied into a free slot of the DesktopView's in-memory list so the grid shows
 * it at once. The context must be a MainActivity, because the click handler casts it.
 */
package com.calroro.maclauncher.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;

import database.DesktopItemRecord;
import app.desktop.DesktopItemUtils;
import model.DesktopItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;
import java.util.List;

public class CreateFolderDialog {

    private final Context context;
    /**
     * The desktop whose mViews list receives the new folder; its slot objects are changed in place
     * rather than replaced.
     */
    private final DesktopView desktopView;

    public CreateFolderDialog(Context context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
    }

    // Places the new folder in the first empty slot of the desktop grid
    private void addFolderToList(DesktopItem desktopItem) {
        // Scans in list order, so the lowest-index free slot wins; if no slot has type "AppEmpty",
        // the loop ends and the view is left unchanged.
        for (int i = 0; i < desktopView.mViews.size(); i++) {
            if (desktopView.mViews.get(i).type.equals("AppEmpty")) {
                // The existing slot object is reused, so any field not copied here keeps its old
                // value.
                desktopView.mViews.get(i).label = desktopItem.label;
                desktopView.mViews.get(i).type = desktopItem.type;
                desktopView.mViews.get(i).useMask = desktopItem.useMask;
                desktopView.mViews.get(i).themeResIdName = desktopItem.themeResIdName;
                desktopView.mViews.get(i).themePackage = desktopItem.themePackage;
                desktopView.mViews.get(i).resIdName = desktopItem.resIdName;
                desktopView.mViews.get(i).useTheme = desktopItem.useTheme;
                desktopView.mViews.get(i).pageNo = desktopItem.pageNo;
                // Must run after the copies above, because it redraws the slot from the fields
                // just set.
                desktopView.setBitmapAndText(desktopView.mViews.get(i));
                break;
            }
        }
    }

    /**
     * Only builds and shows the dialog; validation and saving all happen in the Done handler, so
     * nothing is written before the user confirms.
     */
    public void showDialog() {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_alert_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle(context.getString(R.string.create_folder));

        final EditText et_folderName = view.findViewById(R.id.et_userName);
        et_folderName.setHint("Enter folder name");

        // With cancel disabled, back and outside taps do nothing; only Done or Cancel close the
        // dialog, and both reach the dismiss listener set below.
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty text skips every lookup and save.
                if (!et_folderName.getText().toString().isEmpty()) {
                    // Looks for folder records with this label whose parent is "Desktop" on the
                    // current page index; any match means the name is already taken.
                    List<DesktopItemRecord> desktopItemRecords = DesktopItemRecord.getItemByLabel(
                            et_folderName.getText().toString(), "Desktop", "AppFolderIcon", ((MainActivity) context).view_pager_desktop.getCurrentItem());
                    if (desktopItemRecords.size() > 0) {
                        Toast.makeText(context, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Children of a folder use the folder's label as their parentFolder, and
                        // top-level items use "Desktop". A folder with that name would therefore
                        // share its parent key with the desktop itself.
                        if (et_folderName.getText().toString().equals("Desktop")) {
                            Toast.makeText(context, R.string.write_another_folder_name, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            DesktopItem desktopItem = new DesktopItem();
                            desktopItem.useMask = false;
                            desktopItem.type = "AppFolderIcon";
                            // The folder belongs to whichever page is visible when Done is
                            // pressed.
                            desktopItem.pageNo = ((MainActivity) context).view_pager_desktop.getCurrentItem();
                            // The theme icon is used only when both stored values are present;
                            // otherwise the same "filetype_dir" name is used with useTheme false.
                            if (AppPrefs.getPkgName(context) != null && AppPrefs.getThemeFolderName(context) != null) {
                                desktopItem.themeResIdName = AppPrefs.getThemeFolderName(context);
                                desktopItem.themePackage = AppPrefs.getPkgName(context);

                                desktopItem.resIdName = "filetype_dir";
                                desktopItem.useTheme = true;
                            } else {
                                desktopItem.resIdName = "filetype_dir";
                                desktopItem.useTheme = false;
                            }
                            desktopItem.label = et_folderName.getText().toString();
                            ArrayList<DesktopItem> desktopItems = new ArrayList<>();
                            desktopItems.add(desktopItem);
                            // A false return means nothing was saved, so the in-memory slot is
                            // left alone and only the toast appears.
                            boolean shortcutAdded = DesktopItemUtils.addItems(desktopItems, "Desktop", ((MainActivity) context).view_pager_desktop.getCurrentItem());
                            if (!shortcutAdded) {
                                Toast.makeText(context, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
                            } else {
                                addFolderToList(desktopItem);
                            }
                            // The redraw of MainActivity's desktopView is posted to run 300 ms
                            // later, after the current click handling has finished.
                            et_folderName.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((MainActivity) context).desktopView.invalidate();
                                }
                            }, 300);
                            // Hides the keyboard before the dialog closes, while the EditText is
                            // still attached.
                            LauncherUtils.hideSoftKeyboard(context, et_folderName);
                            dialog.cancel();
                        }
                    }
                } else {
                    et_folderName.setError("Enter folder name");
                }
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LauncherUtils.hideSoftKeyboard(context, et_folderName);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Attached after show(), but it still runs for every later close path, and it calls
        // setFlags only if MainActivity.getMainActivityContext returns an activity.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MainActivity.getMainActivityContext() != null) {
                    ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                }
            }
        });
    }

}
