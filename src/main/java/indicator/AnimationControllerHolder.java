/*
 * Wraps an AnimationController built from an indicator and an update listener, skipping each call
 * when no controller is present.
 */
package indicator;

import com.rd.animation.controller.AnimationController;
import com.rd.animation.controller.ValueController;
import com.rd.draw.data.Indicator;

public class AnimationControllerHolder {
    private AnimationController animationController;

    public AnimationControllerHolder(Indicator indicator, ValueController.UpdateListener listener) {
        this.animationController = new AnimationController(indicator, listener);
    }

    public void basic() {
        // The current animation is ended before basic() starts a new one.
        if (animationController != null) {
            animationController.end();
            animationController.basic();
        }
    }

    public void end() {
        if (animationController != null) {
            animationController.end();
        }
    }

    public void interactive(float positionOffset) {
        // Passes the scroll offset straight through to the controller.
        if (animationController != null) {
            animationController.interactive(positionOffset);
        }
    }
}
