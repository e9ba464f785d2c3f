/*
 * Brings up the launcher's splash screen when this receiver fires, but only while the
 * start-launcher preference is on. Any failure while reading the preference or starting the
 * activity is printed and swallowed.
 */
package com.calroro.maclauncher.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calroro.maclauncher.activity.SplashActivity;
import com.calroro.maclauncher.util.AppPrefs;

public class LauncherStarter extends BroadcastReceiver {
    public LauncherStarter() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (AppPrefs.getStartLauncherEnabled(context)) {
               Intent i = new Intent(context, SplashActivity.class);
                // NEW_TASK is needed because a receiver context has no task of its own. CLEAR_TOP
                // with SINGLE_TOP reuses an existing splash instance instead of stacking another.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
