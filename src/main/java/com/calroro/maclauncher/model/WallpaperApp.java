package com.calroro.maclauncher.model;

/**
 * A wallpaper app offered by the wallpapers screen (Gson model of an element of the Remote Config
 * value "wallpaperApps"). icon is an image URL; rating is shown as text.
 */
public class WallpaperApp {
    private String name;
    private String pkg;
    private String icon;
    private String rating;

    public String getName() {
        return name;
    }

    public String getPkg() {
        return pkg;
    }

    public String getIcon() {
        return icon;
    }

    public String getRating() {
        return rating;
    }
}
