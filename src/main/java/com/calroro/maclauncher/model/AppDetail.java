package com.calroro.maclauncher.model;

/**
 * An installed launchable activity of one user profile, as the app lists show it. Lists and icon
 * loaders key it by label + userId + pkg.
 */
public class AppDetail {

    /** Row id of the desktop item it was made from, when it comes from the desktop. */
    public Long mID;
    /** Profile key of the activity (see UserProfile.addUserSuffixToString). */
    public String userId;
    public String label;
    public String pkg;
    public String activityInfoName;
    public boolean isSorted;
    public boolean isCurrentUser = true;
    public boolean isHidden;
    public boolean isLocked;
    /** Ticked in a selectable list. */
    public boolean isSelected;
    /** Desktop page of the item it was made from. */
    public int pageNo;

    public AppDetail() {
    }

    public AppDetail(Long mID, String userId, String label, String pkg, String infoName, boolean isHidden,
                     boolean isLocked, boolean isCurrentUser, int pageNo) {
        this.mID = mID;
        this.userId = userId;
        this.label = label;
        this.pkg = pkg;
        this.activityInfoName = infoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
        this.pageNo = pageNo;
    }
}
