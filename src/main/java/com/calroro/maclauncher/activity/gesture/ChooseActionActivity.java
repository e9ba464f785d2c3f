/*
 * Hosts a tabbed pager for choosing an action for one gesture, whose name arrives in the
 * "gesture_name" intent extra. onCreate loads every GestureData row through GestureDataDAO into
 * public fields, then sets a GesturePagerAdapter on the ViewPager linked to the TabLayout. A
 * banner ad is shown unless ads are removed or turned off, and its AdView follows the activity's
 * pause, resume and destroy.
 */
package com.calroro.maclauncher.activity.gesture;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import database.GestureData;
import database.GestureDataDAO;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.adapters.gesture.GesturePagerAdapter;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ChooseActionActivity extends AppCompatActivity {


    /**
     * Stays null when ads are off, so each lifecycle hook checks it first.
     */
    private AdView mAdView;
    public String gesture_name;
    public List<GestureData> gestureDataTableList;
    public GestureDataDAO gestureDataDAO;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_action_activity);
        final LinearLayout adContainer = findViewById(R.id.adContainer);
        // Either the removal flag or the prefs switch hides and empties the container and skips
        // creating a banner.
        if (MainActivity.isAdRemoved || !AppPrefs.getIsAdEnabled(this)) {
            adContainer.setVisibility(View.GONE);
            adContainer.removeAllViews();
        } else {
            loadAdmobBanner(adContainer);
        }
        // Null when the starting intent carries no such extra.
        gesture_name = getIntent().getStringExtra("gesture_name");
        gestureDataDAO = new GestureDataDAO();
        gestureDataTableList = gestureDataDAO.getAll();
        final ViewPager viewPager = findViewById(R.id.pager);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // Linking before the adapter exists still works, because setupWithViewPager follows later
        // adapter changes and builds the tabs when one is set.
        tabLayout.setupWithViewPager(viewPager);
        GesturePagerAdapter adapter = new GesturePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        });


    }

    /**
     * Adds a new banner to the container and loads it with the shared MainActivity.adRequest. On
     * failure the container is emptied and hidden so no blank strip remains; on success its height
     * switches to wrap content to fit the banner.
     */
    private void loadAdmobBanner(final LinearLayout adContainer) {
        adContainer.setVisibility(View.VISIBLE);
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.addView(mAdView);
        LauncherUtils.loadBanner(mAdView, MainActivity.adRequest, this);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the right-slide animation in place of the default back transition.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the banner when the screen closes; nothing to free if ads were off.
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
