/*
 * Handles incoming push messages. A message is acted on only when it carries both a notification
 * payload and data. If the data has a non-empty "count", that value is saved as the theme count.
 * Otherwise, when push is enabled, a notification is posted that opens MainActivity. The target
 * "screen" is written to the default shared preferences, not to the intent. On Android O and later
 * the notification goes through showNotification, which first creates a channel; older versions
 * build it directly with the default sound.
 */
package com.calroro.maclauncher.fireBase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.util.AppPrefs;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Saves the screen, then picks the posting path by API level. The pre-O branch posts with id 0
     * and the O path with id 1, so a new message replaces the earlier one shown through the same
     * path.
     */
    private void sendNotification(String messageTitle, String messageBody, String screen) {
        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // If the data has no "screen" entry, this receives null, and SharedPreferences treats
        // putString with null as removing the key.
        sp.putString("screen", screen);
        sp.apply();
        // CLEAR_TOP means that when MainActivity is already in the task, the activities above it
        // are closed instead of a second copy being stacked.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification(MyFirebaseMessagingService.this, messageTitle, messageBody, notificationIntent);
        } else {
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent intent = PendingIntent.getActivity(this, 0 /* Request code */, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.push_noti_icon)
                    .setContentTitle(messageTitle)
                    .setContentText(messageBody)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(messageBody))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(intent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.notify(0, notificationBuilder.build());
            }
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A message missing either the notification payload or the data map is ignored entirely.
        if (remoteMessage.getNotification() != null && remoteMessage.getData().size() > 0) {
            // Examples: data {screen: "x"} with push enabled posts a notification; data {count:
            // "5"} stores "5" whatever the push setting is; with push disabled and no count,
            // nothing happens. The push setting defaults to true when it was never saved.
            if (sp.getBoolean("isPushNotiEnabled", true) && (remoteMessage.getData().get("count") == null || remoteMessage.getData().get("count").isEmpty())) {


                sendNotification(remoteMessage.getNotification().getTitle() , remoteMessage.getNotification().getBody()
                        , remoteMessage.getData().get("screen"));

            } else if (remoteMessage.getData().get("count") != null && !remoteMessage.getData().get("count").isEmpty()) {
                AppPrefs.setThemeCount(this, remoteMessage.getData().get("count"));
            }
        }

    }

    @Override
    public void onNewToken(String token) {
        // Only defers to the superclass, so the new token is not stored or sent anywhere here.
        super.onNewToken(token);
    }

    /**
     * The channel id and name are derived from the app name, so every notification posted here
     * shares one channel.
     */
    public void showNotification(Context context, String title, String content, Intent notificationIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name) + "_channel_01";
        String channelName = getString(R.string.app_name);// The user-visible name of the channel.
        if (notificationManager == null)
            return;
        // Channels exist only from O on. Calling createNotificationChannel again with the same id
        // does not add a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content);

        // TaskStackBuilder builds a back stack for MainActivity from the manifest's parent
        // declarations, so back from the opened screen follows that hierarchy.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(notificationIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call reuses one PendingIntent and
        // overwrites its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        Notification notificationCompat = builder.build();
        // Setting FLAG_AUTO_CANCEL after build gives the same effect as setAutoCancel: a tap
        // removes the notification.
        notificationCompat.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(1, notificationCompat);
    }

}
