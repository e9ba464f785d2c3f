/*
 * Drives the gesture feature under Robolectric. GestureSettings lists the gestures, and tapping a
 * row opens ChooseActionActivity, whose Apps, Shortcuts and Functions pages pick an action. The
 * choice is stored through GestureDataDAO and shown again in the row. Other tests store a gesture
 * directly, feed synthetic MotionEvents to MainActivity's desktop view and check which activity it
 * starts. Before each test, setup registers two launchable apps and one dynamic shortcut with the
 * shadow LauncherApps and sets FirebaseRemoteConfig.SOURCE_SETTING to a sample JSON resource; that
 * property is cleared after the test.
 */
package com.calroro.maclauncher.activity.gesture;

import static org.junit.Assert.*;
import static com.calroro.maclauncher.activity.SettingsJobsTest.idle;
import static com.calroro.maclauncher.activity.SettingsJobsTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.*;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.fragment.*;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;


import database.GestureData;
import database.GestureDataDAO;

/** Gesture settings, choosing a gesture's action, and a gesture on the desktop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // LauncherActivityInfo.getLabel measures the label
public class GestureJobsTest {
    /**
     * The Robolectric application, used for system services, the package manager and building
     * LauncherActivityInfo objects.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A launchable activity as LauncherApps reports it. */
    static LauncherActivityInfo launchable(Context ctx, String pkg, String name, String label) throws Exception {
        // The LauncherActivityInfo is built by reflection from the hidden
        // LauncherActivityInfoInternal. That wraps this ActivityInfo, a null IncrementalStatesInfo
        // and the current user.
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = name;
        // nonLocalizedLabel supplies the label text directly, so no string resource is needed.
        ai.nonLocalizedLabel = label;
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = pkg;
        // Both hidden classes are looked up by name at run time, so an Android level without them
        // fails here with ClassNotFoundException.
        Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
        Object info = ReflectionHelpers.callConstructor(internal, ClassParameter.from(ActivityInfo.class, ai),
                ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"), null),
                ClassParameter.from(UserHandle.class, Process.myUserHandle()));
        return ReflectionHelpers.callConstructor(LauncherActivityInfo.class, ClassParameter.from(Context.class, ctx),
                ClassParameter.from(internal, info));
    }

    @Before
    public void apps() throws Exception {
        ShadowLauncherApps launcher = shadowOf(ctx.getSystemService(LauncherApps.class));
        // Notes is registered under the test's own package, so the dynamic shortcut below, whose
        // activity is Notes, belongs to a known app; Clock has its own package.
        launcher.addActivity(Process.myUserHandle(), launchable(ctx, ctx.getPackageName(), "com.example.Notes", "Notes"));
        launcher.addActivity(Process.myUserHandle(), launchable(ctx, "com.example.clock", "com.example.clock.Main", "Clock"));
        // Granting shortcut-host permission lets LauncherApps return the dynamic shortcut added
        // next.
        launcher.setHasShortcutHostPermission(true);
        launcher.addDynamicShortcut(new ShortcutInfo.Builder(ctx, "compose").setShortLabel("Compose")
                .setActivity(new ComponentName(ctx.getPackageName(), "com.example.Notes"))
                .setIntent(new Intent(Intent.ACTION_VIEW)).build());
        // Points remote config at the sample JSON for every test; the file is found on the test
        // classpath.
        System.setProperty(FirebaseRemoteConfig.SOURCE_SETTING, getClass().getResource("/remote_config_sample.json").getPath());
    }

    @After
    public void clear() {
        // Removes the property so it does not carry over into later test classes.
        System.clearProperty(FirebaseRemoteConfig.SOURCE_SETTING);
    }

    /** Opens the gesture's row in GestureSettings and the ChooseActionActivity it starts, on page. */
    private ChooseActionActivity choose(GestureSettings settings, int gesture, int page) {
        row(settings.findViewById(R.id.rv_gestures), gesture).performClick();
        // The row must start ChooseActionActivity for a result, with the request code the settings
        // screen uses.
        assertEquals(48, shadowOf(settings).getNextStartedActivityForResult().requestCode);
        // Robolectric only records the start, so the real activity is built from the recorded
        // intent, keeping whatever extras the row put in it.
        Intent started = shadowOf(settings).getNextStartedActivity();
        ChooseActionActivity choose = Robolectric.buildActivity(ChooseActionActivity.class, started).setup().visible().get();
        ((ViewPager) choose.findViewById(R.id.pager)).setCurrentItem(page);
        // Idling lets the pager attach the fragment for the chosen page before the caller looks it
        // up.
        idle();
        return choose;
    }

    private static <T extends Fragment> T page(ChooseActionActivity choose, Class<T> type) {
        // Returns the first attached fragment of the wanted type, and fails with its name if the
        // pager has not created it.
        for (Fragment f : choose.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static RecyclerView list(ChooseActionActivity choose, Class<? extends Fragment> type) {
        // Each of the three pages keeps its list under the same R.id.recycler.
        return page(choose, type).getView().findViewById(R.id.recycler);
    }

    private static void back(GestureSettings settings, ChooseActionActivity choose) {
        assertTrue(choose.isFinishing());
        // After a pick, ChooseActionActivity must finish itself. Its result code is delivered to
        // GestureSettings with null data, so the updated row text cannot come from result extras.
        shadowOf(settings).receiveResult(new Intent(settings, ChooseActionActivity.class), shadowOf(choose).getResultCode(), null);
        idle();
    }

    private static String action(GestureSettings settings, int gesture) {
        // The action label shown in the given gesture's row.
        return ((TextView) row(settings.findViewById(R.id.rv_gestures), gesture).findViewById(R.id.tv_gesture_action)).getText().toString();
    }

    static GestureData saved(String gesture) {
        // Scans every stored row for the gesture name, and returns null when that gesture was
        // never saved.
        for (GestureData d : new GestureDataDAO().getAll()) if (gesture.equals(d.gestureName)) return d;
        return null;
    }

    @Test
    public void chooseAppShortcutAndFunction() {
        GestureSettings settings = Robolectric.buildActivity(GestureSettings.class).setup().visible().get();
        idle();
        // Seven gestures are listed. Row 0 starts as Notification Panel and row 4 as None, and the
        // ad container stays hidden.
        assertEquals(7, ((RecyclerView) settings.findViewById(R.id.rv_gestures)).getAdapter().getItemCount());
        assertEquals("Notification Panel", action(settings, 0));
        assertEquals("None", action(settings, 4));
        assertEquals(View.GONE, settings.findViewById(R.id.adContainer).getVisibility());

        // Row 4, stored under "Double tap", opened on the Apps page.
        ChooseActionActivity choose = choose(settings, 4, 0);
        TabLayout tabs = choose.findViewById(R.id.tab_layout);
        assertEquals("Apps Shortcuts Functions", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        RecyclerView apps = list(choose, AppListFragment.class);
        assertEquals(2, apps.getAdapter().getItemCount()); // each app once, sorted
        assertEquals("Clock", ((TextView) row(apps, 0).findViewById(R.id.tv_app_name)).getText().toString());
        row(apps, 0).performClick();
        back(settings, choose);
        assertEquals("Clock", action(settings, 4));
        // An app choice is stored with type "app" and the activity class name in shortcutId.
        assertEquals("app com.example.clock.Main", saved("Double tap").type + " " + saved("Double tap").shortcutId);

        // Row 1, "Swipe up", on the Shortcuts page. Only Notes owns a shortcut, so one app is
        // listed, and the click goes to the first entry of its nested rv_shortcuts list.
        choose = choose(settings, 1, 1);
        RecyclerView withShortcuts = list(choose, AppsFragment.class);
        assertEquals(1, withShortcuts.getAdapter().getItemCount());
        row(row(withShortcuts, 0).findViewById(R.id.rv_shortcuts), 0).performClick();
        back(settings, choose);
        assertEquals("Compose", action(settings, 1));
        assertEquals("shortcut", saved("Swipe up").type);

        // Row 5, "Pinch in", on the Functions page; the second function row is stored as
        // quick_settings and shown as Quick Settings.
        choose = choose(settings, 5, 2);
        row(list(choose, ThemesFragment.class), 1).performClick();
        back(settings, choose);
        assertEquals("Quick Settings", action(settings, 5));
        assertEquals("quick_settings", saved("Pinch in").type);
    }

    @Test
    public void swipeOnTheDesktopLaunchesTheSavedApp() {
        // The gesture is stored directly, without the settings screens, so only the desktop's
        // reading of the swipe is exercised.
        new GestureDataDAO().save("Swipe up", "app", "Clock", "com.example.clock", "com.example.clock.Main");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        View desktop = main.desktopView;
        long t = SystemClock.uptimeMillis();
        // One finger goes down at y 900, moves to 500 after 20 ms and lifts at 100 after 40 ms, an
        // upward travel of 800 px on a fixed x.
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 900, 0));
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 500, 0));
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 100, 0));
        Intent launched = shadowOf(main).getNextStartedActivity();
        // The started component must be built from the stored package and class name.
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), launched.getComponent());
    }

    /** Two fingers at 300 - half and 300 + half, on the vertical line x = 160. */
    private static MotionEvent twoFingers(long t, int action, float... halves) {
        // Pointer 0 sits at 300 - halves[0] and pointer 1 at 300 + halves[1]. For example, halves
        // 100 and 100 put the fingers at y 200 and 400, a span of 200.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[halves.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[halves.length];
        for (int i = 0; i < halves.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160;
            coords[i].y = 300 + (i == 0 ? -halves[i] : halves[i]);
        }
        // The down time and event time are both t. The remaining arguments give the pointer count,
        // a precision of 1 on both axes, and zero for meta state, buttons, device, edge flags,
        // source and flags.
        return MotionEvent.obtain(t, t, action, halves.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchOut_endingWithASmallContraction_runsThePinchOutAction() {
        new GestureDataDAO().save("Pinch out", "app", "Clock", "com.example.clock", "com.example.clock.Main");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        View desktop = main.desktopView;
        long t = SystemClock.uptimeMillis();
        // The second pointer's down and up actions carry its index, 1, in the pointer-index bits.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The first finger alone at y 200, then both fingers at 200 and 400.
        desktop.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_DOWN, 100));
        desktop.dispatchTouchEvent(twoFingers(t, secondDown, 100, 100));
        // The span grows 200, 400, 600, then drops to 590, a final contraction of 10 px that must
        // still count as a pinch out.
        float[] spread = {200, 300, 295}; // wider and wider, the last step a little narrower
        // Each move is 20 ms after the one before, because t is advanced in place.
        for (float half : spread) desktop.dispatchTouchEvent(twoFingers(t += 20, MotionEvent.ACTION_MOVE, half, half));
        // The second finger lifts at the last spread, which ends the pinch; idling then runs any
        // posted work before the launch is checked.
        desktop.dispatchTouchEvent(twoFingers(t + 20, secondUp, 295, 295));
        idle();
        Intent launched = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), launched.getComponent());
    }

    @Test
    public void controlCenter() {
        // Row 6, "Pinch out", on the Functions page; the third function row is Control Center,
        // which needs a separate package.
        GestureSettings settings = Robolectric.buildActivity(GestureSettings.class).setup().get();
        ChooseActionActivity choose = choose(settings, 6, 2);
        row(list(choose, ThemesFragment.class), 2).performClick();
        idle();
        // While that package is missing, the click asks for confirmation instead of choosing the
        // action.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Confirm Install", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(choose).getNextStartedActivity();
        // Accepting opens ThemesActivity on tab 2. The package prefix is stripped from the class
        // name, and tab_pos reads -1 if the extra is absent.
        assertEquals("ThemesActivity 2", market.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + market.getIntExtra("tab_pos", -1));

        PackageInfo cc = new PackageInfo();
        cc.packageName = "com.example.controlcenter";
        shadowOf(ctx.getPackageManager()).installPackage(cc);
        choose = choose(settings, 6, 2);
        // The main looper is idled up to 50 times until the fragment reports the package
        // installed. If it never does, the click takes the missing-package path and the assertions
        // below fail.
        for (int i = 0; i < 50 && !page(choose, ThemesFragment.class).isControlCenterInstalled; i++) idle();
        row(list(choose, ThemesFragment.class), 2).performClick();
        back(settings, choose);
        assertEquals("Control Center", action(settings, 6));
        // The chosen function stores the Control Center package in pkg.
        assertEquals("com.example.controlcenter", saved("Pinch out").pkg);
    }
}
