/*
 * Stores the launcher's settings in the app's default SharedPreferences through static getters and
 * setters, mostly paired on one key each, so callers never handle preference editors themselves.
 * Every getter passes a fallback that is returned while its key has never been written, so a fresh
 * install behaves as the defaults given here. Setters open an editor, put one value and save it
 * with apply(), except the grid-refresh flag, which is saved with commit(). The two orientation
 * first-run flags are kept per desktop by putting a caller-given suffix into a key template. The
 * class holds no state of its own; everything is shared through the one preference file, so any
 * component reading a key sees what any other component last wrote.
 */
package com.calroro.maclauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppPrefs {

    /**
     * Placeholder text built into the two orientation first-run keys below; their getters and
     * setters swap it for the caller's desktop number, so it must not be changed in a way that
     * stops it matching inside those key strings.
     */
    public static final String APPEND_DESKTOP_NO = "append_desktop_no";
    /**
     * Saved values are found by these key strings, not by the constant names, so renaming a
     * constant is harmless while changing a string makes existing installs fall back to the
     * getter's default for that key.
     */
    private static final String REFRESH_GRID = "refresh_grid";
    private static final String GRID_SIZE = "grid_size";
    private static final String APP_DRAWER_GRID_SIZE = "app_drawer_grid_size";
    private static final String RELOAD_APPS = "isReloadApps";
    private static final String RECYCLE_BIN_DRAWABLE_ID = "recycle_bin_drawable_id";
    private static final String LOCK_FILE_MANAGER = "isLockFileManager";
    /**
     * Resolves to "isLandFirstTimeappend_desktop_no"; getLandFirstTime with appendNumber "2"
     * replaces the placeholder and reads "isLandFirstTime2", so each desktop number gets its own
     * landscape flag.
     */
    private static final String LAND_FIRST_TIME = "isLandFirstTime" + APPEND_DESKTOP_NO;
    /**
     * Same template scheme as the landscape key: appendNumber "2" yields "isPortFirstTime2",
     * separate from the landscape flag of that desktop.
     */
    private static final String PORT_FIRST_TIME = "isPortFirstTime" + APPEND_DESKTOP_NO;
    private static final String PAGE_COUNT = "page_count";
    private static final String CREATE_APP_SHORTCUT_ENABLE = "createAppShortcutEnable";
    private static final String DESKTOP_APP_COLOR = "desktop_app_color";
    private static final String PUSH_NOTI_ENABLED = "isPushNotiEnabled";
    private static final String MUSIC_WIDGET_DATA = "music_widget_data";
    private static final String LOCK_LAUNCHER = "isLockLauncher";
    private static final String TIME_COLOR = "time_color";
    private static final String IS_SETTING_SHORTCUT_PRESENT = "isSettingShortcutPresent";
    private static final String IS_FLASH_SHORTCUT_PRESENT = "isFlashShortcutPresent";
    private static final String IS_WALLPAPER_SHORTCUT_PRESENT = "isWallpaperShortcutPresent";
    private static final String IS_UPDATED_GESTURE_SETTINGS = "isUpdatedGestureSettings";
    private static final String IS_LOCKED_APPS_SHORTCUT_PRESENT = "isLockedAppsShortcutPresent";
    private static final String IS_AD_ENABLED = "isAdEnabled";
    private static final String IS_GRID_INITIALISED = "isInitialized";
    private static final String IS_BOOSTER_SHORTCUT_PRESENT = "isBoosterShortcutPresent";
    private static final String IS_APP_LOADING_FIRST_TIME = "isAppLoadingFirstTime";

    
    private static final String HIDE_APP_PIN = "hideAppPin";//pin set for hidden apps
    private static final String SHOW_HIDDEN_APPS = "isShowHiddenApp";//used to show hide apps
    private static final String SCREEN = "screen";
    private static final String USERNAME = "username"; //user name
    private static final String NEW_THEME_COUNT = "new_theme_count";//total new theme count
    private static final String LAUNCHER_ICON_PACK = "launcher_icon_pack";//launcher applied icon pack name
    private static final String USER_PIC_PATH = "user_pic_path";//user picture path
    private static final String START_LAUNCHER_ENABLED = "isStartLauncherEnabled";
    /**
     * Holds a text selection rather than a true/false flag; getNavKeysSelection returns it as a
     * string.
     */
    private static final String NAV_KEYS_ENABLED = "StatusBarNavKeysEnabled";//nav keys selection
    private static final String THEME_FOLDER_NAME = "theme_folder_name";//theme folder name

    /**
     * Falls back to true, so ads count as enabled until a false value has been stored.
     */
    public static boolean getIsAdEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(IS_AD_ENABLED, true);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * getIsAdEnabled call right after this already sees the new value.
     */
    public static void setIsAdEnabled(Context context, boolean isEnabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AD_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Falls back to true, so push notifications count as on until turned off.
     */
    public static boolean getPushNotiEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(PUSH_NOTI_ENABLED, true);
    }

    /**
     * Takes a boxed Boolean; passing null throws NullPointerException when it is unboxed for
     * putBoolean, before anything is applied.
     */
    public static void setPushNotiEnabled(Context context, Boolean isEnabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PUSH_NOTI_ENABLED, isEnabled);
        editor.apply();
    }

    /**
     * Falls back to false, so the file manager starts unlocked.
     */
    public static boolean getLockFileManager(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(LOCK_FILE_MANAGER, false);
    }

    /**
     * Stores the colour text exactly as given, with no format check.
     */
    public static void setDesktopAppColor(Context context, String color) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DESKTOP_APP_COLOR, color);
        editor.apply();
    }

    /**
     * Boxed Boolean as in setPushNotiEnabled: a null argument throws on unboxing and nothing is
     * saved.
     */
    public static void setLockFileManager(Context context, Boolean isEnable) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOCK_FILE_MANAGER, isEnable);
        editor.apply();
    }

    /**
     * Falls back to false, so the launcher starts unlocked.
     */
    public static boolean getLockLauncher(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(LOCK_LAUNCHER, false);
    }

    /**
     * A null argument throws on unboxing before apply(), leaving the stored value unchanged.
     */
    public static void setLockLauncher(Context context, Boolean isEnable) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOCK_LAUNCHER, isEnable);
        editor.apply();
    }


    /**
     * Reads the home grid position from key "grid_size", returning 1 when it has never been set.
     */
    public static int getGridPos(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(GRID_SIZE, 1);
    }

    /**
     * Stores pos without any range check; whatever the caller passes is what getGridPos returns
     * later.
     */
    public static void setGridPos(Context context, int pos) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(GRID_SIZE, pos);
        editor.apply();
    }

    /**
     * Falls back to true when the key has never been written.
     */
    public static boolean getStartLauncherEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(START_LAUNCHER_ENABLED, true);
    }

    /**
     * A null argument throws on unboxing and leaves the stored value unchanged.
     */
    public static void setStartLauncherEnabled(Context context, Boolean isEnable) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(START_LAUNCHER_ENABLED, isEnable);
        editor.apply();
    }

    /**
     * Uses its own key, so the drawer grid position is independent of the home grid position; also
     * 1 when unset.
     */
    public static int getAppDrawerGridPos(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(APP_DRAWER_GRID_SIZE, 1);
    }

    public static void setAppDrawerGridPos(Context context, int pos) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_DRAWER_GRID_SIZE, pos);
        editor.apply();
    }

    /**
     * Falls back to one page when nothing has been stored.
     */
    public static int getPageCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getInt(PAGE_COUNT, 1);
    }

    /**
     * No bounds are enforced, so 0 or a negative count is stored and returned as given.
     */
    public static void setPageCount(Context context, int pos) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PAGE_COUNT, pos);
        editor.apply();
    }

    /**
     * Builds the per-desktop key by replacing the placeholder, then falls back to true, so every
     * desktop number counts as first time in landscape until set; a null appendNumber makes
     * String.replace throw NullPointerException.
     */
    public static boolean getLandFirstTime(Context context, String appendNumber) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(LAND_FIRST_TIME.replace(APPEND_DESKTOP_NO, appendNumber), true);
    }

    /**
     * Must be given the same appendNumber text as the getter: "2" and "02" produce different keys
     * and therefore different flags.
     */
    public static void setLandFirstTime(Context context, String appendNumber, boolean landFirstTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(LAND_FIRST_TIME.replace(APPEND_DESKTOP_NO, appendNumber), landFirstTime);
        editor.apply();
    }

    /**
     * Portrait counterpart of getLandFirstTime, with the same key derivation and the same true
     * fallback.
     */
    public static boolean getPortFirstTime(Context context, String appendNumber) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(PORT_FIRST_TIME.replace(APPEND_DESKTOP_NO, appendNumber), true);
    }

    /**
     * Writes the portrait flag for one desktop; other desktop numbers and the landscape flag are
     * untouched.
     */
    public static void setPortFirstTime(Context context, String appendNumber, boolean portFirstTime) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PORT_FIRST_TIME.replace(APPEND_DESKTOP_NO, appendNumber), portFirstTime);
        editor.apply();
    }

    /**
     * Returns null both for a null context and when no package name has been saved; it reads the
     * key "PACKAGE_NAME" through the platform PreferenceManager, which opens the same default
     * preference file as the other methods.
     */
    public static String getPkgName(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getString("PACKAGE_NAME", null);
        }
        return null;
    }

    /**
     * Has no null check on context, unlike getPkgName, and chains edit, put and apply in one
     * statement.
     */
    public static void setPkgName(Context context, String pkgName) {
        SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        pref.edit().putString("PACKAGE_NAME", pkgName).apply();
    }

    /**
     * Falls back to false, so no refresh is signalled until one is set.
     */
    public static boolean getRefreshGrid(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(REFRESH_GRID, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns a success flag that is
     * ignored here, so the value is already on disk when this method returns, unlike the apply()
     * setters.
     */
    public static void setRefreshGrid(Context context, boolean isRefresh) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(REFRESH_GRID, isRefresh);
        editor.commit();
    }

    /**
     * Returns 0 when no drawable id has been saved.
     */
    public static int getRecycleBinDrawableId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getInt(RECYCLE_BIN_DRAWABLE_ID, 0);
    }

    public static void setRecycleBinDrawableId(Context context, int drawableId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(RECYCLE_BIN_DRAWABLE_ID, drawableId);
        editor.apply();
    }

    /**
     * Falls back to false, so app-shortcut creation is off until enabled.
     */
    public static boolean getCreateAppsShortcutEnable(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(CREATE_APP_SHORTCUT_ENABLE, false);
    }

    public static void setCreateAppsShortcutEnable(Context context, boolean createAppShortcutEnable) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(CREATE_APP_SHORTCUT_ENABLE, createAppShortcutEnable);
        editor.apply();
    }

    /**
     * Returns -1 when no id has been saved; reads the key written by setMusicId.
     */
    public static long getMusicWidgetId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getLong(MUSIC_WIDGET_DATA, -1);
    }

    /**
     * Writes the same MUSIC_WIDGET_DATA key that getMusicWidgetId reads, so the two must stay on
     * one key.
     */
    public static void setMusicId(Context context, long id) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(MUSIC_WIDGET_DATA, id);
        editor.apply();
    }

    /**
     * Falls back to false, so the grid counts as uninitialised on a fresh install.
     */
    public static boolean getIsGridInitialised(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_GRID_INITIALISED, false);
    }

    public static void setIsGridInitialised(Context context, boolean isGridInitialised) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_GRID_INITIALISED, isGridInitialised);
        editor.apply();
    }

    /**
     * Stores the colour text exactly as given, with no format check.
     */
    public static void setTimeColor(Context context, String color) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TIME_COLOR, color);
        editor.apply();
    }

    /**
     * Falls back to false; the flash, wallpaper, locked-apps and booster shortcut flags below
     * follow the same pattern, each on its own key.
     */
    public static boolean getIsSettingShortcutPresent(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_SETTING_SHORTCUT_PRESENT, false);
    }

    /**
     * Overwrites any earlier value; calling it twice with the same value leaves the key as it was.
     */
    public static void setIsSettingShortcutPresent(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_SETTING_SHORTCUT_PRESENT, isPresent);
        editor.apply();
    }

    public static boolean getIsFlashShortcutPresent(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_FLASH_SHORTCUT_PRESENT, false);
    }

    public static void setIsFlashShortcutPresent(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FLASH_SHORTCUT_PRESENT, isPresent);
        editor.apply();
    }

    public static boolean getIsWallpaperShortcutPresent(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_WALLPAPER_SHORTCUT_PRESENT, false);
    }

    public static void setIsWallpaperShortcutPresent(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_WALLPAPER_SHORTCUT_PRESENT, isPresent);
        editor.apply();
    }

    public static boolean getIsLockedAppsShortcutPresent(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_LOCKED_APPS_SHORTCUT_PRESENT, false);
    }

    public static void setIsLockedAppsShortcutPresent(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_LOCKED_APPS_SHORTCUT_PRESENT, isPresent);
        editor.apply();
    }

    /**
     * Falls back to false until the gesture settings flag is stored as true.
     */
    public static boolean getIsUpdatedGestureSettings(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_UPDATED_GESTURE_SETTINGS, false);
    }

    public static void setIsUpdatedGestureSettings(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_UPDATED_GESTURE_SETTINGS, isPresent);
        editor.apply();
    }

    public static boolean getIsBoosterShortcutPresent(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_BOOSTER_SHORTCUT_PRESENT, false);
    }

    public static void setIsBoosterShortcutPresent(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_BOOSTER_SHORTCUT_PRESENT, isPresent);
        editor.apply();
    }

    /**
     * Falls back to true, so a reload of apps is requested until false is stored.
     */
    public static boolean getReloadApps(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(RELOAD_APPS, true);
    }

    public static void setReloadApps(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RELOAD_APPS, isPresent);
        editor.apply();
    }

    /**
     * Falls back to true, so the first app load is assumed until false is stored.
     */
    public static boolean getIsAppLoadingFirstTime(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean(IS_APP_LOADING_FIRST_TIME, true);
    }

    public static void setIsAppLoadingFirstTime(Context context, boolean isPresent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_APP_LOADING_FIRST_TIME, isPresent);
        editor.apply();
    }



    //method to return pin for hide apps
    public static String getAppPin(Context context) {
        // Returns an empty string rather than null when no pin has been stored, so callers can
        // compare without a null check.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(HIDE_APP_PIN, "");
    }

    /**
     * Stores the pin string as given, with no length or character check.
     */
    public static void setAppPin(Context context, String pin) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(HIDE_APP_PIN, pin);
        editor.apply();
    }


    /**
     * Falls back to false, so hidden apps stay hidden by default.
     */
    public static boolean getShowHiddenApps(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(SHOW_HIDDEN_APPS, false);
    }

    /**
     * A null argument throws on unboxing and leaves the stored value unchanged.
     */
    public static void setShowHiddenApps(Context context, Boolean isEnabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SHOW_HIDDEN_APPS, isEnabled);
        editor.apply();
    }

    /**
     * Returns an empty string rather than null when nothing has been stored.
     */
    public static String getScreen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(SCREEN, "");
    }

    public static void setScreen(Context context, String screen) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SCREEN, screen);
        editor.apply();
    }

    /**
     * Returns an empty string rather than null when no name has been stored.
     */
    public static String getUserName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(USERNAME, "");
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USERNAME, userName);
        editor.apply();
    }

    //save total new themes count
    public static void setThemeCount(Context context, String count) {
        // The count is kept as text, not as a number, so any parsing is left to whoever reads it.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NEW_THEME_COUNT, count);
        editor.apply();
    }


    //get pack name
    public static String getLauncherThemeIcons(Context context) {
        // Returns an empty string rather than null when no icon pack name has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(LAUNCHER_ICON_PACK, "");
    }

    //set the pack name
    public static void setLauncherThemeIcons(Context context, String packName) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LAUNCHER_ICON_PACK, packName);
        editor.apply();
    }

    //get user image path
    public static String getUserPicPath(Context context) {
        // Unlike the user name, this falls back to null, so callers must check for null before
        // using the path.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(USER_PIC_PATH, null);
    }

    //set pic path
    public static void setUserPicPath(Context context, String picPath) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_PIC_PATH, picPath);
        editor.apply();
    }


    /**
     * Falls back to null when no theme folder name has been stored.
     */
    public static String getThemeFolderName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(THEME_FOLDER_NAME, null);
    }

    /**
     * Stores the argument under the theme folder key as given.
     */
    public static void setThemeFolderName(Context context, String picPath) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(THEME_FOLDER_NAME, picPath);
        editor.apply();
    }

    /**
     * Falls back to the text "Show Status Bar" when no selection has been stored, so callers
     * comparing against that text get it by default.
     */
    public static String getNavKeysSelection(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString(NAV_KEYS_ENABLED, "Show Status Bar");
    }

    /**
     * Stores the selection text verbatim; a getter match depends on the caller writing exactly the
     * same string.
     */
    public static void setNavKeysSelection(Context context, String keyStatus) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NAV_KEYS_ENABLED, keyStatus);
        editor.apply();
    }
}
