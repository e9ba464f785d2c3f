/*
 * Stand-in for the page-indicator library's animation controller (com.romandanylyk:pageindicatorview
 * is not served by any registry), under the library's name. It animates the indicator position from the
 * last selected page to the selected one and reports each value to the listener.
 */
package com.rd.animation.controller;

import android.animation.ValueAnimator;

import com.rd.draw.data.Indicator;

public class AnimationController {
    static final long DURATION_MS = 350;

    private final Indicator indicator;
    private final ValueController.UpdateListener listener;
    private ValueAnimator animator;

    public AnimationController(Indicator indicator, ValueController.UpdateListener listener) {
        this.indicator = indicator;
        this.listener = listener;
    }

    /**
     * Unlike the library's controller, which runs the animation type set on the indicator (color,
     * scale, worm and others), this one only animates the position as a float.
     */
    public void basic() {
        animator = ValueAnimator.ofFloat(indicator.getLastSelectedPosition(), indicator.getSelectedPosition());
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> listener.onValueUpdated((Float) animation.getAnimatedValue()));
        animator.start();
    }

    public void interactive(float positionOffset) {
        float from = indicator.getLastSelectedPosition();
        listener.onValueUpdated(from + (indicator.getSelectedPosition() - from) * positionOffset);
    }

    public void end() {
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }
}
