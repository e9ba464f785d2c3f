package iconloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.calroro.maclauncher.util.LauncherUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/**
 * custom request handler for picasso to load the embedded album art of a music file
 */
public class MusicThumbHandler extends RequestHandler {

    private final Context context;
    private final static String SCHEME_MUSIC_THUMB = "music-thumb";

    public MusicThumbHandler(Context context) {
        this.context = context;
    }

    /**
     * use to load album art using the music file path in place of image link
     */
    public static Uri getUri(String path) {
        // The string given here is handed back to setDataSource as a path. For example,
        // "/x/song.mp3" becomes "music-thumb:/x/song.mp3".
        return Uri.fromParts(SCHEME_MUSIC_THUMB, path, null);
    }

    /**
     * Whether or not this {@link RequestHandler} can handle a request with the given {@link Request}.
     *
     * @param data {@link Request} having uri to check if can be loaded by this request handler or not
     */
    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_MUSIC_THUMB.equals(data.uri.getScheme());
    }

    /**
     * load image for given request, falling back to the default album cover
     *
     * @param request {@link Request} having necessary data to load album art
     */
    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        String uri = request.uri.getSchemeSpecificPart();
        // Each load has its own retriever, released once the art is read, so loads running at
        // the same time do not replace each other's source. A path that cannot be opened makes
        // setDataSource throw, so the default cover below is not reached.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        byte[] imageByte;
        try {
            mmr.setDataSource(uri);
            imageByte = mmr.getEmbeddedPicture();
        } finally {
            mmr.release();
        }
        Bitmap bitmap = null;
        // A file with no embedded art returns null. Bytes that cannot be decoded also give null,
        // so both cases fall through to the default cover.
        if (imageByte != null) {
            bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
        }
        //creating result object
        if (bitmap != null) {
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        }

        // Unlike the app-icon handlers, this path never returns null. The context must be an
        // Activity, or the cast throws ClassCastException.
        return new RequestHandler.Result(LauncherUtils.drawableToBmp((Activity) context, ContextCompat.getDrawable(context, R.drawable.album_cover), 30), Picasso.LoadedFrom.DISK);
    }
}
