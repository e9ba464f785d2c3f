package com.calroro.maclauncher.model;

/** One icon of the applied theme: the key it replaces (an app package or a launcher item) and its drawable name. */
public class ThemeInfo {
    public final String pkgName;
    public final String iconName;

    public ThemeInfo(String pkgName, String iconName) {
        this.pkgName = pkgName;
        this.iconName = iconName;
    }
}
