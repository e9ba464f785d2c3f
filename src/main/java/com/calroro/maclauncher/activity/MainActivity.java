package com.calroro.maclauncher.activity;

import android.Manifest;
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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.adapters.DesktopPagerAdapter;
import com.calroro.maclauncher.dialogs.RemoveAdsInfoDialog;
import com.calroro.maclauncher.dialogs.WidgetPickerDialog;
import com.calroro.maclauncher.model.AppAttributes;
import com.calroro.maclauncher.model.WidgetPackage;
import com.calroro.maclauncher.util.AppPrefs;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.desktop.DesktopItemUtils;
import database.DesktopItemRecord;
import desktop.CustomViews.CustomAppWidgetHost;
import desktop.CustomViews.DesktopView;
import desktop.widgets.BatteryWidget;
import desktop.widgets.ClockWidget;
import desktop.widgets.MusicWidget;
import desktop.widgets.RamWidget;
import desktop.widgets.SearchWidget;
import desktop.widgets.StorageWidget;
import listener.WidgetSelectListener;
import model.DesktopItem;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher's home screen: the desktop pages in a pager, the built-in widgets and the hosted
 * system (AppWidget) widgets.
 */
public class MainActivity extends AppCompatActivity implements WidgetSelectListener {
    public static final String[] STORAGE_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int APPWIDGET_HOST_ID = 1024;
    private static final int REQUEST_BIND_WIDGET = 60;
    private static final int REQUEST_CONFIGURE_WIDGET = 61;
    private static MainActivity mainActivity;
    /** Request code of the launcher settings screen (LauncherSettingsActivity). */
    public static final int REQUEST_LAUNCHER_SETTINGS = 23;
    private static final int REQUEST_COLORS = 19;
    /** No purchase exists in this build, so ads stay on. */
    public static boolean isAdRemoved = false;
    /** The request the banners load, made once through LauncherUtils.updateConsentForm. */
    public static AdRequest adRequest;

    public int viewPagerCount;
    public DesktopPagerAdapter desktopViewPagerAdapter;
    public ViewPager view_pager_desktop;
    public DesktopView desktopView;
    public String[] colors;
    public int mTaskbarColor;

    public Intent batteryIntent;
    public BatteryWidget batteryWidget;
    public ClockWidget clockWidget;
    public RamWidget ramWidget;
    public StorageWidget storageWidget;
    public SearchWidget searchWidget;
    public MusicWidget mMusicWidget;

    private CustomAppWidgetHost appWidgetHost;
    private AppWidgetManager appWidgetManager;
    private int pendingAppWidgetId = -1;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryIntent = intent;
            if (batteryWidget != null) {
                batteryWidget.batteryInfo(intent);
            }
        }
    };

    public static Context getMainActivityContext() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        colors = getResources().getStringArray(R.array.colors);
        mTaskbarColor = readTaskbarColor();
        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetHost = new CustomAppWidgetHost(this, APPWIDGET_HOST_ID);

        viewPagerCount = AppPrefs.getPageCount(this);
        view_pager_desktop = findViewById(R.id.view_pager_desktop);
        desktopViewPagerAdapter = new DesktopPagerAdapter(this, true);
        view_pager_desktop.setAdapter(desktopViewPagerAdapter);
        findViewById(R.id.btn_file_explorer).setOnClickListener(v -> FileBrowserFragment.open(this));
        view_pager_desktop.setOffscreenPageLimit(viewPagerCount);
        view_pager_desktop.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                desktopView = desktopViewPagerAdapter.views.get(position);
            }
        });

        Intent sticky = registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            batteryIntent = sticky;
        }
        setFlags();
    }

    @Override
    protected void onStart() {
        super.onStart();
        appWidgetHost.startListening();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        if (mMusicWidget != null) {
            mMusicWidget.releaseMediaPlayer();
        }
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }

    /** Re-applies the window flags for the stored status-bar / navigation-keys choice. */
    public void setFlags() {
        View decorView = getWindow().getDecorView();
        switch (AppPrefs.getNavKeysSelection(this)) {
            case "Hide Nav Keys & Status Bar":
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
            case "Show Navigation Keys":
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                break;
            default:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                break;
        }
    }

    /** Rounded widget background in the given colour (hex without '#'). */
    public Drawable createWidgetBg(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DesktopItemUtils.convertDpToPixel(this, 12));
        drawable.setColor(Color.parseColor("#" + color.replace("#", "")));
        return drawable;
    }

    /** Launches the app that a desktop cell or menu describes. */
    public void onItemClickListener(AppAttributes appAttributes, String time) {
        if (appAttributes.isApp) {
            Intent intent;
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
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
        item.widgetWidthDp = 142;
        item.widgetHeightDp = widgetId == DesktopItemUtils.SEARCH_WIDGET_ID ? 35 : 65;
        if (isSystemWidget) {
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
            if (info != null) {
                item.widgetWidthDp = Math.max(100, (int) (info.minWidth / getResources().getDisplayMetrics().density));
                item.widgetHeightDp = Math.max(65, (int) (info.minHeight / getResources().getDisplayMetrics().density));
            }
        }
        item.xP = item.xL = DesktopItemUtils.convertDpToPixel(this, 10);
        item.yP = item.yL = DesktopItemUtils.convertDpToPixel(this, y);
        ArrayList<DesktopItem> items = new ArrayList<>();
        items.add(item);
        DesktopItemUtils.saveWidgets(items);
    }

    /** The hosted view of a bound system widget, added to the sized container. */
    public View createWidget(int appWidgetId, LinearLayout container) {
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (info != null) {
            AppWidgetHostView hostView = appWidgetHost.createView(this, appWidgetId, info);
            hostView.setAppWidget(appWidgetId, info);
            container.addView(hostView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return container;
    }

    /** Lets the user pick one of the installed AppWidget providers. */
    public void selectWidget() {
        ArrayList<WidgetPackage> packages = new ArrayList<>();
        List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
        for (AppWidgetProviderInfo info : providers) {
            packages.add(new WidgetPackage(info.loadLabel(getPackageManager()), info));
        }
        new WidgetPickerDialog(this, packages, this).showDialog();
    }

    @Override
    public void onWidgetSelected(AppWidgetProviderInfo info) {
        pendingAppWidgetId = appWidgetHost.allocateAppWidgetId();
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
        if (info != null && info.configure != null) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(info.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, pendingAppWidgetId);
            startActivityForResult(intent, REQUEST_CONFIGURE_WIDGET);
        } else {
            addSystemWidget();
        }
    }

    private void addSystemWidget() {
        addWidgetViews(20, pendingAppWidgetId, true);
        pendingAppWidgetId = -1;
        desktopView.refreshWidgets();
    }

    /**
     * Rebuilds every stored page for the chosen grid size: the page's cells keep their order, empty
     * cells are dropped from the end or added so the page has columns x rows cells (items that no
     * longer fit stay stored), and each page is placed on the grid again. Clears refresh_grid.
     */
    public void refreshGridSize() {
        String[] size = getResources().getStringArray(R.array.grid_size)[AppPrefs.getGridPos(this)].split("x");
        int cells = Integer.parseInt(size[0].trim()) * Integer.parseInt(size[1].trim());
        int pageCount = AppPrefs.getPageCount(this);
        for (int page = 0; page < pageCount; page++) {
            List<DesktopItemRecord> rows = DesktopItemRecord.getAllPageData("Desktop", "ASC", page);
            if (rows.isEmpty()) {
                // a page never shown gets its grid when it is first shown
                continue;
            }
            int surplus = rows.size() - cells;
            for (int i = rows.size() - 1; i >= 0 && surplus > 0; i--) {
                if ("AppEmpty".equals(rows.get(i).type)) {
                    rows.get(i).delete();
                    surplus--;
                }
            }
            for (; surplus < 0; surplus++) {
                DesktopItemRecord empty = new DesktopItemRecord();
                empty.type = "AppEmpty";
                empty.label = "";
                empty.parentFolder = "Desktop";
                empty.pageNo = page;
                empty.isCurrentUser = true;
                empty.save();
            }
            AppPrefs.setPortFirstTime(this, String.valueOf(page), true);
            AppPrefs.setLandFirstTime(this, String.valueOf(page), true);
        }
        AppPrefs.setRefreshGrid(this, false);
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
        if (extras != null && extras.getBoolean("isDesktopGridSizeChange")) {
            refreshGridSize();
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
        for (DesktopView view : desktopViewPagerAdapter.views.values()) {
            view.refreshWidgets();
        }
    }

    /** The chosen palette colour (color_pos into colors), else the stored taskbar colour. */
    private int readTaskbarColor() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int colorPos = prefs.getInt("color_pos", -1);
        if (colorPos >= 0 && colorPos < colors.length) {
            return Color.parseColor("#" + colors[colorPos]);
        }
        return Color.parseColor(prefs.getString("taskbar_color", "#343434"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_WIDGET || requestCode == REQUEST_CONFIGURE_WIDGET) {
            if (resultCode == RESULT_OK && pendingAppWidgetId != -1) {
                if (requestCode == REQUEST_BIND_WIDGET) {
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
            applyColors();
        } else if (requestCode == 49 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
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
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (requestCode == 37 && mMusicWidget != null
                && EasyPermissions.hasPermissions(this, STORAGE_PERMISSION)) {
            mMusicWidget.prepareWidget();
        }
    }
}
