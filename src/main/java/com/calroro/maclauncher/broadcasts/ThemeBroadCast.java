/*
 * Accepts the theme broadcast only when its action equals Action and its launcher_pkg extra names
 * this app's package. On Lollipop and older it then stores the theme package sent in pkgname and
 * opens the splash screen with that package.
 */
package com.calroro.maclauncher.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calroro.maclauncher.activity.SplashActivity;
import com.calroro.maclauncher.util.AppPrefs;

public class ThemeBroadCast extends BroadcastReceiver {

    public static String Action = "android.intent.action.COMPUTER_LAUNCHER_THEME";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (intent.hasExtra("launcher_pkg")) {
            String pkg_name = intent.getStringExtra("launcher_pkg");

            // The action alone does not identify this app; comparing launcher_pkg keeps broadcasts
            // meant for another package from changing this app's theme.
            if (action != null && (action.equals(Action)) && pkg_name.equals(context.getPackageName())) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    String pkgeName = intent.getStringExtra("pkgname");
                    AppPrefs.setPkgName(context, pkgeName);
                    Intent i = new Intent(context, SplashActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The same package is both saved to prefs and handed to the splash screen as
                    // the pkgeName extra.
                    i.putExtra("pkgeName", pkgeName);
                    context.startActivity(i);
                }
            }
        }
    }
}
