package com.calroro.maclauncher.util;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;
import android.os.UserManager;

import com.calroro.maclauncher.model.AppDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import database.HiddenApp;
import database.HiddenAppDao;
import database.LockedApp;
import database.LockedAppDao;
import iconloader.UserProfile;
import model.DesktopItem;

/**
 * Every launchable activity of every user profile (the scan AppListFragment does), sorted by
 * label, marked hidden and locked from the HiddenApp / LockedApp rows. Hidden apps are left out
 * unless "show hidden apps" is on.
 */
public class InstalledApps {

    public final ArrayList<AppDetail> apps = new ArrayList<>();
    /** Profiles other than the current user's, keyed by AppDetail.userId. */
    public final HashMap<String, UserProfile> userProfiles = new HashMap<>();
    /** Every app found (hidden ones too), keyed by label + userId + pkg. */
    public final HashMap<String, AppDetail> appsByKey = new HashMap<>();

    public static InstalledApps load(Context context) {
        InstalledApps result = new InstalledApps();
        boolean showHidden = AppPrefs.getShowHiddenApps(context);
        List<HiddenApp> hiddenApps = new HiddenAppDao().getAll();
        List<LockedApp> lockedApps = new LockedAppDao().getAll();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        ArrayList<AppDetail> found = new ArrayList<>();
        if (userManager == null || launcherApps == null) return result;

        for (UserHandle userHandle : userManager.getUserProfiles()) {
            UserProfile userProfile = new UserProfile(userManager.getSerialNumberForUser(userHandle), userHandle);
            for (LauncherActivityInfo activityInfo : launcherApps.getActivityList(null, userHandle)) {
                String pkg = activityInfo.getApplicationInfo().packageName;
                AppDetail app = new AppDetail();
                app.userId = userProfile.addUserSuffixToString("(none)://" + pkg + "/" + activityInfo.getName(), '/');
                app.label = activityInfo.getLabel().toString();
                app.pkg = pkg;
                app.activityInfoName = activityInfo.getName();
                app.isCurrentUser = userProfile.isCurrentUser();
                for (HiddenApp hidden : hiddenApps) {
                    if (hidden.name.equals(app.label) && hidden.pkg.equals(pkg) && hidden.isCurrentUser == app.isCurrentUser) {
                        app.isHidden = true;
                        break;
                    }
                }
                for (LockedApp locked : lockedApps) {
                    if (locked.name.equals(app.label) && locked.pkg.equals(pkg) && locked.isCurrentUser == app.isCurrentUser) {
                        app.isLocked = true;
                        break;
                    }
                }
                if (!userProfile.isCurrentUser()) {
                    result.userProfiles.put(app.userId, userProfile);
                }
                result.appsByKey.put(app.label + app.userId + app.pkg, app);
                if (!app.isHidden || showHidden) {
                    found.add(app);
                }
            }
        }
        result.apps.addAll(LauncherUtils.sortAppsAlphabetically(found));
        return result;
    }

    /** An "AppIcon" item for the app in parentFolder ("Desktop" or a folder's label) on pageNo. */
    public static DesktopItem toDesktopItem(AppDetail app, String parentFolder, int pageNo) {
        DesktopItem item = new DesktopItem();
        item.type = "AppIcon";
        item.label = app.label;
        item.pkg = app.pkg;
        item.infoName = app.activityInfoName;
        item.userId = app.userId;
        item.isCurrentUser = app.isCurrentUser;
        item.isLocked = app.isLocked;
        item.isHidden = app.isHidden;
        item.parentFolder = parentFolder;
        item.pageNo = pageNo;
        return item;
    }
}
