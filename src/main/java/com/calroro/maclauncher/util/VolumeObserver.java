/*
 * Keeps a sound seek bar and icon in step with the media volume: each change notification
 * delivered on the given Handler reads the current STREAM_MUSIC volume into the seek bar and then
 * passes the activity and icon to LauncherUtils.setSoundLevel.
 */
package com.calroro.maclauncher.util;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VolumeObserver extends ContentObserver {

    final private Activity context;
    private final AudioManager audioManager;
    private final AppCompatSeekBar sb_sound;
    private final ImageView iv_sound;

    public VolumeObserver(Activity c, Handler handler, AppCompatSeekBar sb_sound, ImageView iv_sound) {
        super(handler);
        context = c;
        this.sb_sound = sb_sound;
        this.iv_sound = iv_sound;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        sb_sound.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        LauncherUtils.setSoundLevel(context, iv_sound);
    }
}
