/*
 * Static helpers that open a translucent offscreen layer on a Canvas, choosing the saveLayerAlpha
 * overload by platform level and returning the save count for a later restoreToCount.
 */
package belbelia;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;

public class BelbeLia {
    private BelbeLia(){}

    public static int saveLayerAlpha(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // Only API levels above 21 take the flagless overload; level 21 and below pass
        // ALL_SAVE_FLAG explicitly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
        } else {
            return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
        }
    }

    public static int saveLayerAlpha(Canvas canvas, RectF bounds, int alpha) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            return canvas.saveLayerAlpha(bounds, alpha);
        } else {
            return canvas.saveLayerAlpha(bounds, alpha, Canvas.ALL_SAVE_FLAG);
        }
    }
}
