package com.bk.arts.art;

/** Shared timing for the two halves of the split Gold Breaker slam. */
public final class GoldBreakerTiming {
    public static final String FLIGHT = "biped_weapon_skill_gold_breaker_attack1";
    public static final String LANDING = "biped_weapon_skill_gold_breaker_attack1_end";
    /**
     * Event number that accepts requires together with the landing clip name.
     */
    public static final int IMPACT_EVENT = 16;
    /** Flight time at which the root reaches its arrival point. */
    public static final double ARRIVAL = 2.15D;
    /** Flight time at which the strike hands off to the landing. */
    public static final double HANDOFF = 1.95D;
    public static final double IMPACT = 0.0D;
    public static final double FORWARD_OFFSET = 2.0D;
    /** Transition time into the landing animation. */
    public static final float TRANSITION = 0.2F;
    /**
     * Stock root Y in the end clip. Only lift above this is compressed.
     */
    public static final float REST_HEIGHT = -0.163161F;
    /**
     * Fraction of the lift above the rest height that is kept.
     */
    public static final float AIR_HEIGHT_SCALE = 0.5F;

    /**
     * Example: a root Y 1.0 above the rest height comes out 0.5 above it, at -0.163161 + 0.5 =
     * 0.336839.
     */
    public static float visualHeight(final float rootY) {
        // Heights at or below the rest height stay as authored; only lift above it is scaled down.
        if (rootY <= REST_HEIGHT) return rootY;
        return REST_HEIGHT + (rootY - REST_HEIGHT) * AIR_HEIGHT_SCALE;
    }

    private GoldBreakerTiming() {}

    public static boolean shouldStrike(final String animation, final double elapsed) {
        // The 1e-6 slack lets a time just short of HANDOFF from rounding still strike; NaN and
        // infinite times never do.
        return FLIGHT.equals(animation) && Double.isFinite(elapsed) && elapsed + 1.0e-6D >= HANDOFF;
    }

    public static boolean accepts(final String animation, final int event) {
        return LANDING.equals(animation) && event == IMPACT_EVENT;
    }

    /**
     * Grants the landing contact once, when the clip time reaches zero while grounded.
     * An inactive owner, a non-finite time or time running backwards closes the gate for good.
     */
    public static final class ImpactGate {
        private boolean done;
        /**
         * Starts at negative infinity so the first finite time always passes the backwards check.
         */
        private double previous = Double.NEGATIVE_INFINITY;

        public boolean advance(final double elapsed, final boolean grounded, final boolean ownerActive) {
            if (done) return false;
            // Backward steps smaller than 1e-6 are tolerated as rounding.
            if (!ownerActive || !Double.isFinite(elapsed) || elapsed + 1.0e-6D < previous) {
                done = true;
                return false;
            }
            // Recorded while still waiting too, so later calls are checked against the latest time
            // seen.
            previous = elapsed;
            // Wait until the clip time is non-negative and the caster is on the ground.
            if (elapsed + 1.0e-6D < 0.0D || !grounded) return false;
            done = true;
            return true;
        }
    }
}
