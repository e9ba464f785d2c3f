/*
 * Drives LauncherSettingsActivity section by section through real clicks. Helpers lay out the
 * quick-access RecyclerView, click a row or a view, idle one virtual second, and read back the
 * started intent, the latest dialog or the latest toast. Sub-screens such as HideAppSetPin,
 * UserSettingsActivity and ColorsActivity are built from the intents that were started, and their
 * results go back through receiveResult so the caller's onActivityResult runs as on a device. The
 * backup test points the Android data directory at a temporary folder linked to the app's data,
 * and installs an in-test documents provider plus a security manager that refuses the process exit
 * the restore ends with.
 */
package com.calroro.maclauncher.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.provider.*;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.settings.SettingsSearchAdapter;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import database.DesktopItemRecord;
import database.GestureDataDAO;

/** The settings screens' jobs, each from its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Before
    public void reset() {
        // adRequest is static and outlives each test in the shared runtime; clearing it lets the
        // grid test prove a new request is made.
        MainActivity.adRequest = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static LauncherSettingsActivity settings() {
        LauncherSettingsActivity a = Robolectric.buildActivity(LauncherSettingsActivity.class).setup().visible().get();
        idle();
        return a;
    }

    /**
     * A RecyclerView creates its rows only after measure and layout. An exact 480x1600 frame
     * leaves room for every row used, because an off-screen position would have no view holder and
     * the call would throw.
     */
    public static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static void clickRow(RecyclerView rv, int pos) {
        row(rv, pos).performClick();
        idle();
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    static String started(Activity a, int id) {
        Intent i = click(a, id);
        // For a component, every prefix up to the last dot is stripped and tab_pos appended, -1
        // when absent; for example ThemesActivity started with tab_pos 0 gives "ThemesActivity0".
        // An implicit intent gives its action.
        return i.getComponent() != null ? i.getComponent().getShortClassName().replaceAll(".*\\.", "") + i.getIntExtra("tab_pos", -1) : i.getAction();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    static void button(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    @Test
    public void sectionsSearchAndRows() {
        LauncherSettingsActivity a = settings();
        RecyclerView rv = a.findViewById(R.id.rv_quick_access);
        int[] titles = {R.string.personalization, R.string.security, R.string.system, R.string.apps, R.string.backup_restore};
        // Walking from the last section back to the first makes every click change the selection,
        // so each title check is meaningful.
        for (int i = 4; i >= 0; i--) {
            clickRow(rv, i);
            assertEquals(a.getString(titles[i]), text(a, R.id.tv_selected_item));
        }
        TextView search = a.findViewById(R.id.ac_tv_search_settings);
        // Typing a query swaps in search results. Picking the first result must jump to its
        // section, empty the field and bring back the section adapter.
        search.setText("backup");
        clickRow(rv, 0);
        assertEquals(a.getString(R.string.backup_restore), text(a, R.id.tv_selected_item));
        assertEquals("", search.getText().toString());
        assertFalse(rv.getAdapter() instanceof SettingsSearchAdapter);

        clickRow(rv, 0);
        assertEquals("WallpapersCategoryActivity-1", started(a, R.id.tv_background));
        assertEquals("ThemesActivity0", started(a, R.id.tv_select_theme));
        assertEquals("ColorsActivity-1", started(a, R.id.tv_select_color));
        clickRow(rv, 1);
        assertEquals("ThemesActivity1", started(a, R.id.tv_lock_screen));
        clickRow(rv, 2);
        assertEquals("GestureSettings-1", started(a, R.id.tv_gesture_settings));
        assertEquals(Settings.ACTION_SETTINGS, started(a, R.id.tv_system_settings));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, started(a, R.id.tv_notification_settings));
        click(a, R.id.tv_nav_keys);
        // Choosing the first option and confirming stores its label as the nav-keys choice.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hide Nav Keys & Status Bar", AppPrefs.getNavKeysSelection(a));
        ((ToggleButton) a.findViewById(R.id.cb_push_noti)).setChecked(false);
        ((ToggleButton) a.findViewById(R.id.cb_start_launcher)).setChecked(false);
        assertFalse(AppPrefs.getPushNotiEnabled(a) || AppPrefs.getStartLauncherEnabled(a));
        click(a, R.id.tv_default_launcher_settings);
        assertEquals("Default Launcher", title());
        clickRow(rv, 3);
        assertEquals("ThemesActivity2", started(a, R.id.tv_computer_launcher_apps));
        ((ToggleButton) a.findViewById(R.id.cb_add_app_shortcut)).setChecked(true);
        assertTrue(AppPrefs.getCreateAppsShortcutEnable(a));
        assertEquals(Intent.ACTION_SEND, started(a, R.id.iv_share));
        click(a, R.id.iv_rate_us);
        assertEquals("Rate Us", title());
    }

    /**
     * Types into the latest dialog's PIN field and presses OK.
     */
    static void enterPin(String pin) {
        ((EditText) dialog().findViewById(R.id.et_userName)).setText(pin);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * old is filled only in change mode, when the screen has an old-PIN field; the two new fields
     * must match for the PIN to be saved.
     */
    static void fill(HideAppSetPin pin, String old, String p1, String p2) {
        if (old != null) ((EditText) pin.findViewById(R.id.et_enter_old_pin)).setText(old);
        ((EditText) pin.findViewById(R.id.et_enter_pin)).setText(p1);
        ((EditText) pin.findViewById(R.id.et_confirm_pin)).setText(p2);
        pin.findViewById(R.id.tv_done).performClick();
    }

    @Test
    public void setPinTogglesAndChangePin() {
        LauncherSettingsActivity a = settings();
        clickRow(a.findViewById(R.id.rv_quick_access), 1);
        ToggleButton hide = a.findViewById(R.id.cb_hide_apps);
        hide.setChecked(true); // no PIN yet: asks for one
        assertFalse(hide.isChecked());
        Intent set = shadowOf(a).getNextStartedActivity();
        HideAppSetPin pin = Robolectric.buildActivity(HideAppSetPin.class, set).setup().get();
        assertEquals(a.getString(R.string.set_pin), text(pin, R.id.tv_title));
        fill(pin, null, "1234", "1234");
        // Even with a cancelled result, the label switches to change_pin, so it follows the PIN
        // that fill stored.
        shadowOf(a).receiveResult(set, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.change_pin), text(a, R.id.tv_pin_hide_app));

        // For each locked toggle, a wrong PIN turns it back off with a toast, and the right PIN
        // lets it stay on.
        for (int id : new int[]{R.id.cb_hide_apps, R.id.cb_lock_file_manager, R.id.cb_lock_launcher_enabled}) {
            ToggleButton t = a.findViewById(id);
            t.setChecked(true);
            enterPin("9999");
            assertFalse(t.isChecked());
            assertEquals("Pin is incorrect", toast());
            t.setChecked(true);
            enterPin("1234");
            assertTrue(t.isChecked());
        }
        assertTrue(AppPrefs.getShowHiddenApps(a) && AppPrefs.getLockFileManager(a) && AppPrefs.getLockLauncher(a));
        ((ToggleButton) a.findViewById(R.id.cb_lock_launcher_enabled)).setChecked(false);
        enterPin("1234");
        assertFalse(AppPrefs.getLockLauncher(a));

        pin = Robolectric.buildActivity(HideAppSetPin.class, click(a, R.id.tv_pin_hide_app)).setup().get();
        fill(pin, "1234", "5678", "5678"); // change mode: the old PIN is asked for
        assertEquals("5678", AppPrefs.getAppPin(a));
    }

    private static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        return m;
    }

    /**
     * The settings start with the request code MainActivity handles. The intent is only peeked, so
     * backTo can take the same intent and route the result to it.
     */
    private static LauncherSettingsActivity settingsFrom(MainActivity m) {
        m.startActivityForResult(new Intent(m, LauncherSettingsActivity.class), MainActivity.REQUEST_LAUNCHER_SETTINGS);
        return Robolectric.buildActivity(LauncherSettingsActivity.class, shadowOf(m).peekNextStartedActivity()).setup().get();
    }

    private static void backTo(MainActivity m, Activity a) {
        // Returns whatever result code and data the finished screen set, then idles so
        // MainActivity's reaction runs.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
    }

    @Test
    public void gridSizeAndRemoveAdsReachMainActivity() {
        MainActivity m = main();
        assertTrue(DesktopItemRecord.getAllPageData("Desktop", "ASC", 0).size() > 0);
        LauncherSettingsActivity a = settingsFrom(m);
        assertNotNull(MainActivity.adRequest); // made through updateConsentForm
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.adContainer).getVisibility()); // no ad comes
        a.findViewById(R.id.tv_grid_view).performClick();
        idle();
        // Picks a grid entry different from the current one: entry 2 when entry 0 is set,
        // otherwise entry 0, so a rebuild is forced.
        int newPos = AppPrefs.getGridPos(a) == 0 ? 2 : 0;
        shadowOf(dialog()).clickOnItem(newPos);
        idle();
        button(DialogInterface.BUTTON_POSITIVE);
        a.onBackPressed();
        assertTrue(AppPrefs.getRefreshGrid(a));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDesktopGridSizeChange", false));
        backTo(m, a);
        // Each grid_size entry is split at "x" into two numbers whose product is the cell count;
        // for example "4 x 5" gives 20. After the rebuild, the stored page and the page views hold
        // one entry per cell.
        String[] size = m.getResources().getStringArray(R.array.grid_size)[newPos].split("x");
        int cells = Integer.parseInt(size[0].trim()) * Integer.parseInt(size[1].trim());
        // MainActivity clears the refresh flag once it has rebuilt the grid.
        assertFalse(AppPrefs.getRefreshGrid(m));
        assertEquals(cells, DesktopItemRecord.getAllPageData("Desktop", "ASC", 0).size());
        assertEquals(cells, m.desktopViewPagerAdapter.views.get(0).mViews.size());

        a = settingsFrom(m);
        // The remove-ads info dialog appears on MainActivity after the result comes back, and
        // isAdRemoved stays false.
        a.findViewById(R.id.tv_remove_ads).performClick();
        backTo(m, a);
        assertEquals("Remove Ads Info", title());
        assertFalse(MainActivity.isAdRemoved);
    }

    @Test
    public void userProfile() throws Exception {
        LauncherSettingsActivity a = settings();
        Intent open = click(a, R.id.ll_user_settings);
        UserSettingsActivity u = Robolectric.buildActivity(UserSettingsActivity.class, open).setup().get();
        EditText name = u.findViewById(R.id.et_username);
        name.setText("");
        u.findViewById(R.id.tv_done).performClick();
        assertEquals("Empty", name.getError().toString());

        Intent pick = click(u, R.id.tv_camera);
        // The picker activity starts a camera capture with an output Uri. The test writes a file
        // at the matching path under the app's pictures folder, then chains the results back
        // through picker and profile, so the picker finds a file.
        Activity picker = Robolectric.buildActivity(com.github.dhaval2404.imagepicker.ImagePickerActivity.class, pick).setup().get();
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String fileName = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        File shot = new File(picker.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImagePicker/" + fileName);
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(u).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(shot.getPath(), AppPrefs.getUserPicPath(u));

        name.setText("Ada");
        u.findViewById(R.id.tv_done).performClick();
        // The profile's result code is passed to the settings, which then show the new name and
        // later report isDeviceNameUpdate.
        shadowOf(a).receiveResult(open, shadowOf(u).getResultCode(), null);
        assertEquals("Ada", text(a, R.id.tv_user_name));
        a.onBackPressed();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDeviceNameUpdate", false));
    }

    @Test
    public void pickColour() {
        MainActivity m = main();
        m.startActivityForResult(new Intent(m, ColorsActivity.class), 19);
        ColorsActivity c = Robolectric.buildActivity(ColorsActivity.class, shadowOf(m).peekNextStartedActivity()).setup().get();
        GridView grid = c.findViewById(R.id.gv_colors);
        // Clicking the fourth swatch stores 3 as color_pos, and MainActivity parses m.colors[3]
        // with a leading "#".
        grid.getAdapter().getView(3, null, grid).performClick();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(c).getInt("color_pos", -1));
        backTo(m, c);
        assertEquals(Color.parseColor("#" + m.colors[3]), m.mTaskbarColor);

        m.startActivityForResult(new Intent(m, ColorsActivity.class), 19);
        c = Robolectric.buildActivity(ColorsActivity.class, shadowOf(m).peekNextStartedActivity()).setup().get();
        c.findViewById(R.id.tv_default_color).performClick();
        backTo(m, c);
        assertEquals(Color.parseColor("#CC000000"), m.mTaskbarColor);
    }

    /** The external-storage documents provider, over the shared storage that holds Documents. */
    public static class Documents extends ContentProvider {
        /**
         * Drops the 8-character "primary:" prefix of the document id and resolves the rest against
         * the folder two levels above the app directory. For example, "primary:Documents/X"
         * becomes Documents/X under that folder.
         */
        static File file(String docId) {
            return new File(LauncherUtils.getAppDir(null).getParentFile().getParentFile(), docId.substring(8));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            String docId = DocumentsContract.getDocumentId(uri);
            File doc = file(docId);
            // A children query lists the folder, any other query returns just the document itself,
            // and a folder that cannot be listed yields no rows.
            File[] files = uri.getPath().endsWith("/children") ? doc.listFiles() : new File[]{doc};
            for (File f : files == null ? new File[0] : files) {
                String id = f == doc ? docId : docId + "/" + f.getName();
                Object[] row = new Object[projection.length];
                // Display-name columns get the file name, and every other requested column gets
                // the document id.
                for (int i = 0; i < row.length; i++) row[i] = projection[i].equals("_display_name") ? f.getName() : id;
                c.addRow(row);
            }
            return c;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) { // DocumentsContract.deleteDocument
            // Document deletion arrives here as a provider call carrying the document Uri in its
            // extras; the matching file is deleted.
            file(DocumentsContract.getDocumentId(extras.getParcelable(DocumentsContract.EXTRA_URI))).delete();
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Refuses the exit with an Error, which unwinds past the app's catch blocks as the exit would. */
    static class NoExit extends SecurityManager {
        /**
         * An Error rather than an Exception, so catch blocks written for Exception let it pass.
         */
        static class Refused extends Error { }
        /**
         * All other permission checks are allowed, so only the exit is refused.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
        @Override public void checkExit(int status) { throw new Refused(); }
    }

    /**
     * On SDK 35 through the storage-access tree. The host plays the device's part: /data/data/<pkg>
     * leads to the app's data folder, Documents serves the shared storage, and the exit is refused.
     */
    @Test
    public void backupThenRestore() throws Exception {
        LauncherSettingsActivity a = settings();
        // data/<package> is a symbolic link to the real data folder, so paths built from the
        // redirected data directory reach the app's own files.
        File data = Files.createTempDirectory("android-data").toFile();
        new File(data, "data").mkdirs();
        Files.createSymbolicLink(new File(data, "data/" + a.getPackageName()).toPath(), a.getDataDir().toPath());
        File oldData = Environment.getDataDirectory();
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", data);
        String authority = "com.android.externalstorage.documents";
        Robolectric.setupContentProvider(Documents.class, authority);
        shadowOf(a.getApplication()).grantPermissions(MainActivity.STORAGE_PERMISSION);
        // QueuedWork.waitToFinish flushes pending preference writes, so the preference file on
        // disk holds the value just set.
        Class<?> queuedWork = Class.forName("android.app.QueuedWork");
        try {
            new GestureDataDAO().save("Double tap", "app", "Clock", "com.clock", "");
            AppPrefs.setUserName(a, "Before");
            ReflectionHelpers.callStaticMethod(queuedWork, "waitToFinish");
            clickRow(a.findViewById(R.id.rv_quick_access), 4);
            Intent tree = click(a, R.id.tv_restore);
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
            // The tree Uri points to Documents/<app folder name> on primary storage, which
            // Documents.file maps onto the host folder.
            Uri treeUri = DocumentsContract.buildTreeDocumentUri(authority,
                    "primary:" + Environment.DIRECTORY_DOCUMENTS + "/" + LauncherUtils.getAppDir(a).getName());
            shadowOf(a).receiveResult(tree, Activity.RESULT_OK, new Intent().setData(treeUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            // The dialog shown after the tree is granted is dismissed, and a restore before any
            // backup exists reports "Backup not found".
            button(DialogInterface.BUTTON_NEGATIVE);
            click(a, R.id.tv_restore);
            assertEquals("Backup not found", toast());

            click(a, R.id.tv_backup);
            assertEquals("Confirm Backup Launcher", title());
            button(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Backup successful", toast());
            assertTrue(LauncherUtils.getBackupDbFile(a).length() > 0);

            // Changing the gesture and name after the backup gives the restore something to undo.
            new GestureDataDAO().deleteItemByGesture("Double tap");
            AppPrefs.setUserName(a, "After");
            ReflectionHelpers.callStaticMethod(queuedWork, "waitToFinish");
            // a backup file that is gone by the time the restore is confirmed leaves the live one
            File prefs = new File(a.getDataDir(), "shared_prefs/" + a.getPackageName() + "_preferences.xml");
            // Each backup file is removed after the restore dialog opens but before it is
            // confirmed. The restore must then fail while the live database and preferences
            // remain, and the file's bytes are written back afterwards.
            for (File backup : new File[]{LauncherUtils.getBackupDbFile(a), LauncherUtils.getBackupSharedPrefFile(a)}) {
                click(a, R.id.tv_restore);
                byte[] kept = Files.readAllBytes(backup.toPath());
                backup.delete();
                button(DialogInterface.BUTTON_POSITIVE);
                assertEquals("Restore failed", toast());
                assertTrue(a.getDatabasePath("Mac.db").exists() && prefs.exists());
                Files.write(backup.toPath(), kept);
            }
            click(a, R.id.tv_restore);
            assertEquals("Confirm Restore Launcher", title());
            // The confirmed restore ends by exiting the process. NoExit turns that exit into
            // Refused, which is caught here, and idle then runs the work still posted. The manager
            // is always removed in the finally block.
            System.setSecurityManager(new NoExit());
            try {
                button(DialogInterface.BUTTON_POSITIVE);
            } catch (NoExit.Refused exited) {
                idle();
            } finally {
                System.setSecurityManager(null);
            }
            assertEquals("Restore successful", toast());
            Intent restart = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // what the restarted app reads
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("Mac.db").getPath(), null, 1);
                 Cursor c = db.rawQuery("SELECT appName FROM GestureData WHERE gestureName = ?", new String[]{"Double tap"})) {
                assertTrue(c.moveToFirst());
                assertEquals("Clock", c.getString(0));
            }
            assertTrue(new String(Files.readAllBytes(prefs.toPath())).contains("Before"));
        } finally {
            ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", oldData);
        }
    }
}
