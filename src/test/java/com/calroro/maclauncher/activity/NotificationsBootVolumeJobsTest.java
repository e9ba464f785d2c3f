/*
 * Runs the launcher as a device would: SplashActivity starts from a launcher intent, and
 * MainActivity is built from the intent the splash started. The badge tests save a desktop row for
 * a fake chat package before start and feed notifications for that package straight into
 * NotificationService. Counts are then read back both from the stored row and from the matching
 * item on the first desktop page. Other tests feed data bundles to MyFirebaseMessagingService and
 * follow the resulting PendingIntent back into the running activity, send theme and boot
 * broadcasts, and move the music volume. Virtual time is advanced with idle so that delayed work
 * in the splash and services runs.
 */
package com.calroro.maclauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.broadcasts.ThemeBroadCast;
import com.calroro.maclauncher.fireBase.MyFirebaseMessagingService;
import com.calroro.maclauncher.notifications.NotificationService;
import com.calroro.maclauncher.util.AppPrefs;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import database.DesktopItemRecord;
import desktop.CustomViews.DesktopView;
import model.DesktopItem;

/** Notification badges, push messages, start at boot, volume slider. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsBootVolumeJobsTest {
    /**
     * The same package is used by the saved icon row and by every posted notification, which ties
     * each badge to that icon.
     */
    private static final String CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Four virtual seconds let the splash's delayed hand-off fire. MainActivity is built from the
     * exact intent the splash started so its extras carry over, and visible() attaches the window
     * before one more second of posted work runs.
     */
    private ActivityController<MainActivity> startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(4);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        idle(1);
        return controller;
    }

    /**
     * Moves the main looper's virtual clock forward and runs every task scheduled within that
     * span, with no real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The id is what tells notifications apart: posting the same id twice models an update, and a
     * fresh object with a given id stands for the same notification when it is removed.
     */
    private static StatusBarNotification sbn(Context ctx, int id) {
        Notification n = new Notification.Builder(ctx, "chat").setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle("Ann").setContentText("Hello " + id).build();
        return new StatusBarNotification(CHAT, CHAT, id, null, 10001, 0, 0, n, Process.myUserHandle(),
                System.currentTimeMillis());
    }

    /**
     * The type, the "Desktop" folder and isCurrentUser true match what chatRow and the page lookup
     * search by, so the row found later is this one.
     */
    private static void saveChatIcon() {
        DesktopItemRecord row = new DesktopItemRecord();
        row.type = "AppIcon";
        row.label = "Chat";
        row.pkg = CHAT;
        row.parentFolder = "Desktop";
        row.isCurrentUser = true;
        row.save();
    }

    private static DesktopItemRecord chatRow() {
        return DesktopItemRecord.getItemByPkg("Desktop", CHAT, true).get(0);
    }

    /**
     * Looks the item up by package among the first page's views, and fails with a named
     * AssertionError if the icon never reached the page.
     */
    private static DesktopItem pageItem(MainActivity activity) {
        DesktopView page = activity.desktopViewPagerAdapter.views.get(0);
        for (DesktopItem item : page.mViews) {
            if (CHAT.equals(item.pkg)) {
                return item;
            }
        }
        throw new AssertionError("no desktop item for " + CHAT);
    }

    @Test
    public void postedAndRemovedNotificationsSetAndClearTheIconBadge() {
        saveChatIcon();
        MainActivity activity = startApp().get();
        NotificationService service = Robolectric.setupService(NotificationService.class);
        List<String> titles = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                titles.add(intent.getStringExtra("title"));
            }
        }, new IntentFilter("Msg"));

        StatusBarNotification styled = sbn(app, 1);
        // The title is replaced with a SpannableString to check that the "Msg" broadcast still
        // carries the plain text "Ann".
        styled.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Ann"));
        service.onNotificationPosted(styled);
        service.onNotificationPosted(sbn(app, 2));
        // The count ends at 2, not 3, so a repeated id counts once.
        service.onNotificationPosted(sbn(app, 2)); // an update of the same notification
        idle(2);
        assertEquals("Ann", titles.get(0));
        assertEquals(2, chatRow().noti_count);
        // A badge colour is stored with the count, and the page item must show the same colour as
        // the row.
        assertNotEquals(0, chatRow().notiColor);
        assertEquals(2, pageItem(activity).noti_count);
        assertEquals(chatRow().notiColor, pageItem(activity).notiColor);

        // Removing id 1 leaves one badge, and removing id 2 brings both the row and the page item
        // down to zero.
        service.onNotificationRemoved(sbn(app, 1));
        idle(2);
        assertEquals(1, pageItem(activity).noti_count);
        service.onNotificationRemoved(sbn(app, 2));
        idle(2);
        assertEquals(0, chatRow().noti_count);
        assertEquals(0, pageItem(activity).noti_count);
    }

    @Test
    public void badgeCountsSurviveARotation() {
        saveChatIcon();
        ActivityController<MainActivity> controller = startApp();
        NotificationService service = Robolectric.setupService(NotificationService.class);
        service.onNotificationPosted(sbn(app, 1));
        service.onNotificationPosted(sbn(app, 2));
        idle(2);
        // Switching to landscape and applying the change checks that a post after the rotation
        // still reaches the desktop shown by controller.get(), with the count kept at 3.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(2);
        service.onNotificationPosted(sbn(app, 3));
        idle(2);
        assertEquals(3, chatRow().noti_count);
        assertEquals(3, pageItem(controller.get()).noti_count);
    }

    /**
     * When count is null the bundle carries a "screen" entry with the screen name; otherwise it
     * carries a "count" entry, so each message holds only one of the two.
     */
    private static Bundle push(String screen, String count) {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New themes");
        message.putString("gcm.n.body", "Ten new themes are in the market");
        message.putString(count == null ? "screen" : "count", count == null ? screen : count);
        return message;
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheMarketOrStoresTheThemeCount() {
        ActivityController<MainActivity> controller = startApp();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(new RemoteMessage(push("lockMarket", null)));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("New themes", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Receiving the message stores the named screen before any tap on the notification.
        assertEquals("lockMarket", prefs.getString("screen", null));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // CLEAR_TOP brings the running MainActivity forward instead of stacking a new one.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // tapping it reaches the running launcher, which opens the market tab the message names
        shadowOf(app).clearNextStartedActivities();
        // newIntent delivers the tapped intent to the live activity. For "lockMarket" it opens
        // ThemesActivity on tab 1 and empties the stored screen, so the screen is not acted on
        // again.
        controller.newIntent(open);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemesActivity.class.getName(), market.getComponent().getClassName());
        assertEquals(1, market.getIntExtra("tab_pos", -1));
        assertEquals("", AppPrefs.getScreen(app));

        // A count message only stores the count; the notification list still holds just the
        // earlier one.
        service.onMessageReceived(new RemoteMessage(push(null, "12")));
        assertEquals("12", prefs.getString("new_theme_count", null));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        nm.cancelAll();
        // With push notifications turned off in AppPrefs, a screen message shows nothing at all.
        AppPrefs.setPushNotiEnabled(app, false);
        service.onMessageReceived(new RemoteMessage(push("themeMarket", null)));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void themePackageExtraReachesMainActivityAlsoThroughOnNewIntent() {
        ActivityController<MainActivity> controller = startApp();
        // The extra key is spelled "pkgeName", as the activity reads it; the value ends up both in
        // the field and in AppPrefs.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("pkgeName", "com.example.computer.theme"));
        assertEquals("com.example.computer.theme", controller.get().pkgeName);
        assertEquals("com.example.computer.theme", AppPrefs.getPkgName(app));
    }

    @Test
    public void themeBroadcastOnApi21EndsInMainActivityHoldingThePackage() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces API 21 so the broadcast takes that level's path; the finally block restores the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            // The broadcast names the launcher's own package, and its receiver starts
            // SplashActivity. After the splash delay, the "pkgname" value must arrive on the
            // MainActivity intent as "pkgeName".
            app.sendBroadcast(new Intent(ThemeBroadCast.Action).putExtra("launcher_pkg", app.getPackageName())
                    .putExtra("pkgname", "com.example.computer.theme"));
            idle(1);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            idle(4);
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals("com.example.computer.theme", next.getStringExtra("pkgeName"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            assertEquals("com.example.computer.theme", main.pkgeName);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void bootCompletedStartsTheLauncherOnlyWhileTheSettingIsOn() {
        AppPrefs.setStartLauncherEnabled(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from a receiver context needs NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AppPrefs.setStartLauncherEnabled(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        // getNextStartedActivity consumed the first start, so null here means the second boot
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void volumeSliderFollowsTheMusicVolumeAndSetsIt() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set before start, so the slider's first progress of 2 comes from the
        // stream itself, and its maximum comes from the stream maximum.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        ActivityController<MainActivity> controller = startApp();
        AppCompatSeekBar slider = controller.get().findViewById(R.id.sb_sound);
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        assertEquals(2, slider.getProgress());

        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Notifying this settings Uri fires the activity's content observer, which rereads the
        // music volume into the slider.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        idle(1);
        assertEquals(5, slider.getProgress());

        // Calls the listener directly with fromUser true, as a drag would; it changes the stream
        // volume but not the slider, which stays at 5.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 3, true);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // not registered while the launcher is stopped
        controller.pause().stop();
        // Once stopped, a change to 7 and a notify leave the slider at 5, showing the observer is
        // gone.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        idle(1);
        assertEquals(5, slider.getProgress());
    }
}
