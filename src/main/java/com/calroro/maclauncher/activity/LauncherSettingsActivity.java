/*
 * Runs the launcher's settings screen: a left panel that swaps between five option groups, a right
 * list that acts as both quick-access menu and search results, an optional banner, and backup and
 * restore of the launcher's database and default preferences file. A quick-access position and the
 * "pos" of a search hit share one numbering, 0 to 4, which replaceLayout turns into a sub-layout.
 * Sub-activities report back through request codes in onActivityResult, and the public flags
 * collect what changed. The no-argument setResult() turns those flags into the result the caller
 * receives. Backup and restore use plain files up to Android Q and a persisted folder grant above
 * it, with confirmation dialogs between choosing and copying.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.ActiveAndroid;
import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.calroro.maclauncher.activity.gesture.GestureSettings;
import com.calroro.maclauncher.adapters.settings.QuickAccessAdapter;
import com.calroro.maclauncher.adapters.settings.SettingsSearchAdapter;
import com.calroro.maclauncher.background.WallpapersCategoryActivity;
import com.calroro.maclauncher.dialogs.GridSizeDialog;
import com.calroro.maclauncher.dialogs.NavKeysDialog;
import com.calroro.maclauncher.dialogs.PinEntryDialog;
import com.calroro.maclauncher.dialogs.RateUsDialog;
import com.calroro.maclauncher.dialogs.ScreenConfirmDialog;
import com.calroro.maclauncher.model.QuickAccessItem;
import com.calroro.maclauncher.model.SettingsSearchItem;
import com.calroro.maclauncher.model.SettingsSearchResult;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.gson.Gson;

import callbacks.AdRequestCallback;
import callbacks.OkCallback;
import de.hdodenhof.circleimageview.CircleImageView;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class LauncherSettingsActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Header views filled by displayUserNameAndPic, at creation and again after the user settings
     * screen returns OK.
     */
    private TextView tv_user_name;
    private CircleImageView cv_userPic;
    private QuickAccessAdapter settingsQuickAccessAdapter;
    /**
     * One list object is shared by the search watcher, which refills it, the search adapter, which
     * displays it, and onItemClick, which reads the tapped hit's "pos" from it.
     */
    private final ArrayList<SettingsSearchItem> settingsSearchList = new ArrayList<>();
    private RecyclerView rv_quick_access;
    private FrameLayout fl_subsection;
    private TextView tv_selected_item;
    /**
     * Toggles in the security panel; they are reassigned each time that panel is inflated, so they
     * refer to the panel on screen.
     */
    private ToggleButton cb_hide_apps, cb_lock_file_manager, cb_lock_launcher_enabled;
    private AutoCompleteTextView ac_tv_search_settings;
    private LayoutInflater inflater;
    private TextView tv_pin_hide_app;
    private Activity mContext;
    /**
     * Change flags set by dialog callbacks, onClick and onActivityResult, and read only by
     * setResult() when the screen closes.
     */
    public boolean isDesktopGridSizeChange, isAppGridSizeChange, isRemoveAds, isDeviceNameUpdate;
    /**
     * Stays null when ads are off or no banner has been created, which is why every lifecycle
     * method checks it first.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hook.startup.ActivityGuard.attach(this);
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated the screen is asked to finish, but onCreate goes on
        // with the lines below.
        try {
            setContentView(R.layout.launcher_settings);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            finish();
        }
        mContext = this;

        // Builds the fixed search index: each entry pairs a setting's title with the panel, as a
        // string "0" to "4", that holds it, in the same order as the quick-access list.
        Gson gson = new Gson();
        String json = "{\"settings_search\":[{\"name\":\"Remove Ads\",\"pos\":\"0\"},{\"name\":\"Background\"," +
                "\"pos\":\"0\"},{\"name\":\"Theme and Icon Pack\",\"pos\":\"0\"},{\"name\":\"Colors\",\"pos\"" +
                ":\"0\"},{\"name\":\"Desktop Grid Size\",\"pos\":\"0\"},{\"name\":\"App Drawer Grid View Size" +
                "\",\"pos\":\"0\"},{\"name\":\"Set Pin\",\"pos\":\"1\"},{\"name\":\"Lock Screen\",\"pos\":\"" +
                "1\"},{\"name\":\"Show Hidden Apps\",\"pos\":\"1\"},{\"name\":\"Lock File Manager\",\"pos\":" +
                "\"1\"},{\"name\":\"Enable Launcher Lock\",\"pos\":\"1\"},{\"name\":\"Default Launcher Settings" +
                "\",\"pos\":\"2\"},{\"name\":\"System Settings\",\"pos\":\"2\"},{\"name\":\"Notification Settings" +
                "\",\"pos\":\"2\"},{\"name\":\"Show Status Bar & Nav Keys\",\"pos\":\"2\"},{\"name\":\"Notification " +
                "Alerts\",\"pos\":\"2\"},{\"name\":\"Launch at Phone Start\",\"pos\":\"2\"},{\"name\":\"More Apps\"," +
                "\"pos\":\"3\"},{\"name\":\"Create Newly Installed App Shortcut\",\"pos\":\"3\"},{\"name\":\"Backup Data\",\"" +
                "pos\":\"4\"},{\"name\":\"Restore Data\",\"pos\":\"4\"}]}";
        SettingsSearchResult settingsSearchObj = gson.fromJson(json, SettingsSearchResult.class); // result object

        // Kept in a field because each add*Layout call inflates a fresh panel with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // right layout for quick access options
        rv_quick_access = findViewById(R.id.rv_quick_access);
        rv_quick_access.setLayoutManager(new LinearLayoutManager(this));
        // The names and the icons come from two parallel resource arrays, so entry i of one must
        // match entry i of the other; the TypedArray is recycled once the drawables are read.
        TypedArray ta = getResources().obtainTypedArray(R.array.settings_main_options_normal_imgs);
        String[] options_strings = getResources().getStringArray(R.array.settings_main_options);
        ArrayList<QuickAccessItem> settingsQuickAccessList = new ArrayList<>();
        for (int i = 0; i < options_strings.length; i++) {
            settingsQuickAccessList.add(new QuickAccessItem(options_strings[i], ta.getDrawable(i)));
        }
        ta.recycle();
        settingsQuickAccessAdapter = new QuickAccessAdapter(this,settingsQuickAccessList);
        // The quick-access adapter is made once and reinstalled whenever the search box is empty
        // or a search hit is tapped, so its selected position survives those swaps.
        rv_quick_access.setAdapter(settingsQuickAccessAdapter);

        // left main layout
        tv_selected_item = findViewById(R.id.tv_selected_item);
        fl_subsection = findViewById(R.id.fl_subsection);

        // Personalisation, panel 0, is the starting panel to match the quick-access list's first
        // entry.
        addPersonalisationLayout(fl_subsection);

        // search settings
        ac_tv_search_settings = findViewById(R.id.ac_tv_search_settings);
        SettingsSearchAdapter settingsSearchAdapter = new SettingsSearchAdapter(this, settingsSearchList);

        ac_tv_search_settings.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text rebuilds the hit list and shows it through the search
                // adapter; empty text restores the quick-access list.
                if (editable.length() > 0) {
                    settingsSearchList.clear();
                    for (int i = 0; i < settingsSearchObj.settings_search.size(); i++) {
                        if (settingsSearchObj.settings_search.get(i) != null && settingsSearchObj.settings_search.get(i).name != null) {
                            // Matching ignores case and takes any title that contains the text.
                            // Typing "lo" gives "Colors" with pos 0 and "Lock Screen", "Lock File
                            // Manager" and "Enable Launcher Lock" with pos 1.
                            if (settingsSearchObj.settings_search.get(i).name.toLowerCase().startsWith(editable.toString().toLowerCase()) || settingsSearchObj.settings_search.get(i).name.toLowerCase().contains(editable.toString().toLowerCase()))
                                settingsSearchList.add(settingsSearchObj.settings_search.get(i));
                        }
                    }
                    // Setting the adapter again on every keystroke makes the list rebind to the
                    // refilled shared list.
                    rv_quick_access.setAdapter(settingsSearchAdapter);

                } else {
                    settingsSearchList.clear();
                    rv_quick_access.setAdapter(settingsQuickAccessAdapter);
                }
            }
        });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final LinearLayout adContainer = findViewById(R.id.adContainer);

        // A banner is built only when ads were not removed in MainActivity and the "isAdEnabled"
        // preference, true by default, allows it; otherwise the container is hidden.
        if(!MainActivity.isAdRemoved && sharedPref.getBoolean("isAdEnabled",true)){
            // A request cached in MainActivity's static field is reused; without one, the consent
            // flow in LauncherUtils provides a request, which is cached before the banner is
            // shown.
            if(MainActivity.adRequest != null){

                displayBanner(adContainer, MainActivity.adRequest);

            } else {
                LauncherUtils.updateConsentForm(this, new AdRequestCallback() {
                    @Override
                    public void onSuccess(AdRequest request) {
                        MainActivity.adRequest = request;

                        displayBanner(adContainer, request);
                    }
                });
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        // header user name and pic
        cv_userPic = findViewById(R.id.cv_userPic);
        tv_user_name = findViewById(R.id.tv_user_name);

        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_rate_us).setOnClickListener(this);
        findViewById(R.id.ll_user_settings).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
            }
        });

        // Fills the header once the views above have been looked up.
        displayUserNameAndPic();
    }

    /**
     * Creates the banner in code and adds it to the given container, hiding and emptying the
     * container again if the ad fails to load.
     */
    private void displayBanner(final LinearLayout adContainer, AdRequest adRequest) {
        adContainer.setVisibility(View.VISIBLE);

        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        adContainer.addView(mAdView);
        // The listener is attached after loadBanner is called, so any callback it produces reaches
        // the listener only if it comes later than this method.
        LauncherUtils.loadBanner(mAdView, adRequest, this);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // On success the container's height is switched to wrap the loaded ad.
                adContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        });
    }

    /**
     * Replace the left side layout according to required option
     *
     * @param fl_subsection Container layout
     * @param pos     Position of the selected option
     */
    private void replaceLayout(FrameLayout fl_subsection, int pos) {
        // Any position outside 0 to 4 adds nothing, leaving the panel empty, because callers clear
        // it before calling.
        switch (pos) {
            case 0:
                addPersonalisationLayout(fl_subsection);
                break;

            case 1:
                addSecurityLayout(fl_subsection);
                break;

            case 2:
                addSystemLayout(fl_subsection);
                break;

            case 3:
                addAppsLayout(fl_subsection);
                break;

            case 4:
                addBackupRestoreLayout(fl_subsection);
                break;
        }
    }

    /**
     * Handles a tap on a row of the right list, whose position means a different thing depending
     * on whether the search box holds text.
     */
    public void onItemClick(int position) {

        // With an empty search box the position indexes the quick-access list, so it is used as
        // the panel number at once.
        if (ac_tv_search_settings.getText().toString().isEmpty()) {
            fl_subsection.removeAllViews();
            settingsQuickAccessAdapter.setSelectedPos(position);
            settingsQuickAccessAdapter.notifyDataSetChanged();
            replaceLayout(fl_subsection, position);

        } else {
            if (settingsSearchList.size() > 0) {

                fl_subsection.removeAllViews();
                // The position indexes settingsSearchList here, and the hit's "pos" string picks
                // the panel. Tapping "Lock Screen" after typing "lo" gives index 1, pos "1" and
                // the security panel.
                int pos = Integer.parseInt(settingsSearchList.get(position).pos);
                settingsQuickAccessAdapter.setSelectedPos(pos);
                rv_quick_access.setAdapter(settingsQuickAccessAdapter);
                replaceLayout(fl_subsection, pos);
                // Clearing the box fires afterTextChanged with empty text, which empties the hit
                // list and reinstalls the quick-access adapter.
                ac_tv_search_settings.setText("");
            }
        }
    }

    /**
     * Add Personalisation layout
     */
    private void addPersonalisationLayout(FrameLayout fl_subsection) {
        tv_selected_item.setText(getString(R.string.personalization));
        // findViewById on the activity finds the new panel's views only after the panel is added
        // to fl_subsection, so the add must come before the lookups.
        View layout = inflater.inflate(R.layout.personalisation_layout, null, false);
        fl_subsection.addView(layout);

        findViewById(R.id.tv_remove_ads).setOnClickListener(this);
        findViewById(R.id.tv_background).setOnClickListener(this);
        findViewById(R.id.tv_select_theme).setOnClickListener(this);
        findViewById(R.id.tv_select_color).setOnClickListener(this);
        findViewById(R.id.tv_grid_view).setOnClickListener(this);
        findViewById(R.id.tv_app_grid_view).setOnClickListener(this);

        // The remove-ads row is hidden once ads are removed, so isRemoveAds can only be set while
        // ads are active.
        if (MainActivity.isAdRemoved) {
            findViewById(R.id.tv_remove_ads).setVisibility(View.GONE);
        }

    }

    /**
     * Add Backup Restore Layout
     */
    private void addBackupRestoreLayout(FrameLayout fl_subsection) {
        tv_selected_item.setText(getString(R.string.backup_restore));
        View layout = inflater.inflate(R.layout.backup_restore_layout, null, false);
        fl_subsection.addView(layout);

        // Backup and restore start in onClick, which handles the permission or folder-grant step
        // before asking for confirmation.
        findViewById(R.id.tv_backup).setOnClickListener(this);
        findViewById(R.id.tv_restore).setOnClickListener(this);
    }

    /**
     * Add Security Layout
     */
    private void addSecurityLayout(FrameLayout fl_subsection) {
        tv_selected_item.setText(getString(R.string.security));
        final View layout = inflater.inflate(R.layout.security_layout, null, false);
        fl_subsection.addView(layout);

        /**
         *  For the addition of pin
         */
        tv_pin_hide_app = findViewById(R.id.tv_pin_hide_app);
        // This label doubles as the pin state for onClick, which reads it to choose between
        // setting and changing the pin.
        tv_pin_hide_app.setOnClickListener(this);
        findViewById(R.id.tv_lock_screen).setOnClickListener(this);

        // An empty stored pin means none is set, so the label stays on its default text.
        if (!AppPrefs.getAppPin(this).isEmpty()) {
            tv_pin_hide_app.setText(getString(R.string.change_pin));
        }

        /**
         * For the hidden apps visibility
         */
        cb_hide_apps = findViewById(R.id.cb_hide_apps);
        cb_hide_apps.setChecked(AppPrefs.getShowHiddenApps(this));
        // The same pattern recurs for all three toggles: enabling with a pin asks for it, enabling
        // without a pin reverts the toggle and opens pin setup, and disabling asks for the pin.
        cb_hide_apps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This guard stops re-entry. When the toggle is turned back to match the stored
                // value, for example by setChecked(false) while the stored value is false, the
                // listener fires again and does nothing.
                if (AppPrefs.getShowHiddenApps(mContext) != isChecked) {

                    if (isChecked && !AppPrefs.getAppPin(mContext).isEmpty()) {

                        new PinEntryDialog(mContext, cb_hide_apps, "hide_apps", "Please enter your pin to show the hidden apps.", isChecked).showDialog();

                    } else if (isChecked && AppPrefs.getAppPin(mContext).isEmpty()) {
                        // The toggle is reverted before pin setup opens; request code 14 lets
                        // onActivityResult relabel the pin row once a pin exists.
                        cb_hide_apps.setChecked(false);
                        startActivityForResult(new Intent(mContext, HideAppSetPin.class).putExtra("isSetPin", true), 14);
                        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                    } else {
                        // Turning hidden apps off also sets the reload-apps preference before the
                        // pin dialog opens, whatever the dialog's outcome.
                        if (!isChecked) {
                            AppPrefs.setReloadApps(mContext, true);
                        }
                        new PinEntryDialog(mContext, cb_hide_apps, "hide_apps", "Please enter your pin to hide the hidden apps.", isChecked).showDialog();
                    }
                }
            }
        });

        /**
         * For the file manager lock
         */
        cb_lock_file_manager = findViewById(R.id.cb_lock_file_manager);
        cb_lock_file_manager.setChecked(AppPrefs.getLockFileManager(this));
        cb_lock_file_manager.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same re-entry guard as for hidden apps, compared against the stored file manager
                // lock.
                if (AppPrefs.getLockFileManager(mContext) != isChecked) {

                    if (isChecked && !AppPrefs.getAppPin(mContext).isEmpty()) {

                        new PinEntryDialog(mContext, cb_lock_file_manager, "lock_file_manager", "Please enter your pin to lock file manager", isChecked).showDialog();

                    } else if (isChecked && AppPrefs.getAppPin(mContext).isEmpty()) {

                        cb_lock_file_manager.setChecked(false);
                        startActivityForResult(new Intent(mContext, HideAppSetPin.class).putExtra("isSetPin", true), 14);
                        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);

                    } else {

                        new PinEntryDialog(mContext, cb_lock_file_manager, "lock_file_manager", "Please enter your pin to unlock file manager", isChecked).showDialog();

                    }
                }
            }
        });

        /**
         * For launcher lock
         */
        cb_lock_launcher_enabled = findViewById(R.id.cb_lock_launcher_enabled);
        cb_lock_launcher_enabled.setChecked(AppPrefs.getLockLauncher(this));
        cb_lock_launcher_enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard, compared against the stored launcher lock.
                if (AppPrefs.getLockLauncher(mContext) != isChecked) {

                    if (isChecked && !AppPrefs.getAppPin(mContext).isEmpty()) {

                        new PinEntryDialog(mContext, cb_lock_launcher_enabled, "lock_launcher", "Please enter your pin to enable launcher lock", isChecked).showDialog();

                    } else if (isChecked && AppPrefs.getAppPin(mContext).isEmpty()) {

                        cb_lock_launcher_enabled.setChecked(false);
                        startActivityForResult(new Intent(mContext, HideAppSetPin.class).putExtra("isSetPin", true), 14);
                        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);

                    } else {

                        new PinEntryDialog(mContext, cb_lock_launcher_enabled, "lock_launcher", "Please enter your pin to disable launcher lock", isChecked).showDialog();

                    }
                }
            }
        });

    }

    /**
     * Add System Layout
     */
    private void addSystemLayout(FrameLayout fl_subsection) {
        tv_selected_item.setText(getString(R.string.system));
        View layout = inflater.inflate(R.layout.system_layout, null, false);
        fl_subsection.addView(layout);
        findViewById(R.id.tv_default_launcher_settings).setOnClickListener(this);
        findViewById(R.id.tv_gesture_settings).setOnClickListener(this);
        findViewById(R.id.tv_system_settings).setOnClickListener(this);
        // The notification settings row is made visible explicitly before its click handler is
        // set.
        findViewById(R.id.tv_notification_settings).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_notification_settings).setOnClickListener(this);
        findViewById(R.id.tv_nav_keys).setOnClickListener(this);

        /**
         * For the push notification setting
         */
        ToggleButton cb_push_noti = findViewById(R.id.cb_push_noti);
        // The toggle is only ever set to checked here, so it relies on the layout's default for
        // the off state; its listener saves every change straight to AppPrefs with no pin check.
        if (AppPrefs.getPushNotiEnabled(this)) {
            cb_push_noti.setChecked(true);
        }
        cb_push_noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setPushNotiEnabled(mContext, isChecked);
            }
        });

        // launch at start setting
        ToggleButton cb_start_launcher = findViewById(R.id.cb_start_launcher);
        if (AppPrefs.getStartLauncherEnabled(this)) {
            cb_start_launcher.setChecked(true);
        }
        cb_start_launcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setStartLauncherEnabled(mContext, isChecked);
            }
        });
    }

    /**
     * Add Apps layout
     */
    private void addAppsLayout(FrameLayout fl_subsection) {
        tv_selected_item.setText(getString(R.string.apps));
        View layout = inflater.inflate(R.layout.apps_layout, null, false);
        fl_subsection.addView(layout);
        findViewById(R.id.tv_computer_launcher_apps).setOnClickListener(this);

        // shortcut option
        final ToggleButton cb_add_app_shortcut = findViewById(R.id.cb_add_app_shortcut);
        // Same pattern: load the saved state, then save each flip immediately.
        if (AppPrefs.getCreateAppsShortcutEnable(this)) {
            cb_add_app_shortcut.setChecked(true);
        }
        cb_add_app_shortcut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setCreateAppsShortcutEnable(mContext, isChecked);
            }
        });
    }

    /**
     * Display User Name and Image
     */
    private void displayUserNameAndPic() {
        // The picture is loaded only when a non-empty path is stored, the activity is not
        // finishing, and storage permission is held; the name is shown in every case.
        String pic_path = AppPrefs.getUserPicPath(this);
        if (pic_path != null && !pic_path.isEmpty() && !isFinishing()) {
            try {
                // Any exception from the permission check or from Glide is printed and leaves the
                // previous picture in place.
                if (LauncherUtils.hasPermissions(this, MainActivity.STORAGE_PERMISSION)) {
                    Glide
                            .with(this)
                            .load(pic_path)
                            .thumbnail(0.2f)
                            .into(cv_userPic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tv_user_name.setText(AppPrefs.getUserName(mContext));
    }

    /**
     * Dispatches on request codes: 14 pin setup, 19 colors, 20 themes, 47 user settings, 51 and 52
     * folder grants for backup and restore; any other code, such as 22 from the wallpaper screen,
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked; the stored pin alone decides whether the row now reads
        // as change pin.
        if (requestCode == 14) { // set to check for pin is added

            if (!AppPrefs.getAppPin(mContext).equals("")) {

                if (tv_pin_hide_app != null) {
                    tv_pin_hide_app.setText(getString(R.string.change_pin));
                }
            }

        } else if (requestCode == 19) {

            // A confirmed colour change closes this screen with RESULT_OK and no extras, bypassing
            // the flags gathered by setResult().
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }

        } else if (requestCode == 20) {

            // Passes the theme screen's isApplyDefaultTheme extra on to this screen's caller and
            // closes; with no extras the screen stays open.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    boolean isApplyDefaultTheme = data.getExtras().getBoolean("isApplyDefaultTheme");

                    Intent fin = new Intent();
                    fin.putExtra("isApplyDefaultTheme", isApplyDefaultTheme);
                    setResult(Activity.RESULT_OK, fin);
                    finish();
                }
            }

        } else if (requestCode == 47) {

            // Reloads the header and marks the change, so that setResult() adds isDeviceNameUpdate
            // when the screen closes.
            if (resultCode == Activity.RESULT_OK) {
                displayUserNameAndPic();
                isDeviceNameUpdate = true;
            }

        } else if (requestCode == 51) {

            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                int takeFlags = data.getFlags();
                // Only read and write grant bits are kept, because those are the only flags a
                // persistable grant accepts.
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (treeUri != null) {
                    // The grant is kept only if the last segment of the chosen tree's path equals
                    // the app directory's name, the same test getDocumentTreeFile uses later to
                    // find it.
                    if (treeUri.getPath() != null && new File(treeUri.getPath()).getName().equals(LauncherUtils.getAppDir(this).getName())) {
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                        DocumentFile backupFolder = DocumentFile.fromTreeUri(this, treeUri);
                        // Old backup documents are removed from the granted folder before the user
                        // is asked to confirm the new backup.
                        deleteOldBackup(backupFolder);

                        new ScreenConfirmDialog(this, "backup_confirmation", 0).showDialog();
                    } else {
                        Toast.makeText(this, "Required folder permission not granted", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == 52) {

            if (resultCode == Activity.RESULT_OK) {

                Uri treeUri = data.getData();
                int takeFlags = data.getFlags();
                takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                if (treeUri != null) {
                    // Same folder check as for backup, but nothing is deleted; restore only needs
                    // the grant before confirmation.
                    if (treeUri.getPath() != null && new File(treeUri.getPath()).getName().equals(LauncherUtils.getAppDir(this).getName())) {
                        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                        new ScreenConfirmDialog(this, "restore_confirmation", 0).showDialog();
                    } else {
                        Toast.makeText(this, "Required folder permission not granted", Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * Back goes through setResult() so the caller still receives the change flags.
     */
    @Override
    public void onBackPressed() {
        setResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // The label text, not a stored value, picks the mode; if it matches neither string no
            // screen starts, though the transition is still applied.
            case R.id.tv_pin_hide_app:
                // set hidden apps pin
                if (tv_pin_hide_app.getText().toString().equals(getString(R.string.set_pin))) {
                    startActivityForResult(new Intent(this, HideAppSetPin.class).putExtra("screen", "set_pin"), 14);
                } else if (tv_pin_hide_app.getText().toString().equals(getString(R.string.change_pin))) {
                    startActivityForResult(new Intent(this, HideAppSetPin.class).putExtra("isSetPin", false), 14);
                }
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;

            // Any exception from the default-launcher dialog becomes a "not supported" toast.
            case R.id.tv_default_launcher_settings:
                // default launcher settings
                try {
                    new DefaultLauncherDialog(this).launchHomeOrClearDefaultsDialog();
                } catch (Exception e) {
                    Toast.makeText(this, "Feature not supported", Toast.LENGTH_LONG).show();
                }
                break;

            // A device without a notification-listener settings screen gets a toast instead of a
            // crash.
            case R.id.tv_notification_settings:
                // notification settings
                try {
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                } catch (Exception e) {
                    Toast.makeText(this, "Feature not supported", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.tv_gesture_settings:
                startActivity(new Intent(this, GestureSettings.class));
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                break;

            case R.id.tv_lock_screen:
                startActivity(new Intent(this, ThemesActivity.class).putExtra("tab_pos", 1));
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;

            case R.id.tv_computer_launcher_apps:
                startActivity(new Intent(this, ThemesActivity.class).putExtra("tab_pos", 2));
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;

            case R.id.tv_background:
                // background settings
                startActivityForResult(new Intent(this, WallpapersCategoryActivity.class), 22);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;

            case R.id.tv_select_theme:
                // select theme activity
                Intent i = new Intent(this, ThemesActivity.class);
                i.putExtra("tab_pos", 0);
                startActivityForResult(i, 20);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;

            case R.id.tv_select_color:
                // select color activity
                startActivityForResult(new Intent(this, ColorsActivity.class), 19);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;

            // Closes at once with isRemoveAds, leaving the caller to act on it.
            case R.id.tv_remove_ads:
                // remove ads
                isRemoveAds = true;
                setResult();
                break;

            // The grid flags are set only from the dialog's OK callback, so cancelling leaves
            // nothing for setResult() to report.
            case R.id.tv_grid_view:
                // desktop grid view
                new GridSizeDialog(this, "grid_view_confirmation", new OkCallback() {
                    @Override
                    public void onOk() {
                        isDesktopGridSizeChange = true;
                    }
                }).showDialog();
                break;
            case R.id.tv_app_grid_view:
                // drawer grid view
                new GridSizeDialog(this, "_drawer_grid_view_confirmation", new OkCallback() {
                    @Override
                    public void onOk() {
                        isAppGridSizeChange = true;
                    }
                }).showDialog();
                break;

            case R.id.tv_nav_keys:
                // navigation keys hide/unhide
                new NavKeysDialog(this).showDialog();
                break;

            case R.id.tv_system_settings:
                try {
                    // system settings
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Settings not found", Toast.LENGTH_SHORT).show();
                }
                break;

            // Backup always needs the storage permission; request code 42 makes
            // onPermissionsGranted resume with backupClick.
            case R.id.tv_backup:
                if (!LauncherUtils.hasPermissions(this, MainActivity.STORAGE_PERMISSION)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_backup),
                            42, MainActivity.STORAGE_PERMISSION);
                } else {
                    backupClick();
                }
                break;
            case R.id.tv_restore:
                // Above Q, restore skips the storage permission and needs the persisted folder
                // grant instead, asking for one with code 52 when getDocumentTreeFile finds none;
                // up to Q it asks for the permission with code 43.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (getDocumentTreeFile() == null) {
                        LauncherUtils.getDirectoryAccess(this, 52);
                    } else {
                        restoreClick();
                    }
                } else {
                    if (!LauncherUtils.hasPermissions(this, MainActivity.STORAGE_PERMISSION)) {
                        EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage_restore),
                                43, MainActivity.STORAGE_PERMISSION);
                    } else {
                        restoreClick();
                    }
                }
                break;
            case R.id.ll_user_settings:
                // user setting dialog
                startActivityForResult(new Intent(this, UserSettingsActivity.class), 47);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
                break;
            case R.id.iv_rate_us:
                new RateUsDialog(this).showDialog();
                break;
            case R.id.iv_share:
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationInfo().packageName);
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(this, "Feature not supported", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Makes sure the backup directory exists, then either asks for folder access (code 51, above Q
     * with no grant) or goes straight to the backup confirmation.
     */
    private void backupClick() {
        File backupDirectory = LauncherUtils.getAppDir(this);
        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if (getDocumentTreeFile() == null) {
                LauncherUtils.getDirectoryAccess(this, 51);
            } else {
                new ScreenConfirmDialog(this, "backup_confirmation", 0).showDialog();
            }
        } else {
            new ScreenConfirmDialog(this, "backup_confirmation", 0).showDialog();
        }
    }

    /**
     * Copies a whole file from channel position 0 for the source's full size; the nested finally
     * closes the output channel even if closing the input channel throws.
     */
    public static void copyFile(FileInputStream fileInputStream, FileOutputStream fileOutputStream) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = fileInputStream.getChannel();
            outputChannel = fileOutputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
            } finally {
                if (outputChannel != null) {
                    outputChannel.close();
                }
            }
        }
    }

    /**
     * Copies the live database file into the backup file and returns true, or prints the error and
     * returns false so backupData can report a failure.
     */
    private boolean exportDatabase() {
        File dataDirectory = Environment.getDataDirectory();
        // Only the file name is kept from the database's full path, then joined with the fixed
        // data path below.
        String currentDBName = FilenameUtils.getName(ActiveAndroid.getDatabase().getPath());
        // Environment.getDataDirectory() is "/data", so for package "p" and name "x.db" the source
        // is "/data/data/p/databases/x.db".
        final String inputPath = "/data/" + getPackageName() + "/databases/";
        File currentDb = new File(dataDirectory, inputPath + currentDBName);
        File backupDb = LauncherUtils.getBackupDbFile(this);

        File backupDirectory = LauncherUtils.getAppDir(this);
        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
            LauncherUtils.scanFolder(this, backupDirectory);
        }

        // try-with-resources closes both channels, so the explicit closes inside come first and
        // the automatic ones have no further effect on channels already closed.
        try (FileChannel src = new FileInputStream(currentDb).getChannel();
             FileChannel dst = new FileOutputStream(backupDb).getChannel()) {
            dst.transferFrom(src, 0, src.size());
            dst.close();
            src.close();

            LauncherUtils.scanFiles(this, backupDb);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same copy as exportDatabase, for the default preferences file.
     */
    private boolean exportSharedPref() {
        File dataDirectory = Environment.getDataDirectory();

        final String inputPath = "/data/" + getPackageName() + "/shared_prefs/";
        // This is the default preferences file's name: for package "p" it resolves to
        // "/data/data/p/shared_prefs/p_preferences.xml".
        File currentDb = new File(dataDirectory, inputPath + getPackageName() + "_preferences" + ".xml");
        File backupDb = LauncherUtils.getBackupSharedPrefFile(this);

        File backupDirectory = LauncherUtils.getAppDir(this);
        if (!backupDirectory.exists()) {
            backupDirectory.mkdirs();
            LauncherUtils.scanFolder(this, backupDirectory);
        }

        try (FileChannel src = new FileInputStream(currentDb).getChannel();
             FileChannel dst = new FileOutputStream(backupDb).getChannel()) {
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

            LauncherUtils.scanFiles(this, backupDb);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the first persisted folder grant whose path ends in the app directory's name, or
     * null; that null tells backup and restore to ask for folder access.
     */
    private DocumentFile getDocumentTreeFile() {
        List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
        for (int i = 0; i < persistedUriPermissions.size(); i++) {
            Uri uri = persistedUriPermissions.get(i).getUri();

            if (uri.getPath() != null && new File(uri.getPath()).getName().equals(LauncherUtils.getAppDir(this).getName())) {
                return DocumentFile.fromTreeUri(this, uri);
            }

        }
        return null;
    }

    /**
     * Deletes the two backup documents by name from the granted folder, then hands the matching
     * local file paths to LauncherUtils.scanFiles; a null folder or a missing document is skipped.
     */
    private void deleteOldBackup(DocumentFile backupFolder) {
        if (backupFolder != null) {
            // These document names are the ones importDatabase and importSharedPrefs look up when
            // restoring.
            DocumentFile backupDb = backupFolder.findFile("Mac.db");
            if (backupDb != null) {
                backupDb.delete();
                LauncherUtils.scanFiles(this, LauncherUtils.getBackupDbFile(this));
            }

            DocumentFile backupPref = backupFolder.findFile("MacPref");
            if (backupPref != null) {
                backupPref.delete();
                LauncherUtils.scanFiles(this, LauncherUtils.getBackupSharedPrefFile(this));
            }
        }
    }

    /*Backup*/
    public void backupData(){

        // Public entry point for the actual copy. Above Q, any existing files in the granted
        // folder are cleared before writing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            DocumentFile backupFolder = getDocumentTreeFile();
            if (backupFolder != null && backupFolder.listFiles().length > 0) {
                deleteOldBackup(backupFolder);
            }
        }

        // The preferences are exported only after the database succeeds; if they then fail, the
        // new database copy stays in the folder while "Backup failed" is shown.
        if (exportDatabase()) {
            if(exportSharedPref()){
                Toast.makeText(this, "Backup successful", Toast.LENGTH_LONG).show();
            } else{
                Toast.makeText(this, "Backup failed", Toast.LENGTH_LONG).show();
            }
        } else{
            Toast.makeText(this, "Backup failed", Toast.LENGTH_LONG).show();
        }
    }

    /*Restore*/
    private void restoreClick() {

        // A valid backup means exactly two files in the backup folder, counted through the folder
        // grant above Q and directly up to Q.
        int files_length = 0;
        File backupDirectory = LauncherUtils.getAppDir(this);
        if (backupDirectory.exists()) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                DocumentFile backupFolder = getDocumentTreeFile();
                // One file, or three, fails this test in the same way as an empty folder.
                if (backupFolder != null && backupFolder.listFiles().length == 2) {
                    files_length = 2;
                }
            } else {
                File[] files = backupDirectory.listFiles();
                if (files != null && files.length == 2) {
                    files_length = 2;
                }
            }

            if (files_length == 2) {
                new ScreenConfirmDialog(this, "restore_confirmation", 0).showDialog();
            } else {
                // File.delete removes only an empty directory, so a folder that still holds files
                // is left in place; either way the user sees "Backup not found".
                backupDirectory.delete();
                Toast.makeText(this, "Backup not found", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Backup not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Restores the database, then the preferences, and on success restarts into MainActivity;
     * every failure, thrown exception included, ends in a "Restore failed" toast.
     */
    public void restoreData() {
        try {
            if (importDatabase()) {
                if(importSharedPrefs()){
                    Toast.makeText(LauncherSettingsActivity.this, "Restore successful", Toast.LENGTH_LONG).show();
                    // Restart application
                    Intent restartLoginScreen = new Intent(LauncherSettingsActivity.this, MainActivity.class);
                    restartLoginScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(restartLoginScreen);
                    // The process exits right after starting MainActivity in a cleared task, so
                    // the next start reads the replaced files from disk instead of anything
                    // already loaded in memory.
                    Runtime.getRuntime().exit(0);
                } else{
                    Toast.makeText(LauncherSettingsActivity.this, "Restore failed", Toast.LENGTH_LONG).show();
                }
            } else{
                Toast.makeText(LauncherSettingsActivity.this, "Restore failed", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LauncherSettingsActivity.this, "Restore failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Overwrites the live database with the backup copy and returns true, or returns false when no
     * copy could be made.
     */
    public boolean importDatabase() throws IOException {
        /*Replace the db*/
        // Get a hold on databases
        File dbExport;
        File dbImport;
        File dataDirectory = Environment.getDataDirectory();
        String currentDBName = FilenameUtils.getName(ActiveAndroid.getDatabase().getPath());
        final String inputPath = "/data/" + getPackageName() + "/databases/";

        dbImport = LauncherUtils.getBackupDbFile(this);

        // The same "/data/data/<package>/databases/<name>" path that exportDatabase reads from.
        dbExport = new File(dataDirectory, inputPath + currentDBName);

        // The live database is deleted only once its backup is open, and true means it was
        // copied.
        if (dbImport.exists()) {
            // The local backup file must exist on every version; above Q the bytes are then read
            // through the granted folder rather than from that file.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                DocumentFile backupFolder = getDocumentTreeFile();
                if (backupFolder != null) {

                    DocumentFile backupDb = backupFolder.findFile("Mac.db");
                    if (backupDb != null) {
                        InputStream inputStream = getContentResolver().openInputStream(backupDb.getUri());
                        if (inputStream != null) {
                            // The cast relies on the resolver returning this stream type for the
                            // document; a failed cast is caught as an exception in restoreData.
                            FileChannel inputChannel = ((ParcelFileDescriptor.AutoCloseInputStream) inputStream).getChannel();
                            dbExport.delete();
                            FileOutputStream dst = new FileOutputStream(dbExport);
                            FileChannel outputChannel = dst.getChannel();
                            inputChannel.transferTo(0, inputChannel.size(), outputChannel);

                            inputChannel.close();
                            outputChannel.close();
                            return true;
                        }
                    }
                }
            } else {

                // Up to Q the backup file is opened before the live database is deleted, so a
                // missing or unreadable backup leaves the live file untouched.
                FileInputStream src = new FileInputStream(dbImport);
                dbExport.delete();
                FileOutputStream dst = new FileOutputStream(dbExport);
                copyFile(src, dst);
                return true;
            }
        }
        return false;
    }

    /**
     * Works like importDatabase, but for the default preferences file.
     */
    public boolean importSharedPrefs() throws IOException {
        // Get a hold on shared preferences
        File dbExport;
        File dbImport;
        File dataDirectory = Environment.getDataDirectory();
        final String inputPath = "/data/" + getPackageName() + "/shared_prefs/";
        // Same target path as exportSharedPref: the default preferences file in the app's
        // shared_prefs folder.
        dbExport = new File(dataDirectory, inputPath + getPackageName() + "_preferences" + ".xml");
        dbImport = LauncherUtils.getBackupSharedPrefFile(this);

        // The live settings file is deleted only once its backup is open, and true means it was
        // copied.
        if (dbImport.exists()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                DocumentFile backupFolder = getDocumentTreeFile();
                if (backupFolder != null) {

                    // The document looked up is the one deleteOldBackup also removes before each
                    // new backup.
                    DocumentFile backupPref = backupFolder.findFile("MacPref");
                    if (backupPref != null) {
                        InputStream inputStream = getContentResolver().openInputStream(backupPref.getUri());
                        if (inputStream != null) {
                            FileChannel inputChannel = ((ParcelFileDescriptor.AutoCloseInputStream) inputStream).getChannel();
                            dbExport.delete();
                            FileOutputStream dst = new FileOutputStream(dbExport);
                            FileChannel outputChannel = dst.getChannel();
                            inputChannel.transferTo(0, inputChannel.size(), outputChannel);

                            inputChannel.close();
                            outputChannel.close();
                            return true;
                        }
                    }
                }
            } else {

                FileInputStream src = new FileInputStream(dbImport);
                dbExport.delete();
                FileOutputStream dst = new FileOutputStream(dbExport);
                copyFile(src, dst);
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes whichever action asked for the permission: 42 for backup, 43 for restore.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 42) {
            backupClick();
        } else if (requestCode == 43) {
            restoreClick();
        }
    }

    /**
     * A permanent denial opens the app settings dialog, since the system will not ask again; any
     * other denial only shows a toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(R.style.AlertDialogCustom)
                    .build()
                    .show();
        } else {
            Toast.makeText(this, "Required permission is not granted.!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Pauses the banner, if one exists, before the activity itself pauses.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the banner, if one exists, when the activity returns.
     */
    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    /**
     * Releases the banner before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    // set result to post changes in desktop and drawer
    private void setResult() {
        // All flags share one intent, and each true flag sets RESULT_OK again with it; with
        // desktop grid and device name both changed, both extras are true. With no flag set, no
        // result is set here at all.
        Intent intent = new Intent();
        // A stored refresh-grid preference also reports a desktop grid change, even when no grid
        // dialog was confirmed on this visit.
        if (AppPrefs.getRefreshGrid(this)) {
            intent.putExtra("isDesktopGridSizeChange", true);
            setResult(RESULT_OK, intent);
        }
        if (isDesktopGridSizeChange) {
            intent.putExtra("isDesktopGridSizeChange", true);
            setResult(RESULT_OK, intent);
        }
        if (isAppGridSizeChange) {
            intent.putExtra("isAppGridSizeChange", true);
            setResult(RESULT_OK, intent);
        }
        if (isRemoveAds) {
            intent.putExtra("isRemoveAds", true);
            setResult(RESULT_OK, intent);
        }
        if (isDeviceNameUpdate) {
            intent.putExtra("isDeviceNameUpdate", true);
            setResult(RESULT_OK, intent);
        }
        // Finishing happens whether or not any result was set; the exit animation follows the
        // finish.
        finish();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }
}
