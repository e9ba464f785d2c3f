/*
 * End-to-end Robolectric tests of the app drawer and app actions, started the way a user starts
 * the launcher: SplashActivity runs, and its next started intent builds MainActivity. The apps
 * fixture installs three packages into both the shadow PackageManager and the shadow LauncherApps
 * and sets PIN 1234. Helpers open the drawer, lay out RecyclerViews by hand so view holders exist,
 * drive the long-press popup by row index and answer the PIN dialog. Results are checked in the
 * DesktopItemRecord table, the hidden and locked app DAOs, started intents and toasts.
 */
package com.calroro.maclauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.InstalledApps;
import com.activeandroid.query.Select;
import com.google.common.collect.Multimap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import database.HiddenAppDao;
import database.LockedAppDao;

/** Drawer, app popup, PIN, folder apps, uninstall and taskbar, then their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // LauncherActivityInfo.getLabel measures the label
public class AppsJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Installs pkg with one launcher activity pkg.Main called label, as LauncherApps lists it. */
    private void install(String pkg, String label) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = pkg;
        ai.name = pkg + ".Main";
        ai.nonLocalizedLabel = label;
        ai.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        info.activities = new ActivityInfo[]{ai};
        // A PackageManager entry alone is not what LauncherApps lists, so the activity is also
        // registered with the shadow LauncherApps below.
        shadowOf(ctx.getPackageManager()).installPackage(info);
        // LauncherActivityInfoInternal is not public API, so it is built by reflection with a null
        // incremental-states info and the current user; LauncherActivityInfo's constructor taking
        // a Context and that object is reached the same way.
        Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
        Object launcherInfo = ReflectionHelpers.callConstructor(internal, ClassParameter.from(ActivityInfo.class, ai),
                ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"), null),
                ClassParameter.from(UserHandle.class, Process.myUserHandle()));
        shadowOf(ctx.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(),
                ReflectionHelpers.callConstructor(LauncherActivityInfo.class, ClassParameter.from(Context.class, ctx),
                        ClassParameter.from(internal, launcherInfo)));
    }

    @Before
    public void apps() throws Exception {
        // Three apps whose labels sort as Clock, Mail, Notes; the drawer assertions depend on that
        // order.
        install("com.example.mail", "Mail");
        install("com.example.clock", "Clock");
        install("com.example.notes", "Notes");
        // Every correct PIN entry below uses 1234; the tests use 9999 and 0000 as wrong ones.
        AppPrefs.setAppPin(ctx, "1234");
    }

    private static void idle() {
        // Advances the main looper's clock by one second, running every task due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ActivityController<MainActivity> startController() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Four seconds covers the splash delay; DesktopJobsTest shows a repeat start opens
        // MainActivity at 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // visible() attaches the window, so clicks and popups behave as they would on screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        idle();
        return controller;
    }

    private MainActivity startApp() {
        return startController().get();
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // Measuring and laying out at 480x1600 px binds holders for the positions that fit;
        // findViewHolderForAdapterPosition returns null for any position not laid out, so every
        // list checked here must fit that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    private static RecyclerView openDrawer(MainActivity main) {
        // Clicking the drawer button must leave the list VISIBLE; after an app launches, the same
        // list is GONE.
        main.findViewById(R.id.iv_apps_drawer).performClick();
        RecyclerView drawer = main.findViewById(R.id.rv_apps_drawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        return laidOut(drawer);
    }

    private static List<String> labels(RecyclerView rv) {
        List<String> labels = new ArrayList<>();
        // Reads each position's tv_app_name text in adapter order; a position without a laid-out
        // holder throws NullPointerException here.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            labels.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_app_name)).getText().toString());
        }
        return labels;
    }

    private static View icon(RecyclerView drawer, String label) {
        // Looks the app up by its label rather than a fixed index, so a missing app fails with a
        // named assertion.
        int pos = labels(drawer).indexOf(label);
        assertTrue(label + " in the drawer", pos >= 0);
        return drawer.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.iv_icon);
    }

    /** Long-presses the app's drawer icon and taps the popup row with that text. */
    private void popupOption(RecyclerView drawer, String label, int option) {
        icon(drawer, label).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The options list is always the popup's last child; a shortcut list can sit above it, so
        // its index varies by app.
        RecyclerView options = laidOut((RecyclerView) content.getChildAt(content.getChildCount() - 1));
        // option is an adapter position in the options list: the tests use 2 to hide, 3 to lock or
        // unlock and 4 to uninstall.
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        // Tapping a row must dismiss the popup before the looper runs the action's follow-up work.
        assertFalse(popup.isShowing());
        idle();
    }

    private static void enterPin(String pin) {
        // The latest AlertDialog is the PIN prompt; the PIN goes into its et_userName field and
        // the positive button submits it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_userName)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DesktopItemRecord desktopRow(String pkg, String parent) {
        // Saves an AppIcon row labelled Mail whose infoName matches the activity install()
        // registers, under the given parent folder.
        DesktopItemRecord row = new DesktopItemRecord();
        row.type = "AppIcon";
        row.label = "Mail";
        row.pkg = pkg;
        row.infoName = pkg + ".Main";
        row.parentFolder = parent;
        row.isCurrentUser = true;
        row.save();
        return row;
    }

    private static DesktopItemRecord reload(DesktopItemRecord row) {
        // Re-reads the row by id, because the test's saved object does not see changes the app
        // makes to the table.
        return new Select().from(DesktopItemRecord.class).where("Id = ?", row.getId()).executeSingle();
    }

    @Test
    public void drawerListsLaunchesAndCounts() throws Exception {
        MainActivity main = startApp();
        RecyclerView drawer = openDrawer(main);
        // All three installed apps are listed, sorted by label.
        assertEquals(3, drawer.getAdapter().getItemCount());
        assertEquals(java.util.Arrays.asList("Clock", "Mail", "Notes"), labels(drawer));

        // A tap starts the app's launcher activity, counts one launch in the default preferences'
        // adCount and closes the drawer.
        icon(drawer, "Mail").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), started.getComponent());
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getInt("adCount", 0));
        assertEquals(View.GONE, main.findViewById(R.id.rv_apps_drawer).getVisibility());

        // the long-press popup lists the app's shortcuts above the options
        ShadowLauncherApps launcher = shadowOf(ctx.getSystemService(LauncherApps.class));
        // The shadow only returns shortcuts when the host permission is set.
        launcher.setHasShortcutHostPermission(true);
        launcher.addDynamicShortcut(new ShortcutInfo.Builder(ctx.createPackageContext("com.example.notes", 0), "compose").setShortLabel("Compose")
                .setActivity(new ComponentName("com.example.notes", "com.example.notes.Main"))
                .setIntent(new Intent(Intent.ACTION_VIEW)).build());
        // a press held past the long-press time opens the popup and does not launch the app on release
        View notes = icon(openDrawer(main), "Notes");
        long t = SystemClock.uptimeMillis();
        // Idling one second between down and up lets the long-press timeout fire while the finger
        // is still down.
        notes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
        notes.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup has three children: the shortcut list at index 0 and the five options at index
        // 2.
        assertEquals(3, content.getChildCount());
        RecyclerView shortcuts = laidOut((RecyclerView) content.getChildAt(0));
        assertEquals("Compose", ((TextView) shortcuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLabel)).getText().toString());
        assertEquals(5, ((RecyclerView) content.getChildAt(2)).getAdapter().getItemCount());
    }

    @Test
    public void hideLockAndUnlockFromThePopup() {
        // Mail's desktop row checks that locking reaches the DesktopItemRecord table and not only
        // the locked-app table.
        DesktopItemRecord onDesktop = desktopRow("com.example.mail", "Desktop");
        MainActivity main = startApp();
        RecyclerView drawer = openDrawer(main);

        // Option 2 hides the app: Notes goes into the hidden-app table and the drawer drops from 3
        // to 2 apps.
        popupOption(drawer, "Notes", 2);
        assertEquals("Notes", new HiddenAppDao().getAll().get(0).name);
        assertEquals(2, laidOut(drawer).getAdapter().getItemCount());

        // Option 3 on an unlocked app locks it. That adds a locked-app entry, sets isLocked on the
        // desktop row, adds one row under the R.string.locked_apps folder and shows the lock badge
        // on the drawer cell.
        popupOption(drawer, "Mail", 3);
        assertEquals("Mail", new LockedAppDao().getAll().get(0).name);
        assertTrue(reload(onDesktop).isLocked);
        assertEquals(1, DesktopItemRecord.getAllData(ctx.getString(R.string.locked_apps), "ASC").size());
        assertEquals(View.VISIBLE, ((View) icon(laidOut(drawer), "Mail").getParent()).findViewById(R.id.iv_locked_icon).getVisibility());

        // a locked app asks for the PIN before it opens
        icon(drawer, "Mail").performClick();
        // Nothing starts until the PIN is entered.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        enterPin("1234");
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        openDrawer(main);
        // Option 3 on a locked app unlocks it after the PIN and undoes all three stores.
        popupOption(drawer, "Mail", 3);
        enterPin("1234");
        assertTrue(new LockedAppDao().getAll().isEmpty());
        assertFalse(reload(onDesktop).isLocked);
        assertTrue(DesktopItemRecord.getAllData(ctx.getString(R.string.locked_apps), "ASC").isEmpty());
    }

    @Test
    public void wrongPinChangesNothing() {
        // Mail is locked directly through the DAO, so no popup is needed to set it up.
        new LockedAppDao().save("Mail", "com.example.mail", true);
        MainActivity main = startApp();
        RecyclerView drawer = openDrawer(main);
        icon(drawer, "Mail").performClick();
        // A wrong PIN shows the wrong_pin toast and starts nothing.
        enterPin("9999");
        assertEquals(ctx.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);

        // Unlocking with a wrong PIN leaves the single locked entry in place.
        popupOption(laidOut(drawer), "Mail", 3);
        enterPin("0000");
        assertEquals(1, new LockedAppDao().getAll().size());
    }

    /** Starts AppsListActivity the way FolderItemMenu2.addApps does, ticks apps, Done. */
    private AppsListActivity addApps(MainActivity main, String folder, String... labels) {
        // isAddApps, folderName and pageNo tell AppsListActivity which folder page to fill.
        Intent addApps = new Intent(main, AppsListActivity.class).putExtra("isAddApps", true)
                .putExtra("folderName", folder).putExtra("pageNo", 0);
        main.startActivityForResult(addApps, 41);
        // Robolectric only records startActivityForResult, so the list activity is built by hand
        // from the recorded intent and its result is fed back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<AppsListActivity> controller = Robolectric.buildActivity(AppsListActivity.class, started.intent).setup().visible();
        AppsListActivity list = controller.get();
        RecyclerView rv = laidOut(list.findViewById(R.id.rv_apps));
        for (String label : labels) {
            int pos = labels(rv).indexOf(label);
            ((CheckBox) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.cb_apps)).setChecked(true);
        }
        // The adapter's mPicasso object is read before destroy, so its shutdown flag can be
        // checked afterwards.
        Object icons = ReflectionHelpers.getField(rv.getAdapter(), "mPicasso");
        list.findViewById(R.id.tv_done).performClick();
        assertTrue(list.isFinishing());
        controller.destroy();
        assertTrue("the screen's icon loader goes with it", (Boolean) ReflectionHelpers.getField(icons, "shutdown"));
        // Handing the list's result code and intent back to MainActivity is the step that stores
        // the picked apps.
        shadowOf(main).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return list;
    }

    @Test
    public void addTwoAppsToAFolder() {
        MainActivity main = startApp();
        addApps(main, "Work", "Clock", "Notes");
        // Two picked apps become two AppIcon rows on page 0 of the Work folder, Clock first.
        List<DesktopItemRecord> rows = DesktopItemRecord.getAllPageData("Work", "ASC", 0);
        assertEquals(2, rows.size());
        assertEquals("com.example.clock", rows.get(0).pkg);
        assertEquals("AppIcon", rows.get(1).type);
    }

    @Test
    public void uninstallRemovesTheDesktopRows() throws Exception {
        // Mail sits on the desktop and in the Work folder, and uninstalling must clear both.
        DesktopItemRecord onDesktop = desktopRow("com.example.mail", "Desktop");
        desktopRow("com.example.mail", "Work");
        MainActivity main = startApp();
        RecyclerView drawer = openDrawer(main);
        // Option 4 starts ACTION_DELETE for the package URI; it removes nothing itself.
        popupOption(drawer, "Mail", 4);
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mail", uninstall.getDataString());

        // the system removes the package
        Multimap<UserHandle, LauncherActivityInfo> activities = ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "activityList");
        activities.values().removeIf(info -> info.getComponentName().getPackageName().equals("com.example.mail"));
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")));
        idle();

        // The desktop row turns into an empty slot, keeping its cell, while the folder row is
        // deleted outright.
        assertEquals("AppEmpty", reload(onDesktop).type);
        assertTrue(DesktopItemRecord.getAllData("Work", "ASC").isEmpty());
        assertEquals(2, laidOut(drawer).getAdapter().getItemCount());
        // appToBeDeleted is cleared once the removal has been handled.
        assertTrue(main.appToBeDeleted == null);
    }

    private AppsListActivity pickApp(MainActivity main, String label) {
        // Takes the intent just started for a result by a taskbar slot or popup row, taps the app
        // with that label in the list, and returns the result to MainActivity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        AppsListActivity list = Robolectric.buildActivity(AppsListActivity.class, started.intent).setup().visible().get();
        RecyclerView rv = laidOut(list.findViewById(R.id.rv_apps));
        rv.findViewHolderForAdapterPosition(labels(rv).indexOf(label)).itemView.performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        return list;
    }

    @Test
    public void changeATaskbarSlotAndRestart() {
        ActivityController<MainActivity> controller = startController();
        MainActivity main = controller.get();
        LinearLayout slots = main.findViewById(R.id.ll_taskbar_apps);
        // Tapping slot 0 asks for an app; the chosen label becomes the slot's content description.
        slots.getChildAt(0).performClick();
        pickApp(main, "Clock");
        assertEquals("Clock", slots.getChildAt(0).getContentDescription());

        slots.getChildAt(0).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView options = laidOut((RecyclerView) popup.getContentView());
        // The slot's long-press menu has three rows, and row 1 picks a replacement app.
        assertEquals(3, options.getAdapter().getItemCount());
        options.findViewHolderForAdapterPosition(1).itemView.performClick();
        pickApp(main, "Notes");

        // Destroying the activity and starting again checks that the slot choice is stored, not
        // only held in the view.
        controller.pause().stop().destroy();
        MainActivity again = startApp();
        LinearLayout restored = again.findViewById(R.id.ll_taskbar_apps);
        assertEquals("Notes", restored.getChildAt(0).getContentDescription());
        restored.getChildAt(0).performClick();
        assertEquals("com.example.notes", shadowOf(again).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void newlyInstalledAppGoesOnTheDesktopOnlyWhileTheSettingIsOn() throws Exception {
        MainActivity main = startApp();
        // With the create-shortcut setting off, a newly added package gets no desktop row.
        install("com.example.maps", "Maps");
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")));
        idle();
        assertTrue(DesktopItemRecord.getItemByPkg("Desktop", "com.example.maps", true).isEmpty());

        // With the setting on, the next added package gets one AppIcon row on page 0, and the live
        // page's mViews shows it without a restart.
        AppPrefs.setCreateAppsShortcutEnable(ctx, true);
        install("com.example.chat", "Chat");
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        idle();
        List<DesktopItemRecord> rows = DesktopItemRecord.getItemByPkg("Desktop", "com.example.chat", true);
        assertEquals(1, rows.size());
        assertEquals("AppIcon", rows.get(0).type);
        assertEquals(0, rows.get(0).pageNo);
        assertTrue(main.desktopView.mViews.stream().anyMatch(item -> "com.example.chat".equals(item.pkg)));
    }

    @Test
    public void hiddenAppsShowOnlyWhenAskedFor() {
        // InstalledApps.load leaves hidden apps out unless the show-hidden setting is on; then
        // they are listed and flagged, with Clock first by label.
        new HiddenAppDao().save("Clock", "com.example.clock", true);
        assertEquals(2, InstalledApps.load(ctx).apps.size());
        AppPrefs.setShowHiddenApps(ctx, true);
        InstalledApps all = InstalledApps.load(ctx);
        assertEquals(3, all.apps.size());
        assertTrue(all.apps.get(0).isHidden);
    }

    @Test
    public void aFolderTakesAtMostTwentyApps() {
        // Folder Full already has 19 rows, so of the two apps picked only one fits the 20-app
        // limit and the folder_full toast appears.
        for (int i = 0; i < 19; i++) desktopRow("com.example.app" + i, "Full");
        MainActivity main = startApp();
        addApps(main, "Full", "Clock", "Notes");
        assertEquals(20, DesktopItemRecord.getAllPageData("Full", "ASC", 0).size());
        assertEquals(ctx.getString(R.string.folder_full), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockDeletesTheLockedAppsRow() {
        DesktopItemRecord onDesktop = desktopRow("com.example.mail", "Desktop");
        desktopRow("com.example.mail", "Locked Apps");
        // Lock and unlock are called directly, and the fourth argument picks lock (true) or unlock
        // (false); unlocking must delete the Locked Apps row as well as clear isLocked.
        DesktopItemUtils.lockUnlockDesktopApp("Desktop", "com.example.mail", true, true);
        assertEquals(1, DesktopItemRecord.getAllData("Locked Apps", "ASC").size());
        DesktopItemUtils.lockUnlockDesktopApp("Desktop", "com.example.mail", true, false);
        assertTrue(DesktopItemRecord.getAllData("Locked Apps", "ASC").isEmpty());
        assertFalse(reload(onDesktop).isLocked);
    }
}
