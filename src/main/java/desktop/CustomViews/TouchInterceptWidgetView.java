/*
 * Widget host view that watches every touch before its widget does. A move arriving more than 300
 * ms after the down hands the touch to MainActivity's desktop view, and the following up event is
 * then sent there too and consumed. Every other event goes to the stored touch listener and on to
 * the widget.
 */
package desktop.CustomViews;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.calroro.maclauncher.activity.MainActivity;

public class TouchInterceptWidgetView extends AppWidgetHostView
{
    /**
     * Time of the last down event, used by each move to measure how long the touch has been held.
     */
    public long  longPressTime;
    boolean isLongPressCalled = false;
    /**
     * Cast to MainActivity on every hand-off, so the view must be created with that activity as
     * its context.
     */
    private Context context;

    public View.OnTouchListener  onTouchListener;
    public View.OnLongClickListener onLongClickListener;

    public TouchInterceptWidgetView (Context context)
    {
        super ( context );
        this.context = context;
    }

    @ Override
    public boolean onInterceptTouchEvent (MotionEvent ev)
    {
        if ( ev.getAction () == MotionEvent.ACTION_DOWN ) isLongPressCalled = false;
        if ( ev.getAction () == MotionEvent.ACTION_UP )
        {
            if ( isLongPressCalled )
            {
                isLongPressCalled = false;
                ( ( MainActivity ) context ).desktopView.systemWidgetTouch ( this, ev );
                return true;
            }
        }
        if ( onTouchListener != null ) onTouchListener.onTouch ( this, ev );
        switch ( ev.getActionMasked () )
        {
            case MotionEvent.ACTION_DOWN:
                longPressTime = System.currentTimeMillis ();
                break;
            case MotionEvent.ACTION_MOVE:
                // a move after the hold delay hands the touch to the desktop as a long press
                if ( System.currentTimeMillis () - longPressTime > 300 )
                {
                    ( ( MainActivity ) context ).desktopView.systemWidgetTouch ( this, ev );
                    if ( !isLongPressCalled ) isLongPressCalled = true;
                }
                break;
        }
        // Never intercepts after the listener call, so the widget keeps receiving these events.
        return false;
    }

    /**
     * Stores the listener without passing it to the base view, so the base view's own long-click
     * handling never calls it.
     */
    @ Override
    public void setOnLongClickListener (View.OnLongClickListener l)
    {
        this.onLongClickListener = l;
    }

    /**
     * Stored only, and called from onInterceptTouchEvent for each event except the up that ends a
     * hand-off.
     */
    @ Override
    public void setOnTouchListener (View.OnTouchListener l)
    {
        this.onTouchListener = l;
    }
}
