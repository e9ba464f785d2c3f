/*
 * Adds pixel spacing around RecyclerView grid items: every item gets a full bottom gap, the first
 * row gets a full top gap, and the columns split the horizontal gap in halves.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;
    private final int count;

    public GridSpacingDecoration(int itemOffset, int count) {
        mItemOffset = itemOffset;
        this.count = count;
    }

    public GridSpacingDecoration(Context context, int itemOffsetId, int count) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId), count);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildLayoutPosition(view);
        GridLayoutManager mGridLayoutManager = (GridLayoutManager) parent.getLayoutManager();

        if (mGridLayoutManager != null && position < mGridLayoutManager.getSpanCount()) {
            outRect.top = mItemOffset;
        }
        // The column test uses count, not the span count, and count must be non-zero; with offset
        // 20 and count 2, position 0 gets right 10 and position 1 gets left 10.
        if (position % count == 0)
            outRect.right = mItemOffset / 2;
        else
            outRect.left = mItemOffset / 2;

        outRect.bottom = mItemOffset;
    }

}
