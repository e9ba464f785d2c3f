package com.calroro.maclauncher.model;

/**
 * Describes an item to open: an installed app, a promoted (url) item, or a system item with a
 * built-in icon. isApp tells apps and promoted items (true) from system items (false).
 */
public class AppAttributes {

    /**
     * The label shown for the item.
     */
    public String name;
    public boolean isApp;
    public String pkg;
    /**
     * Profile key of the app (see UserProfile.addUserSuffixToString); null for system items.
     */
    public String userId;
    public String infoName;
    public boolean isHidden;
    public boolean isLocked;
    public boolean isCurrentUser = true;
    /**
     * Link and time of a promoted item.
     */
    public String url;
    public String time;
    /**
     * Drawable resource of a system item.
     */
    public int imageid;

    public AppAttributes(String userId, String name, boolean isApp, String pkg, String infoName,
                         boolean isHidden, boolean isLocked, boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.isApp = isApp;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
    }

    public AppAttributes(String userId, String name, boolean isApp, String pkg, String url, String time,
                         boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.isApp = isApp;
        this.pkg = pkg;
        this.url = url;
        this.time = time;
        this.isCurrentUser = isCurrentUser;
    }

    public AppAttributes(String name, boolean isApp, int imageid, String pkg, boolean isLocked) {
        this.name = name;
        this.isApp = isApp;
        this.imageid = imageid;
        this.pkg = pkg;
        this.isLocked = isLocked;
    }
}
