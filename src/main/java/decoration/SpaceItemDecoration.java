/*
 * Gives every RecyclerView item the same gap on all four sides, so two neighbouring items end up
 * twice the offset apart.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int mItemOffset;

    public SpaceItemDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    /**
     * Reads the offset from a dimension resource, rounded to whole pixels.
     */
    public SpaceItemDecoration(Context context, int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
