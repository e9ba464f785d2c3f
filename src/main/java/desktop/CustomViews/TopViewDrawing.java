/*
 * FrameLayout that draws one bitmap at a stored position. setParams stores the bitmap and offset
 * without redrawing, so the caller must invalidate afterward, while clearDrawing drops the bitmap
 * and requests a redraw.
 */
package desktop.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TopViewDrawing extends FrameLayout {

    Bitmap icon;
    int x;
    int y;

    boolean clear;

    public TopViewDrawing(Context context) {
        super(context);
    }

    public TopViewDrawing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopViewDrawing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDrawing() {
        clear = true;
        icon = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A recycled bitmap is skipped because drawing it would throw.
        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, x, y, null);
        }

        if (clear) {
            canvas.drawColor(Color.TRANSPARENT);
            clear = false;
        }
    }

    public void setParams(Bitmap bitmap, int x, int y) {
        icon = bitmap;
        this.x = x;
        this.y = y;
    }
}
