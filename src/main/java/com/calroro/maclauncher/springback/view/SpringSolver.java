/*
 * Advances a damped spring's velocity by one explicit Euler step.
 */
package com.calroro.maclauncher.springback.view;

class SpringSolver {
    private final double omegaSquared;
    private final double damping;

    public SpringSolver(float dampingRatio, float period) {
        omegaSquared = Math.pow(2 * Math.PI / period, 2);
        damping = 4 * Math.PI * dampingRatio / period; // 4πζ/p
    }

    /**
     * Returns v·(1−c·dt) + ω²·(to−from)·dt.
     */
    public double step(double velocity, float deltaTime, double to, double from) {
        return velocity * (1 - damping * deltaTime)
                + (float) (omegaSquared * (to - from) * deltaTime);
    }
}
