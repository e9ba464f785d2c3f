/*
 * Lets the user replace one desktop or folder item's icon with a drawable from the applied theme
 * package. showDialog reads the comma-separated icon names stored in AppPrefs, resolves each to a
 * resource id through getAppIcon, fills iconsList with the hits and shows them in a three-column
 * grid. Choosing one writes the theme resource name into the item's database record, then redraws
 * either its folder window or the desktop grid. The context must be a MainActivity, since the
 * click path casts it.
 */
package com.calroro.maclauncher.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.adapters.RecentAppsAdapter;
import com.calroro.maclauncher.model.RecentAppItem;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

import database.DesktopItemRecord;
import model.DesktopItem;

/**
 * Shows the icons of the applied theme in a grid and applies the selected one to the given item.
 * If no theme icons are stored, a toast asks to apply the theme again.
 */
public class ThemeIconDialog {
    private final Context context;
    private final DesktopItem viewItem;
    /**
     * Read once when the dialog is built; a null or empty value makes getAppIcon add nothing.
     */
    private final String themePkg;
    /**
     * Rebuilt on each showDialog call; grid positions index into it, so the adapter and the click
     * handler must share this same list.
     */
    private ArrayList<RecentAppItem> iconsList;

    public ThemeIconDialog(Context context, DesktopItem viewItem) {
        this.context = context;
        this.viewItem = viewItem;
        this.themePkg = AppPrefs.getPkgName(context);
    }

    /**
     * finds icon using the name from current selected theme package
     *
     * @param name drawable name in the theme package
     */
    private void getAppIcon(String name) {
        if (themePkg != null && !themePkg.equals("")) {
            try {
                Resources resources = context.getPackageManager().getResourcesForApplication(AppPrefs.getPkgName(context));
                int resId = resources.getIdentifier(name, "drawable", AppPrefs.getPkgName(context));
                // getIdentifier returns 0 for a name the package lacks, so missing icons are
                // skipped silently; a missing package is printed and also adds nothing.
                if (resId > 0) {
                    iconsList.add(new RecentAppItem(name, resId));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows dialog UI with changed theme icons from launcher prefs
     */
    public void showDialog() {
        if (AppPrefs.getLauncherThemeIcons(context).isEmpty()) {
            Toast.makeText(context, "Please apply theme again", Toast.LENGTH_LONG).show();
            return;
        }

        final AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogTheme)).create();
        GridView gallery = new GridView(context);
        iconsList = new ArrayList<>();
        // For example, a stored value "a,b" gives two names, each looked up as a drawable in the
        // theme package.
        String[] allRecentAppIcons = AppPrefs.getLauncherThemeIcons(context).split(",");

        for (int i = 0; i < allRecentAppIcons.length; i++) {
            getAppIcon(allRecentAppIcons[i]);
        }
        // None found: the theme package is gone or no longer holds the stored icons.
        if (iconsList.isEmpty()) {
            Toast.makeText(context, "Please apply theme again", Toast.LENGTH_LONG).show();
            return;
        }
        RecentAppsAdapter adapter = new RecentAppsAdapter(context, iconsList);
        gallery.setAdapter(adapter);
        gallery.setNumColumns(3);
        gallery.setVerticalSpacing((int) LauncherUtils.convertDpToPixel(10, context));
        gallery.setPadding((int) LauncherUtils.convertDpToPixel(10, context), (int) LauncherUtils.convertDpToPixel(10, context)
                , (int) LauncherUtils.convertDpToPixel(10, context), (int) LauncherUtils.convertDpToPixel(10, context));
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The record is found by label, parent folder, type and page. Only the first match
                // is updated when several share these values, and nothing is saved when none
                // match.
                List<DesktopItemRecord> selectItemFromDB = DesktopItemRecord.getItemByLabel(viewItem.label, viewItem.parentFolder, viewItem.type, viewItem.pageNo);

                if (selectItemFromDB.size() > 0) {
                    selectItemFromDB.get(0).themeResIdName = iconsList.get(i).themResIdName;
                    selectItemFromDB.get(0).useMask = false;
                    selectItemFromDB.get(0).useTheme = true;
                    selectItemFromDB.get(0).themePackage = ((MainActivity) context).pkgeName;
                    selectItemFromDB.get(0).save();
                }

                // For an item inside a folder, the open folder window is removed and rebuilt so
                // the new icon shows. Desktop items, or any item when no folder window exists,
                // refresh the whole grid instead.
                if (((MainActivity) context).desktopView.appFolderWindow != null && !viewItem.parentFolder.equals("Desktop")) {
                    ((MainActivity) context).desktopView.removeView(((MainActivity) context).desktopView.appFolderWindow.getMenu());
                    ((MainActivity) context).desktopView.createFolderWindow(viewItem.parentFolder);
                } else
                    ((MainActivity) context).desktopView.refreshAppGrid();
                alert.dismiss();
            }
        });

        alert.setView(gallery);
        alert.setTitle("Change Icon");
        alert.show();
        // The dismiss listener resets MainActivity flags through the static activity reference and
        // is skipped when that reference is null.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (MainActivity.getMainActivityContext() != null)
                    ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
            }
        });
    }

}
