/*
 * Checks single steps of SpringSolver, built from a damping ratio ζ and a period p, with
 * step(velocity, dt, target, position) returning the new velocity. With ω = 2π/p, the period 0.5
 * gives ω = 4π.
 */
package com.calroro.maclauncher.springback.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpringSolverTest {
    private static final float DT = 0.016f;

    @Test
    public void displacementAcceleratesVelocityTowardTarget() {
        SpringSolver solver = new SpringSolver(1f, 0.5f);
        double omegaSquared = Math.pow(4 * Math.PI, 2);
        // At rest, from 0 toward 1: velocity becomes ω²·Δx·dt, positive (toward to).
        double v = solver.step(0, DT, 1, 0);
        assertEquals(omegaSquared * DT, v, 1e-4);
        // Toward a lower target the velocity is negative.
        assertTrue(solver.step(0, DT, 0, 1) < 0);
    }

    @Test
    public void dampingShrinksVelocityMoreForHigherRatio() {
        double low = new SpringSolver(0.5f, 0.5f).step(10, DT, 5, 5);
        double high = new SpringSolver(1f, 0.5f).step(10, DT, 5, 5);
        // Zero displacement: only the factor 1 - (4πζ/p)·dt applies.
        assertEquals(10 * (1 - 4 * Math.PI * 0.5 / 0.5 * DT), low, 1e-4);
        assertEquals(10 * (1 - 4 * Math.PI * 1.0 / 0.5 * DT), high, 1e-4);
        assertTrue(high < low && low < 10);
    }
}
