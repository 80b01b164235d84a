/*
 * Draws one fire puff: three particles jittered around the point, the first flight_fire_spew and
 * the other two fire_flame, plus one fire_twinkle at the point, all drifting along dir and upward.
 * Each particle that spawn returns is passed to slowingTravel with the segment, and the
 * two-argument draw uses Vec3.ZERO as that segment.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

final class RedmanesFlight {
    private RedmanesFlight() {
    }

    static void draw(Vec3 at, Vec3 dir) {
        draw(at, dir, Vec3.ZERO);
    }

    private static void smooth(FlightParticle particle, Vec3 segment) {
        // A null spawn result is skipped.
        if (particle != null) particle.slowingTravel(segment, 2);
    }

    static void draw(Vec3 at, Vec3 dir, Vec3 segment) {
        RandomSource r = Flight.rnd();
        for (int i = 0; i < 3; i++) {
            Vec3 p = at.add((r.nextDouble() - 0.5) * 0.35, (r.nextDouble() - 0.5) * 0.3, (r.nextDouble() - 0.5) * 0.35);
            smooth(Flight.spawn(i == 0 ? "flight_fire_spew" : "fire_flame", p, dir.scale(0.035).add(0, 0.025, 0),
                (i == 0 ? 0.85f : 0.7f) * Flight.vary(), 16, FlightParticle.Course.SMOKE,
                FlightParticle.Fade.LATE, 0), segment);
        }
        smooth(Flight.spawn("fire_twinkle", at, dir.scale(0.025).add(0, 0.04, 0), 0.14f * Flight.vary(), 10,
            FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0), segment);
    }
}
