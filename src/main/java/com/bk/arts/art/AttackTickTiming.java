package com.bk.arts.art;

/**
 * Converts authored contact seconds into whole engine ticks.
 *
 * <p>Opening at the floor tick and closing at the ceiling tick keeps the whole authored window covered.
 */
public final class AttackTickTiming {
    private static final double TICKS_PER_SECOND = 20.0;
    private static final double SOURCE_FLOAT_EPSILON = 1.0E-6;

    private AttackTickTiming() {
    }

    private static double ticks(double seconds) {
        if (!Double.isFinite(seconds) || seconds < 0.0) {
            throw new IllegalArgumentException("Invalid contact time: " + seconds);
        }

        double ticks = seconds * TICKS_PER_SECOND;
        double nearest = Math.rint(ticks);
        // Snaps products within 1.0E-6 seconds of a whole tick, so decimal seconds that land a
        // hair off a tick are not floored or ceiled one tick away.
        return Math.abs(ticks - nearest) <= SOURCE_FLOAT_EPSILON * TICKS_PER_SECOND
                ? nearest
                : ticks;
    }

    public static double open(double seconds) {
        // Example: 0.93 s is 18.6 ticks and opens at 18 ticks, 0.90 s.
        return Math.floor(ticks(seconds)) / TICKS_PER_SECOND;
    }

    public static double close(double seconds) {
        // Example: 0.93 s closes at 19 ticks, 0.95 s.
        return Math.ceil(ticks(seconds)) / TICKS_PER_SECOND;
    }

    /** Expands an authored window outward to whole ticks; a window that collapses keeps one tick. */
    public static RosterTimeline.Hit extend(RosterTimeline.Hit hit) {
        if (hit.close() <= hit.open()) {
            throw new IllegalArgumentException("Empty contact window");
        }

        double start = open(hit.open());
        double end = close(hit.close());
        if (end <= start) {
            // Snapping can round both ends to the same tick; the window then keeps one tick, 0.05
            // s.
            end = start + 0.05;
        }

        return new RosterTimeline.Hit(start, end);
    }
}
