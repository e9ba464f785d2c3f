package com.calroro.maclauncher.model;

/** One icon of the applied theme package: its drawable name and resource id there. */
public class RecentAppItem {
    public final String themResIdName;
    public final int resId;

    public RecentAppItem(String themResIdName, int resId) {
        this.themResIdName = themResIdName;
        this.resId = resId;
    }
}
