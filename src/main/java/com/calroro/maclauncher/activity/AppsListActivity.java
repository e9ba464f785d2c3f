/*
 * Builds an app picker from the installed-apps snapshot, in one of two modes. In add mode it drops
 * apps the folder already holds, shows tick boxes, and on Done writes the ticked apps into the
 * folder through DesktopItemUtils. In change mode it hides Done, and a tap on a row ends the
 * activity with that app. The apps field is the same list the adapter and both handlers use, so
 * its indexes are the adapter's positions.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.AppsListAdapter;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.util.InstalledApps;

import java.util.ArrayList;

import app.desktop.DesktopItemUtils;
import model.DesktopItem;

/**
 * With "isAddApps": a checkable app list whose ticked apps Done stores in the folder "folderName"
 * on page "pageNo", up to the folder's 20 apps. Without it: a plain list where a tap returns that
 * app (extras label, pkg, activityInfoName, userId, isCurrentUser). The starting extras come back
 * with the result.
 */
public class AppsListActivity extends Activity {
    /**
     * Cap on items in one folder; addSelectedApps counts existing children against it and skips
     * ticked apps beyond it.
     */
    public static final int MAX_FOLDER_APPS = 20;

    /**
     * Same list object the adapter shows, so after the filtering in onCreate an adapter position
     * indexes it directly.
     */
    private final ArrayList<AppDetail> apps = new ArrayList<>();
    private String folderName;
    private int pageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_list_activity);
        boolean isAddApps = getIntent().getBooleanExtra("isAddApps", false);
        folderName = getIntent().getStringExtra("folderName");
        pageNo = getIntent().getIntExtra("pageNo", 0);

        InstalledApps installedApps = InstalledApps.load(this);
        apps.addAll(installedApps.apps);
        if (isAddApps) {
            // apps already in the folder are not offered again
            for (DesktopItem child : DesktopItemUtils.getData(folderName, "ASC", pageNo)) {
                // Walks backwards so removing index i does not shift the entries still to be
                // checked.
                for (int i = apps.size() - 1; i >= 0; i--) {
                    AppDetail app = apps.get(i);
                    // An app counts as present only when package, activity and profile all match,
                    // so the same app from another user profile is still offered.
                    if (app.pkg.equals(child.pkg) && app.activityInfoName.equals(child.infoName)
                            && app.isCurrentUser == child.isCurrentUser) {
                        apps.remove(i);
                    }
                }
            }
        }

        ((TextView) findViewById(R.id.tv_title)).setText(isAddApps ? folderName : getString(R.string.change_app));
        RecyclerView rv_apps = findViewById(R.id.rv_apps);
        rv_apps.setLayoutManager(new LinearLayoutManager(this));
        AppsListAdapter adapter = new AppsListAdapter(this, apps, isAddApps, installedApps.userProfiles,
                installedApps.appsByKey);
        rv_apps.setAdapter(adapter);

        TextView tv_done = findViewById(R.id.tv_done);
        if (isAddApps) {
            tv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addSelectedApps();
                }
            });
        } else {
            tv_done.setVisibility(View.GONE);
            adapter.setClickListener(new AppsListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A row whose adapter position is gone, for example during an update, reports
                    // NO_POSITION and is ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        returnApp(apps.get(position));
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The list lets its adapter go, which shuts down the adapter's Picasso.
        ((RecyclerView) findViewById(R.id.rv_apps)).setAdapter(null);
        super.onDestroy();
    }

    private void addSelectedApps() {
        // Starts from the folder's current size: with 18 children and three ticked apps, two are
        // added, then the third sets isFull and the loop stops.
        int count = DesktopItemUtils.getData(folderName, "ASC", pageNo).size();
        boolean isFull = false;
        for (AppDetail app : apps) {
            if (!app.isSelected) continue;
            if (count >= MAX_FOLDER_APPS) {
                isFull = true;
                break;
            }
            DesktopItemUtils.addToFolder(folderName, InstalledApps.toDesktopItem(app, folderName, pageNo));
            count++;
        }
        if (isFull) {
            Toast.makeText(this, R.string.folder_full, Toast.LENGTH_SHORT).show();
        }
        // RESULT_OK is returned even when the folder filled up, and the caller gets back its own
        // extras, such as folderName and pageNo.
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }

    private void returnApp(AppDetail app) {
        // The starting extras are copied first, and the chosen app's fields are added on top of
        // them.
        Intent result = new Intent().putExtras(getIntent());
        result.putExtra("label", app.label);
        result.putExtra("pkg", app.pkg);
        result.putExtra("activityInfoName", app.activityInfoName);
        result.putExtra("userId", app.userId);
        result.putExtra("isCurrentUser", app.isCurrentUser);
        setResult(RESULT_OK, result);
        finish();
    }
}
