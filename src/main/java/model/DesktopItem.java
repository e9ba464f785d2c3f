/*
 * Mutable data holder for one desktop, folder or widget entry. Callers read and write its public
 * fields directly, and it has no logic beyond two convenience constructors. The nine-argument
 * constructor chains to the five-argument one, then adds the theme and mask settings. The empty
 * constructor leaves every field at its Java default except parentFolder.
 */
package model;

import android.graphics.Bitmap;

/**
 * One cell of a desktop page, a folder child or a widget, as the views use it. The fields mirror
 * the columns of database.DesktopItemRecord; mID is that row's id (null until stored).
 */
public class DesktopItem {
    public Long mID;
    public Bitmap icon;

    /**
     * xP/yP and xL/yL are two separate coordinate pairs; the tests show that saveData's boolean
     * picks which pair it writes, leaving the other untouched.
     */
    public int xL;
    public int yL;
    public int xP;
    public int yP;

    public String pkg;
    public String label;
    public String rename;
    public String type;
    public String userId;
    public boolean useMask;
    public int widgetId;
    public int widgetWidthDp;
    public int widgetHeightDp;
    // new items are top-level desktop items unless placed in a folder or the widget table
    public String parentFolder = "Desktop";
    public boolean useTheme;
    public String themePackage;
    public String themeResIdName;

    public String url;
    public String resIdName;
    public String time;
    public String infoName;
    public int noti_count;
    public int folderIconIndex;
    public boolean isHidden;
    public boolean isLocked;
    public boolean isSystemWidget;
    public int notiColor;
    public boolean isCurrentUser;
    public int pageNo;
    public boolean isResizeEnabled;

    public DesktopItem() {
    }

    /** A desktop icon drawn from the launcher's own drawable resIdName. */
    public DesktopItem(String label, String type, String resIdName, String pkg, int pageNo) {
        this.label = label;
        this.type = type;
        this.resIdName = resIdName;
        this.pkg = pkg;
        this.pageNo = pageNo;
    }

    /** A desktop icon that may be drawn from the theme package's drawable themeResIdName. */
    public DesktopItem(String label, String type, String resIdName, String pkg, boolean useTheme,
                       boolean useMask, String themePackage, String themeResIdName, int pageNo) {
        // Chaining keeps the shared fields in one place; in the shorter constructor useTheme and
        // useMask stay false.
        this(label, type, resIdName, pkg, pageNo);
        this.useTheme = useTheme;
        this.useMask = useMask;
        this.themePackage = themePackage;
        this.themeResIdName = themeResIdName;
    }
}
