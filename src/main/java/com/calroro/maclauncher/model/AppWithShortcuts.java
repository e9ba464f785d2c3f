package com.calroro.maclauncher.model;

import android.content.pm.ShortcutInfo;

import java.util.List;

/**
 * An app together with the launcher shortcuts it publishes.
 */
public class AppWithShortcuts {

    public final AppDetail appDetail;
    public final List<ShortcutInfo> shortcutInfos;

    public AppWithShortcuts(AppDetail appDetail, List<ShortcutInfo> shortcutInfos) {
        this.appDetail = appDetail;
        this.shortcutInfos = shortcutInfos;
    }
}
