/*
 * Shows the wallpaper apps that Remote Config provides. onCreate binds a ListView to
 * wallpaperApps, then fetches and activates the config. showApps refills that same list and
 * notifies the adapter. A tap launches the app when it is installed and has a launch intent;
 * otherwise an InstallAppDialog with the default message is shown.
 */
package com.calroro.maclauncher.background;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.WallpaperAppsAdapter;
import com.calroro.maclauncher.dialogs.InstallAppDialog;
import com.calroro.maclauncher.model.WallpaperApp;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the wallpaper apps of the Remote Config value "wallpaperApps" (a JSON array of
 * WallpaperApp). A picked app opens, or its store page is offered when it is missing.
 */
public class WallpapersCategoryActivity extends AppCompatActivity {
    /**
     * The adapter holds this same instance, so it is changed in place and never replaced.
     */
    private final ArrayList<WallpaperApp> wallpaperApps = new ArrayList<>();
    private WallpaperAppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpapers_category_activity);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ListView listView = findViewById(R.id.lv_wallpaper_apps);
        adapter = new WallpaperAppsAdapter(this, wallpaperApps);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openApp(wallpaperApps.get(position));
            }
        });

        // Toasts "Internet is unavailable"; cached values may still arrive.
        LauncherUtils.isOnline(this, true);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Values cached for less than 3600 seconds are reused rather than fetched again; the
        // listener is scoped to this activity.
        remoteConfig.fetch(3600).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // When the fetch fails, showApps is never called and the list stays empty.
                if (task.isSuccessful()) {
                    // getString reads the fetched values once activate() has completed.
                    remoteConfig.activate().addOnCompleteListener(WallpapersCategoryActivity.this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> activated) {
                            // Runs whether or not activate changed anything, so the values already
                            // active are shown as well.
                            showApps(remoteConfig.getString("wallpaperApps"));
                        }
                    });
                }
            }
        });
    }

    /** A bad value leaves the list empty. */
    private void showApps(String json) {
        // Cleared first so a repeated call does not leave the same apps listed twice.
        wallpaperApps.clear();
        try {
            List<WallpaperApp> apps = new Gson().fromJson(json, new TypeToken<List<WallpaperApp>>() {
            }.getType());
            // Gson yields null for an empty string, which leaves the list empty.
            if (apps != null) {
                wallpaperApps.addAll(apps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private void openApp(WallpaperApp app) {
        Intent launchIntent = LauncherUtils.isAppInstalled(this, app.getPkg())
                ? getPackageManager().getLaunchIntentForPackage(app.getPkg()) : null;
        if (launchIntent != null) {
            startActivity(launchIntent);
        } else {
            // Empty source and message mean no referrer and the default text; false keeps this
            // activity open.
            new InstallAppDialog(this, app.getPkg(), "", "", false).showDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }
}
