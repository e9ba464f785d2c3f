/*
 * Lists every gesture with its assigned app in a RecyclerView. onCreate loads GestureData rows
 * through GestureDataDAO and mirrors them into gesture_actions, a map from gesture name to app
 * name, before the GestureListAdapter is built from this activity. A result with request code 48
 * reloads the rows, rebuilds the map and refreshes the adapter, which keeps both fields matching
 * the database. The banner ad is hidden when ads are off, otherwise loaded and tied to the
 * activity lifecycle.
 */
package com.calroro.maclauncher.activity.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.GestureData;
import database.GestureDataDAO;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.adapters.gesture.GestureListAdapter;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GestureSettings extends AppCompatActivity {

    private AdView mAdView;
    /**
     * Starts as an empty list so it is never null before onCreate replaces it with the DAO result.
     */
    public List<GestureData> gestureDataTableList = new ArrayList<>();
    /**
     * Keyed by gestureName, so each gesture holds a single app name.
     */
    public HashMap<String, String> gesture_actions = new HashMap<>();
    public GestureDataDAO gestureDataDAO;
    private GestureListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gesture_settings_layout);
        gestureDataDAO = new GestureDataDAO();
        gestureDataTableList = gestureDataDAO.getAll();
        //Generate hash map for easy access in activity
        makeGestureHashMap();

        final LinearLayout adContainer = findViewById(R.id.adContainer);
        if (MainActivity.isAdRemoved || !AppPrefs.getIsAdEnabled(this)) {
            adContainer.setVisibility(View.GONE);
            adContainer.removeAllViews();
        } else {
            loadAdmobBanner(adContainer);
        }

        //Recyclerview Gesture list
        RecyclerView rv_gestures;
        rv_gestures = findViewById(R.id.rv_gestures);
        rv_gestures.setHasFixedSize(true);
        rv_gestures.setLayoutManager(new LinearLayoutManager(this));
        // Built after the list and map are filled, so its first layout sees loaded data.
        adapter = new GestureListAdapter(this);
        rv_gestures.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        });
    }

    private void loadAdmobBanner(final LinearLayout adContainer) {
        adContainer.setVisibility(View.VISIBLE);
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.addView(mAdView);

        // The banner is loaded with the shared MainActivity.adRequest; the listener below hides
        // the container on failure and sizes it to the banner on success.
        LauncherUtils.loadBanner(mAdView, MainActivity.adRequest, GestureSettings.this);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adContainer.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }

        });
    }

    /**
     * Clears the map before refilling it, so gestures gone from the list disappear too. When two
     * rows share a name the later row wins: rows ("swipe_up", "Camera") then ("swipe_up", "Clock")
     * leave swipe_up mapped to Clock.
     */
    private void makeGestureHashMap() {
        if (gesture_actions.size() != 0) {
            gesture_actions.clear();
        }
        for (int i = 0; i < gestureDataTableList.size(); i++) {
            gesture_actions.put(gestureDataTableList.get(i).gestureName, gestureDataTableList.get(i).appName);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with code 48 triggers the refresh, whatever resultCode, so a cancelled edit
        // reloads as well.
        if (requestCode == 48) {
            gestureDataTableList.clear();
            gestureDataTableList = gestureDataDAO.getAll();
            //Regenerate hash map after changing any gesture
            makeGestureHashMap();
            // Redraws every row from the reloaded data.
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        // Calls finish directly instead of super, then swaps in the right-slide animation.
        finish();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner when the screen closes; mAdView is null when ads were off.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
