/*
 * Runs the launcher's home screen: a pager of desktop pages whose grid cells and widgets come from
 * stored DesktopItemRecord rows, an app drawer, a four-slot taskbar, a music-volume slider and
 * hosted system widgets. onCreate wires these together in a fixed order. Battery, package and
 * notification receivers update the shared state (the drawer collections, taskbarApps and the
 * stored rows) and then redraw the live page views through desktopViewPagerAdapter.views. Adding a
 * system widget takes several steps carried by pendingAppWidgetId: pick, bind (possibly through a
 * system dialog), configure, then store. The settings, theme, app-list, wallpaper and permission
 * screens all report back through onActivityResult and onRequestPermissionsResult, which dispatch
 * on request codes.
 */
package com.calroro.maclauncher.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.AppsGridAdapter;
import com.calroro.maclauncher.adapters.DesktopPagerAdapter;
import com.calroro.maclauncher.adapters.FolderImagesAdapter;
import com.calroro.maclauncher.adapters.popup.PopupAdapter;
import com.calroro.maclauncher.background.WallpapersCategoryActivity;
import com.calroro.maclauncher.dialogs.PinDialog;
import com.calroro.maclauncher.dialogs.RemoveAdsInfoDialog;
import com.calroro.maclauncher.dialogs.WidgetPickerDialog;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.model.AppDetail;
import com.calroro.maclauncher.model.ThemeInfo;
import com.calroro.maclauncher.model.WidgetPackage;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.InstalledApps;
import com.calroro.maclauncher.util.LauncherUtils;
import com.calroro.maclauncher.util.VolumeObserver;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import database.HiddenAppDao;
import database.LockedAppDao;
import desktop.CustomViews.CustomAppWidgetHost;
import desktop.CustomViews.DesktopView;
import desktop.widgets.BatteryWidget;
import desktop.widgets.ClockWidget;
import desktop.widgets.MusicWidget;
import desktop.widgets.RamWidget;
import desktop.widgets.SearchWidget;
import desktop.widgets.StorageWidget;
import iconloader.UserProfile;
import listener.WidgetSelectListener;
import listeners.OnViewClickListener;
import model.DesktopItem;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher's home screen: the desktop pages in a pager, the built-in widgets and the hosted
 * system (AppWidget) widgets.
 */
public class MainActivity extends AppCompatActivity implements WidgetSelectListener {
    /**
     * Checked by the permission results for requests 37 and 40 before the music widget is prepared
     * or the gallery is opened.
     */
    public static final String[] STORAGE_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Identifies this launcher's AppWidgetHost to the system; widget ids are allocated under this
     * host, so the ids stored in widget rows belong to it.
     */
    private static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Request codes of the system bind dialog and of a provider's configure activity; both resume
     * the add-widget flow in onActivityResult.
     */
    private static final int REQUEST_BIND_WIDGET = 60;
    private static final int REQUEST_CONFIGURE_WIDGET = 61;
    /**
     * The running instance, for code that has no Context of its own; set in onCreate and cleared
     * in onDestroy only while it still points at that instance.
     */
    private static MainActivity mainActivity;
    /** Request code of the launcher settings screen (LauncherSettingsActivity). */
    public static final int REQUEST_LAUNCHER_SETTINGS = 23;
    /**
     * An OK result for this code only re-applies the colours.
     */
    private static final int REQUEST_COLORS = 19;
    /** No purchase exists in this build, so ads stay on. */
    public static boolean isAdRemoved = false;
    /** The request the banners load, made once through LauncherUtils.updateConsentForm. */
    public static AdRequest adRequest;

    /**
     * Page count read from AppPrefs at creation; it also sets the pager's offscreen limit.
     */
    public int viewPagerCount;
    public DesktopPagerAdapter desktopViewPagerAdapter;
    public ViewPager view_pager_desktop;
    /**
     * The page view that page-level actions (shortcuts, folder windows, widget refresh) act on;
     * onPageSelected moves it to the selected page.
     */
    public DesktopView desktopView;
    /**
     * Palette entries without '#', indexed by the stored color_pos.
     */
    public String[] colors;
    /**
     * Current taskbar colour as an ARGB int, read again by applyColors.
     */
    public int mTaskbarColor;

    /**
     * Last ACTION_BATTERY_CHANGED intent, so a battery widget made later can show the level at
     * once instead of waiting for the next change.
     */
    public Intent batteryIntent;
    public BatteryWidget batteryWidget;
    public ClockWidget clockWidget;
    public RamWidget ramWidget;
    public StorageWidget storageWidget;
    public SearchWidget searchWidget;
    public MusicWidget mMusicWidget;

    private CustomAppWidgetHost appWidgetHost;
    private AppWidgetManager appWidgetManager;
    /**
     * Widget id that has been allocated but not yet stored; -1 means no add-widget flow is in
     * progress.
     */
    private int pendingAppWidgetId = -1;

    /**
     * Records every battery change and passes it on to the battery widget when one exists.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryIntent = intent;
            if (batteryWidget != null) {
                batteryWidget.batteryInfo(intent);
            }
        }
    };

    /** Colour of the notification badge that noti_count shows on a desktop icon. */
    public static final int NOTI_BADGE_COLOR = Color.parseColor("#FF3B30");
    /** Theme package handed over by SplashActivity (extra "pkgeName"), else the stored one. */
    public String pkgeName;
    public ArrayList<String> themeAppIcons = new ArrayList<>();
    /**
     * Filled by loadThemeInfo from the theme package: one entry per key=drawable pair, with the
     * drawable names alone in themeAppIcons.
     */
    public ArrayList<ThemeInfo> themeInfo = new ArrayList<>();
    /** Ids of the shown notifications of each package, from NotificationService's "Msg". */
    private final Map<String, Set<String>> notificationIds = new HashMap<>();
    private AppCompatSeekBar sb_sound;
    private ImageView iv_sound;
    /**
     * Created in setupVolumeSlider, which onCreate runs before onStart registers the observer.
     */
    private VolumeObserver volumeObserver;

    /**
     * Each message carries the package, the notification id and whether that notification was
     * posted or removed.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotiCount(intent.getStringExtra("package"), intent.getStringExtra("id"),
                    intent.getBooleanExtra("isAdded", false));
        }
    };

    /** Request codes of AppsListActivity: apps added to a folder, and a taskbar slot's app. */
    public static final int REQUEST_ADD_APPS = 41;
    /**
     * Result code for a taskbar slot choice; the slot index goes out and comes back as the
     * taskbarSlot extra.
     */
    private static final int REQUEST_TASKBAR_APP = 44;
    /** Preference holding the taskbar slots as a JSON array (null for an empty slot). */
    private static final String TASKBAR_APPS = "taskbar_apps";
    /**
     * Fixed number of taskbar slots; taskbarApps has this many entries and saveTaskbarApps always
     * writes this many.
     */
    private static final int TASKBAR_SLOTS = 4;

    /** App launches from the drawer, stored as "adCount". */
    public int count;
    /**
     * Editor of the default preferences, made once in onCreate and reused by saveTaskbarApps.
     */
    public SharedPreferences.Editor editor;
    /** Drawer icon size in dp for each app-drawer grid position (R.array.grid_size). */
    public int[] iv_width_array = {60, 50, 42};
    /** The app whose uninstall was started; its removal tells the uninstall listener. */
    public AppDetail appToBeDeleted;
    /**
     * Run once when the package in appToBeDeleted is removed, and cleared before that call.
     */
    private OnViewClickListener uninstallListener;

    private RecyclerView rv_apps_drawer;
    private GridLayoutManager appsLayoutManager;
    private AppsGridAdapter appsGridAdapter;
    /**
     * These three collections are final and handed to AppsGridAdapter, so loadApps refills them in
     * place rather than replacing them, and the adapter always sees the latest scan.
     */
    private final ArrayList<AppDetail> drawerApps = new ArrayList<>();
    private final HashMap<String, UserProfile> userProfiles = new HashMap<>();
    private final HashMap<String, AppDetail> appsByKey = new HashMap<>();
    private LinearLayout ll_taskbar;
    private LinearLayout ll_taskbar_apps;
    /**
     * Slot i holds the app shown in taskbar slot i, or null for an empty slot.
     */
    private final AppDetail[] taskbarApps = new AppDetail[TASKBAR_SLOTS];

    /**
     * Passed to the PIN dialogs and to the uninstall flow, so the drawer is scanned again once
     * they finish.
     */
    private final OnViewClickListener reloadAppsListener = (first, second) -> loadApps();

    /**
     * Keeps the drawer, desktop and taskbar in step with installs and removals.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An app update sends REMOVED and ADDED with EXTRA_REPLACING true; skipping those
            // keeps an updated app's cells, folder entries and taskbar slots in place.
            if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                onPackageRemoved(intent.getData().getSchemeSpecificPart());
            } else {
                loadApps();
                // Only real installs reach here, so the new app is placed once, after loadApps has
                // put it in drawerApps.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && AppPrefs.getCreateAppsShortcutEnable(context)) {
                    addNewAppShortcut(intent.getData().getSchemeSpecificPart());
                }
            }
        }
    };

    /**
     * Null before the first onCreate and after the current instance is destroyed.
     */
    public static Context getMainActivityContext() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so code reached from the setup below can already use getMainActivityContext.
        mainActivity = this;
        setContentView(R.layout.activity_main);
        // colors must be read before readTaskbarColor, which indexes into it.
        colors = getResources().getStringArray(R.array.colors);
        mTaskbarColor = readTaskbarColor();
        appWidgetManager = AppWidgetManager.getInstance(this);
        // The host and the manager must exist before any page builds its system widgets.
        appWidgetHost = new CustomAppWidgetHost(this, APPWIDGET_HOST_ID);

        viewPagerCount = AppPrefs.getPageCount(this);
        view_pager_desktop = findViewById(R.id.view_pager_desktop);
        desktopViewPagerAdapter = new DesktopPagerAdapter(this, true);
        view_pager_desktop.setAdapter(desktopViewPagerAdapter);
        findViewById(R.id.btn_file_explorer).setOnClickListener(v -> FileBrowserFragment.open(this));
        // Keeps up to viewPagerCount pages on each side alive, so pages are not destroyed by
        // swiping and the loops over desktopViewPagerAdapter.views can reach them.
        view_pager_desktop.setOffscreenPageLimit(viewPagerCount);
        view_pager_desktop.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                desktopView = desktopViewPagerAdapter.views.get(position);
            }
        });

        // Battery changes are sticky, so registering returns the latest one at once; the result is
        // null only when none has been sent yet.
        Intent sticky = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            batteryIntent = sticky;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // editor must exist before anything saves the taskbar, for example a package removal.
        editor = prefs.edit();
        count = prefs.getInt("adCount", 0);
        // The drawer goes first because loadApps fills userProfiles, which appIcon needs when
        // setupTaskbar draws the slots.
        setupAppsDrawer();
        setupTaskbar();
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, and a filter without this data scheme would
        // match none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        setFlags();
        // Notification changes arrive as a local broadcast with the action Msg.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("Msg"));
        // Must run in onCreate, because onStart registers the observer created here.
        setupVolumeSlider();
        // The theme is read first and then any pending push screen is opened; onNewIntent repeats
        // both steps for a new hand-over.
        readThemePackage(getIntent());
        openScreen();
        // Cleared only after all the setup above, so that setup still sees the first-launch state.
        AppPrefs.setIsAppLoadingFirstTime(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new hand-over, just as onCreate saw the
        // first one.
        setIntent(intent);
        readThemePackage(intent);
        openScreen();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Widgets update only while the host listens, so listening follows the visible lifetime:
        // it starts here and stops in onStop.
        appWidgetHost.startListening();
        // true means changes under child URIs of Settings.System are reported as well.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        // the volume may have changed while the observer was not registered
        volumeObserver.onChange(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A scan deferred through setReloadApps runs when the home screen comes back.
        if (AppPrefs.getReloadApps(this)) {
            loadApps();
        }
        // RAM and storage figures change while other apps run, so they are refreshed each time the
        // screen comes back.
        if (ramWidget != null) {
            ramWidget.memoryInfo(this);
        }
        if (storageWidget != null) {
            storageWidget.updateStorageWidget();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost.stopListening();
        getContentResolver().unregisterContentObserver(volumeObserver);
    }

    @Override
    protected void onDestroy() {
        // Every receiver registered in onCreate is removed here, so none of them outlives the
        // activity.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(packageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        if (mMusicWidget != null) {
            // The music widget's player is released together with the activity.
            mMusicWidget.releaseMediaPlayer();
        }
        // A newer instance may already have replaced the static reference; only a reference to
        // this instance is cleared.
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }

    /**
     * The speaker icon and slider of the music volume: moving the slider sets the volume, and
     * volumeObserver (registered on Settings.System while started) moves the slider to it.
     */
    private void setupVolumeSlider() {
        sb_sound = findViewById(R.id.sb_sound);
        iv_sound = findViewById(R.id.iv_sound);
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The slider's range and position mirror the music stream, from 0 up to its highest volume
        // index.
        sb_sound.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sb_sound.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        LauncherUtils.setSoundLevel(this, iv_sound);
        sb_sound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags set the volume; otherwise the slider moves made by
                // volumeObserver would feed back into setStreamVolume.
                if (fromUser) {
                    // Flags 0: no system volume panel and no sound on change.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    LauncherUtils.setSoundLevel(MainActivity.this, iv_sound);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The handler posts on the main looper, since the observer moves views.
        volumeObserver = new VolumeObserver(this, new Handler(Looper.getMainLooper()), sb_sound, iv_sound);
    }

    /** Stores the theme package the intent hands over ("pkgeName"); without one, the stored one is used. */
    private void readThemePackage(Intent intent) {
        String handed = intent != null ? intent.getStringExtra("pkgeName") : null;
        // A missing or empty extra keeps the stored package; a new one is stored, so later
        // launches without the extra use it.
        if (handed != null && !handed.isEmpty()) {
            AppPrefs.setPkgName(this, handed);
            pkgeName = handed;
        } else {
            pkgeName = AppPrefs.getPkgName(this);
        }
        // Runs in both cases, so the icon lists always match pkgeName.
        loadThemeInfo(pkgeName);
    }

    /**
     * Acts once on the "screen" a push message stored: the screens the code names are the market
     * tabs of ThemesActivity (in tab order); other values are cleared without action.
     */
    private void openScreen() {
        String screen = AppPrefs.getScreen(this);
        if (screen == null || screen.isEmpty()) {
            return;
        }
        // Cleared before acting, so a later onNewIntent or onCreate does not open the same screen
        // twice.
        AppPrefs.setScreen(this, "");
        // Example: "lockMarket" is index 1, so ThemesActivity opens on its second tab; an unknown
        // value gives -1 and nothing opens.
        int tab = Arrays.asList("themeMarket", "lockMarket", "appsMarket", "gamesMarket").indexOf(screen);
        if (tab >= 0) {
            startActivity(new Intent(this, ThemesActivity.class).putExtra("tab_pos", tab));
        }
    }

    /**
     * Counts the shown notifications of the package (an update keeps its id) and shows the count on
     * the package's desktop icons: noti_count and notiColor of their rows, then the pages holding
     * them reload their items. The last notification removed clears the badge.
     */
    private void updateNotiCount(String pkg, String id, boolean isAdded) {
        if (pkg == null) {
            return;
        }
        // A set of ids gives a true count: posting a and b gives 2, posting a again as an update
        // still gives 2, and removing a gives 1.
        Set<String> ids = notificationIds.get(pkg);
        if (ids == null) {
            ids = new HashSet<>();
            notificationIds.put(pkg, ids);
        }
        if (isAdded) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        int count = ids.size();
        // Only rows whose count differs are written; with no notifications left notiColor becomes
        // 0, which clears the badge colour.
        for (DesktopItemRecord row : DesktopItemRecord.getItemByPkg("Desktop", pkg, true)) {
            if (row.noti_count != count) {
                row.noti_count = count;
                row.notiColor = count > 0 ? NOTI_BADGE_COLOR : 0;
                row.save();
            }
        }
        // A page reloads when one of its shown items for the package still has the old count; the
        // break limits that to one reload per page.
        for (DesktopView view : desktopViewPagerAdapter.views.values()) {
            for (DesktopItem item : view.mViews) {
                if (pkg.equals(item.pkg) && item.noti_count != count) {
                    view.refreshAppGrid();
                    break;
                }
            }
        }
    }

    /** Re-applies the window flags for the stored status-bar / navigation-keys choice. */
    public void setFlags() {
        View decorView = getWindow().getDecorView();
        // The stored strings are compared verbatim; any other value, including an unset one, takes
        // the default branch.
        switch (AppPrefs.getNavKeysSelection(this)) {
            case "Hide Nav Keys & Status Bar":
                // Both bars are hidden, and sticky immersive mode lets a swipe show them for a
                // moment without leaving the mode.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
            case "Show Navigation Keys":
                // The status bar is hidden and the navigation keys stay visible.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                break;
            default:
                // Default: the status bar is shown and navigation is hidden in sticky immersive
                // mode.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
        }
    }

    /** Rounded widget background in the given colour (hex without '#'). */
    public Drawable createWidgetBg(String color) {
        GradientDrawable drawable = new GradientDrawable();
        // 12 dp corners, converted to pixels for this screen.
        drawable.setCornerRadius(DesktopItemUtils.convertDpToPixel(this, 12));
        // Accepts the colour with or without '#': "1E90FF" and "#1E90FF" both become "#1E90FF";
        // parseColor throws on anything that is not a valid colour.
        drawable.setColor(Color.parseColor("#" + color.replace("#", "")));
        return drawable;
    }

    /** Opens what a desktop cell or menu describes; a locked app asks for the PIN first. */
    public void onItemClickListener(AppAttributes appAttributes, String time) {
        // A locked app opens only through the PIN dialog.
        if (appAttributes.isLocked) {
            new PinDialog(this, appAttributes, -1, "app_pin_start_menu").showDialog();
        } else {
            openItem(appAttributes);
        }
    }

    /** Launches the app that a desktop cell or menu describes. */
    public void openItem(AppAttributes appAttributes) {
        // A non-app cell whose pkg is a system key, such as computer.theme, runs that action; any
        // other pkg falls through and is launched as a package.
        if (!appAttributes.isApp && appAttributes.pkg != null && openSystemItem(appAttributes.pkg)) {
            return;
        }
        if (appAttributes.isApp || appAttributes.pkg != null) {
            Intent intent;
            // With an activity name that exact launcher activity starts; without one the package's
            // default launch intent is used, which is null when the package has none.
            if (appAttributes.infoName != null) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setComponent(new ComponentName(appAttributes.pkg, appAttributes.infoName));
            } else {
                intent = getPackageManager().getLaunchIntentForPackage(appAttributes.pkg);
            }
            if (intent == null) {
                Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            // NEW_TASK gives the app its own task rather than adding it to the launcher's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package can disappear between drawing the icon and the tap; the catch turns that
            // into a toast.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Stores a "Widgets" row on the current page, y dp from the top, and shows it. */
    public void addWidgetViews(int y, int widgetId, boolean isSystemWidget) {
        DesktopItem item = new DesktopItem();
        item.type = "Widgets";
        item.parentFolder = "Widgets";
        item.label = "";
        item.widgetId = widgetId;
        item.isSystemWidget = isSystemWidget;
        item.pageNo = view_pager_desktop.getCurrentItem();
        // Built-in widgets are 142 dp wide and 65 dp high, or 35 dp high for the search widget.
        item.widgetWidthDp = 142;
        item.widgetHeightDp = widgetId == DesktopItemUtils.SEARCH_WIDGET_ID ? 35 : 65;
        if (isSystemWidget) {
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
            if (info != null) {
                // A system widget takes its provider's minimum size, converted from pixels to dp,
                // but no less than 100 x 65: at density 2.0, minWidth 294 px gives 147 dp, and
                // minHeight 100 px gives 50, which is raised to 65.
                item.widgetWidthDp = Math.max(100, (int) (info.minWidth / getResources().getDisplayMetrics().density));
                item.widgetHeightDp = Math.max(65, (int) (info.minHeight / getResources().getDisplayMetrics().density));
            }
        }
        // x is a fixed 10 dp inset, and portrait and landscape start at the same place.
        item.xP = item.xL = DesktopItemUtils.convertDpToPixel(this, 10);
        item.yP = item.yL = DesktopItemUtils.convertDpToPixel(this, y);
        ArrayList<DesktopItem> items = new ArrayList<>();
        items.add(item);
        // Only stores the row; the caller redraws, as addSystemWidget does with refreshWidgets.
        DesktopItemUtils.saveWidgets(items);
    }

    /** The hosted view of a bound system widget, added to the sized container. */
    public View createWidget(int appWidgetId, LinearLayout container) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (info != null) {
            // The view is created by the host, so provider updates reach it while the host is
            // listening.
            AppWidgetHostView hostView = appWidgetHost.createView(this, appWidgetId, info);
            hostView.setAppWidget(appWidgetId, info);
            container.addView(hostView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The container is returned either way; for a provider that no longer exists it stays
        // empty.
        return container;
    }

    /** Lets the user pick one of the installed AppWidget providers. */
    public void selectWidget() {
        ArrayList<WidgetPackage> packages = new ArrayList<>();
        List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
        for (AppWidgetProviderInfo info : providers) {
            // Each provider is labelled for the picker, and the dialog calls back onWidgetSelected
            // with the chosen one.
            packages.add(new WidgetPackage(info.loadLabel(getPackageManager()), info));
        }
        new WidgetPickerDialog(this, packages, this).showDialog();
    }

    @Override
    public void onWidgetSelected(AppWidgetProviderInfo info) {
        // Each pick gets a fresh id, kept in pendingAppWidgetId through the bind and configure
        // steps.
        pendingAppWidgetId = appWidgetHost.allocateAppWidgetId();
        // Binding succeeds without a prompt when the launcher is already allowed; otherwise the
        // system asks the user and the answer comes back as REQUEST_BIND_WIDGET.
        if (appWidgetManager.bindAppWidgetIdIfAllowed(pendingAppWidgetId, info.provider)) {
            configureWidget(info);
        } else {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
            startActivityForResult(intent, REQUEST_BIND_WIDGET);
        }
    }

    private void configureWidget(AppWidgetProviderInfo info) {
        // A provider with a configure activity must finish it before the widget is stored:
        // RESULT_OK there leads to addSystemWidget, and any other result frees the id.
        if (info != null && info.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(info.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
            startActivityForResult(intent, REQUEST_CONFIGURE_WIDGET);
        } else {
            addSystemWidget();
        }
    }

    /** Stores the bound widget 8 dp below the current page's lowest widget (at 20 dp on a page without any). */
    private void addSystemWidget() {
        float density = getResources().getDisplayMetrics().density;
        int y = 20;
        for (DesktopItem widget : DesktopItemUtils.getWidgetsData(view_pager_desktop.getCurrentItem())) {
            // Example at density 2.0: widgets at yP 40 px and 200 px, each 65 dp high, give
            // 20+65+8 = 93 and 100+65+8 = 173, so the new widget goes at 173 dp.
            y = Math.max(y, (int) (widget.yP / density) + widget.widgetHeightDp + 8);
        }
        addWidgetViews(y, pendingAppWidgetId, true);
        // Reset so the finished flow cannot be resumed by a stray result.
        pendingAppWidgetId = -1;
        // Redraws only the current page, which is where addWidgetViews stored the row.
        desktopView.refreshWidgets();
    }

    /**
     * Rebuilds every stored page for the chosen grid size: the page's cells keep their grid order, empty
     * cells are dropped from the end or added so the page has columns x rows cells (items that no
     * longer fit stay stored), and each page is placed on the grid again. Clears refresh_grid.
     */
    public void refreshGridSize() {
        // Example: the entry "4x5" gives 20 cells per page.
        String[] size = getResources().getStringArray(R.array.grid_size)[AppPrefs.getGridPos(this)].split("x");
        int cells = Integer.parseInt(size[0].trim()) * Integer.parseInt(size[1].trim());
        int pageCount = AppPrefs.getPageCount(this);
        for (int page = 0; page < pageCount; page++) {
            List<DesktopItemRecord> rows = DesktopItemRecord.getAllPageData("Desktop", "ASC", page);
            if (rows.isEmpty()) {
                // a page never shown gets its grid when it is first shown
                continue;
            }
            // A positive surplus means too many rows and a negative one too few. A page with 23
            // rows and two empty cells loses both and keeps a surplus of 1, because occupied cells
            // are never deleted.
            int surplus = rows.size() - cells;
            // Scanning from the end removes the last empty cells first, so empty cells near the
            // top keep their places.
            for (int i = rows.size() - 1; i >= 0 && surplus > 0; i--) {
                if ("AppEmpty".equals(rows.get(i).type)) {
                    rows.get(i).delete();
                    surplus--;
                }
            }
            // A page with 16 rows gets 4 new empty cells and reaches 20.
            for (; surplus < 0; surplus++) {
                DesktopItemRecord empty = new DesktopItemRecord();
                empty.type = "AppEmpty";
                empty.label = "";
                empty.parentFolder = "Desktop";
                empty.pageNo = page;
                empty.isCurrentUser = true;
                // no position yet: placed after the page's other cells
                empty.xP = empty.yP = empty.xL = empty.yL = -1;
                empty.save();
            }
            // The first-time flags for both orientations make the page lay out its cells again
            // when it is next built.
            AppPrefs.setPortFirstTime(this, String.valueOf(page), true);
            AppPrefs.setLandFirstTime(this, String.valueOf(page), true);
        }
        AppPrefs.setRefreshGrid(this, false);
        // Setting isCreated to false makes each live page rebuild from the rows instead of reusing
        // its old views.
        for (DesktopView view : desktopViewPagerAdapter.views.values()) {
            view.isCreated = false;
            view.refreshAppGrid();
        }
    }

    /**
     * Acts on what the settings screen reports. A colour or the default theme chosen there comes
     * back without a flag of its own, so the colours are applied again in every case.
     */
    private void onSettingsResult(Intent data) {
        Bundle extras = data != null ? data.getExtras() : null;
        // The extras may be absent; the flag checks are then skipped, but the colours are still
        // applied.
        if (extras != null && extras.getBoolean("isDesktopGridSizeChange")) {
            refreshGridSize();
        }
        if (extras != null && extras.getBoolean("isAppGridSizeChange")) {
            // Icon width first, then the span count, then a full rebind, so every cell is drawn at
            // the new size.
            appsGridAdapter.setIv_width();
            appsLayoutManager.setSpanCount(appDrawerColumns());
            appsGridAdapter.notifyDataSetChanged();
        }
        applyColors();
        if (extras != null && extras.getBoolean("isRemoveAds")) {
            new RemoveAdsInfoDialog(this).showDialog();
        }
    }

    /**
     * Sets the drawable resource as the home-screen wallpaper, off the main thread, and says so.
     */
    public void setWallpaper(final int wallpaper) {
        // setResource decodes and writes the image and blocks while it does, so it runs on a
        // worker thread, and the toast is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean applied;
                try {
                    WallpaperManager.getInstance(MainActivity.this).setResource(wallpaper);
                    applied = true;
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                    applied = false;
                }
                final boolean done = applied;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, done ? "Wallpaper applied" : "Unable to apply wallpaper",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /** Takes the stored colour into the taskbar colour and rebuilds the widgets that show it. */
    private void applyColors() {
        mTaskbarColor = readTaskbarColor();
        // The taskbar is repainted directly; the widgets pick up the colour when they are rebuilt.
        ll_taskbar.setBackgroundColor(mTaskbarColor);
        for (DesktopView view : desktopViewPagerAdapter.views.values()) {
            view.refreshWidgets();
        }
    }

    /** The chosen palette colour (color_pos into colors), else the stored taskbar colour. */
    private int readTaskbarColor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 means no palette entry was chosen; an index outside colors also falls back to the
        // stored colour.
        int colorPos = prefs.getInt("color_pos", -1);
        if (colorPos >= 0 && colorPos < colors.length) {
            // Palette entries carry no '#', so one is prepended.
            return Color.parseColor("#" + colors[colorPos]);
        }
        // Unlike the palette entries, the stored taskbar_color must include '#'; with neither set,
        // the result is #343434.
        return Color.parseColor(prefs.getString("taskbar_color", "#343434"));
    }

    private void setupAppsDrawer() {
        rv_apps_drawer = findViewById(R.id.rv_apps_drawer);
        // The column count comes from the stored grid position; onSettingsResult changes it later.
        appsLayoutManager = new GridLayoutManager(this, appDrawerColumns());
        rv_apps_drawer.setLayoutManager(appsLayoutManager);
        // Fills the collections before the adapter exists; loadApps skips the notify while the
        // adapter is still null.
        loadApps();
        appsGridAdapter = new AppsGridAdapter(this, drawerApps, userProfiles, appsByKey);
        rv_apps_drawer.setAdapter(appsGridAdapter);
        // The drawer icon opens the drawer when it is hidden and closes it when it is shown.
        findViewById(R.id.iv_apps_drawer).setOnClickListener(v -> {
            if (rv_apps_drawer.getVisibility() == View.VISIBLE) {
                closeAppsDrawer();
            } else {
                openAppsDrawer();
            }
        });
    }

    /** Columns of the chosen app-drawer grid ("COLSxROWS" of R.array.grid_size). */
    private int appDrawerColumns() {
        String size = getResources().getStringArray(R.array.grid_size)[AppPrefs.getAppDrawerGridPos(this)];
        // Example: "4x5" gives 4 columns; the rows part is not read here.
        return Integer.parseInt(size.split("x")[0].trim());
    }

    /** Scans the installed apps again into the drawer (hidden ones only when they are shown). */
    public void loadApps() {
        // One scan feeds all three collections, so drawerApps, userProfiles and appsByKey always
        // come from the same scan.
        InstalledApps installed = InstalledApps.load(this);
        drawerApps.clear();
        drawerApps.addAll(installed.apps);
        userProfiles.clear();
        userProfiles.putAll(installed.userProfiles);
        appsByKey.clear();
        appsByKey.putAll(installed.appsByKey);
        // Clears the pending-reload flag that onResume and openAppsDrawer check.
        AppPrefs.setReloadApps(this, false);
        if (appsGridAdapter != null) {
            appsGridAdapter.notifyDataSetChanged();
        }
    }

    public void openAppsDrawer() {
        // A flagged rescan runs before the drawer shows, so a change marked with setReloadApps is
        // already in the list.
        if (AppPrefs.getReloadApps(this)) {
            loadApps();
        }
        rv_apps_drawer.setVisibility(View.VISIBLE);
    }

    public void closeAppsDrawer() {
        rv_apps_drawer.setVisibility(View.GONE);
    }

    /** Launches the drawer app at position and closes the drawer. */
    public void listClickListener(int position) {
        // position indexes drawerApps, the same list the adapter draws, and the two stay aligned
        // because loadApps refills that list in place.
        launchApp(drawerApps.get(position));
        closeAppsDrawer();
    }

    /** Opens the app, in its own profile when that is not the current user's. */
    private void launchApp(AppDetail app) {
        UserProfile profile = userProfiles.get(app.userId);
        // Without a known profile the app starts through openItem as a normal launch; with one,
        // LauncherApps starts it as that profile's user.
        if (profile == null) {
            openItem(new AppAttributes(app.userId, app.label, true, app.pkg, app.activityInfoName,
                    app.isHidden, app.isLocked, app.isCurrentUser));
            return;
        }
        try {
            ((LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE)).startMainActivity(
                    new ComponentName(app.pkg, app.activityInfoName), profile.getRealHandle(), null, null);
        } catch (Exception e) {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs option (the order of R.array.long_click_app_options) for the app long-pressed at
     * position in the drawer: app info, add to desktop, hide / unhide, lock / unlock, uninstall.
     * Unhide, unlock and uninstalling a locked app ask for the PIN.
     */
    public void listLongClickShowPopup(AppDetail app, int option, int position) {
        // Option numbers must follow R.array.long_click_app_options; any other value does nothing.
        switch (option) {
            case 0:
                try {
                    // The package: URI opens the system's details screen for the app.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + app.pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                addAppToDesktop(app);
                break;
            case 2:
                if (app.isHidden) {
                    new PinDialog(this, app, position, "unhide_app", reloadAppsListener).showDialog();
                } else if (hasAppPin()) {
                    // The HiddenApp row plus a rescan takes the app out of the drawer.
                    new HiddenAppDao().save(app.label, app.pkg, app.isCurrentUser);
                    loadApps();
                }
                break;
            case 3:
                if (app.isLocked) {
                    new PinDialog(this, app, position, "unlock_app", reloadAppsListener).showDialog();
                } else if (hasAppPin()) {
                    lockApp(app);
                }
                break;
            case 4:
                if (app.isLocked) {
                    new PinDialog(this, app, position, "uninstall_app", reloadAppsListener).showDialog();
                } else {
                    // Recorded so that onPackageRemoved can tell this removal is the one started
                    // here.
                    appToBeDeleted = app;
                    uninstallApp(app.pkg, reloadAppsListener);
                }
                break;
        }
    }

    /** True when the app PIN is set; otherwise the user is sent to set one. */
    private boolean hasAppPin() {
        // An empty stored PIN means none is set.
        if (!AppPrefs.getAppPin(this).isEmpty()) {
            return true;
        }
        Toast.makeText(this, R.string.set_pin_first, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, HideAppSetPin.class).putExtra("isSetPin", true));
        return false;
    }

    /**
     * Stores the LockedApp row, marks the app's desktop icons locked and puts the app in the
     * locked-apps folder (on the page of that folder's icon, else the current page).
     */
    private void lockApp(AppDetail app) {
        new LockedAppDao().save(app.label, app.pkg, app.isCurrentUser);
        // The app's existing desktop icons are marked locked before its entry is added to the
        // folder.
        DesktopItemUtils.lockUnlockDesktopApp("Desktop", app.pkg, app.isCurrentUser, true);
        String lockedApps = getString(R.string.locked_apps);
        List<DesktopItemRecord> folders = DesktopItemRecord.getItemsByType("LockedAppFolderIcon");
        // Example: a locked-apps folder icon on page 2 puts the entry on page 2; with no folder
        // icon the current page is used.
        int page = folders.isEmpty() ? view_pager_desktop.getCurrentItem() : folders.get(0).pageNo;
        DesktopItem item = InstalledApps.toDesktopItem(app, lockedApps, page);
        item.isLocked = true;
        DesktopItemUtils.addToFolder(lockedApps, item);
        // The desktop redraws for the locked icons, and the rescan updates the drawer's lock
        // state.
        refreshDesktop();
        loadApps();
    }

    /** Puts the app in the first empty cell of the current page. */
    private void addAppToDesktop(AppDetail app) {
        if (placeOnDesktop(app)) {
            closeAppsDrawer();
        } else {
            Toast.makeText(this, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
        }
    }

    /** Stores the app in the first empty cell of the current page and redraws; false when there is none. */
    private boolean placeOnDesktop(AppDetail app) {
        int page = view_pager_desktop.getCurrentItem();
        ArrayList<DesktopItem> items = new ArrayList<>();
        items.add(InstalledApps.toDesktopItem(app, "Desktop", page));
        // addItems returns false when the page has no empty cell left.
        if (!DesktopItemUtils.addItems(items, "Desktop", page)) {
            return false;
        }
        refreshDesktop();
        return true;
    }

    /** "Create Newly Installed App Shortcut": the newly installed package's launcher activity goes on the desktop. */
    private void addNewAppShortcut(String pkg) {
        // Searches the rescanned drawer and places the first matching entry, so a package with
        // several launcher activities gets one icon and a package without any gets none.
        for (AppDetail app : drawerApps) {
            if (pkg.equals(app.pkg)) {
                placeOnDesktop(app);
                return;
            }
        }
    }

    /**
     * Every live page reloads its grid from the stored rows.
     */
    private void refreshDesktop() {
        for (DesktopView view : desktopViewPagerAdapter.views.values()) {
            view.refreshAppGrid();
        }
    }

    /** Starts the system uninstall of pkg; when the package is gone the listener is told. */
    public void uninstallApp(String pkg, OnViewClickListener listener) {
        // Kept until the removal broadcast arrives; a cancelled uninstall leaves it stored until
        // the next uninstallApp call replaces it.
        uninstallListener = listener;
        try {
            startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A removed package leaves no trace: its desktop cells become empty, its folder rows, hidden
     * and locked rows and taskbar slots go, and the drawer is scanned again.
     */
    private void onPackageRemoved(String pkg) {
        // Rows on the desktop itself become empty cells, so the other icons keep their positions;
        // rows inside folders are deleted outright.
        for (DesktopItemRecord row : DesktopItemRecord.getItemByPkg("Desktop", pkg, true)) {
            if ("Desktop".equals(row.parentFolder)) {
                row.clearToEmptySlot();
            } else {
                row.delete();
            }
        }
        new HiddenAppDao().deleteByPkg(pkg);
        new LockedAppDao().deleteByPkg(pkg);
        for (int i = 0; i < TASKBAR_SLOTS; i++) {
            if (taskbarApps[i] != null && pkg.equals(taskbarApps[i].pkg)) {
                taskbarApps[i] = null;
            }
        }
        // Saved and redrawn whether or not a slot changed.
        saveTaskbarApps();
        showTaskbarApps();
        loadApps();
        refreshDesktop();
        if (appToBeDeleted != null && pkg.equals(appToBeDeleted.pkg)) {
            appToBeDeleted = null;
            // The listener is taken and cleared before it runs, so it fires once even if it starts
            // another uninstall.
            OnViewClickListener listener = uninstallListener;
            uninstallListener = null;
            if (listener != null) {
                listener.onItemClick(0, 0);
            }
        }
    }

    private void setupTaskbar() {
        ll_taskbar = findViewById(R.id.ll_taskbar);
        ll_taskbar.setBackgroundColor(mTaskbarColor);
        ll_taskbar_apps = findViewById(R.id.ll_taskbar_apps);
        // Stored as, for example,
        // [{"label":"Mail","pkg":"com.example.mail","activityInfoName":"com.example.mail.Main","userId":"0","isCurrentUser":true},null,null,null];
        // the "[]" default on first run leaves all four slots empty.
        String stored = PreferenceManager.getDefaultSharedPreferences(this).getString(TASKBAR_APPS, "[]");
        try {
            JSONArray slots = new JSONArray(stored);
            for (int i = 0; i < TASKBAR_SLOTS && i < slots.length(); i++) {
                // optJSONObject returns null for a null entry, which leaves that slot empty;
                // entries past the fourth are ignored.
                JSONObject slot = slots.optJSONObject(i);
                if (slot != null) {
                    taskbarApps[i] = new AppDetail(null, slot.getString("userId"), slot.getString("label"),
                            slot.getString("pkg"), slot.getString("activityInfoName"), false, false,
                            slot.getBoolean("isCurrentUser"), 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showTaskbarApps();
    }

    private void saveTaskbarApps() {
        JSONArray slots = new JSONArray();
        try {
            for (AppDetail app : taskbarApps) {
                // Empty slots are written as JSON null so positions survive a reload: an app in
                // only the third slot is stored as [null,null,{...},null].
                slots.put(app == null ? JSONObject.NULL : new JSONObject().put("label", app.label)
                        .put("pkg", app.pkg).put("activityInfoName", app.activityInfoName)
                        .put("userId", app.userId).put("isCurrentUser", app.isCurrentUser));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes the preference in the background.
        editor.putString(TASKBAR_APPS, slots.toString()).apply();
    }

    /** One icon per slot: a tap opens its app (or chooses one), a long press shows its popup. */
    private void showTaskbarApps() {
        // The views are rebuilt from taskbarApps each time, so every listener captures the app
        // currently in its slot.
        ll_taskbar_apps.removeAllViews();
        // 44 dp square icons with 6 dp padding on every side.
        int size = (int) LauncherUtils.convertDpToPixel(44, this);
        int padding = (int) LauncherUtils.convertDpToPixel(6, this);
        for (int i = 0; i < TASKBAR_SLOTS; i++) {
            final int slot = i;
            final AppDetail app = taskbarApps[i];
            ImageView iv_slot = new ImageView(this);
            iv_slot.setPadding(padding, padding, padding, padding);
            if (app != null) {
                iv_slot.setImageDrawable(appIcon(app));
                iv_slot.setContentDescription(app.label);
                // Each slot's app is captured by its lambdas, so a change to the slot takes effect
                // only after a redraw.
                iv_slot.setOnClickListener(v -> launchApp(app));
                iv_slot.setOnLongClickListener(v -> {
                    showTaskbarPopup(app, v);
                    return true;
                });
            } else {
                iv_slot.setImageResource(R.drawable.add_apps_icon);
                iv_slot.setOnClickListener(v -> chooseTaskbarApp(slot));
            }
            ll_taskbar_apps.addView(iv_slot, new LinearLayout.LayoutParams(size, size));
        }
    }

    private Drawable appIcon(AppDetail app) {
        // Tried in order: the badged icon of the app's first launcher activity in its profile,
        // then the icon of the stored activity, then the platform's default app icon.
        try {
            UserProfile profile = userProfiles.get(app.userId);
            if (profile != null) {
                List<LauncherActivityInfo> activities = ((LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE))
                        .getActivityList(app.pkg, profile.getRealHandle());
                if (!activities.isEmpty()) {
                    return activities.get(0).getBadgedIcon(0);
                }
            }
            ActivityInfo info = LauncherUtils.getActivityInfo(this, app.pkg, app.activityInfoName);
            if (info != null) {
                return info.loadIcon(getPackageManager());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDrawable(android.R.drawable.sym_def_app_icon);
    }

    private void showTaskbarPopup(AppDetail app, View anchor) {
        RecyclerView rv_options = new RecyclerView(this);
        rv_options.setLayoutManager(new LinearLayoutManager(this));
        rv_options.setBackgroundResource(R.drawable.menu_bg);
        PopupWindow popup = new PopupWindow(rv_options, (int) LauncherUtils.convertDpToPixel(200, this),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        rv_options.setAdapter(new PopupAdapter(this, app, "change_app_taskbar_popup", popup));
        popup.showAsDropDown(anchor);
    }

    private void chooseTaskbarApp(int slot) {
        // The slot goes out as taskbarSlot and comes back in the result, since several slots can
        // be filled in turn.
        startActivityForResult(new Intent(this, AppsListActivity.class).putExtra("taskbarSlot", slot),
                REQUEST_TASKBAR_APP);
    }

    /**
     * Runs option pos of R.array.change_app_taskbar_options for the taskbar slot holding app: open
     * it, choose another app for the slot, or empty the slot. With updateTaskbar the taskbar is
     * redrawn at once.
     */
    public void changeAppPopupClickListener(AppDetail app, int pos, boolean updateTaskbar) {
        // The slot is found with indexOf, so by AppDetail.equals; -1 when app sits in no slot, and
        // then options 1 and 2 leave the slots alone.
        int slot = Arrays.asList(taskbarApps).indexOf(app);
        switch (pos) {
            case 0:
                launchApp(app);
                break;
            case 1:
                if (slot >= 0) {
                    chooseTaskbarApp(slot);
                }
                break;
            case 2:
                if (slot >= 0) {
                    taskbarApps[slot] = null;
                    saveTaskbarApps();
                }
                if (updateTaskbar) {
                    showTaskbarApps();
                }
                break;
        }
    }

    /** The app chosen in AppsListActivity goes into the slot it was chosen for. */
    private void onTaskbarAppChosen(Intent data) {
        // -1 when the extra is missing; out-of-range values are ignored, so the array is never
        // overrun.
        int slot = data.getIntExtra("taskbarSlot", -1);
        if (slot < 0 || slot >= TASKBAR_SLOTS) {
            return;
        }
        // isCurrentUser defaults to true when the result leaves it out.
        taskbarApps[slot] = new AppDetail(null, data.getStringExtra("userId"), data.getStringExtra("label"),
                data.getStringExtra("pkg"), data.getStringExtra("activityInfoName"), false, false,
                data.getBooleanExtra("isCurrentUser", true), 0);
        saveTaskbarApps();
        showTaskbarApps();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the default handling runs only when the drawer is
        // shut.
        if (rv_apps_drawer.getVisibility() == View.VISIBLE) {
            closeAppsDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the applied theme package: its string-array "launcher_theme_icons" lists
     * "key=drawableName" entries (key: an app package or a launcher item such as computer.theme).
     */
    private void loadThemeInfo(String themePackage) {
        themeAppIcons.clear();
        themeInfo.clear();
        // A null package clears the lists but returns before storing, so the stored icon list
        // keeps its old value.
        if (themePackage == null) {
            return;
        }
        try {
            android.content.res.Resources resources = getPackageManager().getResourcesForApplication(themePackage);
            // 0 when the theme package has no such array; the lists then stay empty.
            int arrayId = resources.getIdentifier("launcher_theme_icons", "array", themePackage);
            if (arrayId != 0) {
                for (String entry : resources.getStringArray(arrayId)) {
                    // The limit of 2 keeps any further '=' in the drawable name: "computer.theme =
                    // my_pc" gives the key "computer.theme" and the drawable "my_pc"; entries
                    // without '=' are skipped.
                    String[] parts = entry.split("=", 2);
                    if (parts.length == 2) {
                        themeInfo.add(new ThemeInfo(parts[0].trim(), parts[1].trim()));
                        themeAppIcons.add(parts[1].trim());
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stored as one comma-joined string of drawable names, in array order.
        AppPrefs.setLauncherThemeIcons(this, TextUtils.join(",", themeAppIcons));
    }

    /** Page views rebuild their grids from the stored rows (after pages were added or removed). */
    public void setViewPagerIsCreated() {
        // The same rebuild as at the end of refreshGridSize, without touching the stored rows.
        for (DesktopView view : desktopViewPagerAdapter.views.values()) {
            view.isCreated = false;
            view.refreshAppGrid();
        }
    }

    /** Lets the user pick the folder's icon from R.array.folder_imgs. */
    public void changeFolderIconDialog(final DesktopItem folder) {
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme)).create();
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new FolderImagesAdapter(this));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // Every stored row of the folder (same label, parent, type and page) takes the picked
            // index, which is the position in R.array.folder_imgs.
            for (DesktopItemRecord record : DesktopItemRecord.getItemByLabel(folder.label, folder.parentFolder, folder.type, folder.pageNo)) {
                record.folderIconIndex = position;
                // resIdName and useTheme are cleared so the picked image is used instead of a
                // named or theme icon.
                record.resIdName = null;
                record.useTheme = false;
                record.save();
            }
            desktopView.refreshAppGrid();
            dialog.dismiss();
        });
        dialog.setView(grid);
        // The window flags are applied again once the dialog is gone, so the chosen status-bar and
        // navigation-key mode holds.
        dialog.setOnDismissListener(d -> setFlags());
        dialog.show();
    }

    /** Turns the system shortcut (label and key) on the current page back into an empty cell. */
    public void removeSysIconShortcut(String label, String key) {
        // Matches by label and key on the current page only; the cells stay as empty slots, so the
        // grid keeps its shape.
        for (DesktopItemRecord record : DesktopItemRecord.getItemByPkg(label, key, "Desktop", view_pager_desktop.getCurrentItem())) {
            record.clearToEmptySlot();
        }
        desktopView.refreshAppGrid();
    }

    /** Puts a system shortcut in the first empty cell of the current page. */
    public void addShortcut(DesktopItem item) {
        ArrayList<DesktopItem> items = new ArrayList<>();
        items.add(item);
        // Same first-empty-cell rule as placeOnDesktop; false means the page is full.
        if (DesktopItemUtils.addItems(items, "Desktop", view_pager_desktop.getCurrentItem())) {
            desktopView.refreshAppGrid();
        } else {
            Toast.makeText(this, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
        }
    }

    /** Asks for an interstitial before a market or wallpaper screen, unless ads are removed. */
    public void requestNewInterstitial(boolean show) {
        // Either flag stops the request before anything is loaded.
        if (isAdRemoved || !AppPrefs.getIsAdEnabled(this)) {
            return;
        }
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Only a failure to load is logged.
                        Log.i("MainActivity", "interstitial: " + loadAdError);
                    }
                });
    }

    /** The system shortcuts' actions, by their key. Returns false for any other key. */
    private boolean openSystemItem(String key) {
        // The keys match the pkg of the system shortcut cells; the theme result (code 20) is
        // checked in onActivityResult for isApplyDefaultTheme.
        switch (key) {
            case "computer.theme":
                startActivityForResult(new Intent(this, ThemesActivity.class).putExtra("tab_pos", 0), 20);
                return true;
            case "launcher_widget_setting":
                startActivityForResult(new Intent(this, LauncherSettingsActivity.class), REQUEST_LAUNCHER_SETTINGS);
                return true;
            case "launcher_wallpaper":
                startActivityForResult(new Intent(this, WallpapersCategoryActivity.class), 22);
                return true;
            case "launcher_app_locked":
                // Folder windows open on desktopView, so these two keys need a current page view.
                desktopView.createFolderWindow(getString(R.string.locked_apps));
                return true;
            case "launcher_app_hidden":
                desktopView.createFolderWindow(getString(R.string.hidden_apps));
                return true;
            case "launcher_flash":
                toggleFlash();
                return true;
            case "launcher_booster":
                boostMemory();
                return true;
            default:
                return false;
        }
    }

    /**
     * Torch state as last set from this instance; it starts false.
     */
    private boolean isFlashOn;

    private void toggleFlash() {
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first camera that reports a flash unit is used; the toast covers devices without
            // one and any access error.
            for (String id : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    // The torch is set to the opposite of isFlashOn, and the flag flips only after
                    // that call has returned.
                    cameraManager.setTorchMode(id, !isFlashOn);
                    isFlashOn = !isFlashOn;
                    return;
                }
            }
            Toast.makeText(this, R.string.flash_not_available, Toast.LENGTH_SHORT).show();
        } catch (CameraAccessException | RuntimeException e) {
            Toast.makeText(this, R.string.flash_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void boostMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Every installed package except this launcher is asked to end its background processes;
        // the call needs the KILL_BACKGROUND_PROCESSES permission and affects only processes in
        // the background.
        for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
            if (!info.packageName.equals(getPackageName())) {
                activityManager.killBackgroundProcesses(info.packageName);
            }
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Available memory is read after the kills and shown, formatted by
        // LauncherUtils.formatSize.
        activityManager.getMemoryInfo(memoryInfo);
        Toast.makeText(this, getString(R.string.free_ram, LauncherUtils.formatSize(memoryInfo.availMem)),
                Toast.LENGTH_SHORT).show();
    }

    /** Sets the picked picture (gallery 200 or camera 2404) as the wallpaper. */
    private void setWallpaperFromUri(Uri uri) {
        // try-with-resources closes the stream on every path; an unreadable picture ends in the
        // failure toast.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            WallpaperManager.getInstance(this).setStream(in);
            Toast.makeText(this, "Wallpaper applied", Toast.LENGTH_SHORT).show();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "Unable to apply wallpaper", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both steps of the add-widget flow: a bound id goes on to configuration and a configured
        // one is stored, while a cancel or failure deletes the allocated id so it does not stay
        // bound to the host.
        if (requestCode == REQUEST_BIND_WIDGET || requestCode == REQUEST_CONFIGURE_WIDGET) {
            if (resultCode == RESULT_OK && pendingAppWidgetId != -1) {
                if (requestCode == REQUEST_BIND_WIDGET) {
                    // The provider info is read back from the bound id, since the bind result
                    // carries only the id.
                    configureWidget(appWidgetManager.getAppWidgetInfo(pendingAppWidgetId));
                } else {
                    addSystemWidget();
                }
            } else if (pendingAppWidgetId != -1) {
                appWidgetHost.deleteAppWidgetId(pendingAppWidgetId);
                pendingAppWidgetId = -1;
            }
        } else if (requestCode == REQUEST_LAUNCHER_SETTINGS && resultCode == RESULT_OK) {
            onSettingsResult(data);
        } else if (requestCode == REQUEST_COLORS && resultCode == RESULT_OK) {
            applyColors();
        } else if ((requestCode == 20 || requestCode == 24) && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("isApplyDefaultTheme", false)) {
            // Requests 20 and 24 apply the colours only when the theme screen reports that the
            // default theme was applied.
            applyColors();
        } else if (requestCode == REQUEST_ADD_APPS && resultCode == RESULT_OK) {
            // Apps were added to a folder, so the pages redraw and the open folder window is
            // rebuilt with the new contents.
            refreshDesktop();
            desktopView.reopenFolderWindow();
        } else if (requestCode == REQUEST_TASKBAR_APP && resultCode == RESULT_OK && data != null) {
            onTaskbarAppChosen(data);
        } else if ((requestCode == 200 || requestCode == 2404) && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            // Requests 200 and 2404 bring back a picture URI that becomes the wallpaper.
            setWallpaperFromUri(data.getData());
        } else if (requestCode == 49 && resultCode == RESULT_OK && data != null) {
            // Request 49 returns recognizer results, best match first, and that match becomes a
            // web search.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
                // "query" is the extra that ACTION_WEB_SEARCH reads as the search text.
                search.putExtra("query", results.get(0));
                try {
                    startActivity(search);
                } catch (Exception e) {
                    Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that EasyPermissions can run this activity's permission callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Request 37: the music widget is prepared once storage access is granted.
        if (requestCode == 37 && mMusicWidget != null
                && EasyPermissions.hasPermissions(this, STORAGE_PERMISSION)) {
            mMusicWidget.prepareWidget();
        }
        // Request 40: the gallery opens with code 200, and its result sets the wallpaper.
        if (requestCode == 40 && EasyPermissions.hasPermissions(this, STORAGE_PERMISSION)) {
            LauncherUtils.openGallery(this, 200);
        }
    }
}
