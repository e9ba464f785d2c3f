/*
 * Collects every launchable activity across the device's user profiles, flags each one as hidden
 * or locked by matching its label, package and current-user flag against stored records, sorts the
 * list alphabetically, and shows only the apps that have shortcuts, through GestureAppsAdapter.
 * onCreateView drives it: it reads the locked records, hidden records and show-hidden preference
 * first, because addAppsToList reads them while loadApps runs. loadApps fills apps,
 * appDetailHashMap and userManagerHashMap, and the adapter receives both maps for lookups. When no
 * app has shortcuts, a text view is shown instead, and tapping it opens a default-launcher dialog.
 */
package com.calroro.maclauncher.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.LockedAppDao;
import database.LockedApp;
import database.HiddenAppDao;
import database.HiddenApp;

import iconloader.UserProfile;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.DefaultLauncherDialog;
import com.calroro.maclauncher.adapters.gesture.GestureAppsAdapter;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.model.AppWithShortcuts;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppsFragment extends Fragment {

    private Activity mContext;
    private List<HiddenApp> hiddenApps;
    /**
     * Maps each activity's profile-suffixed userId string to the UserProfile it came from, so the
     * shortcut lookup in onCreateView can query the right profile.
     */
    private final HashMap<String, UserProfile> userManagerHashMap = new HashMap<>();
    /**
     * Holds every loaded app, including the ones filtered out of apps as hidden, under the key
     * label + userId + pkg; a repeated key keeps the last app put.
     */
    public HashMap<String, AppDetail> appDetailHashMap = new HashMap<>();
    private ArrayList<AppDetail> apps;
    public List<LockedApp> lockedApps;
    public LockedAppDao lockedAppDAO;
    public boolean isShowHiddenApp = false;

    public ArrayList<AppWithShortcuts> appShortcutsObj = new ArrayList<>();


    public AppsFragment() {

    }

    /**
     * An app matches a hidden or locked record only when label, pkg and isCurrentUser are all
     * equal. With isShowHiddenApp true, a hidden match only sets appDetail.isHidden and the app
     * stays in apps; with it false, the match keeps the app out of apps. hiddenApps must already
     * be loaded, which onCreateView does before calling loadApps.
     */
    private void addAppsToList(AppDetail appDetail) {
        boolean isHidden = false;
        if (isShowHiddenApp) {
            for (int j = 0; j < hiddenApps.size(); j++) {
                if (hiddenApps.get(j).name.equals(appDetail.label) && hiddenApps.get(j).pkg.equals(appDetail.pkg) && hiddenApps.get(j).isCurrentUser == appDetail.isCurrentUser) {
                    appDetail.isHidden = true;
                    break;
                }
            }
        } else {
            for (int j = 0; j < hiddenApps.size(); j++) {
                if (hiddenApps.get(j).name.equals(appDetail.label) && hiddenApps.get(j).pkg.equals(appDetail.pkg) && hiddenApps.get(j).isCurrentUser == appDetail.isCurrentUser) {
                    isHidden = true;
                    break;
                }
            }
        }

        // A null lockedApps list is skipped; the locked flag is set whether or not the app is
        // hidden.
        if (lockedApps != null) {
            if (lockedApps.size() > 0) {
                for (int i = 0; i < lockedApps.size(); i++) {
                    if (lockedApps.get(i).name.equals(appDetail.label) && lockedApps.get(i).pkg.equals(appDetail.pkg) && lockedApps.get(i).isCurrentUser == appDetail.isCurrentUser) {
                        appDetail.isLocked = true;
                        break;
                    }
                }
            }

        }

        if (!isHidden) {
            apps.add(appDetail);
        }
        // Runs for hidden apps too, so the map still has an entry for an app that apps leaves out.
        appDetailHashMap.put(appDetail.label + appDetail.userId + appDetail.pkg, appDetail);
    }

    /**
     * Clears results from any earlier call so the lists and maps don't accumulate duplicates. An
     * exception is only printed, leaving whatever was added before it.
     */
    private void loadApps() {
        try {
            mContext.getPackageManager();
            if (apps != null) apps.clear();
            else apps = new ArrayList<>();

            if (!userManagerHashMap.isEmpty()) userManagerHashMap.clear();
            if (!appDetailHashMap.isEmpty()) appDetailHashMap.clear();

            UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
            LauncherApps launcherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            List<LauncherActivityInfo> activities;
            String userId;

            if (userManager != null) {
                for (UserHandle user : userManager.getUserProfiles()) {

                    UserProfile userProfile = new UserProfile(userManager.getSerialNumberForUser(user), user);
                    if (launcherApps != null) {
                        // A null package asks LauncherApps for every launchable activity of this
                        // profile.
                        activities = launcherApps.getActivityList(null, user);

                        for (LauncherActivityInfo info : activities) {
                            ApplicationInfo appInfo;

                            appInfo = info.getApplicationInfo();
                            // The key starts as "(none)://" + package + "/" + activity class name
                            // and is then passed to the profile's addUserSuffixToString with '/'
                            // as the separator; the same string keys userManagerHashMap and is
                            // part of the appDetailHashMap key.
                            userId = "(none)://" + appInfo.packageName + "/" + info.getName();
                            userId = userProfile.addUserSuffixToString(userId, '/');

                            AppDetail appDetail = new AppDetail();
                            appDetail.userId = userId;
                            appDetail.label = info.getLabel().toString();
                            appDetail.pkg = appInfo.packageName;
                            appDetail.activityInfoName = info.getName();
                            appDetail.isSorted = false;
                            appDetail.isCurrentUser = userProfile.isCurrentUser();

                            // Stored before addAppsToList, so every app, hidden or not, can find
                            // its profile later.
                            userManagerHashMap.put(userId, userProfile);
                            addAppsToList(appDetail);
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
        View root = inflater.inflate(R.layout.theme_fragment_layout, container, false);
        mContext = getActivity();

        // Both record lists and the preference must be read before loadApps, because addAppsToList
        // matches against them.
        lockedAppDAO = new LockedAppDao();
        lockedApps = lockedAppDAO.getAll();


        HiddenAppDao hiddenAppDao = new HiddenAppDao();
        hiddenApps = hiddenAppDao.getAll();
        isShowHiddenApp = AppPrefs.getShowHiddenApps(mContext);


        TextView tvDefaultLauncher = root.findViewById(R.id.tv_default_launcher);
        RecyclerView recycler_apps = root.findViewById(R.id.recycler);
        recycler_apps.setLayoutManager(new LinearLayoutManager(mContext));


        loadApps();
        // The sorted result is copied back into the existing apps list so the field keeps the same
        // object.
        ArrayList<AppDetail> appList = LauncherUtils.sortAppsAlphabetically(apps);
        apps.clear();
        apps.addAll(appList);


        // Cleared so that re-creating the view does not append a second copy of each entry.
        if (appShortcutsObj.size() > 0) {
            appShortcutsObj.clear();
        }

        for (int i = 0; i < apps.size(); i++) {
            // The profile is found by the app's userId. Only apps with at least one shortcut
            // become rows; for example, if three apps load and only one has shortcuts, the list
            // shows one row.
            List<ShortcutInfo> shortcutInfo = LauncherUtils.getShortcutFromApp(mContext, apps.get(i).pkg, userManagerHashMap.get(apps.get(i).userId));
            if (!shortcutInfo.isEmpty()) {
                appShortcutsObj.add(new AppWithShortcuts(apps.get(i), shortcutInfo));
            }
        }

        if (appShortcutsObj.size() > 0) {
            recycler_apps.setVisibility(View.VISIBLE);
            tvDefaultLauncher.setVisibility(View.GONE);
        } else {
            recycler_apps.setVisibility(View.GONE);
            tvDefaultLauncher.setVisibility(View.VISIBLE);
        }

        recycler_apps.setAdapter(new GestureAppsAdapter(mContext, appShortcutsObj, userManagerHashMap, appDetailHashMap));

        // Any exception while building or showing the dialog is reported with a toast instead.
        tvDefaultLauncher.setOnClickListener(view -> {
            try {
                DefaultLauncherDialog dialog = new DefaultLauncherDialog(mContext);
                dialog.launchHomeOrClearDefaultsDialog();
            } catch (Exception e) {
                Toast.makeText(mContext, "Feature not supported", Toast.LENGTH_LONG).show();
            }
        });

        return root;
    }

}
