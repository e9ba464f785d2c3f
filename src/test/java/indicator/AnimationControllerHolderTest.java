/*
 * Gives AnimationControllerHolder an Indicator of six positions and gathers every value it reports
 * through its callback into values. basic() must end a running animation before starting the next,
 * and must reach the selected position once the main looper has run its frames.
 * interactive(progress) must report a value between the last and selected positions.
 */
package indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.rd.draw.data.Indicator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationControllerHolderTest {
    private final List<Float> values = new ArrayList<>();
    private final Indicator data = new Indicator();
    private final AnimationControllerHolder holder = new AnimationControllerHolder(data, values::add);

    private void select(int last, int selected) {
        data.setCount(6);
        data.setLastSelectedPosition(last);
        data.setSelectedPosition(selected);
    }

    @Test
    public void basicEndsPreviousAnimationAndReportsValues() {
        select(0, 2);
        holder.basic();
        assertEquals(0f, values.get(values.size() - 1), 0f); // 0->2 started, still running

        select(3, 5);
        int firstNew = values.size();
        holder.basic();
        // The running 0->2 animation is ended (jumps to 2) before the 3->5 one starts.
        assertEquals(2f, values.get(firstNew), 0f);
        assertEquals(3f, values.get(firstNew + 1), 0f);

        // The main looper is paused under Robolectric, so animation frames run only when it is
        // idled; 500 ms must cover the whole 3 to 5 animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(5f, values.get(values.size() - 1), 0f);
        assertTrue(values.size() > firstNew + 3); // intermediate frames were reported
    }

    @Test
    public void interactiveReportsInterpolatedValue() {
        select(1, 3);
        holder.interactive(0.25f);
        // With last 1, selected 3 and progress 0.25, this is 1 + 2 * 0.25 = 1.5.
        assertEquals(1 + (3 - 1) * 0.25f, values.get(values.size() - 1), 1e-6f);
    }
}
