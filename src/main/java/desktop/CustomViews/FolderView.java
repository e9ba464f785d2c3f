/*
 * Lays out a list of desktop items as a grid of four equal-width columns, drawing each cell's
 * optional background, scaled icon and ellipsized label straight onto the canvas instead of using
 * child views. setViews supplies the items and sizes, and onMeasure derives the height from the
 * row count. onDraw and report share the same cell geometry, so a touch point maps back to the
 * item drawn there. Touches go through a GestureDetector, and each one also toggles scrolling on
 * the attached LockableScrollView.
 */
package desktop.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brightappsdevelopers.macoslauncherpro.R;

import java.util.ArrayList;

import listeners.OnViewClickListener;
import model.DesktopItem;

/**
 * The icons of a folder window, drawn in rows of four. A tap reports (CLICK, index), a long press
 * (LONG_CLICK, index) to the listener.
 */
public class FolderView extends View {
    public static final int CLICK = 1;
    public static final int LONG_CLICK = 2;
    private static final int COLUMNS = 4;

    public boolean enableShadow;
    public DesktopView desktopView;
    /**
     * Starts empty so measuring and drawing work before setViews is called.
     */
    private ArrayList<DesktopItem> views = new ArrayList<>();
    private Drawable iconBg;
    private LockableScrollView folderViewScroll;
    private OnViewClickListener onViewClickListener;
    private boolean lockedAppsFolder;
    private int iconSize;
    private int textSize;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public FolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_dark));
        textPaint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                report(CLICK, e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                report(LONG_CLICK, e);
            }
        });
    }

    public void setIconBg(Drawable iconBg) {
        this.iconBg = iconBg;
    }

    public void setFolderViewScroll(LockableScrollView folderViewScroll) {
        this.folderViewScroll = folderViewScroll;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public void setLockedAppsFolder(boolean lockedAppsFolder) {
        this.lockedAppsFolder = lockedAppsFolder;
    }

    /** Shows the items with icons of iconSize px and labels of textSize px; returns the items. */
    public ArrayList<DesktopItem> setViews(ArrayList<DesktopItem> items, int iconSize, int textSize) {
        this.views = items;
        this.iconSize = iconSize;
        this.textSize = textSize;
        // Labels are drawn at half of textSize, while cellHeight reserves two full textSize units
        // around the icon for spacing and the text line.
        textPaint.setTextSize(textSize / 2f);
        // Icons are loaded only for items that lack one, and only when desktopView is set;
        // otherwise those items draw without an icon.
        for (DesktopItem item : items) {
            if (item.icon == null && desktopView != null) {
                item.icon = desktopView.loadIcon(item);
            }
        }
        // A new item count can change the row count, so the height must be measured again.
        requestLayout();
        return items;
    }

    private int cellWidth() {
        // At least 1 so report's division does not fail while the width is still 0 before layout.
        return Math.max(1, getWidth() / COLUMNS);
    }

    private int cellHeight() {
        return iconSize + textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ceiling division: 5 items give (5+3)/4 = 2 rows; with 0 items the max below still
        // reserves one row's height.
        int rows = (views.size() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.max(cellHeight(), rows * cellHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setShadowLayer(enableShadow ? 3 : 0, 1, 1, Color.BLACK);
        for (int i = 0; i < views.size(); i++) {
            DesktopItem item = views.get(i);
            // Example: width 400 and iconSize 48 give cellWidth 100, so item 6 (column 2) starts
            // at 200 + 26 = 226, centred in its cell.
            int left = (i % COLUMNS) * cellWidth() + (cellWidth() - iconSize) / 2;
            // With iconSize 48 and textSize 20 each row is 88 px tall and the icon sits 10 px
            // below the row's top; the label baseline falls textSize below the icon.
            int top = (i / COLUMNS) * cellHeight() + textSize / 2;
            if (iconBg != null) {
                iconBg.setBounds(left, top, left + iconSize, top + iconSize);
                iconBg.draw(canvas);
            }
            if (item.icon != null && !item.icon.isRecycled()) {
                // A recycled bitmap cannot be drawn, so such icons are skipped, leaving only the
                // background and label.
                canvas.drawBitmap(Bitmap.createScaledBitmap(item.icon, iconSize, iconSize, true), left, top, null);
            }
            // A non-empty rename wins over the item's own label.
            String label = item.rename != null && !item.rename.isEmpty() ? item.rename : item.label;
            if (lockedAppsFolder && item.isLocked) {
                label = "\uD83D\uDD12 " + label;
            }
            // Ellipsized to one cell width so long labels do not run into neighbouring columns.
            CharSequence text = TextUtils.ellipsize(label == null ? "" : label, textPaint, cellWidth(), TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), left + iconSize / 2f, top + iconSize + textSize, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (folderViewScroll != null) {
            // Scrolling is off only while the down event is handled and back on for every later
            // event of the gesture.
            folderViewScroll.setScrollingEnabled(event.getActionMasked() != MotionEvent.ACTION_DOWN);
        }
        return gestureDetector.onTouchEvent(event);
    }

    private void report(int action, MotionEvent e) {
        // Inverse of onDraw's grid: with cellWidth 100 and cellHeight 88, a tap at (250, 100)
        // gives row 1, column 2, index 6; taps below the last item yield an index past the list
        // and are ignored.
        int index = ((int) e.getY() / cellHeight()) * COLUMNS + (int) e.getX() / cellWidth();
        if (onViewClickListener != null && index >= 0 && index < views.size()) {
            onViewClickListener.onItemClick(action, index);
        }
    }
}
