package com.bk.arts.art;

import java.util.Map;

/**
 * Time-gated flight launch — the single place where the takeoff (dash) cue time is authored.
 *
 * <p>{@link Double#NaN} = never fires.
 */
public final class ArtFlightTiming {

    /** Takeoff (dash) cue times in seconds, keyed by grounded animation name. */
    private static final Map<String, Double> TAKEOFF = Map.ofEntries(
            Map.entry("biped_weapon_skill_blade_of_death_attack1", 0.65 /*s*/),
            Map.entry("biped_weapon_skill_gold_breaker_attack1", 0.60 /*s*/),
            Map.entry("biped_weapon_skill_lightspeed_slash_attack1", 0.85 /*s*/),
            Map.entry("biped_weapon_skill_spinning_gravity_thrust_attack1", 0.30 /*s*/),
            Map.entry("biped_weapon_skill_thundercloud_form_attack1", 0.30 /*s*/),
            Map.entry("biped_weapon_skill_storm_assault_attack1", 0.60 /*s*/),
            Map.entry("biped_weapon_skill_crucible_wings_attack1", 0.30 /*s*/)
    );

    private ArtFlightTiming() {}

    /**
     * The takeoff gate time for a grounded art ({@link Double#NaN} = never fires). Only the flight
     * arts above are time-gated — every other clip returns NaN.
     */
    public static double takeoff(String clip) {
        // Any clip not in TAKEOFF gets NaN, so TakeoffGate starts disarmed for it.
        return TAKEOFF.getOrDefault(clip, Double.NaN);
    }

    /**
     * Thundercloud's airborne window.
     */
    public static boolean thundercloudAirborne(String clip, double time) {
        // NaN or infinite times are never airborne.
        if (!Double.isFinite(time)) return false;
        return switch (clip) {
            // The 1e-5 slack lets a poll that lands just under 0.30 through rounding still open
            // the window. The window is [0.30, 2.85) for the full clip and [0, 0.40) for the early
            // release.
            case "biped_weapon_skill_thundercloud_form_attack1" -> time + 1e-5 >= 0.30 && time < 2.85;
            case "biped_weapon_skill_thundercloud_form_attack1_early_release" -> time >= 0.0 && time < 0.40;
            default -> false;
        };
    }

    /**
     * Poll-to-poll gate-cross detector for one takeoff: an invalid poll or a seek backwards
     * disarms the gate, and it disarms itself permanently the first time the elapsed time
     * reaches the cue.
     */
    public static final class TakeoffGate {
        private final double cue;
        private boolean done;
        private double previous = Double.NEGATIVE_INFINITY;

        public TakeoffGate(String clip, boolean grounded) {
            this.cue = takeoff(clip);
            // An airborne start or a NaN cue leaves the gate disarmed from the start, so advance()
            // never returns true.
            this.done = !grounded || !Double.isFinite(cue);
        }

        /** @return true exactly once — on the poll where the elapsed time crosses the cue. */
        public boolean advance(double time, boolean valid) {
            if (done) return false;
            // The 1e-5 slack means tiny backward jitter is not treated as a seek. A drop larger
            // than that disarms the gate.
            if (!valid || !Double.isFinite(time) || time + 1e-5 < previous) {
                // invalid poll or backward seek — disarm
                done = true;
                return false;
            }
            // Only valid polls that did not go backwards update the baseline.
            previous = time;
            // With a cue of 0.60, a poll at 0.599995 already fires.
            if (time + 1e-5 < cue) return false;
            done = true;
            return true;
        }
    }
}
