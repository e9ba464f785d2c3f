package com.calroro.maclauncher.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Icons that change with the date.
 */
public class DrawableUtils {

    /** Meta-data of a calendar activity naming its array of 31 day icons. */
    private static final String DYNAMIC_ICONS_META_DATA = "com.google.android.calendar.dynamic_icons";

    private DrawableUtils() {
    }

    /**
     * The activity's icon for today: the day's entry of the app's dynamic icon array when the
     * activity names one, otherwise its plain icon. Null when the activity cannot be read.
     */
    public static Drawable getDrawable(Activity activity, String pkg, String activityName) {
        PackageManager pm = activity.getPackageManager();
        try {
            ActivityInfo info = pm.getActivityInfo(new ComponentName(pkg, activityName),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getInt(DYNAMIC_ICONS_META_DATA, 0) != 0) {
                Resources res = pm.getResourcesForApplication(info.applicationInfo);
                TypedArray icons = res.obtainTypedArray(metaData.getInt(DYNAMIC_ICONS_META_DATA));
                try {
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
                    int resId = day < icons.length() ? icons.getResourceId(day, 0) : 0;
                    if (resId != 0) {
                        return res.getDrawable(resId, null);
                    }
                } finally {
                    icons.recycle();
                }
            }
            return info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
