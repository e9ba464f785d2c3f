/*
 * Draws one desktop page as a FrameLayout whose cells, widgets, menus and folder window are all
 * children placed by pixel offsets. The page waits for a layout with a size and for its number in
 * the activity's pager adapter; then refreshAppGrid loads the rows, places them on the grid the
 * first time an orientation is seen, and rebuilds the cell and widget views. Every touch passes
 * through dispatchTouchEvent. Long presses reach isWidgetContained, which opens menus or arms a
 * drag that swaps a cell with an empty one, and single taps reach desktopOnClick. Fields track
 * every overlay so hideMenu and touchOnOverlay can find it.
 */
package desktop.CustomViews;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Update;
import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import database.HiddenApp;
import database.HiddenAppDao;
import desktop.Menus.AppItemMenu;
import desktop.Menus.DesktopMenu;
import desktop.Menus.DesktopMenu2;
import desktop.Menus.DesktopMenu3;
import desktop.Menus.DesktopPageMenu;
import desktop.Menus.FolderItemMenu;
import desktop.Menus.FolderItemMenu2;
import desktop.Menus.ItemMenu;
import desktop.Menus.LockedAppsMenu;
import desktop.Menus.WidgetsMenu;
import desktop.windows.FolderMenu;
import listeners.OnViewClickListener;
import model.DesktopItem;

/**
 * One desktop page: a grid of cells (apps, folders, system icons, empty cells) stored as
 * "Desktop" rows, with the page's "Widgets" rows drawn over it at their stored positions.
 */
public class DesktopView extends FrameLayout {
    /**
     * Size of one grow or shrink step of the resize bar, converted to pixels on each press.
     */
    private static final int RESIZE_STEP_DP = 20;

    /** Stored row of the system widget being resized, or null. */
    public DesktopItemRecord widget;
    /**
     * Configuration orientation read at the last refreshAppGrid; createCell, refreshWidgets and
     * dropOn use it to choose landscape or portrait positions.
     */
    public int orientation;
    /**
     * Set once the first refresh has been posted from onLayout, and cleared on a configuration
     * change so the next layout refreshes again.
     */
    public boolean isCreated;
    /**
     * Items of the cells now shown. Each refresh replaces the list with a new one, so a reference
     * taken earlier keeps the old items.
     */
    public List<DesktopItem> mViews = new ArrayList<>();
    /** Set by PinchGestureListener while a pinch runs, so the other gestures wait. */
    public boolean isEventConsumed;
    public DesktopMenu customizeMenu;
    public DesktopMenu3 wallpaperMenu;
    public DesktopPageMenu desktopPageMenu;
    public WidgetsMenu widgetsMenu;
    /**
     * The open folder window, or null; folderLabel keeps its label so the window can be rebuilt.
     */
    public FolderMenu appFolderWindow;

    private final Context context;
    /**
     * Stays -1 until this view is found in the pager adapter's map.
     */
    private int pageNo = -1;
    /**
     * columns and rows are re-read from preferences on every refresh.
     */
    private int columns;
    private int rows;
    /**
     * Cell views in mViews order; each cell's tag is its DesktopItem.
     */
    private final List<View> cellViews = new ArrayList<>();
    private final List<View> widgetViews = new ArrayList<>();
    private LinearLayout resizeBar;
    private DesktopMenu2 desktopMenu;
    /**
     * The item menu now shown, or null; the listener added by showItemMenuView clears it when that
     * menu goes away.
     */
    private View itemMenuView;
    /**
     * Items of the open folder window; positions reported by the window index into this list.
     */
    private ArrayList<DesktopItem> folderItems;
    private String folderLabel;
    private final SystemGestureListener systemGestureListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    /**
     * Position of the latest event seen by dispatchTouchEvent, in this view's coordinates; menus,
     * hit tests and drags all read it.
     */
    private float touchX;
    private float touchY;
    /**
     * Set by a long press on a cell; while it is set, dispatchTouchEvent offers each event to
     * handleDrag.
     */
    private DesktopItem dragItem;
    private View dragCell;
    /**
     * Created only once the finger has moved far enough, so its presence tells handleDrag that a
     * drag really happened.
     */
    private TopViewDrawing dragLayer;

    public DesktopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The listener is kept in a field so dispatchTouchEvent can set its isTwoFingers flag.
        systemGestureListener = new SystemGestureListener(this, context);
        gestureDetector = new GestureDetector(context, systemGestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, new PinchGestureListener(this, context));
    }

    /**
     * Every touch on the page goes through the gesture detectors (flings, taps, long presses and
     * pinches); after a long press on an item, moving the finger drags that item.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stored before any detector runs, so the callbacks made during this event see its
        // position.
        touchX = ev.getX();
        touchY = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            systemGestureListener.isTwoFingers = true;
        }
        // The scale detector always sees the event; the gesture detector is skipped while a pinch
        // has set isEventConsumed.
        scaleGestureDetector.onTouchEvent(ev);
        if (!isEventConsumed) {
            gestureDetector.onTouchEvent(ev);
        }
        // A move that drags, or the release that ends a drag, is consumed here, so the children
        // never see it.
        if (dragItem != null && handleDrag(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claims every touch that no child took, so the page keeps receiving the rest of the
        // gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refreshing needs a measured size, because cell sizes divide the width and height, and a
        // known page. The flag makes this happen once per configuration.
        if (!isCreated && getWidth() > 0 && getHeight() > 0 && findPageNo() >= 0) {
            isCreated = true;
            // Posted so the children are added after this layout pass, not during it.
            post(this::refreshAppGrid);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clearing the flag makes the next layout refresh the grid at the new size and
        // orientation.
        isCreated = false;
        requestLayout();
    }

    /** The page this view shows: its key in the pager adapter's map. */
    private int findPageNo() {
        // The context must be a MainActivity, otherwise the cast throws.
        MainActivity activity = (MainActivity) context;
        if (activity.desktopViewPagerAdapter != null) {
            // Matches by identity; pageNo keeps its previous value when this view is not in the
            // map.
            for (Map.Entry<Integer, DesktopView> entry : activity.desktopViewPagerAdapter.views.entrySet()) {
                if (entry.getValue() == this) {
                    pageNo = entry.getKey();
                }
            }
        }
        return pageNo;
    }

    /** Grid columns and rows from the chosen "COLSxROWS" entry of R.array.grid_size. */
    private void readGridSize() {
        String[] sizes = getResources().getStringArray(R.array.grid_size);
        // For example, an entry "5x6" gives 5 columns and 6 rows, and trim allows spaces around
        // the x.
        String[] size = sizes[AppPrefs.getGridPos(context)].split("x");
        columns = Integer.parseInt(size[0].trim());
        rows = Integer.parseInt(size[1].trim());
    }

    /**
     * Reloads the page's items from the database and redraws them. A page seen for the first time
     * in this orientation gets its cells placed on the grid (and, when it has none, a grid of empty
     * cells stored).
     */
    public void refreshAppGrid() {
        // Nothing happens until the page number is known.
        if (pageNo < 0 && findPageNo() < 0) {
            return;
        }
        readGridSize();
        orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        String page = String.valueOf(pageNo);
        // The first-time flags are stored per page and per orientation, so each orientation gets
        // its own grid placement exactly once.
        boolean firstTime = isLandscape ? AppPrefs.getLandFirstTime(context, page)
                : AppPrefs.getPortFirstTime(context, page);
        if (firstTime) {
            // Placement runs before the views are rebuilt, so the rows read below already hold the
            // new positions.
            placeCellsOnGrid(isLandscape);
            if (isLandscape) {
                AppPrefs.setLandFirstTime(context, page, false);
            } else {
                AppPrefs.setPortFirstTime(context, page, false);
            }
        }
        // Only this view's cells are removed here; widgets, menus and the folder window stay until
        // their own refresh.
        for (View view : cellViews) {
            removeView(view);
        }
        cellViews.clear();
        mViews = new ArrayList<>();
        for (DesktopItem item : DesktopItemUtils.getData("Desktop", "ASC", pageNo)) {
            // Items whose parentFolder is "Widgets" are kept out of the cells, because
            // refreshWidgets builds widgets separately.
            if (!"Widgets".equals(item.parentFolder)) {
                mViews.add(item);
            }
        }
        for (DesktopItem item : mViews) {
            View cell = createCell(item);
            cellViews.add(cell);
            addView(cell);
        }
        // Widgets are added after the cells, so the FrameLayout draws them above.
        refreshWidgets();
    }

    private void placeCellsOnGrid(boolean isLandscape) {
        ArrayList<DesktopItem> items = new ArrayList<>();
        for (DesktopItem item : DesktopItemUtils.getGridData("Desktop", "ASC", columns, pageNo)) {
            if (!"Widgets".equals(item.parentFolder)) {
                items.add(item);
            }
        }
        // A page with no stored cells gets columns × rows empty cells (20 for a 4x5 grid), which
        // later serve as drop targets for drags.
        if (items.isEmpty()) {
            for (int i = 0; i < columns * rows; i++) {
                DesktopItem empty = new DesktopItem();
                empty.type = "AppEmpty";
                empty.label = "";
                empty.parentFolder = "Desktop";
                empty.pageNo = pageNo;
                empty.isCurrentUser = true;
                items.add(empty);
            }
        }
        // Integer division: on a 1080 px wide page with 5 columns, each cell is 216 px, and any
        // leftover pixels stay at the right and bottom.
        int cellWidth = getWidth() / columns;
        int cellHeight = getHeight() / rows;
        int index = 0;
        for (DesktopItem item : items) {
            // Items fill the grid row by row: with 4 columns, index 6 lands in column 2 of row 1,
            // so x is 2 × cellWidth and y is cellHeight. Items beyond columns × rows get -1 (no
            // position) and are drawn invisible.
            int x = index < columns * rows ? (index % columns) * cellWidth : -1;
            int y = index < columns * rows ? (index / columns) * cellHeight : -1;
            if (isLandscape) {
                item.xL = x;
                item.yL = y;
            } else {
                item.xP = x;
                item.yP = y;
            }
            index++;
        }
        DesktopItemUtils.saveData(items, isLandscape, columns, pageNo);
    }

    private View createCell(final DesktopItem item) {
        // Each cell is a FrameLayout whose child 0 is the icon-and-label column and whose child 1
        // is the badge; showBitmapAndText relies on that order.
        FrameLayout cell = new FrameLayout(context);
        cell.setTag(item);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(context);
        content.addView(icon);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(2);
        content.addView(label);
        cell.addView(content);
        TextView badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setGravity(Gravity.CENTER);
        int badgeSize = DesktopItemUtils.convertDpToPixel(context, 20);
        badge.setMinWidth(badgeSize);
        badge.setHeight(badgeSize);
        cell.addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Every cell is one grid cell in size and is placed by its margins, since a FrameLayout
        // has no grid of its own.
        LayoutParams lp = new LayoutParams(getWidth() / columns, getHeight() / rows);
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        int x = isLandscape ? item.xL : item.xP;
        int y = isLandscape ? item.yL : item.yP;
        // Negative positions are clamped to 0 for layout, but such cells are hidden just below.
        lp.leftMargin = Math.max(x, 0);
        lp.topMargin = Math.max(y, 0);
        cell.setLayoutParams(lp);
        // Empty cells stay in the layout but invisible, so cellAtTouch ignores them while
        // cellAtDrop still finds them.
        cell.setVisibility(x < 0 || y < 0 || "AppEmpty".equals(item.type) ? INVISIBLE : VISIBLE);
        cell.setOnClickListener(v -> onCellClick(item));
        showBitmapAndText(cell, item);
        return cell;
    }

    /** Loads the icon and label of one cell and redraws it. */
    public void setBitmapAndText(DesktopItem item) {
        // Matches by identity, so item must be one of the objects in mViews, not a fresh copy.
        for (View cell : cellViews) {
            if (cell.getTag() == item) {
                cell.setVisibility("AppEmpty".equals(item.type) ? INVISIBLE : VISIBLE);
                showBitmapAndText(cell, item);
            }
        }
    }

    private void showBitmapAndText(View cell, DesktopItem item) {
        LinearLayout content = (LinearLayout) ((FrameLayout) cell).getChildAt(0);
        // The bitmap is also kept on the item, where handleDrag uses it as the dragged image;
        // empty cells get none, so they cannot be dragged.
        item.icon = "AppEmpty".equals(item.type) ? null : loadIcon(item);
        ((ImageView) content.getChildAt(0)).setImageBitmap(item.icon);
        String text = item.rename != null && !item.rename.isEmpty() ? item.rename : item.label;
        ((TextView) content.getChildAt(1)).setText(text);
        // notification badge: the count in a circle of the row's colour
        TextView badge = (TextView) ((FrameLayout) cell).getChildAt(1);
        badge.setVisibility(item.noti_count > 0 ? VISIBLE : GONE);
        // For example, a count of 7 shows "7" and 150 shows "99+".
        badge.setText(item.noti_count > 99 ? "99+" : String.valueOf(item.noti_count));
        // A new oval is made on each call, so every cell keeps its own colour.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(item.notiColor);
        badge.setBackground(circle);
    }

    /**
     * Tries the icon sources in order and keeps the first that yields a drawable: the themed
     * drawable from another package, then the app's own icon, then a named drawable of this app,
     * then a folder image.
     */
    Bitmap loadIcon(DesktopItem item) {
        Drawable drawable = null;
        if (item.useTheme && item.themePackage != null && item.themeResIdName != null) {
            try {
                // getIdentifier returns 0 when the name is not found in that package.
                int resId = context.getPackageManager().getResourcesForApplication(item.themePackage)
                        .getIdentifier(item.themeResIdName, "drawable", item.themePackage);
                drawable = DesktopItemUtils.getBitmapFromPKG(context, item.themePackage, resId);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (drawable == null && "AppIcon".equals(item.type)) {
            try {
                PackageManager pm = context.getPackageManager();
                // With an activity name, the icon of that exact activity is used; otherwise the
                // application's icon is used.
                drawable = item.infoName != null
                        ? pm.getActivityIcon(new ComponentName(item.pkg, item.infoName))
                        : pm.getApplicationIcon(item.pkg);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (drawable == null && item.resIdName != null) {
            int resId = getResources().getIdentifier(item.resIdName, "drawable", context.getPackageName());
            if (resId != 0) {
                drawable = getResources().getDrawable(resId, context.getTheme());
            }
        }
        if (drawable == null && "AppFolderIcon".equals(item.type)) {
            TypedArray folderImages = getResources().obtainTypedArray(R.array.folder_imgs);
            // For example, index 7 with 5 images falls back to image 0.
            int index = item.folderIconIndex >= 0 && item.folderIconIndex < folderImages.length() ? item.folderIconIndex : 0;
            drawable = folderImages.getDrawable(index);
            // The TypedArray is recycled right after the one drawable is read.
            folderImages.recycle();
        }
        return DesktopItemUtils.drawableToBitmap(context, drawable, "AppIcon".equals(item.type));
    }

    private void onCellClick(DesktopItem item) {
        // Both "AppFolderIcon" and "LockedAppFolderIcon" end with "FolderIcon", so both open a
        // folder window by label.
        if (item.type != null && item.type.endsWith("FolderIcon")) {
            createFolderWindow(item.label);
        } else if ("AppIcon".equals(item.type)) {
            ((MainActivity) context).onItemClickListener(new AppAttributes(item.userId, item.label, true,
                    item.pkg, item.infoName, false, item.isLocked, item.isCurrentUser), "");
        } else if ("SystemIcon".equals(item.type)) {
            ((MainActivity) context).onItemClickListener(new AppAttributes(item.label, false,
                    R.drawable.dir_icon, item.pkg, false), "");
        }
    }

    /** Reloads the page's widget rows and rebuilds their views at their stored positions. */
    public void refreshWidgets() {
        // Old widget views are removed first, so repeated refreshes never stack duplicates.
        for (View view : widgetViews) {
            removeView(view);
        }
        widgetViews.clear();
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        for (DesktopItem item : DesktopItemUtils.getWidgetsData(pageNo)) {
            View view = DesktopItemUtils.getWidget(context, item, this);
            // FrameLayout params are built from the widget's own size so that margins can place
            // it.
            LayoutParams lp = new LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
            lp.leftMargin = Math.max(isLandscape ? item.xL : item.xP, 0);
            lp.topMargin = Math.max(isLandscape ? item.yL : item.yP, 0);
            view.setLayoutParams(lp);
            widgetViews.add(view);
            addView(view);
        }
        // The resize bar is brought back on top, since the widgets were just added after it.
        if (resizeBar != null) {
            resizeBar.bringToFront();
        }
    }

    /**
     * Long press on a system widget (reported by its TouchInterceptWidgetView): offers resizing
     * it with a bar of grow and shrink buttons.
     */
    public void systemWidgetTouch(View widgetView, MotionEvent event) {
        // Only a move event on a hosted system widget counts; other actions and views are ignored.
        if (event.getAction() != MotionEvent.ACTION_MOVE || !(widgetView instanceof TouchInterceptWidgetView)) {
            return;
        }
        startWidgetResize(((TouchInterceptWidgetView) widgetView).getAppWidgetId());
    }

    /** Shows the resize bar for the page's system widget appWidgetId (once per widget). */
    private void startWidgetResize(int appWidgetId) {
        DesktopItemRecord record = DesktopItemRecord.getPageWidget("Widgets", true, appWidgetId, pageNo);
        // Returns when no row matches, and when this widget is already being resized, so repeated
        // move events do not rebuild the bar.
        if (record == null || (widget != null && widget.getId().equals(record.getId()))) {
            return;
        }
        widget = record;
        // The flag is set only on the record in memory; it is saved when Done is pressed.
        widget.isResizeEnabled = true;
        showResizeBar();
    }

    private void showResizeBar() {
        // Any previous bar is removed first, so at most one bar exists.
        hideResizeBar();
        resizeBar = new LinearLayout(context);
        resizeBar.setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
        // The action codes map to resizeWidget: 0 wider, 1 narrower, 2 taller, 3 shorter, and 4
        // done.
        addResizeButton(R.string.widget_wider, 0);
        addResizeButton(R.string.widget_narrower, 1);
        addResizeButton(R.string.widget_taller, 2);
        addResizeButton(R.string.widget_shorter, 3);
        addResizeButton(R.string.done, 4);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(resizeBar, lp);
    }

    private void addResizeButton(int textId, final int action) {
        Button button = new Button(context);
        button.setText(textId);
        button.setOnClickListener(v -> resizeWidget(action));
        resizeBar.addView(button);
    }

    private void resizeWidget(int action) {
        if (widget == null) {
            return;
        }
        // A fresh DesktopItem is made from the stored record on every press.
        DesktopItem item = DesktopItemUtils.convertViewItemDBToViewItem(widget);
        int step = DesktopItemUtils.convertDpToPixel(context, RESIZE_STEP_DP);
        if (action == 0) {
            DesktopItemUtils.increaseWidth(context, item, this, step, getWidth(), false);
        } else if (action == 1) {
            DesktopItemUtils.decreaseWidth(context, item, this, -step, false);
        } else if (action == 2) {
            DesktopItemUtils.increaseHeight(context, item, this, step, getHeight(), false);
        } else if (action == 3) {
            DesktopItemUtils.decreaseHeight(context, item, this, -step, false);
        } else {
            // Any code other than 0 to 3 ends resizing: the flag is cleared and saved, then the
            // bar is removed.
            widget.isResizeEnabled = false;
            widget.save();
            widget = null;
            hideResizeBar();
        }
    }

    private void hideResizeBar() {
        if (resizeBar != null) {
            removeView(resizeBar);
            resizeBar = null;
        }
    }

    /** The cell under the last touch, or null. */
    private View cellAtTouch() {
        // Only visible cells count, so empty and unplaced cells are never hit; left and top edges
        // are inclusive, right and bottom exclusive.
        for (View cell : cellViews) {
            if (cell.getVisibility() == VISIBLE && touchX >= cell.getLeft() && touchX < cell.getRight()
                    && touchY >= cell.getTop() && touchY < cell.getBottom()) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Long press: on a system widget its resize starts, on another widget nothing more happens;
     * on an item its menu opens and a drag may follow; elsewhere the desktop menu opens.
     */
    public boolean isWidgetContained() {
        // A long press on an open menu or folder window is left to that overlay.
        if (touchOnOverlay()) {
            return false;
        }
        for (View view : widgetViews) {
            // Widgets are checked before cells, matching the order in which they are drawn on top.
            if (touchX >= view.getLeft() && touchX < view.getRight() && touchY >= view.getTop()
                    && touchY < view.getBottom()) {
                // The hosted view is taken as the container's first child. Only a
                // TouchInterceptWidgetView starts a resize, but a hit on any widget ends the long
                // press here.
                View hosted = view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : null;
                if (hosted instanceof TouchInterceptWidgetView) {
                    startWidgetResize(((TouchInterceptWidgetView) hosted).getAppWidgetId());
                }
                return true;
            }
        }
        // Any open menu is closed before a new one opens.
        hideMenu();
        View cell = cellAtTouch();
        if (cell == null) {
            desktopMenu = new DesktopMenu2(context, this);
            desktopMenu.createMenu();
            addMenuView(desktopMenu.getMenu());
            desktopMenu.showMenu(menuX(), menuY(desktopMenu.getMenu()));
        } else {
            // the press became a long press, so the cell must not take the release as a tap
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            cell.dispatchTouchEvent(cancel);
            cancel.recycle();
            // and the pager must not take a sideways drag of the item for a page swipe
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            DesktopItem item = (DesktopItem) cell.getTag();
            showItemMenu(item, (int) touchX, (int) touchY, false);
            // The drag is only armed here; handleDrag starts it once the finger leaves the cell's
            // circle.
            dragItem = item;
            dragCell = cell;
        }
        // Returns true only for a widget hit; the cell and empty-page cases return false.
        return false;
    }

    private OnViewClickListener itemMenuListener() {
        // Every menu action closes the menu and reloads the page from the database.
        return (resId, i) -> {
            hideMenu();
            refreshAfterChange();
        };
    }

    /** The menu of a desktop or folder item, by its type. */
    private void showItemMenu(DesktopItem item, int x, int y, boolean inFolder) {
        View menuView;
        // The locked-apps folder is recognised by its localised label as well as by its type.
        boolean isLockedFolder = item.label != null && item.label.equals(context.getString(R.string.locked_apps));
        // Order matters: an app on the desktop, or a locked app inside a folder, gets the app
        // menu; other folder children get the folder item menu; then come folder icons, the locked
        // folder, and everything else.
        if ("AppIcon".equals(item.type) && (!inFolder || item.isLocked)) {
            AppItemMenu menu = new AppItemMenu(context, inFolder, this, itemMenuListener());
            menu.createMenu(item);
            menu.showMenu(x, y);
            menuView = menu.getMenu();
        } else if (inFolder) {
            FolderItemMenu menu = new FolderItemMenu(context);
            menu.createMenu(item);
            menu.showMenu(x, y);
            menuView = menu.getMenu();
        } else if ("AppFolderIcon".equals(item.type)) {
            FolderItemMenu2 menu = new FolderItemMenu2(context, item, this, itemMenuListener());
            menu.createMenu();
            menu.showMenu(x, y);
            menuView = menu.getMenu();
        } else if (isLockedFolder || "LockedAppFolderIcon".equals(item.type)) {
            LockedAppsMenu menu = new LockedAppsMenu(context, this);
            menu.createMenu(item);
            menu.showMenu(x, y);
            menuView = menu.getMenu();
        } else {
            ItemMenu menu = new ItemMenu(context, this, itemMenuListener());
            menu.createMenu(item);
            menu.showMenu(x, y);
            menuView = menu.getMenu();
        }
        showItemMenuView(menuView);
    }

    /** Adds an item menu; when the menu hides itself, the page shows what its action changed. */
    private void showItemMenuView(final View menuView) {
        itemMenuView = menuView;
        addMenuView(menuView);
        // Positioned after being added, so menuY can measure it with its layout params.
        menuView.setX(menuX());
        menuView.setY(menuY(menuView));
        // the window's observer: a removed menu's own observer is another one, with no listener
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A menu counts as finished when it is removed from this view or set GONE; every
                // global layout checks again until one of these happens.
                boolean removed = menuView.getParent() != DesktopView.this;
                if (!removed && menuView.getVisibility() != GONE) {
                    return;
                }
                if (observer.isAlive()) {
                    // Removed on the first match, so each menu's cleanup runs only once.
                    observer.removeOnGlobalLayoutListener(this);
                }
                // A menu that only hid itself is removed here, posted to run after the current
                // layout pass; a menu that something else already removed, such as hideMenu,
                // triggers no refresh.
                if (!removed) {
                    post(() -> {
                        removeView(menuView);
                        // itemMenuView is cleared only if no newer menu has replaced it in the
                        // meantime.
                        if (itemMenuView == menuView) {
                            itemMenuView = null;
                        }
                        refreshAfterChange();
                    });
                }
            }
        });
    }

    /**
     * After a menu action: cells that became empty get their stored empty slot back (removing an
     * item deletes its row), then the page and an open folder window are redrawn.
     */
    private void refreshAfterChange() {
        List<Long> storedIds = new ArrayList<>();
        // Ids still stored for the page, used to spot shown items whose rows are gone.
        for (DesktopItemRecord record : DesktopItemRecord.getAllPageData("Desktop", "ASC", pageNo)) {
            storedIds.add(record.getId());
        }
        ArrayList<DesktopItem> emptied = new ArrayList<>();
        for (DesktopItem item : mViews) {
            // A never-stored item has a null mID, which storedIds never contains, so such an item
            // is stored again as well.
            if ("AppEmpty".equals(item.type) && !storedIds.contains(item.mID)) {
                item.parentFolder = "Desktop";
                emptied.add(item);
            }
        }
        DesktopItemUtils.saveWidgets(emptied);
        // The refresh must follow the save, so the re-stored slots load as cells.
        refreshAppGrid();
        reopenFolderWindow();
    }

    /** Rebuilds an open folder window from the stored rows. */
    public void reopenFolderWindow() {
        // Only a window still attached to this view is rebuilt; createFolderWindow replaces the
        // old one.
        if (appFolderWindow != null && appFolderWindow.getMenu().getParent() == this && folderLabel != null) {
            createFolderWindow(folderLabel);
        }
    }

    /** y of an added menu at the touch, moved up when the page has no room for all of it below. */
    private int menuY(View menuView) {
        // Measured at exactly the menu width with unbounded height, to learn its full height
        // before it is laid out.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuView.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // For example, a touch at y 1500 on an 1800 px page with a 600 px menu gives 1200; a menu
        // taller than the page gets 0.
        return (int) Math.max(0, Math.min(touchY, getHeight() - menuView.getMeasuredHeight()));
    }

    private int menuX() {
        // Keeps the menu inside the right edge: on a 1080 px page with a 400 px menu, a touch at x
        // 900 gives 680.
        return (int) Math.min(touchX, Math.max(0, getWidth() - getResources().getDimensionPixelSize(R.dimen.menu_width)));
    }

    /** Hides the desktop menu, its side panels and an open item menu. */
    public void hideMenu() {
        // Each removed menu's field is set to null, so touchOnOverlay and the panel methods stop
        // seeing it; the folder window stays open.
        if (desktopMenu != null) {
            removeView(desktopMenu.getMenu());
            desktopMenu = null;
        }
        if (customizeMenu != null) {
            removeView(customizeMenu.getMenu());
            customizeMenu = null;
        }
        if (wallpaperMenu != null) {
            removeView(wallpaperMenu.getMenu());
            wallpaperMenu = null;
        }
        if (desktopPageMenu != null) {
            removeView(desktopPageMenu.getMenu());
            desktopPageMenu = null;
        }
        if (widgetsMenu != null) {
            removeView(widgetsMenu.getMenu());
            widgetsMenu = null;
        }
        if (itemMenuView != null) {
            removeView(itemMenuView);
            itemMenuView = null;
        }
    }

    /** x of a side panel: beside the desktop menu, or left of it when there is no room. */
    private int panelX() {
        if (desktopMenu == null) {
            return menuX();
        }
        // For example, with panels 400 px wide on a 1080 px page, a desktop menu at x 100 puts the
        // panel at 500, since 500 + 400 fits. A desktop menu at x 700 would need 1100 + 400, which
        // does not fit, so the panel goes to 300.
        int x = (int) desktopMenu.getMenu().getX() + desktopMenu.getMenu().getWidth();
        int width = getResources().getDimensionPixelSize(R.dimen.menu_width);
        return x + width <= getWidth() ? x : Math.max(0, (int) desktopMenu.getMenu().getX() - width);
    }

    private int panelY() {
        // Panels line up with the top of the desktop menu, or with the touch when there is no
        // desktop menu.
        return desktopMenu == null ? (int) touchY : (int) desktopMenu.getMenu().getY();
    }

    private void addPanel(View panel) {
        addMenuView(panel);
    }

    /**
     * Adds a menu or side panel at the menu width. Its rows were inflated without a parent, which
     * drops their layout height, so each gets the menu row height here.
     */
    private void addMenuView(View menuView) {
        // The menu view must contain a ViewGroup with id menu_container; without one, rows is null
        // and the loop throws.
        ViewGroup rows = menuView.findViewById(R.id.menu_container);
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.menu_item_height);
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).getLayoutParams().height = rowHeight;
        }
        addView(menuView, new LayoutParams(getResources().getDimensionPixelSize(R.dimen.menu_width),
                LayoutParams.WRAP_CONTENT));
    }

    public void createCustomizeMenu() {
        // Each panel replaces only its own previous instance, leaving the other panels and the
        // desktop menu open, and is positioned after it is added.
        removePanel(customizeMenu == null ? null : customizeMenu.getMenu());
        customizeMenu = new DesktopMenu((android.app.Activity) context, this);
        customizeMenu.createMenu();
        addPanel(customizeMenu.getMenu());
        customizeMenu.showMenu(panelX(), panelY());
    }

    public void createWallpaperMenu() {
        removePanel(wallpaperMenu == null ? null : wallpaperMenu.getMenu());
        wallpaperMenu = new DesktopMenu3(context, this);
        wallpaperMenu.createMenu();
        addPanel(wallpaperMenu.getMenu());
        wallpaperMenu.showMenu(panelX(), panelY());
    }

    public void createWidgetsMenu() {
        removePanel(widgetsMenu == null ? null : widgetsMenu.getMenu());
        widgetsMenu = new WidgetsMenu(context, this);
        widgetsMenu.createMenu();
        addPanel(widgetsMenu.getMenu());
        widgetsMenu.showMenu(panelX(), panelY());
    }

    public void createDesktopPageMenu() {
        removePanel(desktopPageMenu == null ? null : desktopPageMenu.getMenu());
        desktopPageMenu = new DesktopPageMenu(context, this);
        desktopPageMenu.createMenu();
        addPanel(desktopPageMenu.getMenu());
        desktopPageMenu.showMenu(panelX(), panelY());
    }

    private void removePanel(View panel) {
        if (panel != null) {
            removeView(panel);
        }
    }

    /** Opens the window of a folder (or of the locked apps) over the page. */
    public void createFolderWindow(String label) {
        if (appFolderWindow != null) {
            // Any open window is removed before a new one is built, so only one folder window
            // shows.
            removeView(appFolderWindow.getMenu());
        }
        folderLabel = label;
        // The two special folders are recognised by their localised labels. Locked apps come from
        // DesktopItemUtils, hidden apps are built in memory from HiddenApp rows, and any other
        // label reads that folder's stored children on this page.
        if (label.equals(context.getString(R.string.locked_apps))) {
            folderItems = DesktopItemUtils.getAllLockedApps(context);
        } else if (label.equals(context.getString(R.string.hidden_apps))) {
            folderItems = new ArrayList<>();
            for (HiddenApp hiddenApp : new HiddenAppDao().getAll()) {
                DesktopItem item = new DesktopItem();
                item.type = "AppIcon";
                item.label = hiddenApp.name;
                item.pkg = hiddenApp.pkg;
                item.isHidden = true;
                item.isCurrentUser = hiddenApp.isCurrentUser;
                item.parentFolder = label;
                folderItems.add(item);
            }
        } else {
            folderItems = DesktopItemUtils.getData(label, "ASC", pageNo);
        }
        appFolderWindow = new FolderMenu(context, folderItems, label, this);
        appFolderWindow.setOnViewClickListener((resId, i) -> {
            // resId 0 closes the window, FolderView.LONG_CLICK opens the item's menu at the last
            // touch, and anything else launches the item at index i of folderItems.
            if (resId == 0) {
                removeView(appFolderWindow.getMenu());
                appFolderWindow = null;
                folderLabel = null;
            } else if (resId == FolderView.LONG_CLICK) {
                showItemMenu(folderItems.get(i), (int) touchX, (int) touchY, true);
            } else {
                DesktopItem item = folderItems.get(i);
                ((MainActivity) context).onItemClickListener(new AppAttributes(item.userId, item.label, true,
                        item.pkg, item.infoName, false, item.isLocked, item.isCurrentUser), "");
            }
        });
        // The window is at most 360 dp wide, narrower on a small page, centred horizontally and
        // placed a sixth of the way down; for example, a 900 px window on a 1200 px page starts at
        // x 150.
        int width = Math.min(getWidth(), DesktopItemUtils.convertDpToPixel(context, 360));
        addView(appFolderWindow.getMenu(), new LayoutParams(width, LayoutParams.WRAP_CONTENT));
        appFolderWindow.showMenu((getWidth() - width) / 2, getHeight() / 6);
    }

    /** True when the last touch is on a shown menu, side panel or folder window (they handle it). */
    private boolean touchOnOverlay() {
        // Every overlay this view may show; null entries are skipped below.
        View[] overlays = {desktopMenu == null ? null : desktopMenu.getMenu(),
                customizeMenu == null ? null : customizeMenu.getMenu(),
                wallpaperMenu == null ? null : wallpaperMenu.getMenu(),
                desktopPageMenu == null ? null : desktopPageMenu.getMenu(),
                widgetsMenu == null ? null : widgetsMenu.getMenu(), itemMenuView,
                appFolderWindow == null ? null : appFolderWindow.getMenu()};
        for (View view : overlays) {
            // Uses getX and getY, which include translation, because showItemMenuView places item
            // menus with setX and setY.
            if (view != null && view.getParent() == this && view.getVisibility() == VISIBLE
                    && touchX >= view.getX() && touchX < view.getX() + view.getWidth()
                    && touchY >= view.getY() && touchY < view.getY() + view.getHeight()) {
                return true;
            }
        }
        return false;
    }

    /** Background drawn behind each icon in a folder window. */
    public Drawable getIconBg() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(60, 255, 255, 255));
        background.setCornerRadius(DesktopItemUtils.convertDpToPixel(context, 12));
        return background;
    }

    /** A single tap on the page closes its menus and folder window, unless it lands on one of them. */
    public void desktopOnClick() {
        // A tap on a menu or folder window is left to that overlay.
        if (touchOnOverlay()) {
            return;
        }
        hideMenu();
        if (appFolderWindow != null) {
            removeView(appFolderWindow.getMenu());
            appFolderWindow = null;
            folderLabel = null;
        }
    }

    /**
     * Drag after a long press on an item: the icon follows the finger on a TopViewDrawing layer;
     * dropped on an empty cell, the two cells swap positions and the new positions are stored
     * for the current orientation.
     */
    private boolean handleDrag(MotionEvent ev) {
        // A move starts or continues the drag only when the item has an icon and the finger is
        // farther from the cell's centre than half the cell's width; a 200 px wide cell needs more
        // than 100 px.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragItem.icon != null
                && Math.hypot(touchX - dragCell.getLeft() - dragCell.getWidth() / 2f,
                touchY - dragCell.getTop() - dragCell.getHeight() / 2f) > dragCell.getWidth() / 2f) {
            if (dragLayer == null) {
                // The first qualifying move closes the long-press menu, adds a full-size drawing
                // layer on top, and hides the original cell.
                hideMenu();
                dragLayer = new TopViewDrawing(context);
                dragLayer.setWillNotDraw(false);
                addView(dragLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                dragCell.setVisibility(INVISIBLE);
            }
            // The icon is drawn centred on the finger.
            dragLayer.setParams(dragItem.icon, (int) touchX - dragItem.icon.getWidth() / 2,
                    (int) touchY - dragItem.icon.getHeight() / 2);
            dragLayer.invalidate();
            return true;
        }
        // On release or cancel the drag state is always cleared, whether or not the finger moved
        // far enough.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            boolean dragged = dragLayer != null;
            if (dragged) {
                dragLayer.clearDrawing();
                removeView(dragLayer);
                dragLayer = null;
                // The drop is resolved only when a drag really began; a plain long-press release
                // only clears the state.
                dropOn(cellAtDrop());
            }
            dragItem = null;
            dragCell = null;
            // Returning false for a release without a drag lets that release reach the children
            // normally.
            return dragged;
        }
        return false;
    }

    private View cellAtDrop() {
        for (View cell : cellViews) {
            // Unlike cellAtTouch, this counts hidden cells, because the invisible empty cells are
            // the drop targets; the dragged cell itself is skipped.
            if (cell != dragCell && touchX >= cell.getLeft() && touchX < cell.getRight()
                    && touchY >= cell.getTop() && touchY < cell.getBottom()) {
                return cell;
            }
        }
        return null;
    }

    private void dropOn(View target) {
        DesktopItem empty = target == null ? null : (DesktopItem) target.getTag();
        // Only an empty cell accepts a drop; any other cell, or no cell at all, just refreshes the
        // page, which puts the dragged item back.
        if (empty != null && "AppEmpty".equals(empty.type)) {
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Only the current orientation's positions are swapped, so the other orientation's
            // layout stays as it was.
            if (isLandscape) {
                int x = empty.xL, y = empty.yL;
                empty.xL = dragItem.xL;
                empty.yL = dragItem.yL;
                dragItem.xL = x;
                dragItem.yL = y;
            } else {
                int x = empty.xP, y = empty.yP;
                empty.xP = dragItem.xP;
                empty.yP = dragItem.yP;
                dragItem.xP = x;
                dragItem.yP = y;
            }
            for (DesktopItem moved : new DesktopItem[]{dragItem, empty}) {
                // Each of the two rows is updated by Id, writing only this orientation's x and y
                // columns.
                new Update(DesktopItemRecord.class).set(isLandscape ? "xL = ?, yL = ?" : "xP = ?, yP = ?",
                        isLandscape ? moved.xL : moved.xP, isLandscape ? moved.yL : moved.yP)
                        .where("Id = ?", moved.mID).execute();
            }
        }
        // Rebuilding the grid makes the hidden dragged cell visible again and draws the swapped
        // positions.
        refreshAppGrid();
    }
}
