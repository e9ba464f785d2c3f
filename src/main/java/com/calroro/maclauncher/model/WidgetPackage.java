package com.calroro.maclauncher.model;

import android.appwidget.AppWidgetProviderInfo;

/** One installed AppWidget provider offered by WidgetPickerDialog. */
public class WidgetPackage {
    public final CharSequence label;
    public final AppWidgetProviderInfo info;

    public WidgetPackage(CharSequence label, AppWidgetProviderInfo info) {
        this.label = label;
        this.info = info;
    }
}
