/*
 * Spawns the ignition effects of a cast through Flight.spawn. frozenGround lays one flat
 * frost_afterglow patch facing up, for FROST casts only, after setting the static Flight.SIZE from
 * the spec. seed places six particles on a sphere shell around the point, drifting inward, plus
 * one cloud particle, and picks fire families for FIRE and passes role names to Flight.g
 * otherwise.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** The ignition layer of a cast: a seed burst around the point and, for frost, a frozen ground
 * patch. */
public final class IgnitionParticles {
    private IgnitionParticles() {
    }

    public static void frozenGround(FlightSpec spec, Vec3 at, int life) {
        // Other schools return before touching Flight.SIZE.
        if (spec.school() != School.FROST) return;
        Flight.SIZE = spec.size();
        Flight.spawn("frost_afterglow", at.add(0, 0.012, 0), Vec3.ZERO, 2.8f,
                life, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT,
                new Vec3(0, 1, 0), life, 0);
    }

    // --- ignition layer (school gradient burst + billow) -----------------------------------
    public static void seed(FlightSpec spec, Vec3 at) {
        RandomSource r = Flight.rnd();
        for (int i = 0; i < 6; i++) {
            // A uniform angle, a uniform y in -1..1 and rr = 0.38 * sqrt(1 - y*y) spread points
            // evenly over a sphere of radius 0.38; y = 0 puts rr at 0.38, on the equator.
            double a = r.nextDouble() * Math.PI * 2, y = r.nextDouble() * 2 - 1, rr = 0.38 * Math.sqrt(1 - y * y);
            var offset = new Vec3(Math.cos(a) * rr, y * 0.38, Math.sin(a) * rr);
            // The velocity is the offset times -0.035, so it points back toward the center;
            // indices 0 and 3 take the flame or trail role.
            Flight.spawn(spec.school() == School.FIRE ? i % 3 == 0 ? "fire_flame" : "flight_fire_spew" : Flight.g(spec, i % 3 == 0 ? "trail" : "spew"),
                    at.add(offset), offset.scale(-0.035), 0.62f, 8, FlightParticle.Course.NONE,
                    FlightParticle.Fade.LATE, 0);
        }
        Flight.spawn(spec.school() == School.FIRE ? "fire_smoke" : Flight.g(spec, "cloud"), at, new Vec3(0, 0.008, 0), 0.8f,
                10, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
    }

}
