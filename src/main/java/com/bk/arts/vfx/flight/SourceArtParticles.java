/*
 * Client renderers for source-art particle bursts, all built on Flight.spawn, each resetting
 * Flight.SIZE to 1 and drawing randomness from Flight.rnd. charge drops a single cloud near a
 * point, jittered by up to 0.175 in x and z. play reads a variant code from the packet's first
 * float and draws one of three bursts; any other code draws nothing.
 */
package com.bk.arts.vfx.flight;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * Client renderers for source-art particle events.
 */
public final class SourceArtParticles {

    private SourceArtParticles() {}

    public static void charge(Vec3 at, School school) {
        Flight.SIZE = 1.0f;
        RandomSource r = Flight.rnd();
        Flight.spawn(Flight.g(SkillFx.spec(school, FlightSpec.Tier.MID, 1.0f, 12, 6), "cloud"),
            at.add((r.nextDouble() - 0.5) * 0.35, 0.0, (r.nextDouble() - 0.5) * 0.35),
            new Vec3(0.0, 0.012, 0.0), 0.35f, 8, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
    }

    public static void play(FlightPacket p) {
        // The code travels as a float; rounding makes 1.9999 select 2 rather than 1.
        int kind = Math.round(p.f[0]);
        RandomSource r = Flight.rnd();
        Flight.SIZE = 1.0f;
        if (kind == 0) {
            for (int i = 0; i < 12; i++) {
                // Twelve thundercloud puffs sit on a ring of radius 0.62, spread up to ±0.775
                // vertically; only the first two also emit a ray that drifts outward at 0.08 of
                // its offset.
                double a = r.nextDouble() * Math.PI * 2.0;
                Vec3 off = new Vec3(Math.cos(a) * 0.62, (r.nextDouble() - 0.5) * 1.55, Math.sin(a) * 0.62);
                Flight.spawn("thundercloud", p.at.add(off), new Vec3(0.0, 0.015, 0.0), 1.0f, 12,
                    FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
                if (i < 2) Flight.spawn(Flight.g(p.spec, "ray"), p.at.add(off), off.scale(0.08), 0.22f, 5,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
        } else if (kind == 1) {
            // f[1] is the radius: a flat upward-facing afterglow of width 2 × radius sits just
            // above the point, and twelve puffs scatter over a disc of 0.7 × radius.
            float radius = p.f[1];
            Flight.spawn("frost_afterglow", p.at.add(0.0, 0.012, 0.0), Vec3.ZERO, 2.0f * radius, 21,
                FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, new Vec3(0.0, 1.0, 0.0), 21, 0);
            for (int i = 0; i < 12; i++) {
                double a = r.nextDouble() * Math.PI * 2.0;
                // Taking the square root of the uniform value spreads points evenly by area
                // instead of crowding the centre.
                double d = radius * 0.7 * Math.sqrt(r.nextDouble());
                Vec3 pos = p.at.add(Math.cos(a) * d, 0.16, Math.sin(a) * d);
                // Every third puff (i = 0, 3, 6, 9) is a small 0.18 flake; the other eight are 0.8
                // clouds.
                Flight.spawn(i % 3 == 0 ? "frost_flake" : "frost_cloud", pos, new Vec3(0.0, 0.012, 0.0),
                    i % 3 == 0 ? 0.18f : 0.8f, 17, FlightParticle.Course.CLOUD, FlightParticle.Fade.EARLY, 0);
            }
        } else if (kind == 2) {
            for (int i = 0; i < 3; i++) {
                // Crossing dir with up gives a horizontal vector perpendicular to it, scaled by
                // -0.2, 0 and 0.2 to set three spews side by side. Its length also scales with
                // dir's horizontal part, so a vertical dir stacks all three on the point.
                Vec3 off = p.dir.cross(new Vec3(0.0, 1.0, 0.0)).scale((i - 1) * 0.2);
                Flight.spawn(Flight.g(p.spec, "spew"), p.at.add(off), new Vec3(0.0, 0.055, 0.0), 0.65f, 9,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            Flight.spawn(Flight.g(p.spec, "afterglow"), p.at, Vec3.ZERO, 1.0f, 10,
                FlightParticle.Course.NONE, FlightParticle.Fade.LATE, FlightParticle.Mode.FLAT, new Vec3(0.0, 1.0, 0.0), 10, 0);
        }
    }
}
