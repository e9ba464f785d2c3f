/*
 * Shows a dialog of seven toggles that choose which built-in launcher icons sit on the desktop
 * page currently shown in MainActivity's view pager. showDialog reads the record store to find
 * which icons are already on that page and counts its empty slots, and each toggle click then
 * moves that count down or up. On OK, if the count has not gone below zero, it compares every
 * toggle with its state when the dialog opened and asks MainActivity to remove unchecked icons and
 * add newly checked ones. Added icons use themed icon names from MainActivity's themeInfo when a
 * theme package is set. Any dismissal after the dialog is shown calls MainActivity.setFlags when
 * its static context is available.
 */
package com.calroro.maclauncher.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.view.ContextThemeWrapper;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.AppPrefs;

import database.DesktopItemRecord;
import model.DesktopItem;

/**
 * Per-dialog state lives in fields, not locals, so the anonymous listeners created in showDialog
 * can read and update it. The stored Context must be a MainActivity, because every step casts it.
 */
public class DesktopShortcutDialog {

    /**
     * Whether each icon was already on the current page when the dialog opened. OK compares these
     * with the toggles to choose between add, remove or no change.
     */
    private boolean isThemesPresent = false;
    private boolean isSettingPresent = false;
    private boolean isWallpaperPresent = false;
    private boolean isLockedAppsPresent = false;
    private boolean isHiddenAppsPresent = false;
    private boolean isFlashPresent = false;
    private boolean isBoosterPresent = false;
    private final Context context;
    /**
     * Empty-slot budget. It starts as the number of empty slots on the current page, drops by one
     * for each toggle turned on and rises by one for each toggle turned off. OK acts only while it
     * is zero or more.
     */
    private int freeShortcutSpace;
    private String themePkgName;
    /**
     * Icon names are picked from MainActivity.themeInfo by package-name substring. A key that no
     * entry matches leaves its field at its earlier value, which is null on a fresh instance.
     */
    private String themeIconName;
    private String launcherSettingsIconName;
    private String wallpaperIconName;
    private String lockedAppsIconName;
    private String HiddenAppsIconName;
    private String flashIconName;
    private String boosterIconName;

    public DesktopShortcutDialog(Context context, SharedPreferences sharedPreferences,
                                 SharedPreferences.Editor editor) {
        this.context = context;
        this.freeShortcutSpace = 0;
    }

    /**
     * Each call rebuilds the view, recounts slots and reads which icons are present, but the icon
     * name fields keep their values from earlier calls on the same instance.
     */
    public void showDialog() {
        // Reset so a second call does not carry over a budget or present icons from an earlier
        // dialog.
        freeShortcutSpace = 0;
        isThemesPresent = isSettingPresent = isWallpaperPresent = isLockedAppsPresent = false;
        isHiddenAppsPresent = isFlashPresent = isBoosterPresent = false;
        // Read here and passed to themed items on OK. The OK handler calls AppPrefs again only to
        // choose between the themed and plain DesktopItem constructors.
        themePkgName = AppPrefs.getPkgName(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        View view = LayoutInflater.from(context).inflate(
                R.layout.desktop_shortcuts_dialog_layout, null);
        builder.setTitle("Select Desktop Icons");
        // Back presses and outside touches do not close it, so only the Cancel and OK buttons end
        // the dialog.
        builder.setCancelable(false);
        builder.setView(view);
        ToggleButton cb_theme = view.findViewById(R.id.cb_theme);
        ToggleButton cb_settings = view.findViewById(R.id.cb_settings);
        ToggleButton cb_wallpaper = view.findViewById(R.id.cb_wallpaper);
        ToggleButton cb_locked_apps = view.findViewById(R.id.cb_locked_apps);
        ToggleButton cb_hidden_apps = view.findViewById(R.id.cb_hidden_apps);
        ToggleButton cb_flash = view.findViewById(R.id.cb_flash);
        ToggleButton cb_booster = view.findViewById(R.id.cb_booster);
        // Icon names are gathered only when a theme package is set, and only the themed
        // constructors read them.
        if (themePkgName != null) {
            for (int i = 0; i < ((MainActivity) context).themeInfo.size(); i++) {
                // The tests run in this order and stop at the first match, so an entry whose
                // pkgName holds several keys fills only the earliest field. When several entries
                // match the same key, the last one in the list wins.
                if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.theme")) {
                    themeIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_widget_setting")) {
                    launcherSettingsIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_wallpaper")) {
                    wallpaperIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_app_locked")) {
                    lockedAppsIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_app_hidden")) {
                    HiddenAppsIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_flash")) {
                    flashIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_booster")) {
                    boosterIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                }
            }
        }
        // Each lookup covers the Desktop container on the pager's current page. A non-empty result
        // marks the icon present and pre-checks its toggle, so each toggle starts in the same
        // state as its flag.
        if (DesktopItemRecord.getItemByLabel("Theme", "Desktop",
                "SystemIcon", ((MainActivity) context).view_pager_desktop
                        .getCurrentItem()).size() > 0) {
            isThemesPresent = true;
            cb_theme.setChecked(true);
        }
        if (DesktopItemRecord.getItemByLabel(context.getString(R.string.launcher_settings),
                "Desktop", "SystemIcon", ((MainActivity) context).view_pager_desktop
                        .getCurrentItem()).size() > 0) {
            isSettingPresent = true;
            cb_settings.setChecked(true);
        }
        if (DesktopItemRecord.getItemByLabel(context.getString(R.string.wallpapers), "Desktop",
                "SystemIcon", ((MainActivity) context).view_pager_desktop
                        .getCurrentItem()).size() > 0) {
            isWallpaperPresent = true;
            cb_wallpaper.setChecked(true);
        }
        // Locked and hidden app folders are matched by their own item types instead of SystemIcon.
        if (DesktopItemRecord.getItemByLabel(context.getString(R.string.locked_apps), "Desktop",
                "LockedAppFolderIcon", ((MainActivity) context).view_pager_desktop
                        .getCurrentItem()).size() > 0) {
            isLockedAppsPresent = true;
            cb_locked_apps.setChecked(true);
        }
        if (DesktopItemRecord.getItemByLabel(context.getString(R.string.hidden_apps), "Desktop",
                "HiddenAppFolderIcon", ((MainActivity) context).view_pager_desktop
                        .getCurrentItem()).size() > 0) {
            cb_hidden_apps.setChecked(true);
            isHiddenAppsPresent = true;
        }
        if (DesktopItemRecord.getItemByLabel(context.getString(R.string.flash), "Desktop",
                "SystemIcon", ((MainActivity) context).view_pager_desktop
                        .getCurrentItem()).size() > 0) {
            isFlashPresent = true;
            cb_flash.setChecked(true);
        }
        if (DesktopItemRecord.getItemByLabel(context.getString(R.string.booster), "Desktop",
                "SystemIcon", ((MainActivity) context).view_pager_desktop
                        .getCurrentItem()).size() > 0) {
            isBoosterPresent = true;
            cb_booster.setChecked(true);
        }
        // Empty slots are counted after presence is read, and icons already present are not added
        // to the count, because they fill their own slots. Example: with 3 empty slots and Theme
        // present, turning on Settings and Wallpaper leaves 1, and then turning Theme off gives 2.
        freeShortcutSpace = DesktopItemRecord.getEmptySlots("Desktop", ((MainActivity) context).view_pager_desktop
                .getCurrentItem()).size();
        // Each toggle consumes or releases one empty slot on the current desktop page
        cb_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ToggleButton flips its checked state before it calls this listener, so isChecked
                // gives the new state. A toggle just turned on takes a slot, and one just turned
                // off returns a slot.
                if (cb_theme.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_settings.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_wallpaper.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_locked_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_locked_apps.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_hidden_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_hidden_apps.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_flash.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_booster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_booster.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        // Cancel changes nothing on the desktop. The next showDialog call resets the budget and
        // flags.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Add and remove decisions come only from the toggles and the flags recorded when the
        // dialog opened, with no new read of the records.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A negative value means more icons were turned on than the page has room for.
                // Example: with 2 empty slots, turning on three new toggles gives -1, so nothing
                // changes and the limit toast appears instead.
                if (freeShortcutSpace >= 0) {
                    boolean addThemeShortcut, removeThemeShortcut;
                    boolean addSettingsShortcut, removeSettingsShortcut;
                    boolean addWallpaperShortcut, removeWallpaperShortcut;
                    boolean addLockedAppsShortcut, removeLockedAppsShortcut;
                    boolean addHiddenAppsShortcut, removeHiddenAppsShortcut;
                    boolean addFlashShortcut, removeFlashShortcut;
                    boolean addBoosterShortcut, removeBoosterShortcut;
                    // An icon is added when it is checked now but was absent at open, and removed
                    // when it is unchecked now but was present at open. A toggle back in its
                    // starting state gives neither.
                    if (cb_theme.isChecked() && !isThemesPresent) {
                        addThemeShortcut = true;
                        removeThemeShortcut = false;
                    } else {
                        addThemeShortcut = false;
                        removeThemeShortcut = !cb_theme.isChecked() && isThemesPresent;
                    }
                    if (cb_settings.isChecked() && !isSettingPresent) {
                        addSettingsShortcut = true;
                        removeSettingsShortcut = false;
                    } else {
                        addSettingsShortcut = false;
                        removeSettingsShortcut = !cb_settings.isChecked() && isSettingPresent;
                    }
                    if (cb_wallpaper.isChecked() && !isWallpaperPresent) {
                        addWallpaperShortcut = true;
                        removeWallpaperShortcut = false;
                    } else {
                        addWallpaperShortcut = false;
                        removeWallpaperShortcut = !cb_wallpaper.isChecked() && isWallpaperPresent;
                    }
                    if (cb_locked_apps.isChecked() && !isLockedAppsPresent) {
                        addLockedAppsShortcut = true;
                        removeLockedAppsShortcut = false;
                    } else {
                        addLockedAppsShortcut = false;
                        removeLockedAppsShortcut = !cb_locked_apps.isChecked() && isLockedAppsPresent;
                    }
                    if (cb_hidden_apps.isChecked() && !isHiddenAppsPresent) {
                        addHiddenAppsShortcut = true;
                        removeHiddenAppsShortcut = false;
                    } else {
                        addHiddenAppsShortcut = false;
                        removeHiddenAppsShortcut = !cb_hidden_apps.isChecked() && isHiddenAppsPresent;
                    }
                    if (cb_flash.isChecked() && !isFlashPresent) {
                        addFlashShortcut = true;
                        removeFlashShortcut = false;
                    } else {
                        addFlashShortcut = false;
                        removeFlashShortcut = !cb_flash.isChecked() && isFlashPresent;
                    }
                    if (cb_booster.isChecked() && !isBoosterPresent) {
                        addBoosterShortcut = true;
                        removeBoosterShortcut = false;
                    } else {
                        addBoosterShortcut = false;
                        removeBoosterShortcut = !cb_booster.isChecked() && isBoosterPresent;
                    }
                    // Each removal passes the label and the same key used to match themeInfo. All
                    // removals are issued before any addition, which fits the budget, since it
                    // already counts every removed icon's slot as free.
                    if (removeThemeShortcut) {
                        ((MainActivity) context).removeSysIconShortcut("Theme",
                                "computer.theme");
                    }
                    if (removeSettingsShortcut) {
                        ((MainActivity) context).removeSysIconShortcut(
                                context.getString(R.string.launcher_settings),
                                "launcher_widget_setting");
                    }
                    if (removeWallpaperShortcut) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.wallpapers),
                                "launcher_wallpaper");
                    }
                    if (removeLockedAppsShortcut) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.locked_apps),
                                "launcher_app_locked");
                    }
                    if (removeHiddenAppsShortcut) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.hidden_apps),
                                "launcher_app_hidden");
                    }
                    if (removeFlashShortcut) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.flash),
                                "launcher_flash");
                    }
                    if (removeBoosterShortcut) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.booster),
                                "launcher_booster");
                    }

                    // With a theme package set, the item carries that package and the icon name
                    // found in themeInfo. Otherwise the shorter constructor builds it from the
                    // label, type, fixed name string and key alone. Every item is placed on the
                    // pager's current page.
                    if (addThemeShortcut) {
                        if (AppPrefs.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem("Theme",
                                    "SystemIcon", "themes_desktop_icon",
                                    "computer.theme", true, false,
                                    themePkgName, themeIconName, ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem("Theme",
                                    "SystemIcon", "themes_desktop_icon",
                                    "computer.theme", ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        }
                    }
                    if (addSettingsShortcut) {
                        if (AppPrefs.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.launcher_settings), "SystemIcon",
                                    "widget_setting", "launcher_widget_setting", true, false, themePkgName,
                                    launcherSettingsIconName, ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.launcher_settings), "SystemIcon",
                                    "widget_setting", "launcher_widget_setting", ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        }
                    }
                    if (addWallpaperShortcut) {
                        if (AppPrefs.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.wallpapers), "SystemIcon",
                                    "widget_wallpaper", "launcher_wallpaper", true, false, themePkgName,
                                    wallpaperIconName, ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.wallpapers), "SystemIcon",
                                    "widget_wallpaper", "launcher_wallpaper", ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        }
                    }
                    // Folder shortcuts use their own item types, the same ones the presence checks
                    // matched.
                    if (addLockedAppsShortcut) {
                        if (AppPrefs.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.locked_apps), "LockedAppFolderIcon",
                                    "locked_app_folder", "launcher_app_locked", true, false, themePkgName,
                                    lockedAppsIconName, ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.locked_apps), "LockedAppFolderIcon",
                                    "locked_app_folder", "launcher_app_locked", ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        }
                    }
                    if (addHiddenAppsShortcut) {
                        if (AppPrefs.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.hidden_apps), "HiddenAppFolderIcon",
                                    "hidden_apps_folder", "launcher_app_hidden", true, false, themePkgName,
                                    HiddenAppsIconName, ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(
                                    context.getString(R.string.hidden_apps), "HiddenAppFolderIcon",
                                    "hidden_apps_folder", "launcher_app_hidden", ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        }
                    }
                    if (addFlashShortcut) {
                        if (AppPrefs.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(
                                    new DesktopItem(
                                            context.getString(R.string.flash), "SystemIcon",
                                            "widget_flash", "launcher_flash", true, false,
                                            themePkgName, flashIconName, ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        } else {
                            ((MainActivity) context).addShortcut(
                                    new DesktopItem(
                                            context.getString(R.string.flash), "SystemIcon",
                                            "widget_flash", "launcher_flash", ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        }
                    }
                    if (addBoosterShortcut) {
                        if (AppPrefs.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(
                                    new DesktopItem(
                                            context.getString(R.string.booster), "SystemIcon",
                                            "widget_booster", "launcher_booster", true, false,
                                            themePkgName, boosterIconName, ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        } else {
                            ((MainActivity) context).addShortcut(
                                    new DesktopItem(
                                            context.getString(R.string.booster), "SystemIcon",
                                            "widget_booster", "launcher_booster", ((MainActivity) context).view_pager_desktop.getCurrentItem()));
                        }
                    }
                    // This dismissal fires the listener below, which calls setFlags.
                    dialog.dismiss();
                } else {
                    // Shown when the budget is negative; no record has been added or removed at
                    // this point.
                    Toast.makeText(context, context.getString(R.string.shortcut_limit),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // By the time the dialog is created and shown, the toggles already hold their pre-checked
        // states and listeners from above.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Attached after show, so it runs for both buttons. It reaches MainActivity through the
        // static accessor rather than the stored context, and skips setFlags when that accessor
        // returns null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (MainActivity.getMainActivityContext() != null) {
                    ((MainActivity) MainActivity.getMainActivityContext()).setFlags();
                }
            }
        });
    }
}
