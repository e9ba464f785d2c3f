/*
 * Lets the user edit the name and picture the launcher shows, both read from and saved to
 * AppPrefs. onCreate fills the name field and loads the saved picture, but only while storage
 * permission is held. Tapping the picture opens a chooser overlay whose camera and gallery buttons
 * start pickers. Their results return through onActivityResult, which hands a path to displayImage
 * to show and save it. The gallery needs storage permission first, and the EasyPermissions
 * callbacks open it once request 40 is granted.
 */
package com.calroro.maclauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightappsdevelopers.macoslauncherpro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calroro.maclauncher.util.AppPrefs;
import com.calroro.maclauncher.util.LauncherUtils;
import com.github.dhaval2404.imagepicker.ImagePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class UserSettingsActivity extends Activity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private EditText et_username;
    private CircleImageView cv_userPic;
    /**
     * Low-resolution request at 0.2 of the target size, passed as the thumbnail of every full load
     * so a quick preview appears first.
     */
    private RequestBuilder<Drawable> requestBuilder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_settings_layout);
        et_username = findViewById(R.id.et_username);
        cv_userPic = findViewById(R.id.cv_userPic);
        String userImgPath = AppPrefs.getUserPicPath(UserSettingsActivity.this);
        requestBuilder = Glide.with(UserSettingsActivity.this).asDrawable().sizeMultiplier(0.2f);
        // Skips loading when no path is saved or the activity is already finishing; the catch
        // keeps a failed Glide call from aborting onCreate.
        if (userImgPath != null && !userImgPath.isEmpty() && !isFinishing()) {
            try {
                // The saved path points into storage, so without the permission nothing is loaded
                // and the circle keeps its layout default.
                if (LauncherUtils.hasPermissions(this, MainActivity.STORAGE_PERMISSION))
                    Glide.with(UserSettingsActivity.this).load(userImgPath).thumbnail(requestBuilder).into(cv_userPic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        et_username.setText(AppPrefs.getUserName(UserSettingsActivity.this));
        // Every clickable view shares this activity as its listener, and onClick tells them apart
        // by view id.
        cv_userPic.setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.imagePickerLayout).setOnClickListener(this);
        findViewById(R.id.tv_camera).setOnClickListener(this);
        findViewById(R.id.tv_gallery).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the gallery pick started from onClick or onPermissionsGranted; the
        // chooser overlay is hidden whatever the result.
        if (requestCode == 200) {
            (findViewById(R.id.imagePickerLayout)).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    // The content Uri is turned into a file path, because displayImage saves a
                    // path string in prefs.
                    displayImage(LauncherUtils.getPathFromUri(this, imageUri));
                } else {
                    Toast.makeText(this, R.string.unable_open_image, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == ImagePicker.REQUEST_CODE) {
            // ImagePicker returns a file Uri, so its getPath is used directly; a missing Uri
            // leaves path null, which displayImage reports with a toast.
            if (resultCode == Activity.RESULT_OK) {
                String path;

                if (data.getData() != null)
                    path = data.getData().getPath();
                else
                    path = null;

                displayImage(path);
            }
            // Restore user-controlled orientation after the camera picker returns
            et_username.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }, 3000);

        }
    }

    /**
     * Shows the image at path in the circle and saves path as the user picture; a null or empty
     * path, or a finishing activity, only shows the error toast.
     */
    private void displayImage(String path) {
        if (path != null && !path.isEmpty() && !isFinishing()) {
            try {
                Glide.with(UserSettingsActivity.this).load(path).thumbnail(requestBuilder).into(cv_userPic);
                // Runs only after Glide accepted the load, so an exception there leaves the
                // previously saved path unchanged.
                AppPrefs.setUserPicPath(UserSettingsActivity.this, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.unable_open_image, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_userPic:
                (findViewById(R.id.imagePickerLayout)).setVisibility(View.VISIBLE);
                break;
            case R.id.tv_done:
                // An empty name puts an error on the field instead of saving; only zero length is
                // rejected, so a name of spaces such as "  " is saved.
                if(!et_username.getText().toString().isEmpty()){
                    AppPrefs.setUserName(UserSettingsActivity.this, et_username.getText().toString());
                    // RESULT_OK tells the caller that a new name was stored.
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                }else {
                    et_username.setError("Empty");
                }
                break;
            case R.id.imagePickerLayout:
                (findViewById(R.id.imagePickerLayout)).setVisibility(View.GONE);
                break;
            case R.id.tv_camera:
                // Camera-only capture; its result comes back with ImagePicker.REQUEST_CODE.
                ImagePicker.Companion.with(UserSettingsActivity.this)
                        .cameraOnly()
                        .start();
                (findViewById(R.id.imagePickerLayout)).setVisibility(View.GONE);
                break;
            case R.id.tv_gallery:
                // Without storage permission the request goes out as code 40 and the gallery opens
                // later from onPermissionsGranted, so either way it uses request 200.
                if (!LauncherUtils.hasPermissions(this, MainActivity.STORAGE_PERMISSION)) {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_gallery_storage),
                            40, MainActivity.STORAGE_PERMISSION);
                } else {
                    LauncherUtils.openGallery(this, 200);
                }
                (findViewById(R.id.imagePickerLayout)).setVisibility(View.GONE);
                break;
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
                break;

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 40) {
            LauncherUtils.openGallery(this, 200);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Once the user has blocked further prompts, only the system settings screen can grant the
        // permission, so a dialog leading there is shown instead of the toast.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(R.style.AlertDialogCustom)
                    .build()
                    .show();
        } else {
            Toast.makeText(this, "Required permission is not granted.!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the framework result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
