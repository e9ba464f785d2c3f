/*
 * Converts between dp and pixels with the density of the context's resources; both methods use the
 * same densityDpi-to-default ratio, so one undoes the other up to float rounding.
 */
package com.calroro.maclauncher.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp and px conversions with the screen's density (px = dp * densityDpi / 160).
 */
public class ScreenUtils {

    /**
     * For example 142 dp is 284 px at densityDpi 320.
     */
    public static float convertDpToPixel(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * At densityDpi 480 the ratio is 3, so 300 px gives 100 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
