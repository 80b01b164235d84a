/*
 * Two pure easing curves: opacity fades in over about 1.5 ticks and out over the last 60% of life,
 * and speed falls quadratically to zero by tick 3.
 */
package com.bk.arts.vfx.flight;

/** Shared timing curves for particles. */
public final class ParticleTransition {
    private ParticleTransition() {
    }

    public static double opacity(double age, double life) {
        if (age <= 0 || age >= life) return 0;
        // With life 10 and age 1, in is 0.667 and smooths to 0.741, and out is min(1, 9/6) = 1, so
        // opacity is 0.741.
        double in = Math.min(1, age / 1.5), out = Math.min(1, (life - age) / (life * 0.6));
        return in * in * (3 - 2 * in) * Math.max(0, out);
    }

    public static double speed(double tick) {
        double remaining = Math.max(0, 1 - Math.max(0, tick) / 3.0);
        return remaining * remaining;
    }
}
