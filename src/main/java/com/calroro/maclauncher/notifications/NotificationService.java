/*
 * Listens for status-bar notifications being posted or removed and, one second after each event,
 * repackages the notification's package, id, ticker, title, text, post time, images and content
 * intent into an in-process broadcast with action "Msg". Both callbacks go through
 * sendNotification, and its isAdded flag tells receivers which event happened. Every image is sent
 * as PNG bytes. The application context set in onCreate is used for loading icons, app names and
 * the broadcast manager, so it must be set before any callback runs.
 */
package com.calroro.maclauncher.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.LauncherUtils;

import java.io.ByteArrayOutputStream;

public class NotificationService extends NotificationListenerService {

    /**
     * Application context set in onCreate; sendNotification uses it for icon loading, app-name
     * lookup and the local broadcast manager.
     */
    Context context;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * service; the delayed runnables run there.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // The broadcast is deferred by 1000 ms, and the captured sbn object is the one sent, with
        // isAdded set to true.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNotification(sbn, true);
            }
        }, 1000);
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        Log.i("Msg", "Notification Removed");
        // Removals take the same deferred path with isAdded set to false, so receivers can tell
        // the two events apart.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNotification(sbn, false);
            }
        }, 1000);
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; a null bitmap gives null, and
     * that null is then stored as the extra.
     */
    private byte[] getByteArrayFromBitmap(Bitmap bitmap){
        if (bitmap != null){
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }

    private void sendNotification(StatusBarNotification sbn, boolean isAdded) {
        // If the notification or its object is null, no broadcast is sent at all.
        if (sbn != null && sbn.getNotification() != null) {
            String pkg = sbn.getPackageName();
            String ticker = null;
            Bitmap senderIcon = null;
            if (sbn.getNotification().tickerText != null) {
                ticker = sbn.getNotification().tickerText.toString();
            }
            // Notification.getLargeIcon() exists only from API 23, so on older devices senderIcon
            // stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (sbn.getNotification().getLargeIcon() != null) {
                    Drawable drawable = sbn.getNotification().getLargeIcon().loadDrawable(context);
                    senderIcon = LauncherUtils.drawableToBmp(context, drawable, 40);
                }
            }
            String title = null;
            String text = null;
            Bitmap notiPicture = null;
            if (sbn.getNotification().extras != null) {
                Bundle extras = sbn.getNotification().extras;
                // The title may be stored as a styled CharSequence rather than a String.
                if (extras.getCharSequence(Notification.EXTRA_TITLE) != null)
                    title = extras.getCharSequence(Notification.EXTRA_TITLE).toString();
                if (extras.getCharSequence(Notification.EXTRA_TEXT) != null)
                    text = extras.getCharSequence(Notification.EXTRA_TEXT).toString();
                if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                    try {
                        // If the extra is not a Bitmap, the cast throws, the exception is caught,
                        // and notiPicture stays null.
                        notiPicture = (Bitmap) extras.get(Notification.EXTRA_PICTURE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String id = String.valueOf(sbn.getId());
            Bitmap icon = null;
            try {
                // The small icon is a resource id in the posting app, so it is resolved through
                // that app's package context; any failure, including OutOfMemoryError, leaves icon
                // null and triggers the fallback below.
                Context remotePackageContext = createPackageContext(pkg, 0);
                Drawable drawable = ContextCompat.getDrawable(remotePackageContext, sbn.getNotification().icon);
                if (drawable != null) {
                    icon = LauncherUtils.drawableToBmp(null, drawable, 20);
                }
            } catch (Exception | OutOfMemoryError ne) {
                ne.printStackTrace();
            }

            Intent intent = new Intent("Msg");
            intent.putExtra("id", id);
            intent.putExtra("package", pkg);
            intent.putExtra("ticker", ticker);
            // A missing or empty title is replaced by the posting app's name.
            if (title != null && !title.isEmpty()) {
                intent.putExtra("title", title);
            } else {
                intent.putExtra("title", LauncherUtils.getApplicationName(context, pkg));
            }
            intent.putExtra("isAdded", isAdded);
            intent.putExtra("postTime", sbn.getPostTime());
            intent.putExtra("text", text);
            intent.putExtra("senderIcon", getByteArrayFromBitmap(senderIcon));
            intent.putExtra("notiPicture", (getByteArrayFromBitmap(notiPicture)));
            // When the app's own icon could not be loaded, the bundled android_icon is sent,
            // scaled with the same size argument of 20.
            if (icon == null) {
                Bitmap androidIcon = LauncherUtils.drawableToBmp(null, ContextCompat
                        .getDrawable(context, R.drawable.android_icon), 20);
                intent.putExtra("icon", (getByteArrayFromBitmap(androidIcon)));
            } else {
                intent.putExtra("icon", (getByteArrayFromBitmap(icon)));
            }
            intent.putExtra("pendingIntent", sbn.getNotification().contentIntent);
            try {
                // A LocalBroadcastManager reaches only receivers registered for "Msg" within this
                // app process.
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).
                        sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
