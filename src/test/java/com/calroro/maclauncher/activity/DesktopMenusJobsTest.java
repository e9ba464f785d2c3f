/*
 * Drives the launcher's desktop through Robolectric the way a user would, then checks both what is
 * shown and what is stored in the DesktopItemRecord table. Each test seeds rows with put and
 * emptyUpTo, and preferences through AppPrefs, before startApp, because the activity builds its
 * pages from them when it starts. Gestures are turned into MotionEvents at window coordinates and
 * sent to the current page or the decor view. Menus and rows are found by their shown text, so a
 * label change breaks these tests. Every gesture is followed by idling the main looper, so that
 * posted work has run before anything is asserted.
 */
package com.calroro.maclauncher.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.activeandroid.query.Select;
import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import database.LockedAppDao;
import desktop.CustomViews.FolderView;
import desktop.CustomViews.TopViewDrawing;

/** Desktop menus, pages, item menus, folders, system icons and dragging, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class DesktopMenusJobsTest {
    /**
     * Used as the number of empty slots expected on a fresh or fully cleared page.
     */
    private static final int CELLS = 30; // the default 5x6 grid
    /**
     * One application context serves the preferences, the shadow package manager and the camera
     * service for the whole test.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds the splash with a launcher intent and idles 4 s so that it starts MainActivity, then
     * builds that activity from the same intent; visible() gives the views a layout, so window
     * coordinates mean something. It can be called again to restart from the stored rows.
     */
    private MainActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle(4000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle(1000);
        // Each pass pops one entry from both started-activity lists and stops once the for-result
        // list is empty.
        while (started(main) != null) {
            // the splash's start of MainActivity is not a result of these jobs
        }
        return main;
    }

    /**
     * Runs the main looper's tasks that fall due within ms, which lets handlers, delayed callbacks
     * and animations finish.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * One touch event at window (x, y), sent to target: the current page, or the window (whose file
     * explorer button and volume bar lie over the page's top row).
     */
    private static void touch(View target, int action, float[] at, long down) {
        // dispatchTouchEvent takes coordinates relative to the view, so the view's window origin
        // is subtracted: a page at (0, 100) touched at (50, 300) gets (50, 200).
        int[] origin = new int[2];
        target.getLocationInWindow(origin);
        // Every event of one gesture must carry the same down time, which the callers pass in; the
        // meta state is 0.
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                at[0] - origin[0], at[1] - origin[1], 0));
    }

    /**
     * Window coordinates of the view's centre: a 100 x 60 view at (40, 200) gives (90, 230).
     */
    private static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    /**
     * DOWN then UP with no wait in between, well under the long-press timeout, so it counts as a
     * click; the 400 ms idle lets the click's work run.
     */
    private static void tap(MainActivity main, float[] at) {
        long down = SystemClock.uptimeMillis();
        touch(main.desktopView, MotionEvent.ACTION_DOWN, at, down);
        touch(main.desktopView, MotionEvent.ACTION_UP, at, down);
        idle(400);
    }

    /**
     * Holding for the long-press timeout plus 100 ms makes the long-press callback fire before the
     * UP arrives.
     */
    private static void longPress(MainActivity main, float[] at) {
        long down = SystemClock.uptimeMillis();
        touch(main.desktopView, MotionEvent.ACTION_DOWN, at, down);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        touch(main.desktopView, MotionEvent.ACTION_UP, at, down);
        idle(200);
    }

    /**
     * Depth-first; isShown also checks the ancestors, so views inside hidden menus or windows are
     * never collected.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v) && v.isShown()) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    /**
     * contentEquals compares any CharSequence, so styled text also matches; returns the first
     * match in tree order, or null.
     */
    private static TextView shown(View root, String text) {
        for (TextView tv : find(root, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    /** Taps the row labelled text of the menu or panel shown last. */
    private static void row(MainActivity main, String text) {
        // The open menu or panel is taken to be the page's last child; the row tapped is the
        // label's parent, not the label.
        TextView label = shown(main.desktopView.getChildAt(main.desktopView.getChildCount() - 1), text);
        assertNotNull(text + " shown", label);
        tap(main, center((View) label.getParent()));
    }

    /** Long-presses the page's last cell (empty in all tests) for the desktop menu, then taps these rows. */
    private static void menu(MainActivity main, int... rows) {
        float[] c = center(main.desktopView);
        longPress(main, new float[]{c[0] + 100, c[1] + 150});
        View menu = main.desktopView.getChildAt(main.desktopView.getChildCount() - 1);
        // Even when opened from the bottom cell, the menu must fit inside the page.
        assertTrue("on the page", menu.getY() + menu.getHeight() <= main.desktopView.getHeight());
        // Rows are tapped in order, so each one can open the next panel, for example Customize and
        // then Themes.
        for (int text : rows) {
            row(main, main.getString(text));
        }
    }

    /** The latest activity started for a result (taken from both lists of started activities). */
    private static IntentForResult started(MainActivity main) {
        // The plain entry is dropped so that the two lists stay in step; the result is null when
        // nothing was started for a result.
        shadowOf(main).getNextStartedActivity();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Rows are saved in call order, and the tests rely on that order for placement. Only packages
     * starting with "com." get an infoName, so put("Games", "AppIcon", "Clock",
     * "com.example.clock", 0) stores "com.example.clock.Main", while "launcher_flash" stores null.
     * Folder types get the "filetype_dir" resource name.
     */
    private static DesktopItemRecord put(String parent, String type, String label, String pkg, int page) {
        DesktopItemRecord r = new DesktopItemRecord();
        r.parentFolder = parent;
        r.type = type;
        r.label = label;
        r.pkg = pkg;
        r.infoName = pkg == null || !pkg.startsWith("com.") ? null : pkg + ".Main";
        r.resIdName = type.endsWith("FolderIcon") ? "filetype_dir" : null;
        r.pageNo = page;
        r.isCurrentUser = true;
        r.save();
        return r;
    }

    /**
     * Counts only rows whose parent is "Desktop" on that page and adds AppEmpty rows until there
     * are `rows` of them; on an empty table, emptyUpTo(0, 5) adds five and fills the first grid
     * row.
     */
    private static void emptyUpTo(int page, int rows) {
        while (DesktopItemRecord.getAllPageData("Desktop", "ASC", page).size() < rows) {
            put("Desktop", "AppEmpty", "", null, page);
        }
    }

    /**
     * A fresh read by Id, which returns null once the row has been deleted; the Remove checks
     * depend on that.
     */
    private static DesktopItemRecord reload(DesktopItemRecord r) {
        return new Select().from(DesktopItemRecord.class).where("Id = ?", r.getId()).executeSingle();
    }

    /**
     * Registers pkg + ".Main" with the shadow package manager, matching the infoName that put
     * stores, so launches resolve.
     */
    private void install(String... pkgs) {
        for (String pkg : pkgs) {
            shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
        }
    }

    private static ComponentName main(String pkg) {
        return new ComponentName(pkg, pkg + ".Main");
    }

    /** The shown cell labelled text, or null. */
    private static View cell(MainActivity main, String text) {
        // The cell view is the label's grandparent.
        TextView label = shown(main.desktopView, text);
        return label == null ? null : (View) label.getParent().getParent();
    }

    /** Long-presses the cell labelled label (which starts nothing) and taps its menu's row. */
    private static void itemRow(MainActivity main, String label, String rowText) {
        // Asserting that nothing started proves the long press did not also act as a tap.
        longPress(main, center(cell(main, label)));
        assertNull("a long press starts nothing", shadowOf(main).getNextStartedActivity());
        row(main, rowText);
    }

    /** Types text into the latest name or PIN dialog and presses its positive button. */
    private static void typeAndOk(String text) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_userName)).setText(text);
        // The same et_userName field serves both name and PIN dialogs.
        yes();
    }

    private static void yes() {
        // Always acts on the latest dialog; the idle lets the database and view updates finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    /** DesktopShortcutDialog from the desktop menu: clicks the toggles and presses OK. */
    private static void desktopIcons(MainActivity main, int... toggles) {
        // Each click flips a box, so clicking the same id twice leaves it as it was.
        menu(main, R.string.desktop_icons);
        for (int id : toggles) {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        }
        yes();
    }

    private static String windowTitle(MainActivity main) {
        // Needs an open folder window; it reads the window's title label.
        return ((TextView) main.desktopView.appFolderWindow.getMenu().findViewById(R.id.item_lable)).getText().toString();
    }

    private static void closeWindow(MainActivity main) {
        // Taps the window's cross and asserts that the window reference is cleared.
        tap(main, center(main.desktopView.appFolderWindow.getMenu().findViewById(R.id.cross_btn)));
        assertNull(main.desktopView.appFolderWindow);
    }

    /** Window coordinates of the i-th icon of the open folder window (rows of 4, 65 dp icon + 2 x 25 dp). */
    private static float[] iconInWindow(MainActivity main, int i) {
        // For a folder 400 px wide, i = 5 lies in column 1 and row 1, so x = left + 150 and y =
        // top + 1.5 × the 115 dp row height in pixels.
        FolderView folder = main.desktopView.appFolderWindow.getMenu().findViewById(R.id.folderView);
        int[] at = new int[2];
        folder.getLocationInWindow(at);
        float h = DesktopItemUtils.convertDpToPixel(main, 115);
        return new float[]{at[0] + folder.getWidth() / 4f * (i % 4 + 0.5f), at[1] + h * (i / 4 + 0.5f)};
    }

    private CameraManager cameraWithFlash() {
        // Camera "0" reports an available flash; the manager is returned so tests can read its
        // torch mode.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(ctx.getSystemService(CameraManager.class)).addCamera("0", flash);
        return ctx.getSystemService(CameraManager.class);
    }

    /**
     * Walks every panel of the desktop menu and checks each one's request code, intent extra,
     * dialog or preference effect.
     */
    @Test
    public void desktopMenu_eachPanelRowReachesItsResult() throws Exception {
        MainActivity main = startApp();
        // Each triple is {row, request code, tab_pos}; -1 means the intent carries no tab_pos,
        // because -1 is the default read back.
        int[][] customize = {{R.string.themes, 20, 0}, {R.string.more_apps, 24, 2}, {R.string.colors, 19, -1}};
        for (int[] r : customize) {
            menu(main, R.string.customize, r[0]);
            IntentForResult next = started(main);
            assertEquals(r[1], next.requestCode);
            assertEquals(r[2], next.intent.getIntExtra("tab_pos", -1));
            // After a choice, the desktop menu's rows are no longer shown.
            assertNull("menus closed", shown(main.desktopView, main.getString(R.string.desktop_icons)));
        }
        // The lock screen is started without a result, so it is read from the plain list.
        menu(main, R.string.customize, R.string.lock_screen);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("tab_pos", -1));

        menu(main, R.string.wallpapers, R.string.camera);
        assertEquals(2404, started(main).requestCode);
        menu(main, R.string.wallpapers, R.string.wallpapers);
        assertEquals(22, started(main).requestCode);
        menu(main, R.string.wallpapers, R.string.gallery);
        assertEquals("storage asked first", 40, started(main).requestCode);
        // Grants the permissions, then calls the activity's callback with two grants, the way the
        // system would after the prompt.
        shadowOf(main.getApplication()).grantPermissions(MainActivity.STORAGE_PERMISSION);
        main.onRequestPermissionsResult(40, MainActivity.STORAGE_PERMISSION,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        IntentForResult gallery = started(main);
        assertEquals(200, gallery.requestCode);
        // A real 4 x 4 PNG gives the picked Uri something to decode.
        File picture = new File(ctx.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK for the gallery request with the file's Uri.
        shadowOf(main).receiveResult(gallery.intent, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());

        menu(main, R.string.add_widgets, R.string.launcher);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cb_battery_widget));
        menu(main, R.string.add_widgets, R.string.system);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof ListView);

        // The flag is set first, so seeing it cleared shows the refresh confirmation ran the grid
        // refresh.
        AppPrefs.setRefreshGrid(ctx, true);
        menu(main, R.string.refresh_desktop);
        assertEquals(main.getString(R.string.confirm_refresh_desktop),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        yes();
        assertFalse("refreshGridSize ran", AppPrefs.getRefreshGrid(ctx));
    }

    /**
     * Adding a page stores 30 empty slots for it; removing it deletes its rows and leaves page 0
     * untouched; removing the last page is refused.
     */
    @Test
    public void pages_addOneThenRemoveIt() {
        MainActivity main = startApp();
        menu(main, R.string.desktop_pages, R.string.add_page);
        assertEquals(2, AppPrefs.getPageCount(ctx));
        assertEquals(2, main.view_pager_desktop.getAdapter().getCount());
        assertEquals(CELLS, DesktopItemRecord.getEmptySlots("Desktop", 1).size());

        // desktopView must follow the pager's current page, or the removal would act on page 0.
        main.view_pager_desktop.setCurrentItem(1);
        idle(500);
        assertSame(main.desktopViewPagerAdapter.views.get(1), main.desktopView);
        menu(main, R.string.desktop_pages, R.string.remove_page);
        assertEquals("Confirm Remove Page", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        yes();
        assertEquals(1, AppPrefs.getPageCount(ctx));
        assertEquals(1, main.view_pager_desktop.getAdapter().getCount());
        assertEquals(0, main.view_pager_desktop.getCurrentItem());
        assertTrue(DesktopItemRecord.getAllPageData("Desktop", "ASC", 1).isEmpty());
        assertEquals(CELLS, DesktopItemRecord.getEmptySlots("Desktop", 0).size());

        // With one page left, removal only shows a toast.
        menu(main, R.string.desktop_pages, R.string.remove_page);
        assertEquals("Minimum desktop page limit reached", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Exercises each item menu (app, folder, system icon, locked-apps folder) and checks the
     * stored row after each row is chosen.
     */
    @Test
    public void itemMenus_actOnTheirStoredRows() {
        install("com.example.mail", "com.example.clock");
        CameraManager camera = cameraWithFlash();
        // Four Desktop items after five empties, then padding to 30, gives 26 empty cells; Clock
        // and Notes belong to folders and are not counted.
        emptyUpTo(0, 5); // the items fill the second grid row
        DesktopItemRecord mail = put("Desktop", "AppIcon", "Mail", "com.example.mail", 0);
        DesktopItemRecord games = put("Desktop", "AppFolderIcon", "Games", null, 0);
        put("Games", "AppIcon", "Clock", "com.example.clock", 0);
        DesktopItemRecord flash = put("Desktop", "SystemIcon", "Flash", "launcher_flash", 0);
        DesktopItemRecord locked = put("Desktop", "LockedAppFolderIcon", "Locked Apps", "launcher_app_locked", 0);
        DesktopItemRecord notes = put("Locked Apps", "AppIcon", "Notes", "com.example.notes", 0);
        // A locked app needs both the row flag and a LockedAppDao entry.
        notes.isLocked = true;
        notes.save();
        new LockedAppDao().save("Notes", "com.example.notes", true);
        emptyUpTo(0, CELLS);
        AppPrefs.setAppPin(ctx, "1234");
        MainActivity main = startApp();

        itemRow(main, "Mail", "Open");
        assertEquals(main("com.example.mail"), shadowOf(main).getNextStartedActivity().getComponent());
        itemRow(main, "Mail", "Rename");
        typeAndOk("Post");
        assertEquals("Post", reload(mail).rename);
        itemRow(main, "Post", "Change Icon");
        // With no theme applied, Change Icon on an app shows only a toast.
        assertEquals(main.getString(R.string.apply_theme_first), ShadowToast.getTextOfLatestToast());
        itemRow(main, "Post", "Uninstall");
        assertEquals("package:com.example.mail", shadowOf(main).getNextStartedActivity().getDataString());
        itemRow(main, "Post", "Remove");
        assertNull(cell(main, "Post"));
        // Removing Mail turns its cell empty: 26 + 1 = 27 = CELLS - 3.
        assertEquals("the cell is stored empty", CELLS - 3, DesktopItemRecord.getEmptySlots("Desktop", 0).size());

        itemRow(main, "Games", "Change Icon");
        ((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 2, 2);
        idle(500);
        assertEquals(2, reload(games).folderIconIndex);
        itemRow(main, "Games", "Add Apps");
        IntentForResult add = started(main);
        assertEquals(41, add.requestCode);
        assertEquals("Games", add.intent.getStringExtra("folderName"));
        itemRow(main, "Games", "Open");
        assertEquals("Games", windowTitle(main));
        longPress(main, iconInWindow(main, 0)); // an app in a folder window: FolderItemMenu
        row(main, "Remove");
        assertTrue(DesktopItemRecord.getAllPageData("Games", "ASC", 0).isEmpty());
        closeWindow(main);
        itemRow(main, "Games", "Remove");
        assertNull(reload(games));
        assertNull(cell(main, "Games"));

        itemRow(main, "Flash", "Open");
        assertTrue(shadowOf(camera).getTorchMode("0"));
        itemRow(main, "Flash", "Remove");
        assertNull(reload(flash));

        // Opening shows the Locked Apps window; the correct PIN then clears the DAO and every row
        // inside that folder.
        itemRow(main, "Locked Apps", "Open");
        assertEquals("Locked Apps", windowTitle(main));
        closeWindow(main);
        itemRow(main, "Locked Apps", "Unlock Apps");
        typeAndOk("1234");
        assertTrue(new LockedAppDao().getAll().isEmpty());
        assertTrue(DesktopItemRecord.getAllData("Locked Apps", "ASC").isEmpty());
        itemRow(main, "Locked Apps", "Remove");
        // Unlike Games and Flash, whose rows are deleted, the Locked Apps folder's row stays as an
        // AppEmpty cell.
        assertEquals("AppEmpty", reload(locked).type);
        assertEquals(CELLS, DesktopItemRecord.getEmptySlots("Desktop", 0).size());
    }

    /**
     * A tap on the second icon of an open folder window launches that app and leaves the window
     * open.
     */
    @Test
    public void folderWindow_tapAnAppOpensIt() {
        install("com.example.clock", "com.example.notes");
        emptyUpTo(0, 5);
        put("Desktop", "AppFolderIcon", "Games", null, 0);
        put("Games", "AppIcon", "Clock", "com.example.clock", 0);
        put("Games", "AppIcon", "Notes", "com.example.notes", 0);
        emptyUpTo(0, CELLS);
        MainActivity main = startApp();

        tap(main, center(cell(main, "Games")));
        tap(main, iconInWindow(main, 1));
        assertEquals(main("com.example.notes"), shadowOf(main).getNextStartedActivity().getComponent());
        assertEquals("the window stays open", "Games", windowTitle(main));
    }

    /**
     * A locked app asks for the PIN from its icon, its Open row and the Locked Apps window; a
     * wrong PIN shows a toast and starts nothing.
     */
    @Test
    public void lockedApp_asksForThePinOnItsIconItsOpenRowAndInTheLockedAppsWindow() {
        install("com.example.mail");
        emptyUpTo(0, 5);
        DesktopItemRecord mail = put("Desktop", "AppIcon", "Mail", "com.example.mail", 0);
        put("Desktop", "LockedAppFolderIcon", "Locked Apps", "launcher_app_locked", 0);
        DesktopItemRecord inWindow = put("Locked Apps", "AppIcon", "Mail", "com.example.mail", 0);
        // Both the desktop icon and the copy inside the window are flagged, so every path reaches
        // the PIN check.
        for (DesktopItemRecord r : new DesktopItemRecord[]{mail, inWindow}) {
            r.isLocked = true;
            r.save();
        }
        new LockedAppDao().save("Mail", "com.example.mail", true);
        emptyUpTo(0, CELLS);
        AppPrefs.setAppPin(ctx, "1234");
        MainActivity main = startApp();

        tap(main, center(cell(main, "Mail")));
        assertNull(shadowOf(main).getNextStartedActivity());
        typeAndOk("9999");
        assertEquals(main.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, center(cell(main, "Mail")));
        typeAndOk("1234");
        assertEquals(main("com.example.mail"), shadowOf(main).getNextStartedActivity().getComponent());

        itemRow(main, "Mail", "Open");
        typeAndOk("1234");
        assertEquals(main("com.example.mail"), shadowOf(main).getNextStartedActivity().getComponent());

        tap(main, center(cell(main, "Locked Apps")));
        tap(main, iconInWindow(main, 0));
        assertNull(shadowOf(main).getNextStartedActivity());
        typeAndOk("1234");
        assertEquals(main("com.example.mail"), shadowOf(main).getNextStartedActivity().getComponent());
    }

    /**
     * Seven ticked icons take seven cells (30 - 7 = 23); unticking Flash frees one again (24).
     */
    @Test
    public void desktopIcons_addAllSevenTapEachThenRemoveOne() {
        CameraManager camera = cameraWithFlash();
        MainActivity main = startApp();
        desktopIcons(main, R.id.cb_theme, R.id.cb_settings, R.id.cb_wallpaper, R.id.cb_locked_apps,
                R.id.cb_hidden_apps, R.id.cb_flash, R.id.cb_booster);
        assertEquals(CELLS - 7, DesktopItemRecord.getEmptySlots("Desktop", 0).size());

        // Each pair is {label resource, request code}; 0 stands for the literal label "Theme".
        int[][] screens = {{0, 20}, {R.string.launcher_settings, MainActivity.REQUEST_LAUNCHER_SETTINGS}, {R.string.wallpapers, 22}};
        for (int[] s : screens) {
            tap(main, center(cell(main, s[0] == 0 ? "Theme" : main.getString(s[0]))));
            assertEquals(s[1], started(main).requestCode);
        }
        for (int folder : new int[]{R.string.locked_apps, R.string.hidden_apps}) {
            tap(main, center(cell(main, main.getString(folder))));
            assertEquals(main.getString(folder), windowTitle(main));
            closeWindow(main);
        }
        // Tapping Flash twice turns the torch on and then off.
        tap(main, center(cell(main, "Flash")));
        assertTrue(shadowOf(camera).getTorchMode("0"));
        tap(main, center(cell(main, "Flash")));
        assertFalse(shadowOf(camera).getTorchMode("0"));
        tap(main, center(cell(main, "Booster")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Free RAM: "));

        desktopIcons(main, R.id.cb_flash);
        assertTrue(DesktopItemRecord.getItemByLabel("Flash", "Desktop", "SystemIcon", 0).isEmpty());
        assertNull(cell(main, "Flash"));
        assertEquals(CELLS - 6, DesktopItemRecord.getEmptySlots("Desktop", 0).size());
    }

    /**
     * Names of existing folders and "Desktop" are refused; renaming a folder moves the apps stored
     * under its old name.
     */
    @Test
    public void createFolder_thenRenameItWithItsApps() {
        MainActivity main = startApp();
        for (String name : new String[]{"Work", "Work", "Desktop"}) { // the last two are refused
            menu(main, R.string.create_folder);
            typeAndOk(name);
        }
        assertEquals(main.getString(R.string.write_another_folder_name), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DesktopItemRecord.getItemsByType("AppFolderIcon").size());
        assertNotNull(cell(main, "Work"));
        // The apps are stored directly under "Work" after the folder exists, so the rename has
        // rows to move.
        put("Work", "AppIcon", "Clock", "com.example.clock", 0);
        put("Work", "AppIcon", "Notes", "com.example.notes", 0);

        itemRow(main, "Work", "Rename");
        typeAndOk("Office");
        assertEquals("Office", DesktopItemRecord.getItemsByType("AppFolderIcon").get(0).label);
        assertEquals(2, DesktopItemRecord.getAllPageData("Office", "ASC", 0).size());
        assertTrue(DesktopItemRecord.getAllData("Work", "ASC").isEmpty());
        assertNotNull(cell(main, "Office"));
    }

    /**
     * A drag moves the stored position to the target cell, and a desktop refresh and an app
     * restart both keep it.
     */
    @Test
    public void dragAnIconToAnEmptyCell_keepsItsPlaceAfterRefreshDesktopAndRestart() {
        install("com.example.mail");
        emptyUpTo(0, 5);
        DesktopItemRecord mail = put("Desktop", "AppIcon", "Mail", "com.example.mail", 0);
        emptyUpTo(0, CELLS);
        MainActivity main = startApp();
        // With five columns, Mail is at child 5 (row 1, column 0), and 5 + 3 = 8 is row 1, column
        // 3.
        View to = main.desktopView.getChildAt(8); // the empty cell three columns right
        float[] a = center(cell(main, "Mail")), b = center(to);
        View window = main.getWindow().getDecorView(); // through the pager, which must not take a sideways drag
        long down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, a, down);
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // A sideways move halfway there must show the TopViewDrawing overlay, which proves a drag
        // started.
        touch(window, MotionEvent.ACTION_MOVE, new float[]{(a[0] + b[0]) / 2, a[1]}, down);
        assertFalse(find(main.desktopView, TopViewDrawing.class, new ArrayList<>()).isEmpty());
        touch(window, MotionEvent.ACTION_MOVE, b, down);
        touch(window, MotionEvent.ACTION_UP, b, down);
        idle(500);
        // The stored xP and yP are the target cell's left and top.
        assertEquals(to.getLeft(), reload(mail).xP);
        assertEquals(to.getTop(), reload(mail).yP);
        menu(main, R.string.refresh_desktop);
        yes();
        assertEquals(to.getLeft(), reload(mail).xP);
        assertEquals(to.getTop(), cell(main, "Mail").getTop());

        // The second activity lays out the page from the stored rows alone.
        MainActivity restarted = startApp();
        assertEquals(to.getLeft(), cell(restarted, "Mail").getLeft());
        assertEquals(to.getTop(), cell(restarted, "Mail").getTop());
    }

    // rules

    @Test
    public void shortcutBudget_isThePagesEmptyCells() {
        // The page holds only two cells, both empty, so three icons exceed the budget.
        emptyUpTo(0, 2);
        MainActivity main = startApp();
        desktopIcons(main, R.id.cb_theme, R.id.cb_settings, R.id.cb_wallpaper);
        assertEquals(main.getString(R.string.shortcut_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(DesktopItemRecord.getItemsByType("SystemIcon").isEmpty());

        // cb_theme is clicked twice and stays unticked, so only Settings and Wallpaper are added
        // and fill both cells.
        desktopIcons(main, R.id.cb_theme, R.id.cb_theme, R.id.cb_settings, R.id.cb_wallpaper);
        assertEquals(2, DesktopItemRecord.getItemsByType("SystemIcon").size());
        assertTrue(DesktopItemRecord.getEmptySlots("Desktop", 0).isEmpty());
        desktopIcons(main, R.id.cb_settings, R.id.cb_flash); // an unticked icon frees its cell
        assertNull(cell(main, main.getString(R.string.launcher_settings)));
        assertNotNull(cell(main, "Flash"));
    }

    /**
     * Removing the middle of three pages deletes its folder and moves page 2's folder and its apps
     * to page 1.
     */
    @Test
    public void removingAPage_renumbersTheLaterPages() {
        // Each page gets folder P<page> holding one Clock on the same page number.
        AppPrefs.setPageCount(ctx, 3);
        for (int page = 0; page < 3; page++) {
            put("Desktop", "AppFolderIcon", "P" + page, null, page);
            put("P" + page, "AppIcon", "Clock", "com.example.clock", page);
        }
        MainActivity main = startApp();
        main.view_pager_desktop.setCurrentItem(1);
        idle(500);
        menu(main, R.string.desktop_pages, R.string.remove_page);
        yes();

        assertEquals(2, main.view_pager_desktop.getAdapter().getCount());
        assertEquals(1, DesktopItemRecord.getItemByLabel("P2", "Desktop", "AppFolderIcon", 1).size());
        assertEquals(1, DesktopItemRecord.getAllPageData("P2", "ASC", 1).size());
        assertTrue(DesktopItemRecord.getItemsByType("AppFolderIcon").stream().noneMatch(r -> r.label.equals("P1")));
        assertTrue(DesktopItemRecord.getAllPageData("Desktop", "ASC", 2).isEmpty());
        // The adapter's view at index 1 now shows P2 first.
        assertEquals("P2", main.desktopViewPagerAdapter.views.get(1).mViews.get(0).label);
    }

    /**
     * Two folders share the label "Games" on pages 0 and 1; renaming the one on page 0 moves only
     * page 0's app.
     */
    @Test
    public void renamingAFolder_movesOnlyItsOwnPagesApps() {
        AppPrefs.setPageCount(ctx, 2);
        emptyUpTo(0, 5);
        for (int page = 0; page < 2; page++) {
            put("Desktop", "AppFolderIcon", "Games", null, page);
            put("Games", "AppIcon", "Clock", "com.example.clock", page);
        }
        MainActivity main = startApp();
        itemRow(main, "Games", "Rename");
        typeAndOk("Fun");
        assertEquals(1, DesktopItemRecord.getAllPageData("Fun", "ASC", 0).size());
        assertEquals("page 1 keeps its folder", 1, DesktopItemRecord.getAllPageData("Games", "ASC", 1).size());
        assertEquals(1, DesktopItemRecord.getItemByLabel("Games", "Desktop", "AppFolderIcon", 1).size());
    }
}
