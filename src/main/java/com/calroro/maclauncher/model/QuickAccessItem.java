package com.calroro.maclauncher.model;

import android.graphics.drawable.Drawable;

/**
 * A row of a quick-access list: its text and its (optional) left icon.
 */
public class QuickAccessItem {

    public String name;
    public Drawable image;

    public QuickAccessItem(String name, Drawable image) {
        this.name = name;
        this.image = image;
    }
}
