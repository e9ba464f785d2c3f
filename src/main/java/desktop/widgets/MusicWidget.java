/*
 * Plays audio files found on the device in a desktop widget with play/pause, previous and next
 * buttons. Once storage permission is held, prepareWidget loads the song list on a background
 * thread. Back on the UI thread it restores the saved song, prepares the player and fills in the
 * title, artist and art. currentSongIndex is the shared cursor: prepareMediaPlayer sets it and
 * resets it to -1 on failure, so callers check it before starting playback. The activity keeps one
 * widget, and a new one releases the previous widget's player before taking its place.
 */
package desktop.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.calroro.maclauncher.activity.MainActivity;
import com.calroro.maclauncher.model.Song;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;
import com.squareup.picasso.Picasso;
import iconloader.MusicThumbHandler;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget which plays songs from the device storage
 */
public class MusicWidget {

    private final View view;
    private final ImageView play_iv;
    private final LinearLayout ll_bg;
    /**
     * Null after releaseMediaPlayer; playMusic and prepareMediaPlayer build a new player when they
     * find it null.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Kept in a field so that a player rebuilt in prepareMediaPlayer gets the same listener back.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Starts empty and is replaced by the background load in prepareWidget; it is read on the UI
     * thread afterwards.
     */
    private List<Song> songsList = new ArrayList<>();
    /**
     * -1 means no song is prepared; any other value is an index into songsList.
     */
    private int currentSongIndex = -1;
    private final Picasso mPicasso;
    private Picasso.Builder builder;
    /**
     * Set by the loading thread when the song query throws, and read on the UI thread to pick
     * which toast to show; it is cleared once shown.
     */
    private boolean isExceptionOccurred;
    private final Context mContext;

    public MusicWidget(final Context context) {
        mContext = context;
        mediaPlayer = new MediaPlayer();
        // a widget refresh builds a new widget: the one it replaces lets its player go
        if (((MainActivity) context).mMusicWidget != null) {
            ((MainActivity) context).mMusicWidget.releaseMediaPlayer();
        }
        ((MainActivity) context).mMusicWidget = this;

        if (builder == null) {
            builder = new Picasso.Builder(context);
        }
        // Lets Picasso resolve the URIs built by MusicThumbHandler.getUri, which setSongDetails
        // loads for the art.
        builder.addRequestHandler(new MusicThumbHandler(context));
        mPicasso = builder.build();

        // When a song ends the next one plays, wrapping to the first after the last: with three
        // songs, finishing index 2 prepares index 0. If preparing fails, the index becomes -1 and
        // nothing starts.
        mediaPlayer.setOnCompletionListener(completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (songsList != null && songsList.size() > 0) {
                    if (currentSongIndex < songsList.size() - 1) {
                        prepareMediaPlayer(currentSongIndex + 1);
                    } else {
                        prepareMediaPlayer(0);
                    }
                    if (currentSongIndex != -1) {
                        setSongDetails(songsList.get(currentSongIndex));
                        mediaPlayer.start();
                    }
                }
            }
        });

        view = LayoutInflater.from(context).inflate(R.layout.music_widget, null, false);
        play_iv = view.findViewById(R.id.play_iv);
        ll_bg = view.findViewById(R.id.ll_bg);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int colorPos = prefs.getInt("color_pos", -1);
        if (colorPos != -1) {
            view.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(((MainActivity) context).colors[(colorPos)]));
        } else {
            String color = prefs.getString("taskbar_color", "#343434").substring(1);
            view.findViewById(R.id.ll_bg).setBackground(((MainActivity) context).createWidgetBg(color));
        }

        // With permission already granted, this loads the songs right away; otherwise it only
        // shows the request.
        getStoragePermission();

        // Each button checks permission again on every click and asks for it while it is missing,
        // rather than acting.
        view.findViewById(R.id.play_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {
                    getStoragePermission();
                } else {
                    playMusic();
                }
            }
        });

        view.findViewById(R.id.prev_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {
                    getStoragePermission();
                } else {
                    previousTrack(context);
                }
            }
        });

        view.findViewById(R.id.next_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {
                    getStoragePermission();
                } else {
                    nextTrack(context);
                }
            }
        });
    }

    /**
     * Shows the embedded album art of the song at the given path
     *
     * @param path path of the song file
     */
    private void getAlbumImage(String path) {
        // Reads the picture embedded in the file's tags; exceptions from setDataSource pass to the
        // caller.
        MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
        metaRetriver.setDataSource(path);
        byte[] art = metaRetriver.getEmbeddedPicture();

        if (art != null) {
            Glide.with(mContext)
                    .load(art)
                    .into(((ImageView) view.findViewById(R.id.music_icon_iv)));
        } else {
            // If album image will not found
            ((ImageView) view.findViewById(R.id.music_icon_iv)).setImageResource(R.drawable.album_cover);
        }
    }

    /**
     * getting storage permission for read songs
     */
    private void getStoragePermission() {
        if (!LauncherUtils.hasPermissions(mContext, MainActivity.STORAGE_PERMISSION)) {
            // 37 is the request code the permission result comes back with; the string is the
            // rationale EasyPermissions may show.
            EasyPermissions.requestPermissions((Activity) mContext, ((Activity) mContext).getString(R.string.rationale_storage_widget), 37, MainActivity.STORAGE_PERMISSION);
        } else {
            prepareWidget();
        }
    }

    /**
     * Play next song, if this is not the last song
     *
     * @param context
     */
    private void nextTrack(Context context) {
        if (songsList != null && songsList.size() > 0) {
            // Unlike the completion listener, this does not wrap: at the last index a toast is
            // shown. With no song prepared (index -1) and a non-empty list, -1 is below size - 1,
            // so the first song is prepared.
            if (currentSongIndex < songsList.size() - 1) {
                prepareMediaPlayer(currentSongIndex + 1);
                // prepareMediaPlayer leaves -1 on failure, so start only runs on a prepared
                // player.
                if (currentSongIndex != -1) {
                    mediaPlayer.start();
                    play_iv.setImageResource(R.drawable.pause);
                    setSongDetails(songsList.get(currentSongIndex));
                }
            } else {
                Toast.makeText(context, "Last song is already playing", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Songs not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles between playing and pausing the current song
     */
    private void playMusic() {
        // A released player is made again for the current song first.
        if (mediaPlayer == null && currentSongIndex != -1) {
            // This also reloads the song's data source, so playback begins again from the start of
            // the song.
            prepareMediaPlayer(currentSongIndex);
        }
        if (currentSongIndex != -1 && songsList != null && songsList.size() > 0) {
            // Toggles playback: a stopped or paused player starts and a playing one pauses, then
            // the button icon is set from the player's new state.
            if (!mediaPlayer.isPlaying()) {
                // Song text is filled in only while the title view is still empty, that is, when
                // nothing has been shown yet.
                if (((TextView) view.findViewById(R.id.music_tv)).getText().toString().isEmpty()) {
                    setSongDetails(songsList.get(currentSongIndex));
                }
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
            setPlayPauseBtn();
        } else {
            Toast.makeText(mContext, "Songs not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prepares the player with the song at the given position
     *
     * @param position index of the song in the list
     */
    private void prepareMediaPlayer(int position) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(completionListener);
            }
            // reset returns the player to the idle state, the only state that allows
            // setDataSource, so a player already holding a song can take a new one.
            mediaPlayer.reset();
            // The index is set before loading so the catch below can overwrite it with -1. A
            // position outside the list throws inside the try and ends the same way.
            currentSongIndex = position;
            mediaPlayer.setDataSource(songsList.get(position).getmData());
            // prepare is synchronous and blocks the calling thread until the file is ready to
            // play.
            mediaPlayer.prepare();

            // Save current playing song track id for next time.
            AppPrefs.setMusicId(mContext, songsList.get(position).getmId());
        } catch (Exception e) {
            // In case of any exception don't show any message.
            currentSongIndex = -1;
            e.printStackTrace();
        }
    }

    /**
     * Play previous song, if this is not the first song
     *
     * @param context
     */
    private void previousTrack(Context context) {
        if (songsList != null && songsList.size() > 0) {
            // Index 0 or -1 counts as being at the first song, and nothing wraps backwards.
            if (currentSongIndex > 0) {
                prepareMediaPlayer(currentSongIndex - 1);
                if (currentSongIndex != -1) {
                    mediaPlayer.start();
                    play_iv.setImageResource(R.drawable.pause);
                    setSongDetails(songsList.get(currentSongIndex));
                }
            } else {
                Toast.makeText(context, "First song is already playing", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Songs not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the pause icon while playing, else the play icon
     */
    private void setPlayPauseBtn() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            play_iv.setImageResource(R.drawable.pause);
        } else {
            play_iv.setImageResource(R.drawable.play);
        }
    }

    /**
     * Set current song title and artist name.
     *
     * @param song
     */
    private void setSongDetails(Song song) {
        // Title and artist are overwritten only when the new song has a non-empty value; otherwise
        // the previous text stays.
        if (song.getmTitle() != null && !song.getmTitle().isEmpty()) {
            ((TextView) view.findViewById(R.id.music_tv)).setText(song.getmTitle());
        }
        if (song.getmArtist() != null && !song.getmArtist().isEmpty()) {
            ((TextView) view.findViewById(R.id.tv_album_title)).setText(song.getmArtist());
        }
        // The art is always requested through Picasso, using the thumbnail handler registered in
        // the constructor.
        mPicasso.load(MusicThumbHandler.getUri(song.getmData())).into(((ImageView) view.findViewById(R.id.music_icon_iv)));

    }

    public View getViewContainer() {
        return this.view;
    }

    /**
     * Pause music
     */
    public void pause() {
        // Does nothing while the player is released; the same holds for play below.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Play music
     */
    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    /**
     * Prepare music player and music widget.
     */
    public void prepareWidget() {
        // The song query runs off the UI thread. All view and player work is posted back with
        // runOnUiThread, which needs mContext to be an Activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the query throws, songsList keeps its earlier value and the flag picks
                    // the error toast.
                    songsList = LauncherUtils.getSongsList(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    isExceptionOccurred = true;
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (songsList != null && songsList.size() > 0) {
                            for (int i = 0; i < songsList.size(); i++) {
                                // Looks for the song whose id matches the saved id; the first
                                // match wins.
                                if (songsList.get(i).getmId() == AppPrefs.getMusicWidgetId(mContext)) {
                                    currentSongIndex = i;
                                    break;
                                }
                            }
                            // A matched song is prepared at its position; while the index is still
                            // -1, the first song is prepared.
                            if (currentSongIndex != -1) {
                                prepareMediaPlayer(currentSongIndex);
                            } else {
                                prepareMediaPlayer(0);
                            }
                            // Checked again because prepareMediaPlayer sets -1 when the file
                            // cannot be loaded.
                            if (currentSongIndex != -1)
                                setSongDetails(songsList.get(currentSongIndex));
                            setPlayPauseBtn();
                        } else {
                            // An empty list after a failed query shows the device message instead
                            // of "Songs not found".
                            if (isExceptionOccurred) {
                                Toast.makeText(mContext, mContext.getString(R.string.mobile_doesnt_allow), Toast.LENGTH_LONG).show();
                                isExceptionOccurred = false;
                            } else {
                                Toast.makeText(mContext, "Songs not found", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void releaseMediaPlayer() {
        // Release mediaPlayer to reduce memory usage.
        if (mediaPlayer != null) {
            // A released player cannot be used again, so the field is nulled to let the other
            // methods detect it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /***
     * Set widget background color
     * @param colorBg color code of background
     */
    public void setBackground(GradientDrawable colorBg) {
        ll_bg.setBackground(colorBg);
    }
}
