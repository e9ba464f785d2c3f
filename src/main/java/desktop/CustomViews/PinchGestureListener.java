/*
 * Turns a pinch on the desktop into a configured launcher action. onScaleBegin marks the shared
 * DesktopView's event as consumed and resets the accumulated factor, onScale multiplies in each
 * step, and onScaleEnd picks "Pinch out" or "Pinch in" and passes it, with the status bar service
 * and reflected panel methods, to LauncherUtils.performGestureAction. The consumed flag is cleared
 * 300 ms after the gesture ends.
 */
package desktop.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ScaleGestureDetector;

import com.calroro.maclauncher.util.LauncherUtils;

import database.GestureDataDAO;

import java.lang.reflect.Method;

public class PinchGestureListener
        extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
    private final Context    context;
    private final DesktopView desktopView;
    private       GestureDataDAO       gestureDataDAO;
    private       Method               expandNotificationsPanel, expandSettingsPanel;
    private       Object               sbservice;
    /**
     * Product of the per-event scale steps since the last onScaleBegin, for example steps of 1.2
     * and 1.1 give 1.32, which is a pinch out.
     */
    float scaleFactor;

    public PinchGestureListener (DesktopView desktopView, Context c)
    {
        this.context     = c;
        this.desktopView = desktopView;

        // If the status bar lookup or reflection throws, the exception is only printed, and the
        // panel methods and the DAO assigned after that step stay null.
        try
        {
            this.sbservice = context.getSystemService ( "statusbar" );
            Class < ? > statusbarManager = Class.forName ( "android.app.StatusBarManager" );

            this.expandNotificationsPanel =
                    statusbarManager.getMethod ( "expandNotificationsPanel" );
            this.expandSettingsPanel = statusbarManager.getMethod ( "expandSettingsPanel" );
            gestureDataDAO = new GestureDataDAO ();
        } catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }

    @Override
    public boolean onScale (ScaleGestureDetector detector)
    {
        // getScaleFactor is the change since the previous scale event, so the steps are
        // multiplied into the whole gesture's factor.
        scaleFactor *= detector.getScaleFactor ();
        return true;
    }

    @Override
    public boolean onScaleBegin (ScaleGestureDetector detector)
    {
        // Set on the shared DesktopView for the whole pinch, so the desktop can tell the touch
        // stream is taken by this gesture.
        desktopView.isEventConsumed = true;
        // Reset per gesture so the factor from an earlier pinch does not carry into this one.
        scaleFactor = 1;
        return true;
    }

    @Override
    public void onScaleEnd (ScaleGestureDetector detector)
    {
        // Only a whole-gesture factor above 1 counts as pinch out. A factor of 1 or below counts as
        // pinch in, as does a gesture without an onScale call, which leaves the factor at 1.
        if ( scaleFactor > 1 ) LauncherUtils.performGestureAction (
                ( Activity ) context,
                gestureDataDAO,
                "Pinch out",
                sbservice,
                expandNotificationsPanel,
                expandSettingsPanel,
                false
        );
        else
            LauncherUtils.performGestureAction (
                    ( Activity ) context,
                    gestureDataDAO,
                    "Pinch in",
                    sbservice,
                    expandNotificationsPanel,
                    expandSettingsPanel,
                    false
            );

        // Keeps the consumed flag set for 300 ms after the pinch ends, so touches arriving in that
        // window still see the event as consumed; the no-argument Handler posts to the calling
        // thread's Looper.
        new Handler ().postDelayed (
                new Runnable ()
                {
                    @Override
                    public void run ()
                    {
                        desktopView.isEventConsumed = false;
                    }
                },
                300
        );
    }
}
