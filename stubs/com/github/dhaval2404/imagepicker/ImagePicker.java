/*
 * Stand-in for com.github.dhaval2404:imagepicker (a Kotlin library that no registry serves). It has
 * only what the app calls: ImagePicker.Companion.with(activity).cameraOnly().start(), which takes a
 * picture with the camera app (through ImagePickerActivity) and returns it to the activity's
 * onActivityResult under request code 2404, with the picture's file Uri as the result's data.
 */
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public final class ImagePicker {

    /** The library's default request code. */
    public static final int REQUEST_CODE = 2404;

    /** Kotlin's companion object, as Java callers see it. */
    public static final Companion Companion = new Companion();

    private ImagePicker() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static final class Builder {
        private final Activity activity;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /** Takes the picture with the camera; the stand-in has no other source. */
        public Builder cameraOnly() {
            // This does nothing, because start() always opens the camera; the library's builder
            // also has gallery, crop and compress options.
            return this;
        }

        /** Opens the camera; the picture comes back to the activity for REQUEST_CODE. */
        public void start() {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), REQUEST_CODE);
        }
    }
}
