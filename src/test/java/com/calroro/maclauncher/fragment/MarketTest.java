/*
 * Checks the market screens of ThemesActivity and the wallpaper app list under Robolectric, with
 * Firebase Remote Config reading a sample JSON file named by a system property. ThemesActivity
 * opens on the tab given by the tab_pos extra. Each tab is a MarketFragment whose "screen"
 * argument picks which section of the remote value it lists. tab() waits for a tab's list to fill,
 * then lays it out so rows can be fetched by position. The tests cover list contents, each row's
 * install or open button, the default theme's reset, a malformed remote value and the wallpaper
 * screen.
 */
package com.calroro.maclauncher.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.ThemesActivity;
import com.calroro.maclauncher.background.WallpapersCategoryActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Holds the malformed JSON file; it is deleted after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before public void useSample() {
        // Every test reads the sample file unless it sets the property to another file itself.
        System.setProperty(FirebaseRemoteConfig.SOURCE_SETTING,
                new File(getClass().getResource("/remote_config_sample.json").getPath()).getPath());
    }

    /**
     * Removes the property so it does not carry over into other test classes.
     */
    @After public void clear() { System.clearProperty(FirebaseRemoteConfig.SOURCE_SETTING); }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all, give background fetch work time to post its results.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never became true within the limit.
        assertTrue(done.getAsBoolean());
    }

    private ThemesActivity open(int tab) {
        return Robolectric.buildActivity(ThemesActivity.class,
                new Intent().putExtra("tab_pos", tab)).setup().get();
    }

    /** The list of the tab, laid out, once the remote value has arrived. */
    private RecyclerView tab(ThemesActivity a, String screen) throws InterruptedException {
        // A one-element array lets the lambda hand the found list out, since captured locals must
        // be effectively final.
        RecyclerView[] rv = new RecyclerView[1];
        await(() -> {
            // The fragment is matched by its screen argument, because the pager can hold several
            // MarketFragments at once.
            for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof MarketFragment && screen.equals(f.getArguments().getString("screen")))
                    rv[0] = f.getView().findViewById(R.id.recycler);
            // The check passes only once the adapter has rows, that is, once the remote value has
            // been parsed into the list.
            return rv[0] != null && rv[0].getAdapter().getItemCount() > 0;
        });
        // The list has no real window, so it is measured and laid out at a fixed 1000 by 5000 px,
        // which gives the rows checked here bound holders.
        rv[0].measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv[0].layout(0, 0, 1000, 5000);
        return rv[0];
    }

    /**
     * Works only for positions that have a laid-out holder; any other position throws
     * NullPointerException.
     */
    private static View row(RecyclerView rv, int pos) { return rv.findViewHolderForAdapterPosition(pos).itemView; }

    private static String name(RecyclerView rv, int pos, int id) {
        return ((TextView) row(rv, pos).findViewById(id)).getText().toString();
    }

    @Test public void themeTabListsSampleWithDefaultFirst() throws Exception {
        RecyclerView rv = tab(open(0), "themeMarket");
        // Three cards: the default first, then the sample's themes.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Default", name(rv, 0, R.id.app_name_theme));
        assertEquals("Dark Theme", name(rv, 1, R.id.app_name_theme));

        // the default card, bound into a holder that showed a theme, keeps none of its figures
        RecyclerView.ViewHolder reused = rv.findViewHolderForAdapterPosition(1);
        // Binds position 0 into the holder that was showing position 1. The default card must
        // therefore clear the rating and download text the theme left behind, and reading row 1
        // reads that same holder.
        rv.getAdapter().bindViewHolder(reused, 0);
        assertEquals("", name(rv, 1, R.id.app_rating_theme) + name(rv, 1, R.id.downloadsTxt));
    }

    @Test public void eachTabReadsItsOwnSection() throws Exception {
        ThemesActivity a = open(0);
        String[] screens = {"themeMarket", "lockMarket", "appsMarket", "gamesMarket"};
        String[] first = {"Default", "Slide Lock", "Control Center", "Solitaire"};
        // For each tab index: the screen argument, the first entry's name and the row count
        // expected from the sample.
        int[] counts = {3, 1, 2, 1};
        for (int i = 0; i < 4; i++) {
            ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
            RecyclerView rv = tab(a, screens[i]);
            assertEquals(counts[i], rv.getAdapter().getItemCount());
            // The games tab shows its names under launcher_name rather than app_name_theme.
            assertEquals(first[i], name(rv, 0, i == 3 ? R.id.launcher_name : R.id.app_name_theme));
        }
    }

    @Test public void buttonOpensInstalledAppOrOffersInstall() throws Exception {
        // The theme at position 2 is installed with a launcher activity, so its button reads Open
        // and a click starts that package.
        String pkg = "com.example.theme.light";
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        // The launch is resolved from a MAIN/LAUNCHER intent limited to the package, so the
        // ResolveInfo is registered for exactly that intent.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
        ThemesActivity a = open(0);
        RecyclerView rv = tab(a, "themeMarket");
        assertEquals("Open", name(rv, 2, R.id.install_btn));
        row(rv, 2).findViewById(R.id.install_btn).performClick();
        assertEquals(pkg, shadowOf(a).getNextStartedActivity().getPackage());

        // The theme at position 1 is not installed yet, so its button shows an install dialog.
        row(rv, 1).findViewById(R.id.install_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // installed, but with no activity to launch: nothing opens
        pi.packageName = pi.applicationInfo.packageName = "com.example.theme.dark";
        shadowOf(pm).installPackage(pi);
        row(rv, 1).findViewById(R.id.install_btn).performClick();
        // Null means no activity start was recorded.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test public void defaultReturnsApplyDefaultTheme() throws Exception {
        ThemesActivity a = open(0);
        // A custom taskbar colour that the default button is expected to remove.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("taskbar_color", "#FF0000").apply();
        row(tab(a, "themeMarket"), 0).findViewById(R.id.install_btn).performClick();
        assertTrue(a.isFinishing());
        // The default card finishes the activity with RESULT_OK and isApplyDefaultTheme set to
        // true for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isApplyDefaultTheme", false));
        assertNull(PreferenceManager.getDefaultSharedPreferences(a).getString("taskbar_color", null));
    }

    @Test public void badValueLeavesListEmpty() throws Exception {
        File bad = tmp.newFile("bad.json");
        // The key appMarket2 holds a string whose content is malformed JSON.
        Files.write(bad.toPath(), "{\"appMarket2\": \"{not json\"}".getBytes());
        System.setProperty(FirebaseRemoteConfig.SOURCE_SETTING, bad.getPath());
        ThemesActivity a = open(0);
        // The value was fetched and activated, and the fragment's parse of it failed.
        await(() -> "{not json".equals(FirebaseRemoteConfig.getInstance().getString("appMarket2")));
        // One more idle after the value arrives lets the fragment's parse run before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // findViewById returns the first R.id.recycler in the hierarchy, the list of the tab that
        // was opened.
        RecyclerView rv = a.findViewById(R.id.recycler);
        assertEquals(0, rv.getAdapter().getItemCount());
        // A failed parse leaves an empty list, and the activity stays open.
        assertFalse(a.isFinishing());
    }

    @Test public void wallpapersScreenListsApps() throws Exception {
        WallpapersCategoryActivity a = Robolectric.buildActivity(WallpapersCategoryActivity.class).setup().get();
        ListView list = a.findViewById(R.id.lv_wallpaper_apps);
        // Waits until the sample's two wallpaper apps are listed.
        await(() -> list.getAdapter().getCount() == 2);
        // A null convertView makes the adapter build a fresh row view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("HD Wallpapers", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Clicking an app row shows a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
