/*
 * Drives ImageViewerActivity with native graphics against a real folder on emulated external
 * storage that holds two 8x8 PNG files and one text file. Each test launches the activity with an
 * "image_path" extra and idles the main looper so that work posted during setup has run before any
 * view is read. The tests check four things: the pager holds only the folder's pictures and opens
 * on the one passed in; the properties dialog shows name, path and byte size; sharing yields a
 * chooser around a content Uri with a read grant; and setting the wallpaper writes the decoded
 * pixels, or reports failure for a file that does not decode.
 */
package com.calroro.maclauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The picture viewer pages through the folder's pictures, shows properties, shares through
 * the FileProvider and sets the wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerActivityTest {

    /**
     * dir is the picture folder every test reads; second is b.png, the picture the no-argument
     * start opens.
     */
    private File dir;
    private File second;

    @Before
    public void setUp() throws Exception {
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/holiday");
        dir.mkdirs();
        png(new File(dir, "a.png"), Color.RED);
        second = png(new File(dir, "b.png"), Color.BLUE);
        // Three zero bytes with a non-picture name; the pager count of 2 below shows the viewer
        // leaves it out.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[3]);
    }

    private ImageViewerActivity start() {
        return start(second);
    }

    private ImageViewerActivity start(File picture) {
        Intent intent = new Intent().putExtra("image_path", picture.getAbsolutePath());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        // Without this idle, anything the activity posted to the main looper during setup, such as
        // filling the pager, would not have run when the test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void pagesThroughTheFolderPicturesFromTheGivenOne() {
        ViewPager pager = start().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Current item 1 means the pager starts on b.png, the picture passed in, rather than on
        // the first entry.
        assertEquals(1, pager.getCurrentItem());

        // a folder that cannot be listed gives an empty pager
        pager = start(new File(dir, "gone/c.png")).findViewById(R.id.pager);
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void showsTheProperties() {
        ImageViewerActivity activity = start();
        activity.findViewById(R.id.iv_detail).performClick();
        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The size must appear as the exact byte count in parentheses; for example, a length of
        // 120 must appear as "(120 bytes)".
        assertTrue(message, message.contains("b.png") && message.contains(second.getAbsolutePath())
                && message.contains("(" + second.length() + " bytes)"));
    }

    @Test
    public void sharesAFileProviderUri() {
        ImageViewerActivity activity = start();
        int sdk = Build.VERSION.SDK_INT;
        // The original level is saved first and restored in the finally block, so later tests see
        // the real SDK level even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24); // the first with file Uris refused
        try {
            activity.findViewById(R.id.iv_share).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // After the provider authority and its "external" root, the path mirrors the file's
        // location below external storage.
        assertEquals("content://com.brightappsdevelopers.macoslauncherpro.fileprovider/external/Pictures/holiday/b.png",
                uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void setsThePictureAsWallpaper() throws Exception {
        ImageViewerActivity activity = start();
        activity.findViewById(R.id.iv_set_wallpaper).performClick();
        // Up to 200 rounds, each advancing the looper clock by 50 ms and also sleeping 20 ms of
        // real time, so work on another thread can finish and post its toast before the assertion.
        for (int i = 0; i < 200 && !"Wallpaper applied".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("Wallpaper applied", ShadowToast.getTextOfLatestToast());
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The sample pixel lies inside the 8x8 image, and blue is the colour b.png was written
        // with, so it proves the wallpaper came from the decoded file.
        assertEquals(Color.BLUE, wallpaper.getPixel(2, 2));

        // a picture that does not decode: the progress dialog goes and a message says so
        File bad = new File(dir, "c.png");
        // Three bytes that are not a PNG, so decoding fails on the wallpaper path.
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        start(bad).findViewById(R.id.iv_set_wallpaper).performClick();
        for (int i = 0; i < 200 && !"Unable to set wallpaper.!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals("Unable to set wallpaper.!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes an 8x8 bitmap filled with one colour as PNG and returns the same File, so setUp can
     * keep a reference to it.
     */
    private static File png(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
