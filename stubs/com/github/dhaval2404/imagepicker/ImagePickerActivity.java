/*
 * Stand-in for the image picker library's own activity (see ImagePicker.java). It asks the camera
 * app to write a picture into a new file under the app's external files (Pictures/ImagePicker),
 * through the FileProvider declared in the manifest, and answers RESULT_OK with that file's Uri
 * (Uri.fromFile) as data, or RESULT_CANCELED when no picture was taken.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImagePickerActivity extends Activity {

    private static final int CAMERA_REQUEST = 4281;
    private static final String STATE_FILE = "image_file";

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_FILE) != null) {
            // the camera is already open; wait for its result
            imageFile = new File(savedInstanceState.getString(STATE_FILE));
            return;
        }
        // Unlike the library's activity, which reads the picker options (gallery or camera, crop,
        // compression, size limits) from the starting intent's extras, this stub ignores that
        // intent and always opens the camera, with no crop or compression.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir = new File(dir, "ImagePicker");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            finishWith(null);
            return;
        }
        imageFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US)
                .format(new Date()) + ".jpg");
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".imagepicker.provider", imageFile);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
        capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, CAMERA_REQUEST);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, "Camera app not found", Toast.LENGTH_LONG).show();
            finishWith(null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString(STATE_FILE, imageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK && imageFile != null && imageFile.length() > 0) {
            finishWith(imageFile);
        } else {
            if (imageFile != null) {
                imageFile.delete();
            }
            finishWith(null);
        }
    }

    private void finishWith(File picture) {
        if (picture != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
