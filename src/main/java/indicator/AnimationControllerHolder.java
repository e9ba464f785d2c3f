package indicator;

import com.rd.animation.controller.b_2;

/**
 * Wraps one controller created in the constructor. Every call checks it for null before
 * forwarding.
 */
public class AnimationControllerHolder {
    private com.rd.animation.controller.a_2 animationController;

    public AnimationControllerHolder(com.rd.draw.data.a_2 indicator, b_2.a_2 listener) {
        this.animationController = new com.rd.animation.controller.a_2(indicator, listener);
    }

    public void basic() {
        if (animationController != null) {
            animationController.end();
            // end() always runs before basic(), so the previous animation is stopped before a new
            // one starts.
            animationController.basic();
        }
    }

    public void end() {
        if (animationController != null) {
            animationController.end();
        }
    }

    public void interactive(float positionOffset) {
        if (animationController != null) {
            animationController.interactive(positionOffset);
        }
    }
}
