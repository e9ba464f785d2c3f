/*
 * Renames either an app shortcut or a folder on the current desktop page, as chosen by
 * isFolderRename. An app rename stores the new text in the record's rename field and leaves label
 * as it was. A folder rename changes the folder record's label and rewrites parentFolder on each
 * child record, because children are found by the folder's label. Both refuse a name already in
 * use, then redraw the desktop grid or the open folder window. The context must be a MainActivity.
 */
package com.calroro.maclauncher.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.LauncherUtils;

import database.DesktopItemRecord;
import model.DesktopItem;

import desktop.CustomViews.DesktopView;

import java.util.List;

public class RenameDialog {

    private final Activity context;
    private final DesktopView desktopView;
    /**
     * The item being renamed; its label, rename, pkg and parentFolder select the database records,
     * and this object itself is never changed here.
     */
    private final DesktopItem viewItem;
    private final boolean isFolderRename;

    public RenameDialog(Activity context, DesktopItem desktopItem, DesktopView desktopView, boolean isFolderRename) {
        this.context = context;
        this.viewItem = desktopItem;
        this.desktopView = desktopView;
        this.isFolderRename = isFolderRename;
    }

    /**
     * Finds the app's record by original label, package, parent and page. Because label never
     * changes on an app rename, a second rename still finds the same record.
     */
    private void renameApp(EditText et_rename) {
        String newApp;
        // Duplicate check runs against the "rename" column when the app was already renamed
        String rename_key = "label";
        // Example: an app labelled "Mail" and already renamed to "Inbox" has its new name checked
        // against rename values; an app never renamed is checked against labels.
        if (viewItem.rename != null && !viewItem.rename.isEmpty()) {
            newApp = "AppIcon";
            rename_key = "rename";
        } else
            newApp = "AppIcon";
        // Names are compared within the app's own parent: the desktop or its folder.
        List<DesktopItemRecord> desktopItemRecords = DesktopItemRecord.getItemByLabel(rename_key,
                et_rename.getText().toString(), viewItem.parentFolder, newApp, ((MainActivity) context).view_pager_desktop.getCurrentItem());
        // A clash shows a toast and saves nothing.
        if (desktopItemRecords.size() > 0) {
            Toast.makeText(context, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
        } else {
            List<DesktopItemRecord> desktopItemRecord = DesktopItemRecord.getItemByPkg(viewItem.label, viewItem.pkg, viewItem.parentFolder, ((MainActivity) context).view_pager_desktop.getCurrentItem());
            if (desktopItemRecord.size() > 0) {
                // Only the first matching record is updated, even if the lookup returns several.
                desktopItemRecord.get(0).rename = et_rename.getText().toString();
                desktopItemRecord.get(0).save();

                // Top-level apps refresh the grid. Apps inside a folder rebuild the open folder
                // window so it reads the new name; if no window is open, nothing is redrawn.
                if (viewItem.parentFolder.equals("Desktop"))
                    desktopView.refreshAppGrid();
                else {
                    if (desktopView.appFolderWindow != null) {
                        desktopView.removeView(desktopView.appFolderWindow.getMenu());
                        desktopView.createFolderWindow(viewItem.parentFolder);
                    }
                }
            }
        }
    }

    /**
     * The duplicate check covers only folders whose parent is "Desktop" on the current page,
     * whatever the renamed folder's own parent is.
     */
    private void renameFolder(EditText et_rename) {
        List<DesktopItemRecord> desktopItemRecords = DesktopItemRecord.getItemByLabel(
                et_rename.getText().toString(), "Desktop", "AppFolderIcon", ((MainActivity) context).view_pager_desktop.getCurrentItem());
        if (desktopItemRecords.size() > 0) {
            Toast.makeText(context, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
        } else {
            // Finds the folder's own record by its current label and parent.
            List<DesktopItemRecord> desktopItemRecordOfFolder = DesktopItemRecord.getItemByLabel(viewItem.label, viewItem.parentFolder, "AppFolderIcon", ((MainActivity) context).view_pager_desktop.getCurrentItem());
            if (desktopItemRecordOfFolder.size() > 0) {

                // Move the folder's children to the new folder name
                List<DesktopItemRecord> itemByParent = DesktopItemRecord.getAllPageData(viewItem.label, "ASC", ((MainActivity) context).view_pager_desktop.getCurrentItem());

                // Each child is moved to the new name and saved one by one; the list was read
                // using the old label, before the folder record changes.
                for (int i = 0; i < itemByParent.size(); i++) {
                    itemByParent.get(i).parentFolder = et_rename.getText().toString();
                    itemByParent.get(i).save();
                }
                desktopItemRecordOfFolder.get(0).label = et_rename.getText().toString();
                desktopItemRecordOfFolder.get(0).save();
            } else {
                // If the folder record is missing, nothing is saved, but the keyboard is still
                // hidden and the view is still redrawn below.
                Toast.makeText(context, R.string.unable_to_rename, Toast.LENGTH_SHORT).show();
            }
            LauncherUtils.hideSoftKeyboard(context, et_rename);
            // The folder window is rebuilt through MainActivity's desktopView when one is open and
            // the renamed folder is not top-level; otherwise the field desktopView refreshes its
            // grid.
            if (desktopView != null) {
                if (((MainActivity) context).desktopView.appFolderWindow != null && !viewItem.parentFolder.equals("Desktop")) {
                    ((MainActivity) context).desktopView.removeView(((MainActivity) context).desktopView.appFolderWindow.getMenu());
                    ((MainActivity) context).desktopView.createFolderWindow(viewItem.parentFolder);
                } else desktopView.refreshAppGrid();
            }
        }
    }

    public void showDialog() {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_alert_dialog_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        // Title example: a folder labelled "Work" gives "Rename Work Folder"; an app labelled
        // "Mail" and renamed "Inbox" gives "Rename Inbox".
        if (isFolderRename)
            builder.setTitle("Rename " + viewItem.label + " Folder");
        else if (viewItem.rename != null && !viewItem.rename.isEmpty() )
            builder.setTitle("Rename " + viewItem.rename);
        else
            builder.setTitle("Rename " + viewItem.label);

        final EditText et_rename = view.findViewById(R.id.et_userName);
        et_rename.setHint("Enter folder name");

        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty text skips both rename paths and only sets an error on the field.
                if (!et_rename.getText().toString().isEmpty()) {
                    if (isFolderRename) renameFolder(et_rename);
                    else renameApp(et_rename);
                    dialog.cancel();
                } else {
                    et_rename.setError("Enter folder name");
                }
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LauncherUtils.hideSoftKeyboard(context, et_rename);
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Runs on every close, whichever button caused it.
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
