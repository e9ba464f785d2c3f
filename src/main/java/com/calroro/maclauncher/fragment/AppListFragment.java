/*
 * Lists launchable activities from every user profile in a RecyclerView through
 * GestureAppsAdapter. onCreateView first loads the locked apps, the hidden apps and the
 * show-hidden preference, because addAppsToList reads all three for each activity that loadApps
 * finds. A hidden app is left out of the visible list unless show-hidden is on, in which case it
 * is kept and flagged; every app, hidden or not, goes into appDetailHashMap. The list is then
 * sorted alphabetically and handed to the adapter, together with the map of profiles that are not
 * the current user's and the detail map.
 */
package com.calroro.maclauncher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.HiddenApp;
import database.HiddenAppDao;
import database.LockedApp;
import database.LockedAppDao;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.gesture.GestureAppsAdapter;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;

import iconloader.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListFragment extends Fragment {

    public LockedAppDao lockedAppDAO;
    public List<LockedApp> lockedApps;
    /**
     * Keyed by label, userId and package joined with no separator, and filled for every app,
     * including ones left out of the visible list.
     */
    public HashMap<String, AppDetail> appDetailHashMap = new HashMap<>();
    public boolean isShowHiddenApp = false;
    private Activity mContext;
    /**
     * Holds only profiles that are not the current user's, keyed by the same userId string stored
     * on each AppDetail.
     */
    private final HashMap<String, UserProfile> userManagerHashMap = new HashMap<>();
    private ArrayList<AppDetail> apps;
    private List<HiddenApp> hiddenApps;

    /**
     * An entry matches only when label, package and isCurrentUser are all equal, so the same app
     * in a personal and a work profile is matched separately. hiddenApps must already be loaded,
     * since it is read without a null check.
     */
    private void addAppsToList(AppDetail installedApp) {
        boolean isHiddenAppExists = false;
        if (!isShowHiddenApp) {
            for (int i = 0; i < hiddenApps.size(); i++) {
                if (hiddenApps.get(i).name.equals(installedApp.label) && hiddenApps.get(i).pkg.equals(installedApp.pkg)
                        && hiddenApps.get(i).isCurrentUser == installedApp.isCurrentUser) {
                    isHiddenAppExists = true;
                    break;
                }
            }
        } else {
            for (int i = 0; i < hiddenApps.size(); i++) {
                if (hiddenApps.get(i).name.equals(installedApp.label) && hiddenApps.get(i).pkg.equals(installedApp.pkg)
                        && hiddenApps.get(i).isCurrentUser == installedApp.isCurrentUser) {
                    installedApp.isHidden = true;
                    break;
                }
            }
        }
        // lockedApps may be null or empty, in which case no app is marked locked.
        if (lockedApps != null && lockedApps.size() > 0) {
            for (int i = 0; i < lockedApps.size(); i++) {
                if (lockedApps.get(i).name.equals(installedApp.label) && lockedApps.get(i).pkg.equals(installedApp.pkg)
                        && lockedApps.get(i).isCurrentUser == installedApp.isCurrentUser) {
                    installedApp.isLocked = true;
                    break;
                }
            }
        }
        if (!isHiddenAppExists) {
            apps.add(installedApp);
        }
        // Example: label "Maps", userId U and package "p" give the key "MapsUp".
        appDetailHashMap.put(installedApp.label + installedApp.userId + installedApp.pkg, installedApp);

    }

    /**
     * Rebuilds apps and both maps from scratch on each call. Any exception is caught and printed,
     * leaving the list with only the apps added before the failure.
     */
    private void loadApps() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            if (apps != null)
                apps.clear();
            else
                apps = new ArrayList<>();
            if (!userManagerHashMap.isEmpty())
                userManagerHashMap.clear();
            if (!appDetailHashMap.isEmpty())
                appDetailHashMap.clear();
            final UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
            LauncherApps mLauncherApps = (LauncherApps)
                    mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (userManager != null) {
                // getUserProfiles returns the current user plus any managed profiles, such as a
                // work profile, so their apps appear in one list.
                for (final UserHandle userHandle : userManager.getUserProfiles()) {
                    UserProfile userProfile = new UserProfile(userManager.getSerialNumberForUser(userHandle), userHandle);

                    if (mLauncherApps != null) {
                        // A null package name asks for every launcher activity of that user.
                        for (LauncherActivityInfo activityInfo : mLauncherApps.getActivityList(null,
                                userHandle)) {

                            ApplicationInfo applicationInfo = activityInfo.getApplicationInfo();

                            // The id string has the form "(none)://package/activity", combined by
                            // UserProfile with '/' as the separator.
                            String userId = userProfile.addUserSuffixToString("(none)://" + applicationInfo.packageName + "/" + activityInfo.getName(), '/');
                            AppDetail installedApp = new AppDetail();
                            installedApp.userId = userId;
                            installedApp.label = activityInfo.getLabel().toString();
                            installedApp.pkg = applicationInfo.packageName;
                            installedApp.activityInfoName = activityInfo.getName();
                            installedApp.isSorted = false;
                            installedApp.isCurrentUser = userProfile.isCurrentUser();

                            if (!userProfile.isCurrentUser()) {
                                userManagerHashMap.put(userId, userProfile);
                            }
                            addAppsToList(installedApp);
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.theme_fragment_layout, container, false);
        // mContext must be set before loadApps, which reads the package manager and system
        // services from it.
        mContext = getActivity();
        lockedAppDAO = new LockedAppDao();
        lockedApps = lockedAppDAO.getAll();
        HiddenAppDao hiddenAppDao = new HiddenAppDao();
        hiddenApps = hiddenAppDao.getAll();
        isShowHiddenApp = AppPrefs.getShowHiddenApps(mContext);
        RecyclerView rv_functions = rootView.findViewById(R.id.recycler);
        rv_functions.setLayoutManager(new LinearLayoutManager(mContext));
        loadApps();
        // The sorted list must be a separate object from apps, since apps is cleared before the
        // sorted entries are copied back.
        ArrayList<AppDetail> appList = LauncherUtils.sortAppsAlphabetically(apps);
        apps.clear();
        apps.addAll(appList);
        // The adapter receives this same list instance, so later changes to apps are changes to
        // the adapter's data.
        GestureAppsAdapter adapter = new GestureAppsAdapter(mContext, apps, userManagerHashMap, appDetailHashMap);
        rv_functions.setAdapter(adapter);
        return rootView;
    }
}
