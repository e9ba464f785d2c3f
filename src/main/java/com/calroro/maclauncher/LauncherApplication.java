/*
 * Runs ActiveAndroid's setup in the Application's onCreate, which comes before any activity of the
 * process starts.
 */
package com.calroro.maclauncher;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

/** Opens the launcher's database (ActiveAndroid) once for the whole process. */
public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
