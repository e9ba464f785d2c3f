/*
 * A ScrollView whose scrolling can be switched off; while disabled, touches stay with the
 * FolderView inside instead of scrolling.
 */
package desktop.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** ScrollView of a folder window whose scrolling FolderView turns off while an icon is pressed. */
public class LockableScrollView extends ScrollView {
    /**
     * True by default, so it acts as a plain ScrollView until setScrollingEnabled(false).
     */
    private boolean scrollable = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled it neither intercepts nor consumes events.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
