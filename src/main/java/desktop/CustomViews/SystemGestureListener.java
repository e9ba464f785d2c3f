/*
 * Maps gestures on the desktop to configured launcher actions. Vertical flings faster than the
 * sensitivity threshold become swipe up or down, with a two-finger variant when isTwoFingers was
 * set, and double taps become "Double tap". Each is passed, with the status bar service and
 * reflected panel methods, to LauncherUtils.performGestureAction. The touch's raw x against half
 * the width decides the last argument, and long presses and single taps are forwarded to the
 * shared DesktopView.
 */
package desktop.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calroro.maclauncher.util.LauncherUtils;

import database.GestureDataDAO;

import java.lang.reflect.Method;

class SystemGestureListener
        extends GestureDetector.SimpleOnGestureListener
{
    /**
     * Nothing in this class sets it to true; onFling reads it and then resets it to false, so a
     * true value applies to one fling only.
     */
    public boolean isTwoFingers = false;
    /**
     * Recomputed on each fling and double tap: true when the gesture's raw x lies in the right
     * half, and passed as the last argument of performGestureAction.
     */
    public boolean isExpandSettingsPanel = false;
    public GestureDataDAO gestureDataDAO;

    // method for expand notifications panel
    private Method expandNotificationsPanel;

    // method for expand settings panel
    private Method expandSettingsPanel;

    // variable for accessing the system service
    private Object sbservice;
    private final Context    context;
    private final DesktopView desktopView;
    /**
     * Read once at construction, so it is not refreshed if the screen size changes afterward.
     */
    private       float                width;
    /**
     * Minimum vertical fling velocity, 1500 converted by convertDpToPixel, that counts as a swipe;
     * slower flings trigger nothing.
     */
    private final float           sensitivity;

    /**
     * constructor
     *
     * @param desktopView
     * @param context android context
     */
    SystemGestureListener (DesktopView desktopView, Context context)
    {
        this.desktopView = desktopView;
        this.context     = context;
        this.sensitivity = LauncherUtils.convertDpToPixel ( 1500, context );
        gestureDataDAO = new GestureDataDAO ();
        width = LauncherUtils.getHeightOrWidth ( context, false );
        // StatusBarManager is reached by reflection. If any step throws, the exception is only
        // printed, and every field assigned after that step stays null.
        try
        {

            this.sbservice = context.getSystemService ( "statusbar" );
            Class < ? > statusbarManager = Class.forName ( "android.app.StatusBarManager" );

            this.expandNotificationsPanel =
                    statusbarManager.getMethod ( "expandNotificationsPanel" );

            this.expandSettingsPanel = statusbarManager.getMethod ( "expandSettingsPanel" );
        } catch ( Exception e )
        {
            e.printStackTrace ();
        }
    }

    @ Override
    public void onLongPress (MotionEvent e)
    {
        super.onLongPress ( e );

        // Long-press handling is left to the desktop view's isWidgetContained, and its result is
        // not used here.
        desktopView.isWidgetContained ();
    }

    @ Override
    public boolean onFling (MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1)
    {
        // Example: with a width of 1080, a fling starting at raw x 600 sets the flag true, while
        // one at exactly 540 leaves it false, since the test is strictly greater.
        if ( motionEvent.getRawX () > width / 2 ) isExpandSettingsPanel = true;
        else isExpandSettingsPanel = false;
        if ( !isTwoFingers )
        {
            // Only the vertical velocity v1 is tested and v is ignored; positive y velocity means
            // downward. Example: with a threshold of 3000 px/s, v1 of 3500 is swipe down, -3500 is
            // swipe up and 2000 does nothing.
            if ( v1 > sensitivity )
            {
                LauncherUtils.performGestureAction (
                        ( Activity ) context,
                        gestureDataDAO,
                        "Swipe down",
                        sbservice,
                        expandNotificationsPanel,
                        expandSettingsPanel,
                        isExpandSettingsPanel
                );
            }
            else
                if ( v1 < -sensitivity )
                {
                    LauncherUtils.performGestureAction (
                            ( Activity ) context,
                            gestureDataDAO,
                            "Swipe up",
                            sbservice,
                            expandNotificationsPanel,
                            expandSettingsPanel,
                            isExpandSettingsPanel
                    );
                }
        }
        else
        {
            if ( v1 > sensitivity )
            {
                LauncherUtils.performGestureAction (
                        ( Activity ) context,
                        gestureDataDAO,
                        "Swipe down (two fingers)",
                        sbservice,
                        expandNotificationsPanel,
                        expandSettingsPanel,
                        isExpandSettingsPanel
                );
            }
            else
                if ( v1 < -sensitivity )
                {
                    LauncherUtils.performGestureAction (
                            ( Activity ) context,
                            gestureDataDAO,
                            "Swipe up (two fingers)",
                            sbservice,
                            expandNotificationsPanel,
                            expandSettingsPanel,
                            isExpandSettingsPanel
                    );
                }
        }
        // Reset after every fling, including ones too slow to trigger an action.
        isTwoFingers = false;

        // Reports the fling as handled even when no action ran.
        return true;
    }

    @ Override
    public boolean onDoubleTap (MotionEvent e)
    {

        if ( e.getRawX () > width / 2 ) isExpandSettingsPanel = true;
        else isExpandSettingsPanel = false;
        LauncherUtils.performGestureAction (
                ( Activity ) context,
                gestureDataDAO,
                "Double tap",
                sbservice,
                expandNotificationsPanel,
                expandSettingsPanel,
                isExpandSettingsPanel
        );

        // The base SimpleOnGestureListener returns false here, so the double tap is reported as
        // not handled.
        return super.onDoubleTap ( e );
    }

    @Override
    public boolean onSingleTapUp (MotionEvent e)
    {
        // GestureDetector also calls this on the first tap of a double tap, so desktopOnClick runs
        // before the double-tap action.
        desktopView.desktopOnClick ();
        return true;
    }

}
