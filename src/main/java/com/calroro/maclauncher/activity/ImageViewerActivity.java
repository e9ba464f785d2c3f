/*
 * Pages through every picture in the folder of the image passed as "image_path", starting on that
 * image. It offers three actions on the page in view: a properties dialog, sharing through a
 * chooser, and setting the image as wallpaper. onCreate builds the path list, and onClick reads
 * the current page index from the pager to pick a path. With no path given, the list stays null
 * and every action does nothing. The wallpaper action loads the bitmap with Glide, applies it on a
 * worker thread, and returns to the UI thread to close the progress dialog.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calroro.maclauncher.adapters.ImagePagerAdapter;
import com.calroro.maclauncher.model.FileInfo;
import com.calroro.maclauncher.util.DialogUtils;
import com.calroro.maclauncher.util.LauncherUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImageViewerActivity extends Activity implements View.OnClickListener {

    /**
     * Null when no path was passed. onClick tests it before touching viewPager, which is then also
     * null.
     */
    ArrayList<String> imageUrlList = null;
    ViewPager viewPager;
    PagerAdapter adapter;
    private ProgressDialog pd_progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_viewer_activity);

        // Made non-cancelable so the dialog stays up until a wallpaper callback closes it.
        pd_progressDialog = new ProgressDialog(new ContextThemeWrapper(ImageViewerActivity.this, R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setTitle("Applying Wallpaper");
        pd_progressDialog.setMessage("Please Wait...");
        pd_progressDialog.setCancelable(false);

        String url = getIntent().getStringExtra("image_path");
        if (url != null) {

            // The paging order is whatever order listFiles returns.
            File[] listFiles = new File(url).getParentFile().listFiles();
            int pos = 0;
            imageUrlList = new ArrayList<>();
            // A folder that cannot be listed, e.g. without storage permission, gives no pictures.
            if (listFiles != null) {
                for (File child : listFiles) {
                    // Non-pictures are skipped, so the list can be empty even when the folder is
                    // not.
                    if (LauncherUtils.isPicture(child)) {
                        imageUrlList.add(child.getAbsolutePath());
                    }
                }
            }
            // Finds the start page. If the path is not in the list, pos stays 0. Example: a folder
            // listed as a.jpg, notes.txt, b.png, with b.png passed, gives the list [a.jpg, b.png]
            // and pos 1.
            for (int i = 0; i < imageUrlList.size(); i++) {
                if (imageUrlList.get(i).equals(url)) {
                    pos = i;
                }
            }

            viewPager = findViewById(R.id.pager);
            adapter = new ImagePagerAdapter(ImageViewerActivity.this, imageUrlList);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(pos);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
        } else {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }

        // Listeners are attached even after the error toast; the null-list checks in onClick turn
        // the clicks into no-ops.
        findViewById(R.id.iv_set_wallpaper).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_detail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_detail:
                if (imageUrlList != null && imageUrlList.size() > 0) {
                    // The properties come from the current page's path, wrapped in a FileInfo.
                    FileInfo fileInfo = new FileInfo(imageUrlList.get(viewPager.getCurrentItem()));
                    fileInfo.setSize(fileInfo.getPath().length());
                    fileInfo.setLastModified(new Date(fileInfo.getPath().lastModified()));
                    DialogUtils.showProperties(fileInfo, ImageViewerActivity.this);
                }
                break;
            case R.id.iv_share:
                try {
                    if (imageUrlList != null && imageUrlList.size() > 0) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        Uri uri = null;
                        // Before Android N a file Uri is shared directly. From N on, a file Uri
                        // given to another app throws FileUriExposedException, so a FileProvider
                        // content Uri is used instead. Its authority, package name plus
                        // ".fileprovider", must match a provider declared for the app.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            uri = Uri.fromFile(new File(imageUrlList.get(viewPager.getCurrentItem())));
                        else
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUrlList.get(viewPager.getCurrentItem())));

                        share.setType("image/*");
                        // Share single image
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // the receiving app may read the content Uri
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        startActivity(Intent.createChooser(share, "Share image using"));
                    }
                } catch (IllegalArgumentException e) {
                    // FileProvider.getUriForFile throws IllegalArgumentException for a file
                    // outside the provider's configured paths, and that failure lands here.
                    Toast.makeText(ImageViewerActivity.this, "Unable to share image.!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_set_wallpaper:
                try {
                    if (imageUrlList != null && imageUrlList.size() > 0) {
                        // Shown before the load starts and dismissed from onResourceReady, after
                        // the wallpaper is set, or from onLoadFailed.
                        pd_progressDialog.show();
                        // Glide delivers the bitmap, or the failure, to the target's callbacks on
                        // the main thread.
                        Glide.with(this)
                                .asBitmap()
                                .load(imageUrlList.get(viewPager.getCurrentItem()))
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        // The dialog cannot be cancelled by the user, so a failed
                                        // load must close it here.
                                        pd_progressDialog.dismiss();
                                        Toast.makeText(ImageViewerActivity.this, "Unable to set wallpaper.!", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                        // apply the wallpaper off the UI thread
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LauncherUtils.setMobWallpaper(ImageViewerActivity.this, resource);
                                                // The dialog and the toast are touched only on the
                                                // UI thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Skips the dismissal when the dialog is already
                                                            // gone or the activity is finishing. The catch keeps
                                                            // a late dismissal from crashing the app.
                                                            if (pd_progressDialog != null && pd_progressDialog.isShowing() && !ImageViewerActivity.this.isFinishing()) {
                                                                pd_progressDialog.dismiss();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        Toast.makeText(ImageViewerActivity.this, "Wallpaper applied", Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            }
                                        }).start();

                                    }
                                });
                    }
                } catch (Exception e) {
                    // Catches exceptions thrown while the load is being started. Failures during
                    // the load itself go to onLoadFailed.
                    Toast.makeText(ImageViewerActivity.this, "Unable to set wallpaper.!", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
