/*
 * Maps the DesktopItemRecord table through ActiveAndroid and offers static queries over it. The
 * finders select rows by parentFolder, page, type, label or package, and each one ends its
 * ordering with Id. The delete and update helpers change rows in bulk by page, folder or Id. Each
 * row keeps separate landscape and portrait pixel positions, so one orientation's layout never
 * overwrites the other's. DesktopView reads its pages and the widget being resized through these
 * queries, and it writes swapped cell positions straight to this table.
 */
package database;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.util.List;

import model.DesktopItem;

/**
 * One stored desktop cell, folder child or widget. The "table" argument of the finders is a
 * parentFolder value: "Desktop" for top-level cells, "Widgets" for widgets, or a folder's label
 * for its children. "ASC"/"DESC" order rows by Id, i.e. by insertion.
 */
@Table(name = "DesktopItemRecord")
public class DesktopItemRecord extends Model {

    // -1 means "no position"
    @Column(name = "xL")
    public int xL;
    @Column(name = "yL")
    public int yL;
    /**
     * xP and yP are the portrait counterparts of xL and yL: top-left pixel offsets within the
     * page, set when DesktopView first places the page's cells.
     */
    @Column(name = "xP")
    public int xP;
    @Column(name = "yP")
    public int yP;

    @Column(name = "pkg")
    public String pkg;
    @Column(name = "label")
    public String label;
    /**
     * When non-empty, rename is shown instead of label, while the finders still match on label
     * unless they are asked for the "rename" column.
     */
    @Column(name = "rename")
    public String rename;
    /**
     * The shown code uses "AppIcon", "AppEmpty", "AppFolderIcon", "LockedAppFolderIcon" and
     * "SystemIcon".
     */
    @Column(name = "type")
    public String type;
    @Column(name = "userId")
    public String userId;
    @Column(name = "useMask")
    public boolean useMask;
    /**
     * Together with isSystemWidget and pageNo, this identifies a widget row; getPageWidget and
     * removeWidget match on all three.
     */
    @Column(name = "widgetId")
    public int widgetId;
    @Column(name = "widgetWidthDp")
    public int widgetWidthDp;
    @Column(name = "widgetHeightDp")
    public int widgetHeightDp;
    @Column(name = "parentFolder")
    public String parentFolder;
    @Column(name = "useTheme")
    public boolean useTheme;
    /**
     * Together with themeResIdName, this names a drawable in another installed package; it is used
     * for the icon only while useTheme is set.
     */
    @Column(name = "themePackage")
    public String themePackage;
    @Column(name = "themeResIdName")
    public String themeResIdName;

    @Column(name = "url")
    public String url;
    /**
     * Name of a drawable in this app's own resources, tried for the icon when no themed or package
     * icon was found.
     */
    @Column(name = "resIdName")
    public String resIdName;
    @Column(name = "time")
    public String time;
    @Column(name = "infoName")
    public String infoName;
    /**
     * Count shown on the badge: the badge is hidden at 0 or below and shows "99+" above 99.
     */
    @Column(name = "noti_count")
    public int noti_count;
    /**
     * Index into R.array.folder_imgs; an out-of-range value is drawn with image 0.
     */
    @Column(name = "folderIconIndex")
    public int folderIconIndex;
    @Column(name = "isHidden")
    public boolean isHidden;
    @Column(name = "isLocked")
    public boolean isLocked;
    @Column(name = "isSystemWidget")
    public boolean isSystemWidget;
    /**
     * Fill colour of the badge circle.
     */
    @Column(name = "notiColor")
    public int notiColor;
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser;
    /**
     * Page key: rows with the same pageNo belong to one desktop page, whatever their parentFolder.
     */
    @Column(name = "pageNo")
    public int pageNo;
    /**
     * Set on the in-memory record while the resize bar is shown for this widget, and saved as
     * false when resizing ends.
     */
    @Column(name = "isResizeEnabled")
    public boolean isResizeEnabled;

    /**
     * ActiveAndroid builds loaded rows through this no-argument constructor.
     */
    public DesktopItemRecord() {
        super();
    }

    private static String orderById(String order) {
        // Any value other than "DESC" in any case, null included, sorts ascending. Only these two
        // fixed strings reach orderBy, so the caller's text is never put into the SQL.
        return "DESC".equalsIgnoreCase(order) ? "Id DESC" : "Id ASC";
    }

    public static List<DesktopItemRecord> getAllPageData(String table, String order, int pageNo) {
        return new Select().from(DesktopItemRecord.class)
                .where("parentFolder = ? AND pageNo = ?", table, pageNo)
                .orderBy(orderById(order)).execute();
    }

    public static List<DesktopItemRecord> getAllData(String table, String order) {
        return new Select().from(DesktopItemRecord.class)
                .where("parentFolder = ?", table)
                .orderBy(orderById(order)).execute();
    }

    /**
     * Rows of one page in their grid order for the current orientation: by stored y, then x, rows
     * with no position (-1) last. The grid's column count does not filter: rows hold pixel
     * positions, not cells, so every row of the page belongs to the grid.
     */
    public static List<DesktopItemRecord> getGridData(String table, String order, int columns, int pageNo) {
        boolean isLandscape = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        String x = isLandscape ? "xL" : "xP", y = isLandscape ? "yL" : "yP";
        return new Select().from(DesktopItemRecord.class)
                .where("parentFolder = ? AND pageNo = ?", table, pageNo)
                .orderBy("(" + x + " < 0 OR " + y + " < 0), " + y + ", " + x + ", " + orderById(order)).execute();
    }

    public static List<DesktopItemRecord> getFolderApps(String table, String type, String order, int pageNo) {
        return new Select().from(DesktopItemRecord.class)
                .where("parentFolder = ? AND type = ? AND pageNo = ?", table, type, pageNo)
                .orderBy(orderById(order)).execute();
    }

    /** The "AppEmpty" rows of a page in slot (Id) order. */
    public static List<DesktopItemRecord> getEmptySlots(String table, int pageNo) {
        // Always ascending, so the empty slot with the lowest Id comes first.
        return getFolderApps(table, "AppEmpty", "ASC", pageNo);
    }

    public static List<DesktopItemRecord> getItemsByType(String type) {
        // Matches across every folder and page.
        return new Select().from(DesktopItemRecord.class)
                .where("type = ?", type)
                .orderBy(orderById("ASC")).execute();
    }

    /** Rows of an ad or promotion item type, on any page. */
    public static List<DesktopItemRecord> getAdsItem(String type) {
        return getItemsByType(type);
    }

    /**
     * Every row of the app for that user, in any folder: the caller also handles the rows of the
     * locked-apps folder, so pageTable cannot narrow the result.
     */
    public static List<DesktopItemRecord> getItemByPkg(String pageTable, String pkg, boolean currentUser) {
        return new Select().from(DesktopItemRecord.class)
                .where("pkg = ? AND isCurrentUser = ?", pkg, currentUser)
                .orderBy(orderById("ASC")).execute();
    }

    public static List<DesktopItemRecord> getItemByPkg(String label, String pkg, String parentFolder, int pageNo) {
        // All four values must match, so an item the user renamed is still found by its original
        // label.
        return new Select().from(DesktopItemRecord.class)
                .where("label = ? AND pkg = ? AND parentFolder = ? AND pageNo = ?", label, pkg, parentFolder, pageNo)
                .orderBy(orderById("ASC")).execute();
    }

    /** Rows of that type and label on the page, in any folder. Note the order: type first. */
    public static List<DesktopItemRecord> getItemByLabel(String type, String label, int pageNo) {
        return new Select().from(DesktopItemRecord.class)
                .where("type = ? AND label = ? AND pageNo = ?", type, label, pageNo)
                .orderBy(orderById("ASC")).execute();
    }

    public static List<DesktopItemRecord> getItemByLabel(String label, String parentFolder, String type, int pageNo) {
        // Delegates with the column "label"; besides "rename", it is the only column the
        // 5-argument form accepts.
        return getItemByLabel("label", label, parentFolder, type, pageNo);
    }

    /** Like the 4-argument form, matching value against column "label" or "rename". */
    public static List<DesktopItemRecord> getItemByLabel(String column, String value, String parentFolder,
                                                         String type, int pageNo) {
        // The column name is concatenated into the SQL text rather than bound, so it is checked
        // against the two allowed names first; any other name throws before a query runs.
        if (!"label".equals(column) && !"rename".equals(column)) {
            throw new IllegalArgumentException("Not a name column: " + column);
        }
        return new Select().from(DesktopItemRecord.class)
                .where(column + " = ? AND parentFolder = ? AND type = ? AND pageNo = ?", value, parentFolder, type, pageNo)
                .orderBy(orderById("ASC")).execute();
    }

    /** The widget row on that page, or null. */
    public static DesktopItemRecord getPageWidget(String table, boolean isSystemWidget, int widgetId, int pageNo) {
        // When several rows match, the lowest Id wins.
        return new Select().from(DesktopItemRecord.class)
                .where("parentFolder = ? AND isSystemWidget = ? AND widgetId = ? AND pageNo = ?",
                        table, isSystemWidget, widgetId, pageNo)
                .orderBy(orderById("ASC")).executeSingle();
    }

    /** The first widget row with that id on any page, or null. */
    public static DesktopItemRecord getWidget(String table, boolean isSystemWidget, int widgetId, String order) {
        // The order decides which row comes first when the id appears on several pages: "DESC"
        // gives the most recently inserted row.
        return new Select().from(DesktopItemRecord.class)
                .where("parentFolder = ? AND isSystemWidget = ? AND widgetId = ?", table, isSystemWidget, widgetId)
                .orderBy(orderById(order)).executeSingle();
    }

    /** Deletes the built-in widget of that id on one page. */
    public static void removeWidget(int widgetId, int pageNo) {
        // Only rows with isSystemWidget false are removed, so a system widget with the same id on
        // that page stays.
        new Delete().from(DesktopItemRecord.class)
                .where("parentFolder = ? AND isSystemWidget = ? AND widgetId = ? AND pageNo = ?",
                        "Widgets", false, widgetId, pageNo).execute();
    }

    /** Deletes every row of the page: cells, folder children and widgets. */
    public static void deletePageItems(int pageNo) {
        new Delete().from(DesktopItemRecord.class).where("pageNo = ?", pageNo).execute();
    }

    public static void updatePageNo(int fromPage, int toPage) {
        // Moves every row of fromPage, in any folder, to toPage; rows already on toPage stay, so
        // both pages' rows then share that number.
        new Update(DesktopItemRecord.class).set("pageNo = ?", toPage).where("pageNo = ?", fromPage).execute();
    }

    /** Deletes the row of the item (by mID); an item never stored has no row. */
    public static void deleteItem(DesktopItem item) {
        if (item.mID != null) {
            new Delete().from(DesktopItemRecord.class).where("Id = ?", item.mID).execute();
        }
    }

    /** Deletes the folder's icon row and its children on that page. */
    public static void deleteAppFolder(String label, int pageNo) {
        // Both the icon row (matched by type and label) and the rows whose parentFolder is the
        // label are deleted, only on that page; a folder with the same label on another page keeps
        // its rows.
        new Delete().from(DesktopItemRecord.class)
                .where("pageNo = ? AND ((type = ? AND label = ?) OR parentFolder = ?)",
                        pageNo, "AppFolderIcon", label, label)
                .execute();
    }

    /** Turns this desktop cell back into an empty slot, keeping its page and positions. */
    public void clearToEmptySlot() {
        // Clears the identity and icon fields but keeps the positions, pageNo, parentFolder and
        // widget fields. save() then updates the existing row, or inserts one if this record was
        // never stored.
        type = "AppEmpty";
        label = "";
        rename = "";
        pkg = null;
        infoName = null;
        userId = null;
        isLocked = false;
        resIdName = null;
        useTheme = false;
        themePackage = null;
        themeResIdName = null;
        save();
    }
}
