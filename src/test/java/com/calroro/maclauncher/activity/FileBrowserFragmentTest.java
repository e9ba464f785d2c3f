/*
 * Drives the file browser fragment through its real views under Robolectric, then checks listed
 * names, files on disk, toasts, dialogs and started intents. Each UI test opens the browser on a
 * host activity, moves to a folder by typing its path into the address field, and acts through the
 * "more" popup and AlertDialogs. Helpers share the host, fragment and root fields, and browser()
 * must run after every open or close so fragment points at the live instance. Paste, compress and
 * extract finish off the main thread, so their results are polled with await(). Some tests call
 * FileComparator and LauncherUtils directly to check a rule without the UI.
 */
package com.calroro.maclauncher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.popup.PopupAdapter;
import com.calroro.maclauncher.model.FileInfo;
import com.calroro.maclauncher.util.AbortFlag;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.FileComparator;
import com.calroro.maclauncher.util.LauncherUtils;
import com.calroro.maclauncher.util.SortPrefs;
import com.calroro.maclauncher.workers.UnzipTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest {

    /**
     * Activity that hosts the fragment; views, dialogs, popups and started intents are all looked
     * up through it.
     */
    private AppCompatActivity host;
    /**
     * Set only by browser(), so after an open or a close it is stale until browser() runs again.
     */
    private FileBrowserFragment fragment;
    /**
     * External storage directory; every test builds its files and folders under it.
     */
    private File root;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle so its fragment manager can commit the
        // browser.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Both storage permissions are granted before any test opens the browser or touches files.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // The paste source is static state in LauncherUtils, so a copy or cut from an earlier test
        // would otherwise leak into this one.
        LauncherUtils.setPasteSrcFile(null, 0);
    }

    // The browser opens, behind the PIN when "lock file manager" is on.
    @Test
    public void opensBehindThePinWhenLocked() {
        // With the lock on, open() shows a PIN dialog first and adds the fragment only after the
        // right PIN.
        AppPrefs.setLockFileManager(host, true);
        AppPrefs.setAppPin(host, "1234");
        FileBrowserFragment.open(host);
        // Wrong PIN: no fragment is found under TAG and a toast explains why.
        enterInDialog("9999", DialogInterface.BUTTON_POSITIVE);
        assertNull(browser());
        assertEquals("Pin is incorrect", ShadowToast.getTextOfLatestToast());

        FileBrowserFragment.open(host);
        enterInDialog("1234", DialogInterface.BUTTON_POSITIVE);
        assertNotNull(browser());
        // A fresh browser starts on the "Home" page, with the This PC grid showing.
        assertEquals("Home", address());
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.gv_this_pc).getVisibility());

        // Closing removes the fragment; browser() idles so the removal commits before the lookup.
        fragment.requireView().findViewById(R.id.iv_close).performClick();
        idle();
        assertNull(browser());
    }

    // "This PC" cells and quick-access rows open their places.
    @Test
    public void thisPcAndQuickAccessOpenTheirPlaces() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        write(new File(downloads, "song.txt"), "x");
        write(new File(root, "top.txt"), "t");
        open();
        GridView grid = fragment.requireView().findViewById(R.id.gv_this_pc);
        // Seven cells; per the inline labels, position 1 is Downloads.
        assertEquals(7, grid.getAdapter().getCount());
        // getView builds a cell with its click handler attached, so clicking the returned view
        // opens that folder.
        grid.getAdapter().getView(1, null, grid).performClick();   // Downloads
        idle();
        assertEquals(downloads.getAbsolutePath(), address());
        assertEquals(Collections.singletonList("song.txt"), names());

        ListView quick = fragment.requireView().findViewById(R.id.lv_quick_access);
        // Quick-access rows are clicked by position, with the id set to the same index: 1 opens
        // root, 0 goes back to "Home".
        quick.performItemClick(null, 1, 1);                         // Internal Storage
        assertEquals(root.getAbsolutePath(), address());
        assertTrue(names().contains("top.txt"));
        quick.performItemClick(null, 0, 0);                         // This PC
        assertEquals("Home", address());
    }

    // Listing, opening a folder, sorting by each field, refresh, back, opening a picture.
    @Test
    public void listsSortsRefreshesAndOpens() throws Exception {
        // Sizes and times differ in order: name gives A,b,c, date gives b(1000),c(2000),A(3000),
        // size gives b(10),c(20),A(30), so each sort shows a distinct list.
        File docs = new File(root, "docs");
        file(new File(docs, "b.txt"), 10, 1000);
        file(new File(docs, "A.txt"), 30, 3000);
        file(new File(docs, "c.png"), 20, 2000);
        new File(docs, "zdir").mkdirs();
        open();
        goTo(root);
        tap("docs");
        assertEquals(docs.getAbsolutePath(), address());
        // The default order puts the folder first although "zdir" sorts last by name, then files
        // ascending by name.
        assertEquals(Arrays.asList("zdir", "A.txt", "b.txt", "c.png"), names());

        // Date descending: A(3000), c(2000), b(1000), with zdir still on top.
        sortBy(1, DialogInterface.BUTTON_NEGATIVE);                 // date, descending
        assertEquals(Arrays.asList("zdir", "A.txt", "c.png", "b.txt"), names());
        // Size ascending: b(10), c(20), A(30).
        sortBy(2, DialogInterface.BUTTON_POSITIVE);                 // size, ascending
        assertEquals(Arrays.asList("zdir", "b.txt", "c.png", "A.txt"), names());
        sortBy(0, DialogInterface.BUTTON_NEGATIVE);                 // name, descending
        assertEquals(Arrays.asList("zdir", "c.png", "b.txt", "A.txt"), names());

        // A file written behind the browser's back is listed only once Refresh reloads the folder.
        write(new File(docs, "d.txt"), "new");
        more("Refresh");
        assertTrue(names().contains("d.txt"));

        // An image opens ImageViewerActivity, with its absolute path in the "image_path" extra.
        tap("c.png");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(docs, "c.png").getAbsolutePath(), started.getStringExtra("image_path"));

        // Back returns to the previous folder, root, not to "Home".
        fragment.requireView().findViewById(R.id.iv_back).performClick();
        idle();
        assertEquals(root.getAbsolutePath(), address());
    }

    // New folder, copy and paste, cut and paste.
    @Test
    public void newFolderCopyPasteAndCutPaste() throws Exception {
        File src = new File(root, "src");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "b.txt"), "beta");
        open();
        goTo(src);
        // The new-folder dialog uses the same et_userName field as the PIN dialog, so
        // enterInDialog fills both.
        more("New Folder");
        enterInDialog("out", DialogInterface.BUTTON_POSITIVE);
        File out = new File(src, "out");
        assertTrue(out.isDirectory());

        // The long press selects a.txt; Copy records it as the paste source; Paste runs off the
        // main thread, hence await().
        longPress("a.txt");
        more("Copy");
        tap("out");
        more("Paste");
        assertTrue(await(() -> names().contains("a.txt")));
        assertEquals("alpha", read(new File(out, "a.txt")));
        // A copy leaves the source in place.
        assertTrue(new File(src, "a.txt").exists());

        fragment.requireView().findViewById(R.id.iv_back).performClick();
        idle();
        // Cut then Paste moves the file, shows "Moved" and clears the paste source.
        longPress("b.txt");
        more("Cut");
        tap("out");
        more("Paste");
        assertTrue(await(() -> names().contains("b.txt")));
        assertEquals("Moved", ShadowToast.getTextOfLatestToast());
        assertEquals("beta", read(new File(out, "b.txt")));
        assertFalse(new File(src, "b.txt").exists());
        assertNull(LauncherUtils.getFileToPaste());

        // the file-operations popup renames here; its other entries act as the "more" popup's
        longPress("a.txt");
        // Rename acts on the long-pressed file; the list is re-sorted, so c.txt now follows b.txt.
        fileOperation("Rename");
        enterInDialog("c.txt", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("b.txt", "c.txt"), names());
        assertEquals("alpha", read(new File(out, "c.txt")));
        longPress("b.txt");
        fileOperation("Copy");
        assertEquals(new File(out, "b.txt"), LauncherUtils.getFileToPaste());
    }

    // Select all, zip, delete the originals, unzip, compare.
    @Test
    public void zipDeleteUnzipGivesTheSameFiles() throws Exception {
        File work = new File(root, "work");
        write(new File(work, "one.txt"), "first");
        write(new File(work, "dir/two.txt"), "second");
        open();
        goTo(work);
        // Select All marks both entries, one.txt and the folder dir.
        more("Select All");
        assertEquals(2, names().size());
        // The name typed is "pack" and the archive appears as pack.zip in the current folder.
        more("Compress");
        enterInDialog("pack", DialogInterface.BUTTON_POSITIVE);
        File zip = new File(work, "pack.zip");
        assertTrue(await(() -> names().contains("pack.zip")));
        assertTrue(zip.length() > 0);

        // Both originals are selected for Delete; confirming leaves only the archive.
        longPress("one.txt");
        longPress("dir");
        more("Delete");
        button(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("pack.zip"), names());

        longPress("pack.zip");
        more("Extract");
        assertTrue(await(() -> names().size() == 3));
        assertEquals("first", read(new File(work, "one.txt")));
        assertEquals("second", read(new File(work, "dir/two.txt")));

        longPress("one.txt");
        more("Properties");
        String message = shadowOf(latestDialog()).getMessage().toString();
        // The properties message names the file and its size; "first" is 5 bytes.
        assertTrue(message, message.contains("one.txt") && message.contains("5 bytes"));
    }

    // Rule: folders first, then the field times the direction.
    @Test
    public void comparatorPutsFoldersFirstAndFollowsTheDirection() throws Exception {
        File dir = new File(root, "cmp");
        // big is 50 bytes and older (1000 ms); small is 5 bytes and newer (2000 ms).
        File big = file(new File(dir, "big"), 50, 1000);
        File small = file(new File(dir, "small"), 5, 2000);
        File folder = new File(dir, "folder");
        folder.mkdirs();
        // sorted() builds a fresh FileComparator from host on every call, so each assertion sees
        // the settings written just before it.
        SortPrefs prefs = new SortPrefs(host);
        prefs.setSortField(SortPrefs.SortField.SIZE);
        prefs.setSortDir(-1);
        // Size with direction -1: folder first, then big (50) before small (5).
        assertEquals(Arrays.asList("folder", "big", "small"), sorted(folder, big, small));
        prefs.setSortDir(1);
        assertEquals(Arrays.asList("folder", "small", "big"), sorted(folder, big, small));
        // With folders no longer on top, the folder competes by name: descending gives small,
        // folder, big.
        prefs.setShowDirsOnTop(false);
        prefs.setSortField(SortPrefs.SortField.NAME);
        prefs.setSortDir(-1);
        assertEquals(Arrays.asList("small", "folder", "big"), sorted(folder, big, small));
    }

    // Rule: an abort raised during a paste stops it and leaves no partial copy.
    @Test
    public void abortedPasteStopsCopying() throws Exception {
        // A 1 MiB source keeps the copy running long enough for the flag to be polled a fifth
        // time.
        File big = file(new File(root, "big.bin"), 1 << 20, 1000);
        File dest = new File(root, "dest");
        dest.mkdirs();
        LauncherUtils.setPasteSrcFile(big, 0);
        // The flag raises the abort itself on its fifth poll, then reports it through the base
        // class.
        AbortFlag flag = new AbortFlag() {
            int polls;

            @Override
            public boolean isAborted() {
                if (++polls == 5) abort();
                return super.isAborted();
            }
        };
        // The aborted paste returns false, the destination holds no partial file, and the source
        // is untouched.
        assertFalse(LauncherUtils.paste(0, dest, flag, host));
        assertArrayEquals(new String[0], dest.list());
        assertTrue(big.exists());
    }

    // Rule: a file that is not a zip, or a cut-off zip, fails and leaves nothing behind.
    @Test
    public void unzipOfABadArchiveFailsCleanly() throws Exception {
        File bad = new File(root, "bad");
        // Plain text under a .zip name, so extracting it must fail.
        write(new File(bad, "bad.zip"), "this is not a zip file");
        open();
        goTo(bad);
        longPress("bad.zip");
        more("Extract");
        // The failure surfaces as an alert titled "Storage access"; latestDialog() ignores
        // progress dialogs, so only that alert can satisfy the wait.
        assertTrue(await(() -> latestDialog() != null
                && "Storage access".contentEquals(shadowOf(latestDialog()).getTitle())));
        assertEquals(Collections.singletonList("bad.zip"), names());

        // the user leaves the browser while an unzip runs, which then fails on Android 9
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 by reflection and restored in finally so later tests see the
        // real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // The task's steps are called directly in order: background work, then the browser
            // closes, then the result arrives with the fragment gone.
            UnzipTask task = new UnzipTask(fragment, new File(bad, "bad.zip"));
            ReflectionHelpers.callInstanceMethod(task, "doInBackground", ClassParameter.from(File[].class, new File[]{bad}));
            fragment.requireView().findViewById(R.id.iv_close).performClick();
            idle();
            ReflectionHelpers.callInstanceMethod(task, "onPostExecute", ClassParameter.from(Boolean.class, false));
            // Once the fragment is gone, the failed result must not leave an alert as the latest
            // dialog.
            assertNull(latestDialog());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // A real archive with 100000 random bytes (seed 1, so the same every run); random data
        // barely compresses, so the entry stays large.
        File cut = new File(bad, "cut.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cut))) {
            zip.putNextEntry(new ZipEntry("inner/data.bin"));
            byte[] data = new byte[100000];
            new java.util.Random(1).nextBytes(data);
            zip.write(data);
            zip.closeEntry();
        }
        byte[] whole = Files.readAllBytes(cut.toPath());
        // Keeping only a third of the bytes cuts the entry mid-data and drops the archive's
        // trailing directory.
        Files.write(cut.toPath(), Arrays.copyOf(whole, whole.length / 3));
        File dest = new File(bad, "dest");
        dest.mkdirs();
        // The cut-off archive may either return false or throw IOException; either way the
        // destination must stay empty.
        try {
            assertFalse(LauncherUtils.unzip(cut, dest));
        } catch (java.io.IOException expected) {
            // a cut-off entry ends in an IOException
        }
        assertArrayEquals(new String[0], dest.list());
    }

    // ---- helpers ----

    private FileBrowserFragment browser() {
        // Idles first so a pending fragment transaction commits before the lookup, then caches the
        // result in fragment.
        idle();
        fragment = (FileBrowserFragment) host.getSupportFragmentManager().findFragmentByTag(FileBrowserFragment.TAG);
        return fragment;
    }

    private void open() {
        FileBrowserFragment.open(host);
        assertNotNull(browser());
    }

    private String address() {
        return ((EditText) fragment.requireView().findViewById(R.id.et_address)).getText().toString();
    }

    /**
     * Types the path and fires IME_ACTION_GO, like the keyboard's Go key, then checks the browser
     * accepted the path.
     */
    private void goTo(File dir) {
        EditText et = fragment.requireView().findViewById(R.id.et_address);
        et.setText(dir.getAbsolutePath());
        et.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
        assertEquals(dir.getAbsolutePath(), address());
    }

    private ListView files() {
        return fragment.requireView().findViewById(R.id.lv_files);
    }

    /**
     * Reads names in adapter order, so the list reflects the current sort and filter.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files().getAdapter().getCount(); i++) {
            names.add(((FileInfo) files().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private void tap(String name) {
        int i = names().indexOf(name);
        files().performItemClick(null, i, i);
        idle();
    }

    /**
     * Calls the long-click listener directly with a null view and does not idle.
     */
    private void longPress(String name) {
        int i = names().indexOf(name);
        files().getOnItemLongClickListener().onItemLongClick(files(), null, i, i);
    }

    /**
     * Opens the "more" popup and taps the entry with that label.
     */
    private void more(String label) {
        // The click shows a popup whose content view is a RecyclerView of labelled entries.
        fragment.requireView().findViewById(R.id.iv_more).performClick();
        PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
        tapEntry((RecyclerView) popup.getContentView(), label);
    }

    /**
     * Taps the entry with that label in the file-operations popup (PopupAdapter "file_operations_popup").
     */
    private void fileOperation(String label) {
        // Builds the file-operations list off screen with a PopupAdapter bound to the fragment
        // instead of opening it through the UI.
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(new PopupAdapter(host, fragment, "file_operations_popup", new PopupWindow(list), null, false));
        tapEntry(list, label);
    }

    private void tapEntry(RecyclerView list, String label) {
        // Measuring and laying out the list makes RecyclerView create its view holders; 4000 px of
        // height lets every row be laid out, since findViewHolderForAdapterPosition returns null
        // for rows that are not.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (label.contentEquals(((android.widget.TextView) row.findViewById(R.id.tvLabel)).getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        // Fails the test with the missing label when no row matches.
        throw new AssertionError("no entry " + label);
    }

    /**
     * field is the list position in the sort dialog (0 name, 1 date, 2 size); button picks the
     * direction.
     */
    private void sortBy(int field, int button) {
        more("Sort by");
        AlertDialog dialog = latestDialog();
        dialog.getListView().performItemClick(null, field, field);
        button(dialog, button);
    }

    private static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog is an AlertDialog too, so it is excluded to keep background progress from
        // passing for a prompt; anything else gives null.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? (AlertDialog) dialog : null;
    }

    private static void enterInDialog(String text, int button) {
        // Idles first so a dialog requested by the last click is actually shown.
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_userName)).setText(text);
        button(dialog, button);
    }

    private static void button(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles so the button's handler and anything it posts run before the caller checks.
        idle();
    }

    private List<String> sorted(File... list) {
        List<FileInfo> infos = new ArrayList<>();
        for (File f : list) {
            FileInfo info = new FileInfo(f.getAbsolutePath());
            // Folders get size 0, matching how the comparator test expects them to rank by size.
            info.setSize(f.isDirectory() ? 0 : f.length());
            info.setLastModified(new Date(f.lastModified()));
            infos.add(info);
        }
        Collections.sort(infos, new FileComparator(host));
        List<String> names = new ArrayList<>();
        for (FileInfo info : infos) names.add(info.getName());
        return names;
    }

    /**
     * Writes size zero bytes and sets the modification time in milliseconds, so 1000 is one second
     * after the epoch.
     */
    private static File file(File f, int size, long mtime) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(mtime);
        return f;
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void idle() {
        // Runs every task already queued on the main looper without advancing time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; the workers run on AsyncTask threads.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each advancing the looper 50 ms and sleeping 20 ms for worker threads:
        // about 4 s of real time at most.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Returns the final state instead of throwing, so the caller's assertTrue reports the
        // timeout.
        return condition.getAsBoolean();
    }
}
