/*
 * Moves launcher desktop items between the DesktopItemRecord storage layer and the DesktopItem
 * objects the views work with, and builds the widget views and icon bitmaps those items need. Read
 * methods fetch records for a table, page or folder and copy every field into a fresh DesktopItem,
 * keeping the record id in mID. Write methods go the other way: they either fill an existing
 * record (an empty slot, an ad row, a row found by package or label) or create a new record, then
 * save it. The resize methods change a DesktopItem's dp size, copy it onto the DesktopView's
 * current widget record, save that record and then ask the view to refresh. Every method is
 * static, and the only state they share is the database and the AppPrefs values they read or
 * write; MainActivity is reached by casting the Context or Activity passed in.
 */
package app.desktop;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.ScreenUtils;

import database.DesktopItemRecord;
import desktop.CustomViews.DesktopView;
import desktop.widgets.ClockWidget;
import desktop.widgets.BatteryWidget;
import desktop.widgets.StorageWidget;
import desktop.widgets.RamWidget;
import desktop.widgets.SearchWidget;
import desktop.widgets.MusicWidget;
import model.DesktopItem;

import java.util.ArrayList;
import java.util.List;

public class DesktopItemUtils {

    /**
     * Fixed ids for the launcher's own widgets. getWidget compares a stored widgetId against these
     * only when the item is not a system widget, so they must not change once items holding them
     * have been saved.
     */
    public static final int CLOCK_WIDGET_ID = 10001;
    public static final int BATTERY_WIDGET_ID = 10002;
    public static final int STORAGE_WIDGET_ID = 10003;
    /**
     * getWidget has no branch for this id, so an item carrying it falls through to the final else
     * and is drawn as the clock widget.
     */
    public static final int WEATHER_WIDGET_ID = 10004;
    public static final int RAM_WIDGET_ID = 10005;
    public static final int SEARCH_WIDGET_ID = 10006;
    public static final int MUSIC_WIDGET_ID = 10007;


    /**
     * Returns every stored item on one page of the given table as DesktopItem objects, in the
     * order the record query applies for order_by. table must be non-null because equals is called
     * on it. An empty page gives an empty list.
     */
    public static ArrayList<DesktopItem> getData(String table, String order_by, int pageNo) {
        List<DesktopItemRecord> itemRecordList = DesktopItemRecord.getAllPageData(table, order_by,
                pageNo);

        // Only the "Desktop" table also pulls in the "Widgets" rows for the same page. They are
        // appended after the table's own rows, so the result lists icons first and then widgets,
        // each group in its own query order.
        if (table.equals("Desktop")){
            List<DesktopItemRecord> itemRecordWidgets = DesktopItemRecord.getAllPageData("Widgets",
                    order_by, pageNo);

            itemRecordList.addAll(itemRecordWidgets);
        }

        ArrayList<DesktopItem> data = new ArrayList<DesktopItem>();
        // Each record becomes a new DesktopItem. Because mID holds the record id, later writes
        // such as updateDBItem can be aimed back at the same row.
        for (int index = 0; index < itemRecordList.size(); index++) {

            DesktopItem dItem = new DesktopItem();
            dItem.mID = itemRecordList.get(index).getId();
            dItem.xL = itemRecordList.get(index).xL;
            dItem.yL = itemRecordList.get(index).yL;
            dItem.xP = itemRecordList.get(index).xP;
            dItem.yP = itemRecordList.get(index).yP;

            dItem.pkg = itemRecordList.get(index).pkg;
            dItem.label = itemRecordList.get(index).label;
            dItem.rename = itemRecordList.get(index).rename;
            dItem.type = itemRecordList.get(index).type;
            dItem.userId = itemRecordList.get(index).userId;
            dItem.useMask = itemRecordList.get(index).useMask;
            dItem.widgetId = itemRecordList.get(index).widgetId;
            dItem.widgetWidthDp = itemRecordList.get(index).widgetWidthDp;
            dItem.widgetHeightDp = itemRecordList.get(index).widgetHeightDp;
            dItem.parentFolder = itemRecordList.get(index).parentFolder;
            dItem.useTheme = itemRecordList.get(index).useTheme;
            dItem.themePackage = itemRecordList.get(index).themePackage;
            dItem.themeResIdName = itemRecordList.get(index).themeResIdName;

            dItem.url = itemRecordList.get(index).url;
            dItem.resIdName = itemRecordList.get(index).resIdName;
            dItem.time = itemRecordList.get(index).time;
            dItem.infoName = itemRecordList.get(index).infoName;
            dItem.noti_count = itemRecordList.get(index).noti_count;
            dItem.folderIconIndex = itemRecordList.get(index).folderIconIndex;
            dItem.isHidden = itemRecordList.get(index).isHidden;

            dItem.isLocked = itemRecordList.get(index).isLocked;
            dItem.isSystemWidget = itemRecordList.get(index).isSystemWidget;
            dItem.notiColor = itemRecordList.get(index).notiColor;
            dItem.isCurrentUser = itemRecordList.get(index).isCurrentUser;
            dItem.pageNo = itemRecordList.get(index).pageNo;
            dItem.isResizeEnabled = itemRecordList.get(index).isResizeEnabled;



            data.add(dItem);
        }

        return data;
    }

    /**
     * Loads only the "Widgets" rows of one page. The order is always "ASC" here, whatever order
     * getData was given, so the two methods can list the same widgets in different orders.
     */
    public static ArrayList<DesktopItem> getWidgetsData(int pageNo) {
        List<DesktopItemRecord> itemRecordWidgets = DesktopItemRecord.getAllPageData("Widgets", "ASC",
                pageNo);

        ArrayList<DesktopItem> data = new ArrayList<DesktopItem>();
        for (int index = 0; index < itemRecordWidgets.size(); index++) {

            DesktopItem dItem = new DesktopItem();
            dItem.userId = itemRecordWidgets.get(index).userId;
            dItem.mID = itemRecordWidgets.get(index).getId();
            dItem.xL = itemRecordWidgets.get(index).xL;
            dItem.yL = itemRecordWidgets.get(index).yL;
            dItem.xP = itemRecordWidgets.get(index).xP;
            dItem.yP = itemRecordWidgets.get(index).yP;

            dItem.pkg = itemRecordWidgets.get(index).pkg;
            dItem.label = itemRecordWidgets.get(index).label;
            dItem.rename = itemRecordWidgets.get(index).rename;
            dItem.type = itemRecordWidgets.get(index).type;
            dItem.useMask = itemRecordWidgets.get(index).useMask;
            dItem.widgetId = itemRecordWidgets.get(index).widgetId;
            dItem.widgetWidthDp = itemRecordWidgets.get(index).widgetWidthDp;
            dItem.widgetHeightDp = itemRecordWidgets.get(index).widgetHeightDp;

            dItem.parentFolder = itemRecordWidgets.get(index).parentFolder;
            dItem.useTheme = itemRecordWidgets.get(index).useTheme;
            dItem.themePackage = itemRecordWidgets.get(index).themePackage;
            dItem.themeResIdName = itemRecordWidgets.get(index).themeResIdName;

            dItem.url = itemRecordWidgets.get(index).url;
            dItem.resIdName = itemRecordWidgets.get(index).resIdName;
            dItem.time = itemRecordWidgets.get(index).time;
            dItem.infoName = itemRecordWidgets.get(index).infoName;
            dItem.noti_count = itemRecordWidgets.get(index).noti_count;
            dItem.folderIconIndex = itemRecordWidgets.get(index).folderIconIndex;
            dItem.isHidden = itemRecordWidgets.get(index).isHidden;

            dItem.isLocked = itemRecordWidgets.get(index).isLocked;
            dItem.isSystemWidget = itemRecordWidgets.get(index).isSystemWidget;
            dItem.isCurrentUser = itemRecordWidgets.get(index).isCurrentUser;
            dItem.pageNo = itemRecordWidgets.get(index).pageNo;
            dItem.isResizeEnabled = itemRecordWidgets.get(index).isResizeEnabled;



            data.add(dItem);
        }

        return data;
    }

    /**
     * Like getData but limited to records whose type is "AppIcon". Folder and widget rows are left
     * out, and no "Widgets" rows are appended, even for the "Desktop" table.
     */
    public static ArrayList<DesktopItem> getFolderAppsOnly(String table, String order_by, int pageNo) {
        List<DesktopItemRecord> itemRecordList = DesktopItemRecord.getFolderApps(table, "AppIcon",
                order_by, pageNo);

        ArrayList<DesktopItem> data = new ArrayList<DesktopItem>();
        for (int index = 0; index < itemRecordList.size(); index++) {

            DesktopItem dItem = new DesktopItem();
            dItem.mID = itemRecordList.get(index).getId();
            dItem.xL = itemRecordList.get(index).xL;
            dItem.yL = itemRecordList.get(index).yL;
            dItem.xP = itemRecordList.get(index).xP;
            dItem.yP = itemRecordList.get(index).yP;

            dItem.userId = itemRecordList.get(index).userId;
            dItem.pkg = itemRecordList.get(index).pkg;
            dItem.label = itemRecordList.get(index).label;
            dItem.rename = itemRecordList.get(index).rename;
            dItem.type = itemRecordList.get(index).type;
            dItem.useMask = itemRecordList.get(index).useMask;
            dItem.widgetId = itemRecordList.get(index).widgetId;
            dItem.widgetWidthDp = itemRecordList.get(index).widgetWidthDp;
            dItem.widgetHeightDp = itemRecordList.get(index).widgetHeightDp;
            dItem.parentFolder = itemRecordList.get(index).parentFolder;
            dItem.useTheme = itemRecordList.get(index).useTheme;
            dItem.themePackage = itemRecordList.get(index).themePackage;
            dItem.themeResIdName = itemRecordList.get(index).themeResIdName;

            dItem.url = itemRecordList.get(index).url;
            dItem.resIdName = itemRecordList.get(index).resIdName;
            dItem.time = itemRecordList.get(index).time;
            dItem.infoName = itemRecordList.get(index).infoName;
            dItem.noti_count = itemRecordList.get(index).noti_count;
            dItem.folderIconIndex = itemRecordList.get(index).folderIconIndex;
            dItem.isHidden = itemRecordList.get(index).isHidden;

            dItem.isLocked = itemRecordList.get(index).isLocked;
            dItem.isSystemWidget = itemRecordList.get(index).isSystemWidget;
            dItem.notiColor = itemRecordList.get(index).notiColor;
            dItem.isCurrentUser = itemRecordList.get(index).isCurrentUser;
            dItem.pageNo = itemRecordList.get(index).pageNo;
            dItem.isResizeEnabled = itemRecordList.get(index).isResizeEnabled;

            data.add(dItem);
        }

        return data;
    }


    /**
     * Applies a lock state to every record of packageName in pageTable for the given user flag.
     * When unlocking, the copy that sits in the "Locked Apps" folder is deleted instead of being
     * updated. Save failures are printed and skipped, so one failed record does not stop the
     * others.
     */
    public static void lockUnlockDesktopApp(String pageTable, String packageName, boolean currentUser,
                                            boolean locked) {
        List<DesktopItemRecord> desktopItems = DesktopItemRecord.getItemByPkg(pageTable,
                packageName, currentUser);
        if (desktopItems != null && desktopItems.size() > 0) {
            // Holds -1 until a "Locked Apps" copy is found during an unlock, so the delete after
            // the loop runs only when such a copy exists.
            int lockAppIndex = -1;
            for (int i = 0; i < desktopItems.size(); i++) {

                // parentFolder must be non-null on every returned record, because equals is called
                // on it. When locking (locked == true) this test is always false, so every record,
                // including any in "Locked Apps", gets isLocked set and is saved.
                if (desktopItems.get(i).parentFolder.equals("Locked Apps") && !locked) {
                    lockAppIndex = i;
                } else {
                    desktopItems.get(i).isLocked = locked;
                    try {
                        desktopItems.get(i).save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only one index is kept. If two records both sat in "Locked Apps", the later one in
            // the list is deleted and the earlier one is neither saved nor deleted.
            if(lockAppIndex != -1){
                desktopItems.get(lockAppIndex).delete();
            }
        }
    }

    /**
     * Points every record of itemType at the theme drawable resIdName from iconPackage and turns
     * useTheme on. This is applied across all pages and tables that getItemsByType returns, not
     * just one page.
     */
    public static void updateFolderIcon(String iconPackage, String resIdName, String itemType) {
        List<DesktopItemRecord> desktopItems = DesktopItemRecord
                .getItemsByType(itemType);

        // An empty result is a no-op. Each record is saved on its own, so a failure leaves earlier
        // records already updated.
        if (desktopItems.size() > 0) {
            for (int j = 0; j < desktopItems.size(); j++) {
                desktopItems.get(j).themePackage = iconPackage;
                desktopItems.get(j).themeResIdName = resIdName;
                desktopItems.get(j).useTheme = true;

                try {
                    desktopItems.get(j).save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Re-themes one item matched by type and label on each page from 0 up to pageCount - 1. With
     * pageCount 3, pages 0, 1 and 2 are queried, and a page with no match is skipped.
     */
    public static void updateItem(String iconPackage, String resIdName, String type, String label,
                                  int pageCount) {
        for (int i = 0; i < pageCount; i++) {

            List<DesktopItemRecord> desktopItems = DesktopItemRecord
                    .getItemByLabel(type, label, i);

            if (desktopItems.size() > 0) {
                // Only the first match on a page is changed. Further records with the same type
                // and label on that page keep their old theme.
                desktopItems.get(0).themePackage = iconPackage;
                desktopItems.get(0).themeResIdName = resIdName;
                desktopItems.get(0).useTheme = true;

                // A null resIdName means there is no specific theme drawable. useMask is then
                // forced on while useTheme still becomes true. A non-null resIdName leaves useMask
                // as it was.
                if (resIdName == null) {
                    desktopItems.get(0).useMask = true;
                }

                try {
                    desktopItems.get(0).save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Writes dItem's content into storage for a row of the given type. An existing row is
     * overwritten in place; otherwise the first empty slot on dItem.pageNo is used. If neither
     * exists, nothing is saved and the caller is not told.
     */
    public static void addUpdateAdItem(DesktopItem dItem, String type) {
        List<DesktopItemRecord> desktopItems = DesktopItemRecord
                .getAdsItem(type);

        // Position fields and the id are not copied, so the existing row keeps its own coordinates
        // and identity and only its content changes.
        if (desktopItems.size() > 0) {
            desktopItems.get(0).pkg = dItem.pkg;
            desktopItems.get(0).label = dItem.label;
            desktopItems.get(0).rename = dItem.rename;
            desktopItems.get(0).type = dItem.type;
            desktopItems.get(0).useMask = dItem.useMask;
            desktopItems.get(0).widgetId = dItem.widgetId;
            desktopItems.get(0).widgetWidthDp = dItem.widgetWidthDp;
            desktopItems.get(0).widgetHeightDp = dItem.widgetHeightDp;

            desktopItems.get(0).parentFolder = dItem.parentFolder;
            desktopItems.get(0).useTheme = dItem.useTheme;
            desktopItems.get(0).themePackage = dItem.themePackage;
            desktopItems.get(0).themeResIdName = dItem.themeResIdName;

            desktopItems.get(0).url = dItem.url;
            desktopItems.get(0).resIdName = dItem.resIdName;
            desktopItems.get(0).time = dItem.time;
            desktopItems.get(0).infoName = dItem.infoName;
            desktopItems.get(0).noti_count = dItem.noti_count;
            desktopItems.get(0).folderIconIndex = dItem.folderIconIndex;
            desktopItems.get(0).isHidden = dItem.isHidden;

            desktopItems.get(0).isLocked = dItem.isLocked;
            desktopItems.get(0).isSystemWidget = dItem.isSystemWidget;
            desktopItems.get(0).isCurrentUser = dItem.isCurrentUser;
            desktopItems.get(0).pageNo = dItem.pageNo;
            desktopItems.get(0).isResizeEnabled = dItem.isResizeEnabled;

            try {
                desktopItems.get(0).save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Falls back to the first empty slot on dItem.pageNo. The slot's coordinates stay as
            // stored, so the item appears wherever that slot already sits on the grid.
            List<DesktopItemRecord> items = DesktopItemRecord
                    .getEmptySlots(type, dItem.pageNo);

            if (items.size() > 0) {
                items.get(0).pkg = dItem.pkg;
                items.get(0).label = dItem.label;
                items.get(0).rename = dItem.rename;
                items.get(0).type = dItem.type;
                items.get(0).useMask = dItem.useMask;
                items.get(0).widgetId = dItem.widgetId;
                items.get(0).widgetWidthDp = dItem.widgetWidthDp;
                items.get(0).widgetHeightDp = dItem.widgetHeightDp;

                items.get(0).parentFolder = dItem.parentFolder;
                items.get(0).useTheme = dItem.useTheme;
                items.get(0).themePackage = dItem.themePackage;
                items.get(0).themeResIdName = dItem.themeResIdName;

                items.get(0).url = dItem.url;
                items.get(0).resIdName = dItem.resIdName;
                items.get(0).time = dItem.time;
                items.get(0).infoName = dItem.infoName;
                items.get(0).noti_count = dItem.noti_count;
                items.get(0).folderIconIndex = dItem.folderIconIndex;
                items.get(0).isHidden = dItem.isHidden;

                items.get(0).isLocked = dItem.isLocked;
                items.get(0).isSystemWidget = dItem.isSystemWidget;
                items.get(0).isCurrentUser = dItem.isCurrentUser;
                items.get(0).pageNo = dItem.pageNo;
                items.get(0).isResizeEnabled = dItem.isResizeEnabled;

                try {
                    items.get(0).save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Resets the stored portrait and landscape coordinates of every record on the page to -1 and
     * saves each one. -1 is the same marker addToFolder writes for items that have no desktop
     * position.
     */
    public static ArrayList<DesktopItem> setDefaultPositions(String table, String order_by, int pageNo) {
        List<DesktopItemRecord> itemRecordList = DesktopItemRecord.getAllPageData(table, order_by,
                pageNo);

        ArrayList<DesktopItem> data = new ArrayList<DesktopItem>();
        for (int index = 0; index < itemRecordList.size(); index++) {

            itemRecordList.get(index).xL = -1;
            itemRecordList.get(index).yL = -1;
            itemRecordList.get(index).xP = -1;
            itemRecordList.get(index).yP = -1;

            try {
                itemRecordList.get(index).save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    public static void increaseWidth(Context context, DesktopItem dItem, DesktopView dView, int padding, int width,
                                     boolean showMenu) {
        // Grows only while the current pixel width is below the available width minus 20 dp. For
        // example, at density 3 with width 1080 px, the limit is 1080 - 60 = 1020 px, so a 330 dp
        // widget (990 px) may still grow but a 340 dp one (1020 px) may not.
        if (ScreenUtils.convertDpToPixel(dItem.widgetWidthDp, context) <
                width - ScreenUtils.convertDpToPixel(20, context)) {

            // Adds padding in pixels, then converts back to dp and truncates with the int cast. At
            // density 3, 150 dp plus 30 px gives 450 + 30 = 480 px, which becomes 160 dp.
            dItem.widgetWidthDp = (int) ScreenUtils.convertPixelsToDp(ScreenUtils.convertDpToPixel(dItem.widgetWidthDp, context)
                    + padding, context);

            // The new size goes into dItem, but only the view's widget record is saved. If
            // dView.widget is null, nothing is persisted and only the refresh below runs.
            if (dView.widget != null) {
                dView.widget.widgetWidthDp = dItem.widgetWidthDp;
                dView.widget.isResizeEnabled = dItem.isResizeEnabled;

                // With showMenu on, the stored x of the current orientation moves by -padding, so
                // the size change is matched by an equal shift in position. Portrait and landscape
                // coordinates are kept separately, and only the active orientation's x is changed.
                if(showMenu) {
                    if (dView.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        dView.widget.xP = dView.widget.xP - padding;
                    } else {
                        dView.widget.xL = dView.widget.xL - padding;
                    }
                }

                dView.widget.save();
            }

            // Runs whenever the size check passed, even without a widget record, so the view
            // redraws from its own data.
            dView.refreshWidgets();
        }
    }


    /**
     * Same steps as increaseWidth applied to height: growth is capped at height minus 20 dp, and
     * with showMenu on the current orientation's y shifts by -padding.
     */
    public static void increaseHeight(Context context, DesktopItem dItem, DesktopView dView, int padding, int height,
                                      boolean showMenu) {
        if (ScreenUtils.convertDpToPixel(dItem.widgetHeightDp, context) <
                height - ScreenUtils.convertDpToPixel(20, context)) {

            dItem.widgetHeightDp = (int) ScreenUtils.convertPixelsToDp(ScreenUtils.convertDpToPixel(dItem.widgetHeightDp, context) +
                    padding, context);

            if (dView.widget != null) {
                dView.widget.widgetHeightDp = dItem.widgetHeightDp;
                dView.widget.isResizeEnabled = dItem.isResizeEnabled;

                if(showMenu) {
                    if (dView.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        dView.widget.yP = dView.widget.yP - padding;
                    } else {
                        dView.widget.yL = dView.widget.yL - padding;
                    }
                }

                dView.widget.save();
            }

            dView.refreshWidgets();
        }
    }


    /**
     * Shrinks by adding padding, so callers pass a negative pixel value. At density 3, 150 dp with
     * padding -30 px gives 450 - 30 = 420 px, which becomes 140 dp. There is no upper bound check
     * here.
     */
    public static void decreaseWidth(Context context, DesktopItem dItem, DesktopView dView, int padding,
                                     boolean showMenu) {
        // Stops once the width is no longer above 100 dp. Because the check happens before the
        // step, one step can still take the width below 100 dp; for example, 105 dp minus 30 px at
        // density 3 gives 95 dp.
        if (ScreenUtils.convertDpToPixel(dItem.widgetWidthDp, context) >
                ScreenUtils.convertDpToPixel(100, context) ) {

            dItem.widgetWidthDp = (int) ScreenUtils.convertPixelsToDp(ScreenUtils.convertDpToPixel(dItem.widgetWidthDp, context) +
                    padding, context);

            if (dView.widget != null) {
                dView.widget.widgetWidthDp = dItem.widgetWidthDp;
                dView.widget.isResizeEnabled = dItem.isResizeEnabled;

                if(showMenu) {
                    if (dView.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Math.abs turns the negative padding into a positive shift. The stored x
                        // therefore moves the opposite way to the width change, which mirrors what
                        // increaseWidth does.
                        dView.widget.xP = dView.widget.xP + Math.abs(padding);
                    } else {
                        dView.widget.xL = dView.widget.xL + Math.abs(padding);
                    }
                }

                dView.widget.save();
            }

            dView.refreshWidgets();
        }
    }


    /**
     * Height version of decreaseWidth: it needs a negative padding, shrinks only while the height
     * is above 100 dp, and with showMenu on moves the current orientation's y by the absolute
     * padding.
     */
    public static void decreaseHeight(Context context, DesktopItem dItem, DesktopView dView, int padding,
                                      boolean showMenu) {
        if (ScreenUtils.convertDpToPixel(dItem.widgetHeightDp, context) >
                ScreenUtils.convertDpToPixel(100, context) ) {

            dItem.widgetHeightDp = (int) ScreenUtils.convertPixelsToDp(ScreenUtils.convertDpToPixel(dItem.widgetHeightDp, context) +
                    padding, context);

            if (dView.widget != null) {
                dView.widget.widgetHeightDp = dItem.widgetHeightDp;
                dView.widget.isResizeEnabled = dItem.isResizeEnabled;

                if(showMenu) {
                    if (dView.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        dView.widget.yP = dView.widget.yP + Math.abs(padding);
                    } else {
                        dView.widget.yL = dView.widget.yL + Math.abs(padding);
                    }
                }

                dView.widget.save();
            }

            dView.refreshWidgets();
        }
    }


    /**
     * Makes one DesktopItem from one record, using the same field mapping as the list loaders and
     * keeping the record id in mID.
     */
    public static DesktopItem convertViewItemDBToViewItem(DesktopItemRecord itemDB) {
        DesktopItem dItem = new DesktopItem();

        dItem.mID = itemDB.getId();
        dItem.xL = itemDB.xL;
        dItem.yL = itemDB.yL;
        dItem.xP = itemDB.xP;
        dItem.yP = itemDB.yP;

        dItem.userId = itemDB.userId;
        dItem.pkg = itemDB.pkg;
        dItem.label = itemDB.label;
        dItem.rename = itemDB.rename;
        dItem.type = itemDB.type;
        dItem.useMask = itemDB.useMask;
        dItem.widgetId = itemDB.widgetId;
        dItem.widgetWidthDp = itemDB.widgetWidthDp;
        dItem.widgetHeightDp = itemDB.widgetHeightDp;

        dItem.parentFolder = itemDB.parentFolder;
        dItem.useTheme = itemDB.useTheme;
        dItem.themePackage = itemDB.themePackage;
        dItem.themeResIdName = itemDB.themeResIdName;

        dItem.url = itemDB.url;
        dItem.resIdName = itemDB.resIdName;
        dItem.time = itemDB.time;
        dItem.infoName = itemDB.infoName;
        dItem.noti_count = itemDB.noti_count;
        dItem.folderIconIndex = itemDB.folderIconIndex;
        dItem.isHidden = itemDB.isHidden;

        dItem.isLocked = itemDB.isLocked;
        dItem.isSystemWidget = itemDB.isSystemWidget;
        dItem.notiColor = itemDB.notiColor;
        dItem.isCurrentUser = itemDB.isCurrentUser;
        dItem.pageNo = itemDB.pageNo;
        dItem.isResizeEnabled = itemDB.isResizeEnabled;

        return dItem;
    }


    /**
     * Duplicates an item for another page. mID is not copied, so the copy keeps DesktopItem's
     * default id and is not linked to the source row until it is saved separately.
     */
    public static DesktopItem copyViewItem(DesktopItem itemDB, int targetPage) {
        DesktopItem dItem = new DesktopItem();

        dItem.xL = itemDB.xL;
        dItem.yL = itemDB.yL;
        dItem.xP = itemDB.xP;
        dItem.yP = itemDB.yP;

        dItem.userId = itemDB.userId;
        dItem.pkg = itemDB.pkg;
        dItem.label = itemDB.label;
        dItem.rename = itemDB.rename;
        dItem.type = itemDB.type;
        dItem.useMask = itemDB.useMask;
        dItem.widgetId = itemDB.widgetId;
        dItem.widgetWidthDp = itemDB.widgetWidthDp;
        dItem.widgetHeightDp = itemDB.widgetHeightDp;

        dItem.parentFolder = itemDB.parentFolder;
        dItem.useTheme = itemDB.useTheme;
        dItem.themePackage = itemDB.themePackage;
        dItem.themeResIdName = itemDB.themeResIdName;

        dItem.url = itemDB.url;
        dItem.resIdName = itemDB.resIdName;
        dItem.time = itemDB.time;
        dItem.infoName = itemDB.infoName;
        dItem.noti_count = itemDB.noti_count;
        dItem.folderIconIndex = itemDB.folderIconIndex;
        dItem.isHidden = itemDB.isHidden;

        dItem.isLocked = itemDB.isLocked;
        dItem.isSystemWidget = itemDB.isSystemWidget;
        dItem.notiColor = itemDB.notiColor;
        dItem.isCurrentUser = itemDB.isCurrentUser;
        // Only pageNo differs from the source. All four coordinates are kept, so the copy takes
        // the same grid position on targetPage.
        dItem.pageNo = targetPage;
        dItem.isResizeEnabled = itemDB.isResizeEnabled;

        return dItem;
    }


    /**
     * Same mapping as getData, but the main rows come from the columns-aware grid query. A null
     * result from that query yields an empty list instead of an exception.
     */
    public static ArrayList<DesktopItem> getGridData(String table, String order_by, int columns, int pageNo) {
        List<DesktopItemRecord> itemRecordList = DesktopItemRecord.getGridData(table, order_by, columns, pageNo);

        if(table.equals("Desktop")) {
            List<DesktopItemRecord> itemRecordWidgets = DesktopItemRecord.getAllPageData("Widgets", order_by, pageNo);
            // When the grid query returns null, the widget rows are dropped as well, because there
            // is no list to append them to.
            if (itemRecordList != null) {
                itemRecordList.addAll(itemRecordWidgets);
            }
        }

        ArrayList<DesktopItem> newData = new ArrayList<>();
        if (itemRecordList != null) {

            for (int index = 0; index < itemRecordList.size(); index++) {
                DesktopItem dItem = new DesktopItem();
                dItem.mID = itemRecordList.get(index).getId();
                dItem.xL = itemRecordList.get(index).xL;
                dItem.yL = itemRecordList.get(index).yL;
                dItem.xP = itemRecordList.get(index).xP;
                dItem.yP = itemRecordList.get(index).yP;


                dItem.pkg = itemRecordList.get(index).pkg;
                dItem.label = itemRecordList.get(index).label;
                dItem.rename = itemRecordList.get(index).rename;
                dItem.type = itemRecordList.get(index).type;
                dItem.userId = itemRecordList.get(index).userId;
                dItem.useMask = itemRecordList.get(index).useMask;
                dItem.widgetId = itemRecordList.get(index).widgetId;
                dItem.widgetWidthDp = itemRecordList.get(index).widgetWidthDp;
                dItem.widgetHeightDp = itemRecordList.get(index).widgetHeightDp;

                dItem.parentFolder = itemRecordList.get(index).parentFolder;
                dItem.useTheme = itemRecordList.get(index).useTheme;
                dItem.themePackage = itemRecordList.get(index).themePackage;
                dItem.themeResIdName = itemRecordList.get(index).themeResIdName;

                dItem.url = itemRecordList.get(index).url;
                dItem.resIdName = itemRecordList.get(index).resIdName;
                dItem.time = itemRecordList.get(index).time;
                dItem.infoName = itemRecordList.get(index).infoName;
                dItem.noti_count = itemRecordList.get(index).noti_count;
                dItem.folderIconIndex = itemRecordList.get(index).folderIconIndex;
                dItem.isHidden = itemRecordList.get(index).isHidden;

                dItem.isLocked = itemRecordList.get(index).isLocked;
                dItem.isSystemWidget = itemRecordList.get(index).isSystemWidget;
                dItem.notiColor = itemRecordList.get(index).notiColor;
                dItem.isCurrentUser = itemRecordList.get(index).isCurrentUser;
                dItem.pageNo = itemRecordList.get(index).pageNo;
                dItem.isResizeEnabled = itemRecordList.get(index).isResizeEnabled;

                newData.add(dItem);
            }
        }

        return newData;
    }


    /**
     * Scales bm to exactly newWidth by newHeight, with each axis scaled separately so the aspect
     * ratio can change. A 100x50 bitmap resized to 200x200 uses factors 2.0 and 4.0.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // filter is false, so scaling uses nearest-neighbour sampling without smoothing.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Converts dp to pixels as dp * densityDpi / 160 and truncates. At 480 dpi, 142 dp becomes 426
     * px; at 420 dpi, 35 dp becomes 91.875 px, which is truncated to 91.
     */
    public static int convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Wraps a widget view in a LinearLayout whose fixed size in pixels is converted from the given
     * dp values. The widget's own size inside the wrapper is whatever its layout params give it.
     */
    private static View addWidgetToView(Context context, View view, int widthDp, int heightDp) {


        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                convertDpToPixel(context, widthDp),
                convertDpToPixel(context, heightDp)
        );

        container.setLayoutParams(lp);
        container.addView(view);

        return container;
    }

    /**
     * Returns the view to place for a widget item. System widgets are sized from the item's stored
     * dp values, while the built-in widgets always get fixed sizes, so resized dimensions stored
     * on a built-in item are not used here.
     */
    public static View getWidget(Context context, DesktopItem dIcon, DesktopView dView) {
        if (dIcon.isSystemWidget) {
            LinearLayout container = new LinearLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    convertDpToPixel(context, dIcon.widgetWidthDp),
                    convertDpToPixel(context, dIcon.widgetHeightDp)
            );

            container.setLayoutParams(lp);
            // context must be a MainActivity, otherwise this cast throws ClassCastException. The
            // prepared, sized container is handed to createWidget together with the stored
            // widgetId, and whatever that method returns is used as the view.
            return ((MainActivity) context).createWidget(dIcon.widgetId, container);

        } else {
            // Built-in widgets get a new instance each call, placed in a 142x65 dp wrapper. The
            // search widget is the only one given 35 dp of height.
            if (dIcon.widgetId == CLOCK_WIDGET_ID) {
                return addWidgetToView(context, new ClockWidget(context).getViewContainer(),
                        142, 65);
            } else if (dIcon.widgetId == STORAGE_WIDGET_ID) {
                return addWidgetToView(context, new StorageWidget(context).getViewContainer(),
                        142, 65);
            } else if (dIcon.widgetId == BATTERY_WIDGET_ID) {
                return addWidgetToView(context, new BatteryWidget(context).getViewContainer(),
                        142, 65);
            } else if (dIcon.widgetId == RAM_WIDGET_ID) {
                return addWidgetToView(context, new RamWidget(context).getViewContainer(),
                        142, 65);
            }  else if (dIcon.widgetId == SEARCH_WIDGET_ID) {
                return addWidgetToView(context, new SearchWidget(context).getViewContainer(),
                        142, 35);
            }  else if (dIcon.widgetId == MUSIC_WIDGET_ID) {
                return addWidgetToView(context, new MusicWidget(context).getViewContainer(),
                        142, 65);
            } else {
                // Any unmatched id falls back to the clock widget, so an unknown widgetId still
                // shows something instead of failing.
                return addWidgetToView(context, new ClockWidget(context).getViewContainer(),
                        142, 65);
            }
        }
    }


    /**
     * Loads a drawable from another installed package's resources by numeric id. Any failure, such
     * as the package not being installed (NameNotFoundException) or the id not existing, is
     * printed and returns null. Callers must therefore handle a null result.
     */
    public static Drawable getBitmapFromPKG(Context context, String packageName, int resID) {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = null;

        try {
            Resources resources = pm.getResourcesForApplication(packageName);

            drawable = ResourcesCompat.getDrawable(resources, resID, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * Loads every record stored under the locked-apps table name taken from the string resource,
     * in ascending order and across all pages. Each record becomes a DesktopItem with mID set.
     */
    public static ArrayList<DesktopItem> getAllLockedApps(Context context) {
        List<DesktopItemRecord> itemRecordList = DesktopItemRecord.getAllData(
                context.getString(R.string.locked_apps), "ASC");

        ArrayList<DesktopItem> data = new ArrayList<DesktopItem>();
        for (int index = 0; index < itemRecordList.size(); index++) {

            DesktopItem dItem = new DesktopItem();
            dItem.mID = itemRecordList.get(index).getId();
            dItem.xL = itemRecordList.get(index).xL;
            dItem.yL = itemRecordList.get(index).yL;
            dItem.xP = itemRecordList.get(index).xP;
            dItem.yP = itemRecordList.get(index).yP;

            dItem.pkg = itemRecordList.get(index).pkg;
            dItem.label = itemRecordList.get(index).label;
            dItem.rename = itemRecordList.get(index).rename;
            dItem.type = itemRecordList.get(index).type;
            dItem.useMask = itemRecordList.get(index).useMask;
            dItem.widgetId = itemRecordList.get(index).widgetId;
            dItem.widgetWidthDp = itemRecordList.get(index).widgetWidthDp;
            dItem.widgetHeightDp = itemRecordList.get(index).widgetHeightDp;
            dItem.parentFolder = itemRecordList.get(index).parentFolder;
            dItem.useTheme = itemRecordList.get(index).useTheme;
            dItem.themePackage = itemRecordList.get(index).themePackage;
            dItem.themeResIdName = itemRecordList.get(index).themeResIdName;

            dItem.url = itemRecordList.get(index).url;
            dItem.resIdName = itemRecordList.get(index).resIdName;
            dItem.time = itemRecordList.get(index).time;
            dItem.infoName = itemRecordList.get(index).infoName;
            dItem.noti_count = itemRecordList.get(index).noti_count;
            dItem.folderIconIndex = itemRecordList.get(index).folderIconIndex;
            dItem.isHidden = itemRecordList.get(index).isHidden;

            dItem.isLocked = itemRecordList.get(index).isLocked;
            dItem.isSystemWidget = itemRecordList.get(index).isSystemWidget;
            dItem.pageNo = itemRecordList.get(index).pageNo;
            dItem.isResizeEnabled = itemRecordList.get(index).isResizeEnabled;

            data.add(dItem);
        }

        return data;
    }


    /**
     * Renders a drawable into a square ARGB_4444 bitmap. App icons are sized by the chosen grid
     * and everything else is 35 dp. A null drawable returns null, and nothing is cached, so each
     * call allocates a new bitmap.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable, boolean isApp) {
        if (drawable == null) {
            return null;
        }

        int size;
        if (isApp){
            // icon size in dp depends on the selected grid
            int gridPos = AppPrefs.getGridPos(context);
            // Grid position 1 gives 40 dp, 2 gives 35 dp, and any other value, including 0, gives
            // 45 dp. At 420 dpi, 45 dp becomes 118 px.
            int iconSizeDp = 45;
            if(gridPos == 1){
                iconSizeDp = 40;
            } else if(gridPos == 2){
                iconSizeDp = 35;
            }
            size = convertDpToPixel(context, iconSizeDp);
        } else {
            size = convertDpToPixel(context, 35);
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size, such as a plain colour, is drawn into a 1x1 bitmap
        // instead of the full size. Callers that scale the result later therefore get a
        // single-pixel image stretched up.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        } else {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the canvas, so the drawable is stretched to fill the bitmap whatever its
        // intrinsic aspect ratio.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Writes one page's grid layout back to the "Desktop" records, matching stored rows to items
     * by index. items must hold at least as many entries as the query returns, in the same order,
     * because items.get(index) is read for each stored row.
     */
    public static void saveData(ArrayList<DesktopItem> items, boolean isLandscape, int columns,
                                int pageNo) {

        List<DesktopItemRecord> itemsDB = DesktopItemRecord.getGridData("Desktop", "ASC",
                columns, pageNo);

        if(itemsDB != null) {
            // With no stored rows yet, every item is inserted as a new record. saveSingleItem then
            // fills in each item's mID from the new row.
            if (itemsDB.size() == 0) {

                for (int index = 0; index < items.size(); index++) {
                    saveSingleItem(items.get(index));
                }

            } else {
                // Only the coordinates of the current orientation are written. The other
                // orientation's coordinates stay as stored, so portrait and landscape layouts are
                // kept independently.
                if (isLandscape) {
                    for (int index = 0; index < itemsDB.size(); index++) {
                        itemsDB.get(index).xL = items.get(index).xL;
                        itemsDB.get(index).yL = items.get(index).yL;

                        try {
                            itemsDB.get(index).save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    for (int index = 0; index < itemsDB.size(); index++) {
                        itemsDB.get(index).xP = items.get(index).xP;
                        itemsDB.get(index).yP = items.get(index).yP;

                        try {
                            itemsDB.get(index).save();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Items beyond the stored rows are new and are inserted. Stored rows beyond the
                // item count cannot occur, because the loops above would already have read past
                // the end of items.
                if(items.size() > itemsDB.size()){
                    for (int index = itemsDB.size(); index < items.size(); index++) {
                        saveSingleItem(items.get(index));
                    }
                }
            }
        }
    }

    /**
     * Creates and saves a new record from the item's fields, then writes the returned id back into
     * the same DesktopItem. Callers therefore see mID filled in once the call returns.
     */
    private static void saveSingleItem(DesktopItem itemRecord){
        DesktopItemRecord tmp = new DesktopItemRecord();

        tmp.xL = itemRecord.xL;
        tmp.yL = itemRecord.yL;
        tmp.xP = itemRecord.xP;
        tmp.yP = itemRecord.yP;

        tmp.pkg = itemRecord.pkg;
        tmp.label = itemRecord.label;
        tmp.rename = itemRecord.rename;
        tmp.type = itemRecord.type;
        tmp.userId = itemRecord.userId;
        tmp.useMask = itemRecord.useMask;
        tmp.widgetId = itemRecord.widgetId;
        tmp.widgetWidthDp = itemRecord.widgetWidthDp;
        tmp.widgetHeightDp = itemRecord.widgetHeightDp;

        tmp.parentFolder = itemRecord.parentFolder;
        tmp.useTheme = itemRecord.useTheme;
        tmp.themePackage = itemRecord.themePackage;
        tmp.themeResIdName = itemRecord.themeResIdName;

        tmp.url = itemRecord.url;
        tmp.resIdName = itemRecord.resIdName;
        tmp.time = itemRecord.time;
        tmp.infoName = itemRecord.infoName;
        tmp.noti_count = itemRecord.noti_count;
        tmp.folderIconIndex = itemRecord.folderIconIndex;
        tmp.isHidden = itemRecord.isHidden;

        tmp.isLocked = itemRecord.isLocked;
        tmp.isSystemWidget = itemRecord.isSystemWidget;
        tmp.isCurrentUser = itemRecord.isCurrentUser;
        tmp.pageNo = itemRecord.pageNo;
        tmp.isResizeEnabled = itemRecord.isResizeEnabled;
        // save is not wrapped in a try here, unlike the other save calls, so a failure propagates
        // to the caller and mID is not updated.
        itemRecord.mID = tmp.save();
    }

    /**
     * Inserts every item as a new record with no check for existing rows, so calling this twice
     * for the same list stores duplicates.
     */
    public static void saveWidgets(ArrayList<DesktopItem> items) {
        for (int index = 0; index < items.size(); index++) {
            saveSingleItem(items.get(index));
        }
    }


    /**
     * Fills the free slots returned for the given table and columns with dItems, pairing slot i
     * with item i. Slot coordinates are kept, so each item takes the position of its slot.
     */
    public static boolean addItems(ArrayList<DesktopItem> dItems, String view_pager_desktop, int columns) {
        List<DesktopItemRecord> itemsDB = DesktopItemRecord.getEmptySlots(view_pager_desktop, columns);

        // Returns false only when there is no free slot at all. In that case nothing is saved.
        if (itemsDB.size() == 0) {
            return false;
        } else {
            int i = 0;
            // Stops at whichever list is shorter. With 3 free slots and 5 items, only the first 3
            // items are stored and the last 2 are dropped without notice.
            while (i < itemsDB.size() && i < dItems.size()) {
                itemsDB.get(i).userId = dItems.get(i).userId;
                itemsDB.get(i).pkg = dItems.get(i).pkg;
                itemsDB.get(i).label = dItems.get(i).label;
                itemsDB.get(i).rename = dItems.get(i).rename;
                itemsDB.get(i).type = dItems.get(i).type;
                itemsDB.get(i).useMask = dItems.get(i).useMask;
                itemsDB.get(i).widgetId = dItems.get(i).widgetId;
                itemsDB.get(i).widgetWidthDp = dItems.get(i).widgetWidthDp;
                itemsDB.get(i).widgetHeightDp = dItems.get(i).widgetHeightDp;
                itemsDB.get(i).parentFolder = dItems.get(i).parentFolder;
                itemsDB.get(i).useTheme = dItems.get(i).useTheme;
                itemsDB.get(i).themePackage = dItems.get(i).themePackage;
                itemsDB.get(i).themeResIdName = dItems.get(i).themeResIdName;

                itemsDB.get(i).url = dItems.get(i).url;
                itemsDB.get(i).resIdName = dItems.get(i).resIdName;
                itemsDB.get(i).time = dItems.get(i).time;
                itemsDB.get(i).infoName = dItems.get(i).infoName;
                itemsDB.get(i).noti_count = dItems.get(i).noti_count;
                itemsDB.get(i).folderIconIndex = dItems.get(i).folderIconIndex;
                itemsDB.get(i).isHidden = dItems.get(i).isHidden;

                itemsDB.get(i).isLocked = dItems.get(i).isLocked;
                itemsDB.get(i).isSystemWidget = dItems.get(i).isSystemWidget;
                itemsDB.get(i).isCurrentUser = dItems.get(i).isCurrentUser;
                itemsDB.get(i).pageNo = dItems.get(i).pageNo;
                itemsDB.get(i).isResizeEnabled = dItems.get(i).isResizeEnabled;


                try {
                    itemsDB.get(i).save();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                i++;
            }
            // true means at least one slot existed, not that every item was placed or that every
            // save succeeded.
            return true;
        }
    }

    /**
     * Stores a new record for info inside parentFolder. info.parentFolder is ignored, and info
     * itself is not changed (its mID stays as it was).
     */
    public static void addToFolder(String parentFolder, DesktopItem info) {

        DesktopItemRecord tmp = new DesktopItemRecord();
        // -1 in all four coordinates marks the item as having no grid position. This is the same
        // value setDefaultPositions writes.
        tmp.xL = -1;
        tmp.yL = -1;
        tmp.xP = -1;
        tmp.yP = -1;

        tmp.pkg = info.pkg;
        tmp.label = info.label;
        tmp.rename = info.rename;
        tmp.type = info.type;
        tmp.userId = info.userId;
        tmp.useMask = info.useMask;
        tmp.widgetId = info.widgetId;
        tmp.widgetWidthDp = info.widgetWidthDp;
        tmp.widgetHeightDp = info.widgetHeightDp;
        tmp.parentFolder = parentFolder;
        tmp.useTheme = info.useTheme;
        tmp.themePackage = info.themePackage;
        tmp.themeResIdName = info.themeResIdName;

        tmp.url = info.url;
        tmp.resIdName = info.resIdName;
        tmp.time = info.time;
        tmp.infoName = info.infoName;
        tmp.noti_count = info.noti_count;
        tmp.folderIconIndex = info.folderIconIndex;
        tmp.isHidden = info.isHidden;

        tmp.isLocked = info.isLocked;
        tmp.isSystemWidget = info.isSystemWidget;
        tmp.isCurrentUser = info.isCurrentUser;
        tmp.pageNo = info.pageNo;
        tmp.isResizeEnabled = info.isResizeEnabled;


        try {
            tmp.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Overwrites a stored record's content with dItem and saves it. Coordinates, id and userId are
     * not touched, so the record stays in place and keeps its identity.
     */
    public static boolean updateDBItem(DesktopItemRecord itemDB, DesktopItem dItem) {
        itemDB.pkg = dItem.pkg;
        itemDB.label = dItem.label;
        itemDB.rename = dItem.rename;
        itemDB.type = dItem.type;
        itemDB.useMask = dItem.useMask;
        itemDB.widgetId = dItem.widgetId;
        itemDB.widgetWidthDp = dItem.widgetWidthDp;
        itemDB.widgetHeightDp = dItem.widgetHeightDp;
        itemDB.parentFolder = dItem.parentFolder;
        itemDB.useTheme = dItem.useTheme;
        itemDB.themePackage = dItem.themePackage;
        itemDB.themeResIdName = dItem.themeResIdName;

        itemDB.url = dItem.url;
        itemDB.resIdName = dItem.resIdName;
        itemDB.time = dItem.time;
        itemDB.infoName = dItem.infoName;
        itemDB.noti_count = dItem.noti_count;
        itemDB.folderIconIndex = dItem.folderIconIndex;
        itemDB.isHidden = dItem.isHidden;

        itemDB.isLocked = dItem.isLocked;
        itemDB.isSystemWidget = dItem.isSystemWidget;
        itemDB.pageNo = dItem.pageNo;
        itemDB.isResizeEnabled = dItem.isResizeEnabled;

        try {
            itemDB.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns true, even when save threw and the exception was only printed.
        return true;
    }



    /**
     * Adds one desktop page, up to a total of 5. It also updates MainActivity's pager so the new
     * page can be shown. mActivity must be a MainActivity because of the casts used.
     */
    public static void addPage(Activity mActivity) {
        int pageCount = AppPrefs.getPageCount(mActivity);
        // With 5 pages already present, nothing changes and only the toast is shown.
        if (pageCount < 5) {
            pageCount++;
            AppPrefs.setPageCount(mActivity, pageCount);

            // First-time flags are keyed by the new page's zero-based index as a string. Going
            // from 3 to 4 pages sets the flags for "3" in both portrait and landscape.
            AppPrefs.setPortFirstTime(mActivity, String.valueOf(pageCount-1), true);
            AppPrefs.setLandFirstTime(mActivity, String.valueOf(pageCount-1), true);

            ((MainActivity) mActivity).viewPagerCount = pageCount;
            ((MainActivity) mActivity).desktopViewPagerAdapter.notifyDataSetChanged();
            ((MainActivity) mActivity).view_pager_desktop.setOffscreenPageLimit(pageCount);

            // reset grid
            DesktopView desktopView = ((MainActivity) mActivity).desktopViewPagerAdapter.views.get(pageCount-1);
            // The view for the new index may not exist yet. When it does, clearing isCreated is
            // the reset the comment above refers to; when it is null, this step is skipped.
            if(desktopView != null){
                desktopView.isCreated = false;
            }

        }else{
            // The message is a hard-coded English string, not a string resource.
            Toast.makeText(mActivity, "Maximum Desktop page limit reached", Toast.LENGTH_LONG).show();
        }
    }

}
