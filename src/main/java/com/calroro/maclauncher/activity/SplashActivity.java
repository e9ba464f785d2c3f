/*
 * Shows a splash screen, then starts MainActivity after a delay. onCreate waits waitTime and calls
 * startup, which saves any "screen" extra. launchMainActivity then waits splashTime more, finishes
 * the splash and starts MainActivity. If a source package is known, MainActivity gets it as an
 * extra with task flags, and a timestamp and flag are saved. The package comes from the "pkgeName"
 * extra up to Lollipop, or from an accepted referrer host after it. Otherwise MainActivity is
 * started plainly. onNewIntent replaces the stored intent and runs the same startup.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity999";
    /**
     * Extra delay added by launchMainActivity. onCreate's delayed task sets it to 0 before calling
     * startup.
     */
    protected int splashTime = 1500;
    protected int waitTime = 2500;
    /**
     * The intent read by startup and launchMainActivity. It is set in onCreate and replaced in
     * onNewIntent.
     */
    Intent intent = null;

    private void launchMainActivity() {
        View view = findViewById(R.id.lottie_animation);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishing here keeps the splash out of the back stack once MainActivity opens.
                finish();
                String pkgeName = null;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    // Up to Lollipop the package comes from the intent extra and is not stored
                    // through AppPrefs.setPkgName.
                    pkgeName = intent.getStringExtra("pkgeName");
                } else {
                    // Activity.getReferrer exists from API 22, the first level this branch runs
                    // on. Only a host containing one of two substrings, or equal to one of three
                    // fixed names, is accepted. Any other referrer leaves pkgeName null.
                    if (getReferrer() != null && (getReferrer().getHost().contains("computer.theme") || getReferrer().getHost().contains("launcher.theme")
                            || getReferrer().getHost().equals("com.go.samsung.s7.edge.launcher") || getReferrer().getHost().equals("com.go.galaxy.s7.launcher") || getReferrer().getHost().equals("com.launcher.for.galaxy.s8.edge"))) {
                        pkgeName = getReferrer().getHost();
                    }
                    if (pkgeName != null)
                        AppPrefs.setPkgName(SplashActivity.this, pkgeName);
                }

                if (pkgeName != null) {
                    Intent splashIntent = new Intent(SplashActivity.this, MainActivity.class);
                    splashIntent.putExtra("pkgeName", pkgeName);
                    // With SINGLE_TOP and CLEAR_TOP, an existing MainActivity in the task receives
                    // onNewIntent instead of a new instance being created, and activities above it
                    // are cleared.
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Formatted in the default locale and time zone and stored as a string,
                    // together with isNewIntentCall set to true.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit();
                    editor.putString("onNewIntentCallTime", date);
                    editor.putBoolean("isNewIntentCall", true);
                    editor.apply();
                    startActivity(splashIntent);
                    Log.i(TAG, "newIntent launch");
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    Log.i(TAG, "simple launch");
                }
            }
        }, splashTime);
    }

    private void startup() {

        // The "screen" extra is copied only when present and non-null, so a stored value survives
        // a launch that lacks it.
        if (intent.hasExtra("screen")) {
            String screen = intent.getStringExtra("screen");
            if (screen != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("screen", screen);
                editor.apply();
            }
        }

        launchMainActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.splash_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           // Below M, waitTime keeps its initial 2500 ms.
           boolean isAppFirstTimeLoading =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isAppLoadingFirstTime", true);
           if (isAppFirstTimeLoading) {
               waitTime = 3500;
           }
           else {
               waitTime = 2500;
           }
        }
        Log.i(TAG, "wait Time= " + waitTime);
        intent = getIntent();
        Log.i(TAG, "pkgeName()" + intent.hasExtra("pkgeName") + " value: " + intent.getStringExtra("pkgeName"));
        View view = findViewById(R.id.lottie_animation);
        // splashTime drops to 0, so the total delay is waitTime alone: 3500 ms on a first launch,
        // 2500 ms after that. An intent carrying "pkgeName" (ThemeBroadCast) starts up the same way,
        // and launchMainActivity hands the package on.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                splashTime = 0;
                Log.i(TAG, "onCreate Startup");
                startup();
            }
        }, waitTime);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        this.intent = intent;
        // Uses splashTime as it stands: 1500 ms if this intent arrives before onCreate's delayed
        // task has run, 0 afterwards.
        startup();
        Log.i(TAG, "onNewIntent Startup");
    }
}
