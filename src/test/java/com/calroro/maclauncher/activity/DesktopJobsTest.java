/*
 * Robolectric tests of the desktop pages, run from the launcher's real start through
 * SplashActivity to MainActivity. Rows are seeded in the DesktopItemRecord table with the row
 * helper before start; the tests then read the pager's DesktopView pages, the hosted views and the
 * table again. Built-in widgets are Widgets rows under the Widgets parent with fixed widget ids
 * and a 142x65 dp box. System widgets are the same rows with isSystemWidget set and an id from the
 * shadow AppWidgetManager. Helpers search view trees by type or text and compute the grid's cell
 * count from the grid_size preference.
 */
package com.calroro.maclauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.dialogs.WidgetsDialog;
import com.calroro.maclauncher.model.Song;
import com.calroro.maclauncher.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import desktop.CustomViews.DesktopView;
import desktop.CustomViews.TouchInterceptWidgetView;
import desktop.widgets.MusicWidget;
import model.DesktopItem;

/** The desktop's jobs, each from the app's real start (SplashActivity, then MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class DesktopJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private MainActivity startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Four seconds covers the splash delay. The next started intent must target MainActivity,
        // which is then built with that intent.
        idle(4);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle(1);
        return activity;
    }

    private static void idle(int seconds) {
        // Runs the main looper forward by whole seconds, executing every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Every row gets a 142x65 dp size and position (10, 10) in both coordinate pairs, and is
     * marked as the current user's.
     */
    private static DesktopItemRecord row(String parent, String type, int widgetId, boolean system, int page) {
        DesktopItemRecord r = new DesktopItemRecord();
        r.parentFolder = parent;
        r.type = type;
        r.label = "";
        r.widgetId = widgetId;
        r.isSystemWidget = system;
        r.widgetWidthDp = 142;
        r.widgetHeightDp = 65;
        r.xP = r.xL = 10;
        r.yP = r.yL = 10;
        r.pageNo = page;
        r.isCurrentUser = true;
        r.save();
        return r;
    }

    /**
     * Depth-first search that collects the root and every descendant of the given class, in child
     * order.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /**
     * Returns the first TextView in that order whose text equals text, or null if none does.
     */
    private static View withText(View root, String text) {
        for (TextView tv : find(root, TextView.class, new ArrayList<>())) {
            if (text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    private int gridCells() {
        // grid_size entries are "columns x rows" strings indexed by the stored grid position; an
        // entry "4 x 5" would give 20 cells, and the grid assertions compare row and view counts
        // with this product.
        String[] size = ctx.getResources().getStringArray(R.array.grid_size)[AppPrefs.getGridPos(ctx)].split("x");
        return Integer.parseInt(size[0].trim()) * Integer.parseInt(size[1].trim());
    }

    private AppWidgetProviderInfo provider(String label) {
        // A provider with a fixed component and a 180x90 minimum size; label becomes its name in
        // the picker list.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = info.provider.getPackageName();
        info.providerInfo.name = info.provider.getClassName();
        info.providerInfo.nonLocalizedLabel = label;
        info.minWidth = 180;
        info.minHeight = 90;
        return info;
    }

    @Test
    public void secondStart_opensMainActivityAfter2500ms() {
        // A full first start runs before the timed one, so the second launch's delay is what is
        // measured: nothing at 2400 ms, MainActivity at 2500 ms.
        startApp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void start_splashOpensMainActivity_withPagesAndStoredEmptyGrid() {
        // With two pages, a fresh start fills each page with one AppEmpty row per grid cell, and
        // page 0's view holds one item per cell.
        AppPrefs.setPageCount(ctx, 2);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT);
        // The launcher activity must also be the one that resolves the HOME intent.
        assertEquals(MainActivity.class.getName(), ctx.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        MainActivity activity = startApp();

        assertEquals(2, activity.view_pager_desktop.getAdapter().getCount());
        // The adapter keeps page views in views; page 0 must be attached to the pager and marked
        // created.
        DesktopView page0 = activity.desktopViewPagerAdapter.views.get(0);
        assertTrue(page0.getParent() == activity.view_pager_desktop);
        assertTrue(page0.isCreated);
        List<DesktopItemRecord> rows = DesktopItemRecord.getAllPageData("Desktop", "ASC", 0);
        assertEquals(gridCells(), rows.size());
        assertEquals(gridCells(), DesktopItemRecord.getEmptySlots("Desktop", 0).size());
        assertEquals(gridCells(), page0.mViews.size());
        assertEquals(gridCells(), DesktopItemRecord.getEmptySlots("Desktop", 1).size());
    }

    @Test
    public void desktopGrid_showsStoredRename_andTapLaunchesTheApp() {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.MailActivity");
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // Mail and Games take two cells and AppEmpty rows fill the rest, so the stored page has
        // exactly one row per cell.
        DesktopItemRecord app = row("Desktop", "AppIcon", 0, false, 0);
        app.pkg = mail.getPackageName();
        app.infoName = mail.getClassName();
        app.label = "Mail";
        // The stored rename is shown in place of label.
        app.rename = "Post";
        // xP and yP become the cell's left and top.
        app.xP = 40;
        app.yP = 50;
        app.save();
        DesktopItemRecord folder = row("Desktop", "AppFolderIcon", 0, false, 0);
        folder.label = "Games";
        folder.resIdName = "filetype_dir";
        folder.save();
        for (int i = 2; i < gridCells(); i++) {
            row("Desktop", "AppEmpty", 0, false, 0);
        }
        // Marking page "0" as not first-time keeps the seeded layout as stored.
        AppPrefs.setPortFirstTime(ctx, "0", false);
        MainActivity activity = startApp();

        View label = withText(activity.desktopViewPagerAdapter.views.get(0), "Post");
        assertNotNull("renamed label shown", label);
        assertNull(withText(activity.desktopViewPagerAdapter.views.get(0), "Mail"));
        // The label's parent is the content view with the icon at child 0, and that view's parent
        // is the placed cell.
        View content = (View) label.getParent();
        View cell = (View) content.getParent();
        assertTrue(cell.isShown());
        assertEquals(40, cell.getLeft());
        assertEquals(50, cell.getTop());
        assertNotNull(((ImageView) ((ViewGroup) content).getChildAt(0)).getDrawable());
        View games = (View) withText(activity.desktopViewPagerAdapter.views.get(0), "Games").getParent();
        assertNotNull(((ImageView) ((ViewGroup) games).getChildAt(0)).getDrawable());
        // Tapping the cell starts the stored activity with ACTION_MAIN.
        cell.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }

    @Test
    public void batteryWidget_showsTheLatestBatteryBroadcast() {
        // Widget id 10002 is the battery widget, as the widgets-dialog test below shows when it
        // ticks cb_battery_widget.
        row("Widgets", "Widgets", 10002, false, 0);
        MainActivity activity = startApp();
        // Level over scale becomes a percentage, so 57 of 100 shows "57%", and the charging status
        // shows "Charging"; the activity keeps the last intent it received.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle(1);

        View page0 = activity.desktopViewPagerAdapter.views.get(0);
        assertEquals("57%", ((TextView) page0.findViewById(R.id.tv_battery)).getText().toString());
        assertEquals("Charging", ((TextView) page0.findViewById(R.id.tv_battery_info)).getText().toString());
        assertEquals(57, activity.batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
    }

    private void toggleInWidgetsDialog(MainActivity activity, int checkBoxId) {
        // Opens the widgets dialog, flips one checkbox and confirms with tv_ok.
        new WidgetsDialog(activity).showDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox box = dialog.findViewById(checkBoxId);
        box.setChecked(!box.isChecked());
        dialog.findViewById(R.id.tv_ok).performClick();
        idle(1);
    }

    @Test
    public void widgetsDialog_turnsABuiltInWidgetOnAndOffForThePage() {
        MainActivity activity = startApp();
        View page0 = activity.desktopViewPagerAdapter.views.get(0);

        // Ticking stores a battery row for page 0 and adds its view; unticking deletes the row,
        // removes the view and clears activity.batteryWidget.
        toggleInWidgetsDialog(activity, R.id.cb_battery_widget);
        assertEquals(0, DesktopItemRecord.getWidget("Widgets", false, 10002, "ASC").pageNo);
        assertNotNull(page0.findViewById(R.id.tv_battery));

        toggleInWidgetsDialog(activity, R.id.cb_battery_widget);
        assertNull(DesktopItemRecord.getWidget("Widgets", false, 10002, "ASC"));
        assertNull(page0.findViewById(R.id.tv_battery));
        assertNull(activity.batteryWidget);
    }

    @Test
    public void widgetsDialog_keepsOneBatteryWidgetOverAllPages() {
        AppPrefs.setPageCount(ctx, 2);
        // A battery widget already sits on page 1, so ticking it from page 0 adds no second row
        // and only shows a toast.
        row("Widgets", "Widgets", 10002, false, 1);
        MainActivity activity = startApp();

        toggleInWidgetsDialog(activity, R.id.cb_battery_widget);
        assertEquals(1, DesktopItemRecord.getItemsByType("Widgets").size());
        assertNull(activity.desktopViewPagerAdapter.views.get(0).findViewById(R.id.tv_battery));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Battery Widget is already present"));
    }

    @Test
    public void widgetsDialog_untickingAClockLeavesOtherPagesClock() {
        AppPrefs.setPageCount(ctx, 2);
        // Each page has a clock, and unticking on page 0 removes only page 0's row.
        row("Widgets", "Widgets", 10001, false, 0);
        row("Widgets", "Widgets", 10001, false, 1);
        MainActivity activity = startApp();

        toggleInWidgetsDialog(activity, R.id.cb_time_widget);
        assertNull(DesktopItemRecord.getPageWidget("Widgets", false, 10001, 0));
        assertNotNull("page 1 keeps its clock", DesktopItemRecord.getPageWidget("Widgets", false, 10001, 1));
    }

    // getData("Desktop") appends the page's "Widgets" rows; they must not become grid cells too.
    @Test
    public void widgetRows_areNotAlsoGridCells() {
        // The Widgets row is drawn as a widget; the page still has exactly one mViews entry per
        // cell, and no child view is tagged as a Widgets item.
        row("Widgets", "Widgets", 10002, false, 0);
        DesktopView page0 = startApp().desktopViewPagerAdapter.views.get(0);

        assertEquals(gridCells(), page0.mViews.size());
        for (int i = 0; i < page0.getChildCount(); i++) {
            Object tag = page0.getChildAt(i).getTag();
            assertTrue(!(tag instanceof DesktopItem) || !"Widgets".equals(((DesktopItem) tag).type));
        }
    }

    @Test
    public void selectWidget_bindsPickedProvider_storesAndShowsIt() {
        // Binding is allowed up front, so picking the provider binds it without further steps in
        // the test.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        widgets.addInstalledProvider(provider("Weather"));
        widgets.setAllowedToBindAppWidgets(true);
        MainActivity activity = startApp();

        activity.selectWidget();
        // The picker is an AlertDialog whose view is a ListView of providers, one row per label.
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Weather", ((TextView) item).getText().toString());
        item.performClick();
        idle(1);

        // The bound id is stored in a Widgets row flagged isSystemWidget, and page 0 hosts exactly
        // one AppWidgetHostView with that id.
        List<DesktopItemRecord> stored = DesktopItemRecord.getAllPageData("Widgets", "ASC", 0);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isSystemWidget);
        int id = stored.get(0).widgetId;
        assertEquals("com.example.weather.WeatherWidget",
                AppWidgetManager.getInstance(ctx).getAppWidgetInfo(id).provider.getClassName());
        List<AppWidgetHostView> hosted = find(activity.desktopViewPagerAdapter.views.get(0),
                AppWidgetHostView.class, new ArrayList<>());
        assertEquals(1, hosted.size());
        assertEquals(id, hosted.get(0).getAppWidgetId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
    public void builtInWidgets_showEveryLineInTheir142x65dpBox() {
        // Each entry holds a widget id, a view inside that widget and the expected box height in
        // dp: 35 for search and 65 for the others.
        int[][] widgets = {{DesktopItemUtils.BATTERY_WIDGET_ID, R.id.tv_battery, 65},
                {DesktopItemUtils.STORAGE_WIDGET_ID, R.id.tv_total_space, 65},
                {DesktopItemUtils.RAM_WIDGET_ID, R.id.tv_totalRam, 65},
                {DesktopItemUtils.CLOCK_WIDGET_ID, R.id.ll_time, 65},
                {DesktopItemUtils.MUSIC_WIDGET_ID, R.id.music_tv, 65},
                {DesktopItemUtils.SEARCH_WIDGET_ID, R.id.iv_voice_search, 35}};
        for (int[] widget : widgets) {
            row("Widgets", "Widgets", widget[0], false, 0);
        }
        DesktopView page0 = startApp().desktopViewPagerAdapter.views.get(0);
        for (int[] widget : widgets) {
            View box = page0.findViewById(widget[1]);
            // Climbs to the page's direct child, which is the widget's box.
            while (box.getParent() != page0) {
                box = (View) box.getParent();
            }
            assertEquals(DesktopItemUtils.convertDpToPixel(ctx, widget[2]), box.getHeight());
            List<View> shown = new ArrayList<View>(find(box, TextView.class, new ArrayList<>()));
            shown.addAll(find(box, ImageView.class, new ArrayList<>()));
            for (View v : shown) {
                String name = v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
                if (v instanceof TextView) {
                    TextView tv = (TextView) v;
                    // Every text must fit on one line and must not be clipped in height.
                    assertEquals(name + " on one line", 1, tv.getLineCount());
                    assertTrue(name + " shown whole", tv.getHeight() >= tv.getLayout().getHeight());
                }
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // Fixed layout sizes, which are positive, must be kept exactly; MATCH_PARENT and
                // WRAP_CONTENT are negative and skipped.
                assertTrue(name + " keeps its size", (lp.width <= 0 || v.getWidth() == lp.width)
                        && (lp.height <= 0 || v.getHeight() == lp.height));
                if (v.hasOnClickListeners()) {
                    // Clickable views must be at least 24 dp in each direction.
                    assertTrue(name + " can be tapped", v.getWidth() >= DesktopItemUtils.convertDpToPixel(ctx, 24)
                            && v.getHeight() >= DesktopItemUtils.convertDpToPixel(ctx, 24));
                }
                int[] at = new int[2];
                v.getLocationInWindow(at);
                // Every ancestor up to the page must hold the view inside its padding box,
                // compared in window coordinates.
                for (View p = (View) v.getParent(); p != page0; p = (View) p.getParent()) {
                    int[] pAt = new int[2];
                    p.getLocationInWindow(pAt);
                    assertTrue(name + " inside its parents' padding",
                            at[0] >= pAt[0] + p.getPaddingLeft() && at[1] >= pAt[1] + p.getPaddingTop()
                            && at[0] + v.getWidth() <= pAt[0] + p.getWidth() - p.getPaddingRight()
                            && at[1] + v.getHeight() <= pAt[1] + p.getHeight() - p.getPaddingBottom());
                }
            }
        }
    }

    @Test
    public void musicWidget_aWidgetRefreshLeavesOnePlayer() {
        // Ticking RAM rebuilds the page's widgets and creates a new MusicWidget; the old one's
        // player must be released to null, so only one player remains.
        row("Widgets", "Widgets", DesktopItemUtils.MUSIC_WIDGET_ID, false, 0);
        row("Widgets", "Widgets", DesktopItemUtils.RAM_WIDGET_ID, false, 0);
        MainActivity activity = startApp();
        MusicWidget first = activity.mMusicWidget;
        toggleInWidgetsDialog(activity, R.id.cb_ram_widget);
        assertTrue(activity.mMusicWidget != first);
        assertNull("the replaced widget's player is released", ReflectionHelpers.getField(first, "mediaPlayer"));
        assertNotNull(ReflectionHelpers.getField(activity.mMusicWidget, "mediaPlayer"));
    }

    @Test
    public void musicWidget_afterItsPlayerIsReleased_nextMovesOnAtTheEnd_andPlayStarts() {
        row("Widgets", "Widgets", DesktopItemUtils.MUSIC_WIDGET_ID, false, 0);
        MainActivity activity = startApp();
        shadowOf(activity.getApplication()).grantPermissions(MainActivity.STORAGE_PERMISSION);
        MusicWidget widget = activity.mMusicWidget;
        ArrayList<Song> songs = new ArrayList<>();
        for (String title : new String[]{"A", "B"}) {
            // Song A lasts 60 s and B lasts 1 s in the shadow media player, so idling 2 s ends B
            // but not A.
            songs.add(new Song(songs.size() + 1, title, "Artist", "/music/" + title + ".mp3"));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + title + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(title.equals("A") ? 60000 : 1000, 0));
        }
        // songsList and currentSongIndex are set directly, so no media query is needed.
        ReflectionHelpers.setField(widget, "songsList", songs);
        ReflectionHelpers.setField(widget, "currentSongIndex", 0);
        View view = widget.getViewContainer();
        TextView title = view.findViewById(R.id.music_tv);

        // After a release, next must still move on to B and play it with a new player.
        widget.releaseMediaPlayer();
        view.findViewById(R.id.next_iv).performClick();
        assertEquals("B", title.getText().toString());
        idle(2); // B ends: playback wraps to A
        assertEquals("A", title.getText().toString());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(widget, "mediaPlayer")).isPlaying());

        // Play after a release must also build a new player and start it.
        widget.releaseMediaPlayer();
        view.findViewById(R.id.play_iv).performClick();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(widget, "mediaPlayer")).isPlaying());
    }

    @Test
    public void systemWidgets_aNewOneIsStoredBelowThePagesWidgets() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        widgets.addInstalledProvider(provider("Weather"));
        widgets.setAllowedToBindAppWidgets(true);
        MainActivity activity = startApp();
        // Picking the same provider twice gives two rows on page 0.
        for (int i = 0; i < 2; i++) {
            activity.selectWidget();
            ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
            list.getAdapter().getView(0, null, list).performClick();
            idle(1);
        }
        List<DesktopItemRecord> stored = DesktopItemRecord.getAllPageData("Widgets", "ASC", 0);
        assertEquals(2, stored.size());
        // The second widget is placed at least the first's height, converted from dp to px, below
        // it, so the two do not overlap.
        assertTrue(stored.get(1).yP >= stored.get(0).yP + DesktopItemUtils.convertDpToPixel(ctx, stored.get(0).widgetHeightDp));
    }

    @Test
    public void resizeSystemWidget_aLongPressOnContentThatTakesNoTouchShowsTheBar() {
        // Widget id 5 is already bound on the shadow manager and stored as a system widget row.
        shadowOf(AppWidgetManager.getInstance(ctx)).addBoundWidget(5, provider("Weather"));
        row("Widgets", "Widgets", 5, true, 0);
        MainActivity activity = startApp();
        DesktopView page0 = activity.desktopViewPagerAdapter.views.get(0);
        View hosted = find(page0, AppWidgetHostView.class, new ArrayList<>()).get(0);
        View box = (View) hosted.getParent();
        // Touches the middle of the widget's box in page coordinates and holds past the long-press
        // timeout.
        float x = box.getLeft() + box.getWidth() / 2f, y = box.getTop() + box.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        page0.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        page0.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1);
        // The resize bar is found by the text of its widget_wider button.
        assertNotNull(withText(page0, activity.getString(R.string.widget_wider)));
    }

    @Test
    public void resizeSystemWidget_widerButtonStoresAndShowsTheNewWidth() {
        AppWidgetProviderInfo info = provider("Weather");
        shadowOf(AppWidgetManager.getInstance(ctx)).addBoundWidget(5, info);
        row("Widgets", "Widgets", 5, true, 0);
        MainActivity activity = startApp();
        DesktopView page0 = activity.desktopViewPagerAdapter.views.get(0);

        // A separate TouchInterceptWidgetView for id 5 goes to systemWidgetTouch with a MOVE
        // event, which brings up the bar without a long press.
        TouchInterceptWidgetView touched = new TouchInterceptWidgetView(activity);
        touched.setAppWidget(5, info);
        page0.systemWidgetTouch(touched, MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, 20, 20, 0));
        withText(page0, activity.getString(R.string.widget_wider)).performClick();
        idle(1);

        // The wider tap stores a width above the 142 dp seed, and the hosted widget's box width is
        // that dp times density, truncated: 200 dp at density 1.5 gives 300 px.
        int widthDp = DesktopItemRecord.getPageWidget("Widgets", true, 5, 0).widgetWidthDp;
        assertTrue("stored width grew: " + widthDp, widthDp > 142);
        AppWidgetHostView hosted = find(page0, AppWidgetHostView.class, new ArrayList<>()).get(0);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (widthDp * density), ((View) hosted.getParent()).getLayoutParams().width);
    }
}
