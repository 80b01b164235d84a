package com.bk.arts.vfx.effect;

/**
 * Ballistic samples for the Red Manes fire lanes: a short launch phase, then coasting, braking and a slow drift.
 */
public final class RedmanesBallistics {

    public static final int LANES = 16;

    public static final double PARENT_TIME = 0.02d;
    public static final double CHILD_TIME = 1.20d;
    public static final double LIFE = PARENT_TIME + CHILD_TIME;
    public static final double RADIUS = 0.40d;

    /** Distance from the origin after the given time, continuous across the launch boundary. */
    public static double distance(double seconds) {
        // Input is clamped to [0, LIFE], where LIFE = 1.22 s.
        double clamped = Math.max(0d, Math.min(LIFE, seconds));
        if (clamped <= PARENT_TIME) {
            // Launch at 50 blocks/s reaches exactly 1.0 at PARENT_TIME, where the later formula
            // also starts at 1.
            return 50d * clamped;
        }
        double c = clamped - PARENT_TIME;
        double coast = Math.min(c, 0.10d);
        double brake = Math.min(Math.max(0d, c - 0.10d), 0.24d);
        // Example: coasting at 11 blocks/s gives 2.1 at c = 0.10. Braking ends at c = 0.34 with a
        // distance of 4.02 and a speed of 11 - 25 * 0.24 = 5, matching the drift rate. At c = 1.20
        // the distance is 8.32.
        return 1d + 11d * coast + 11d * brake - 12.5d * brake * brake
                + 5d * Math.max(0d, c - 0.34d);
    }

    /** Vertical offset, growing quadratically after the launch phase. */
    public static double lift(double seconds) {
        // Zero during launch, reaching 0.10 * 1.2 * 1.2 = 0.144 at the end of life.
        double c = Math.max(0d, Math.min(CHILD_TIME, seconds - PARENT_TIME));
        return 0.10d * c * c;
    }

    /** Lane yaw of {@code -30 + index * 4} degrees, in radians. */
    public static double yaw(int index) {
        // Index 0 gives -30° and index 15 gives +30°, a 60° fan. The index is not range-checked.
        return Math.toRadians(-30 + index * 4);
    }

    private RedmanesBallistics() {
    }
}
