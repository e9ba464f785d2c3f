package desktop.CustomViews;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import model.DesktopItem;

/**
 * One desktop page: a grid of cells (apps, folders, system icons, empty cells) stored as
 * "Desktop" rows, with the page's "Widgets" rows drawn over it at their stored positions.
 */
public class DesktopView extends FrameLayout {
    private static final int RESIZE_STEP_DP = 20;

    /** Stored row of the system widget being resized, or null. */
    public DesktopItemRecord widget;
    public int orientation;
    public boolean isCreated;
    public List<DesktopItem> mViews = new ArrayList<>();

    private final Context context;
    private int pageNo = -1;
    private int columns;
    private int rows;
    private final List<View> cellViews = new ArrayList<>();
    private final List<View> widgetViews = new ArrayList<>();
    private LinearLayout resizeBar;

    public DesktopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isCreated && getWidth() > 0 && getHeight() > 0 && findPageNo() >= 0) {
            isCreated = true;
            post(this::refreshAppGrid);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isCreated = false;
        requestLayout();
    }

    /** The page this view shows: its key in the pager adapter's map. */
    private int findPageNo() {
        MainActivity activity = (MainActivity) context;
        if (activity.desktopViewPagerAdapter != null) {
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
        if (pageNo < 0 && findPageNo() < 0) {
            return;
        }
        readGridSize();
        orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        String page = String.valueOf(pageNo);
        boolean firstTime = isLandscape ? AppPrefs.getLandFirstTime(context, page)
                : AppPrefs.getPortFirstTime(context, page);
        if (firstTime) {
            placeCellsOnGrid(isLandscape);
            if (isLandscape) {
                AppPrefs.setLandFirstTime(context, page, false);
            } else {
                AppPrefs.setPortFirstTime(context, page, false);
            }
        }
        for (View view : cellViews) {
            removeView(view);
        }
        cellViews.clear();
        mViews = new ArrayList<>();
        for (DesktopItem item : DesktopItemUtils.getData("Desktop", "ASC", pageNo)) {
            if (!"Widgets".equals(item.parentFolder)) {
                mViews.add(item);
            }
        }
        for (DesktopItem item : mViews) {
            View cell = createCell(item);
            cellViews.add(cell);
            addView(cell);
        }
        refreshWidgets();
    }

    private void placeCellsOnGrid(boolean isLandscape) {
        ArrayList<DesktopItem> items = new ArrayList<>();
        for (DesktopItem item : DesktopItemUtils.getGridData("Desktop", "ASC", columns, pageNo)) {
            if (!"Widgets".equals(item.parentFolder)) {
                items.add(item);
            }
        }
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
        int cellWidth = getWidth() / columns;
        int cellHeight = getHeight() / rows;
        int index = 0;
        for (DesktopItem item : items) {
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
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setTag(item);
        ImageView icon = new ImageView(context);
        cell.addView(icon);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setMaxLines(2);
        cell.addView(label);
        LayoutParams lp = new LayoutParams(getWidth() / columns, getHeight() / rows);
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        int x = isLandscape ? item.xL : item.xP;
        int y = isLandscape ? item.yL : item.yP;
        lp.leftMargin = Math.max(x, 0);
        lp.topMargin = Math.max(y, 0);
        cell.setLayoutParams(lp);
        cell.setVisibility(x < 0 || y < 0 || "AppEmpty".equals(item.type) ? INVISIBLE : VISIBLE);
        cell.setOnClickListener(v -> onCellClick(item));
        showBitmapAndText(cell, item);
        return cell;
    }

    /** Loads the icon and label of one cell and redraws it. */
    public void setBitmapAndText(DesktopItem item) {
        for (View cell : cellViews) {
            if (cell.getTag() == item) {
                cell.setVisibility("AppEmpty".equals(item.type) ? INVISIBLE : VISIBLE);
                showBitmapAndText(cell, item);
            }
        }
    }

    private void showBitmapAndText(View cell, DesktopItem item) {
        item.icon = "AppEmpty".equals(item.type) ? null : loadIcon(item);
        ((ImageView) ((LinearLayout) cell).getChildAt(0)).setImageBitmap(item.icon);
        String text = item.rename != null && !item.rename.isEmpty() ? item.rename : item.label;
        ((TextView) ((LinearLayout) cell).getChildAt(1)).setText(text);
    }

    private Bitmap loadIcon(DesktopItem item) {
        Drawable drawable = null;
        if (item.useTheme && item.themePackage != null && item.themeResIdName != null) {
            try {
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
        if (drawable == null && item.type != null && item.type.contains("Folder")) {
            drawable = getResources().getDrawable(R.drawable.folder_icon, context.getTheme());
        }
        return DesktopItemUtils.drawableToBitmap(context, drawable, "AppIcon".equals(item.type));
    }

    private void onCellClick(DesktopItem item) {
        if ("AppIcon".equals(item.type)) {
            ((MainActivity) context).onItemClickListener(new AppAttributes(item.userId, item.label, true,
                    item.pkg, item.infoName, false, item.isLocked, item.isCurrentUser), "");
        } else if ("SystemIcon".equals(item.type)) {
            ((MainActivity) context).onItemClickListener(new AppAttributes(item.label, false,
                    R.drawable.dir_icon, item.pkg, false), "");
        }
    }

    /** Reloads the page's widget rows and rebuilds their views at their stored positions. */
    public void refreshWidgets() {
        for (View view : widgetViews) {
            removeView(view);
        }
        widgetViews.clear();
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        for (DesktopItem item : DesktopItemUtils.getWidgetsData(pageNo)) {
            View view = DesktopItemUtils.getWidget(context, item, this);
            LayoutParams lp = new LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
            lp.leftMargin = Math.max(isLandscape ? item.xL : item.xP, 0);
            lp.topMargin = Math.max(isLandscape ? item.yL : item.yP, 0);
            view.setLayoutParams(lp);
            widgetViews.add(view);
            addView(view);
        }
        if (resizeBar != null) {
            resizeBar.bringToFront();
        }
    }

    /**
     * Long press on a system widget (reported by its TouchInterceptWidgetView): offers resizing
     * it with a bar of grow and shrink buttons.
     */
    public void systemWidgetTouch(View widgetView, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_MOVE || !(widgetView instanceof TouchInterceptWidgetView)) {
            return;
        }
        int appWidgetId = ((TouchInterceptWidgetView) widgetView).getAppWidgetId();
        DesktopItemRecord record = DesktopItemRecord.getPageWidget("Widgets", true, appWidgetId, pageNo);
        if (record == null || (widget != null && widget.getId().equals(record.getId()))) {
            return;
        }
        widget = record;
        widget.isResizeEnabled = true;
        showResizeBar();
    }

    private void showResizeBar() {
        hideResizeBar();
        resizeBar = new LinearLayout(context);
        resizeBar.setBackgroundResource(R.drawable.white_bottom_rounded_corner_bg);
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
}
