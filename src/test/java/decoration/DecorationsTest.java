/*
 * Lays out a real RecyclerView under Robolectric and checks the Rect that each of three item
 * decorations fills for chosen positions. setUp gives every test a 300 by 900 pixel list with a
 * three-column GridLayoutManager and nine items 100 pixels high, so position p sits in column p %
 * 3 and row p / 3. offsets finds the laid-out child of a position and hands it to the decoration's
 * getItemOffsets.
 */
package decoration;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecorationsTest {
    private RecyclerView rv;

    @Before
    public void setUp() {
        rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new GridLayoutManager(rv.getContext(), 3));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                View v = new View(p.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) {};
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int i) {}
            @Override public int getItemCount() { return 9; }
        });
        // The children exist only after an exact measure and layout; three rows of 100 pixels fit
        // in 900, so all nine items are bound and the count check passes.
        rv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 300, 900);
        assertEquals(9, rv.getChildCount());
    }

    private Rect offsets(RecyclerView.ItemDecoration d, int position) {
        Rect r = new Rect();
        View child = rv.getLayoutManager().findViewByPosition(position);
        // This catches a position that is not laid out, for which findViewByPosition gives null,
        // before the decoration is called.
        assertEquals(position, rv.getChildLayoutPosition(child));
        d.getItemOffsets(r, child, rv, new RecyclerView.State());
        return r;
    }

    @Test
    public void gridSpacingDecoration() {
        GridSpacingDecoration d = new GridSpacingDecoration(10, 3);
        assertEquals(new Rect(5, 10, 0, 10), offsets(d, 1)); // first row, middle column
        assertEquals(new Rect(0, 0, 5, 10), offsets(d, 3));  // column 0
        // Position 7 is row 2, column 1: it has the same sides as position 1 but no top, so only
        // the first row expects a top offset.
        assertEquals(new Rect(5, 0, 0, 10), offsets(d, 7));
    }

    @Test
    public void gridSpacingOffsetDecoration() {
        GridSpacingOffsetDecoration d = new GridSpacingOffsetDecoration(10, 3);
        assertEquals(new Rect(0, 10, 5, 10), offsets(d, 0)); // first row, column 0
        assertEquals(new Rect(0, 0, 5, 10), offsets(d, 6));  // column 0
        assertEquals(new Rect(5, 0, 0, 10), offsets(d, 5));
    }

    @Test
    public void spaceItemDecoration() {
        SpaceItemDecoration d = new SpaceItemDecoration(7);
        assertEquals(new Rect(7, 7, 7, 7), offsets(d, 2)); // first row
        assertEquals(new Rect(7, 7, 7, 7), offsets(d, 3)); // column 0
        // Position 8 is the bottom-right corner, yet the expected Rect is the same as at the first
        // row and at column 0.
        assertEquals(new Rect(7, 7, 7, 7), offsets(d, 8));
    }
}
