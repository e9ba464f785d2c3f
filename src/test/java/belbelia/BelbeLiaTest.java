/*
 * Checks that both saveLayerAlpha overloads, one taking four coordinates and one a RectF, push
 * exactly one save level. Each must return a count that restoreToCount uses to bring the canvas
 * back to its earlier level. The 20x20 bitmap only gives the canvas a backing, and the alpha
 * values do not affect the counts.
 */
package belbelia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BelbeLiaTest {
    @Test
    public void saveLayerAlphaReturnsCountThatRestoresCanvas() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        int before = canvas.getSaveCount();

        int count = BelbeLia.saveLayerAlpha(canvas, 0, 0, 10, 10, 128);
        assertEquals(before + 1, canvas.getSaveCount());
        canvas.restoreToCount(count);
        assertEquals(before, canvas.getSaveCount());

        count = BelbeLia.saveLayerAlpha(canvas, new RectF(2, 2, 18, 18), 64);
        assertEquals(before + 1, canvas.getSaveCount());
        canvas.restoreToCount(count);
        assertEquals(before, canvas.getSaveCount());
    }
}
