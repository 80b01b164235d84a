package com.bk.arts.vfx.flight;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Entry point for particle Flights: hand glows, embers, pillars, hand bursts, fan spews and school spews,
 * all emitted through {@link FlightParticle}.
 *
 * <p><b>Client-only.</b>
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {

    /** Global visual-size scale for particle Flights. Set per-Flight from the spec before emitting. */
    static float SIZE = 1f;

    /** Orthonormal basis built around a forward axis: {@code ex} = forward, {@code ey/ez} = the two sideways. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 dir) {
            Vec3 ex = dir.lengthSqr() < 1.0e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }
        /** {@code r} along the sideways basis at angle {@code a}. */
        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * WEAPON-HAND glow that grows with {@code heat}: count, size and reach all climb with it, and a tip
     * gets the wider flame. {@code at} = the hand anchor, {@code dir} = the weapon's length axis.
     */
    public static void handGlow(FlightSpec sp, Vec3 at, Vec3 dir, int heat, boolean tip) {
        SIZE = sp.size();
        RandomSource r = rnd();
        Frame fr = Frame.along(dir);
        // Quantity + reach + size all climb with heat; the tip carries the wider flame.
        int n = (tip ? 3 : 1) + heat * (tip ? 3 : 2);
        float size = 0.20f * (1f + 0.10f * (heat - 1));
        double reach = 0.09 + 0.05 * heat;
        for (int m = 0; m < n; m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * reach;
            Vec3 p = at.add(fr.side(a, rr)).add(fr.ex.scale((r.nextDouble() - 0.5) * 0.10));
            Vec3 v = fr.side(a + Math.PI / 2, 0.012).add(0, 0.012 + r.nextDouble() * 0.018, 0);
            if (sp.isFire())
                spawn(m % 2 == 0 ? "fire_flame" : "flight_fire_spew", p, v, size * vary(), 7 + r.nextInt(6),
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, r.nextInt(3));
            else if (sp.school().art == School.Art.LIGHTNING)
                spawn("lightning_spark", p, v.scale(0.3), size * vary(), 4 + r.nextInt(4),
                        FlightParticle.Course.NONE, FlightParticle.Fade.NONE, 0);
            else spawn(art(g(sp, "spew"), sp.tier()), p, v, size * vary(), 8 + r.nextInt(6),
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, r.nextInt(3));
        }
        if (r.nextInt(3) == 0)
            spawn(g(sp, "twinkle"), at.add(fr.side(r.nextDouble() * Math.PI * 2, reach)),
                    new Vec3(0, 0.02, 0), 0.18f * vary(), 10 + r.nextInt(6),
                    FlightParticle.Course.NONE, FlightParticle.Fade.NONE, 0);
        if (sp.isFire() && r.nextInt(3) == 0) embers(at, 1, 0.5f);
        // From heat 2 up, an occasional flare that gets more frequent and larger as heat climbs.
        if (heat >= 2 && r.nextInt(7 - heat) == 0)
            spawn(sp.school().art == School.Art.LIGHTNING ? "lightning_crackle"
                            : (sp.isFire() ? "fire_flare" : g(sp, "flare")), at, Vec3.ZERO,
                    0.5f * (1f + 0.1f * (heat - 1)), 5);
    }

    /**
     * EMBERS — rising drift of cinders (fire by default; school-routed if {@code sp} given).
     */
    public static void embers(Vec3 at, int n, float s) { embers(null, at, n, s); }

    private static void embers(FlightSpec sp, Vec3 at, int n, float s) {
        RandomSource r = rnd();
        for (int m = 0; m < n; m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.5 * s;
            spawn(sp == null ? "fire_ember" : fire(sp, "fire_ember"),
                    at.add(Math.cos(a) * rr, r.nextDouble() * 0.3 * s, Math.sin(a) * rr),
                    new Vec3((r.nextDouble() - 0.5) * 0.01, 0.025 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.01),
                    0.28f * vary(), 18 + r.nextInt(10), FlightParticle.Course.NONE,
                    FlightParticle.Fade.NONE, r.nextInt(6));
        }
    }

    /**
     * PILLAR — a tall fire erupting from the ground: a flame column and shell, a ground crack, a flat
     * fire ring, a burst at the base, embers and smoke. {@code groundAt} = the point on terrain;
     * {@code height} maps to visual size. {@code fill} scales the particle counts; {@code quick} scales
     * lifetimes only.
     */
    public static void pillar(Vec3 groundAt, float height) { pillar(groundAt, height, 1f); }

    public static void pillar(Vec3 groundAt, float height, float fill) { pillar(groundAt, height, fill, 1f); }

    public static void pillar(Vec3 groundAt, float height, float fill, float quick) {
        RandomSource r = rnd();

        // COLUMN — tight straight eruption; upward speed scales with height.
        for (int m = 0; m < Math.round(16 * fill); m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.25;
            double v = (0.22 + r.nextDouble() * 0.2) * height / 3.2;
            spawn("fire_flame", groundAt.add(Math.cos(a) * rr, 0.1, Math.sin(a) * rr),
                    new Vec3(Math.cos(a) * 0.012, v, Math.sin(a) * 0.012), 0.5f * vary(),
                    Math.round((12 + r.nextInt(5)) * quick), FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, r.nextInt(4));
        }
        // SHELL — larger, slightly slower spew around the column.
        for (int m = 0; m < Math.round(7 * fill); m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.2;
            double v = (0.18 + r.nextDouble() * 0.16) * height / 3.2;
            spawn("flight_fire_spew", groundAt.add(Math.cos(a) * rr, 0.2, Math.sin(a) * rr),
                    new Vec3(Math.cos(a) * 0.01, v, Math.sin(a) * 0.01), 0.6f * vary(),
                    Math.round(15 * quick), FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, r.nextInt(3));
        }
        // FRACTURE GROUND — the crack under the pillar's base.
        spawn("fire_crack", groundAt.add(0, 0.02, 0), Vec3.ZERO, height * 0.7f, 30,
                FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, UP, 8, 0);
        // SHOCKWAVE RING — a flat fire ring on the ground.
        oriented("fire_ring24", groundAt.add(0, 0.05, 0), UP, height * 0.6f, FlightParticle.Mode.FLAT, 14, 0);
        // RING — the burst at the base.
        for (int m = 0; m < Math.round(8 * fill); m++) {
            double a = r.nextDouble() * Math.PI * 2, v = 0.06 + r.nextDouble() * 0.08;
            spawn("flight_fire_spew", groundAt.add(0, 0.2, 0),
                    new Vec3(Math.cos(a) * v * 0.5, 0.05 + r.nextDouble() * 0.1, Math.sin(a) * v * 0.5), 0.45f * vary(),
                    Math.round(16 * quick), FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        }
        // EMBERS — cinders drifting up from the base.
        embers(groundAt.add(0, 0.3, 0), Math.round(8 * fill), 0.8f);
        // Smoke wisps near the top of the pillar, delayed so they follow the eruption.
        for (int m = 0; m < Math.max(1, Math.round(2 * fill)); m++)
            spawn("fire_smoke",
                    groundAt.add((r.nextDouble() - 0.5) * 0.4, height * 0.8, (r.nextDouble() - 0.5) * 0.4),
                    new Vec3(0, 0.02, 0), 0.9f * vary(), Math.round(16 * quick), FlightParticle.Course.SMOKE,
                    FlightParticle.Fade.LATE, Math.round((8 + r.nextInt(4)) * quick));
    }

    /** General HAND BURST for any school, with the default mode. */
    public static void handBurst(FlightSpec sp, Vec3 at, Vec3 dir) { SIZE = sp.size(); handBurst(sp, at, dir, 0); }

    /**
     * FAN SPEW — one hand releasing many streams at once into a widening fan: fragments scattered in a
     * cone around forward, plus twinkles through the fan. School-aware; fire may add embers.
     */
    public static void fanSpew(FlightSpec sp, Vec3 at, Vec3 dir) {
        SIZE = sp.size();
        RandomSource r = rnd();
        Vec3 d0 = dir.normalize();
        Vec3 side = d0.cross(UP);
        if (side.lengthSqr() < 1.0e-6) side = new Vec3(1, 0, 0);
        side = side.normalize();
        Vec3 up = side.cross(d0).normalize();
        float s = Math.max(0.6f, sp.L());
        boolean fire = sp.isFire();
        FlightSpec.Tier tr = sp.tier();
        // Occasional hand flare.
        if (r.nextInt(3) == 0) spawn(fire ? "fire_flare" : art(g(sp, "flare"), tr), at.add(d0.scale(0.3)), Vec3.ZERO, 0.7f * s, 5);
        int n = Math.round(20 * s);
        for (int m = 0; m < n; m++) {
            // Fan fragment: a random direction inside a wide, flat cone around forward.
            double az = (r.nextDouble() - 0.5) * 0.70;
            double el = (r.nextDouble() - 0.5) * 0.16;
            Vec3 d = d0.add(side.scale(Math.tan(az))).add(up.scale(Math.tan(el))).normalize();
            double v = 0.34 + r.nextDouble() * 0.26;
            Vec3 p = at.add(d.scale(0.20 + r.nextDouble() * 0.5));
            float size = wakeWidth(wakeMote(sp.school()), r);
            if (fire) {
                boolean flame = m % 2 == 0;
                spawn(flame ? "fire_flame" : "flight_fire_spew", p, d.scale(v), flame ? wakeWidth(0.11f, r) : size,
                        16, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(3));
            } else if (m % 2 == 0) {
                spawn(g(sp, "ray"), p, d.scale(v),
                        size, 16, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, FlightParticle.Mode.CROSS, d, 0, r.nextInt(3));
            } else {
                spawn(art(g(sp, "spew"), tr), p, d.scale(v), size,
                        16, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(3));
            }
        }
        // Spark confetti spreading through the fan.
        for (int m = 0; m < 4; m++) {
            double az = (r.nextDouble() - 0.5) * 0.7;
            Vec3 d = d0.add(side.scale(Math.tan(az))).normalize();
            spawn(fire ? "fire_twinkle" : g(sp, "twinkle"), at.add(d.scale(1.0 + r.nextDouble() * 2.0)),
                    d.scale(0.05).add(0, 0.02, 0), 0.22f * vary(), 16 + r.nextInt(8),
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, r.nextInt(4));
        }
        // Only fire sheds embers.
        if (fire && r.nextInt(2) == 0) embers(at.add(d0.scale(0.8)), 2, 0.6f);
    }

    /**
     * HAND BURST, mode-aware: mode 9 draws {@link RedmanesFlight}, modes 7 and 8 draw
     * {@link FlamingStrikeFlight}, mode 6 is the fan spew, holy has its own burst, other non-fire schools
     * get {@link #schoolSpew}, and fire gets the multi-layer flame rig.
     */
    public static void handBurst(FlightSpec sp, Vec3 at, Vec3 dir, int mode) {
        SIZE = sp.size();
        if (mode == 9) { RedmanesFlight.draw(at, dir); return; }
        if (mode == 7 || mode == 8) { FlamingStrikeFlight.draw(sp, at, dir, mode == 8); return; }
        if (mode == 6) { fanSpew(sp, at, dir); return; }
        if (sp.isHoly()) { holyBurst(sp, at, dir, mode); return; }
        float s = sp.L();
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();
        if (!sp.isFire()) { schoolSpew(sp, at, dir, mode == 5); return; }
        spawn(fire(sp, "fire_flare"), at.add(fr.ex.scale(0.3)), Vec3.ZERO, 1.3f * s, 6);
        // Ring of flame licks pointing forward.
        for (int m = 0; m < 4; m++) {
            double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * 0.22;
            Vec3 d = fr.ex.add(fr.side(a, e)).normalize();
            oriented(fire(sp, "fire_lick"), at.add(d.scale(0.5)),
                    d, (0.8f + r.nextFloat() * 0.4f) * s, FlightParticle.Mode.CROSS, 7, r.nextInt(2));
        }
        // Forward cone of alternating flame and spew fragments.
        int n = Math.round(56 * s);
        for (int m = 0; m < n; m++) {
            double a = r.nextDouble() * Math.PI * 2, e = Math.pow(r.nextDouble(), 0.8) * 0.28;
            double v = (0.20 + r.nextDouble() * 0.15) * s;
            Vec3 d = fr.ex.add(fr.side(a, e)).normalize();
            boolean flame = m % 2 == 0;
            spawn(flame ? "fire_flame" : "flight_fire_spew", at.add(fr.ex.scale(0.15 + r.nextDouble() * 0.35)), d.scale(v),
                    (flame ? 0.30f : 0.34f + r.nextFloat() * 0.16f) * s, 14, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(4));
        }
        embers(at.add(fr.ex.scale(0.6)), Math.round(8 * s), s);
        for (int m = 0; m < 4; m++) spawn(fire(sp, "fire_smoke"),
                at.add(fr.ex.scale(1.0 + r.nextDouble() * 1.0)).add(0, 0.1 + r.nextDouble() * 0.4, (r.nextDouble() - 0.5) * 0.5 * s),
                fr.ex.scale(0.02).add(0, 0.016, 0), 0.7f * s * vary(), 14,
                FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 4 + r.nextInt(3));
    }

    /** SCHOOL SPEW with the default (non-catch) shape. */
    public static void schoolSpew(FlightSpec sp, Vec3 at, Vec3 dir) { SIZE = sp.size(); schoolSpew(sp, at, dir, false); }

    /**
     * SCHOOL SPEW — the non-fire hand burst: a school flare, forward rays, a cone of ray and spew
     * fragments, twinkles and clouds, plus dark souls or rot butterflies for those arts.
     */
    public static void schoolSpew(FlightSpec sp, Vec3 at, Vec3 dir, boolean catchLike) {
        SIZE = sp.size();
        float s = sp.L();
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();
        FlightSpec.Tier tr = sp.tier();
        spawn(art(g(sp, "flare"), tr), at.add(fr.ex.scale(0.3)), Vec3.ZERO, 1.3f * s, 6);
        // Ring of rays pointing forward.
        for (int m = 0; m < 4; m++) {
            double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * 0.22;
            Vec3 d = fr.ex.add(fr.side(a, e)).normalize();
            oriented(g(sp, "ray"), at.add(d.scale(0.5)),
                    d, (0.8f + r.nextFloat() * 0.4f) * s, FlightParticle.Mode.CROSS, 7, r.nextInt(2));
        }
        // Forward cone of alternating ray and spew fragments.
        int n = Math.round(56 * s);
        for (int m = 0; m < n; m++) {
            double a = r.nextDouble() * Math.PI * 2, e = Math.pow(r.nextDouble(), 0.8) * 0.28;
            double v = (0.20 + r.nextDouble() * 0.15) * s;
            Vec3 d = fr.ex.add(fr.side(a, e)).normalize();
            Vec3 p = at.add(fr.ex.scale(0.15 + r.nextDouble() * 0.35));
            if (m % 2 == 0) {
                spawn(g(sp, "ray"), p, d.scale(v), (0.6f + r.nextFloat() * 0.3f) * s, 14,
                        FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, FlightParticle.Mode.CROSS, d, 0, r.nextInt(4));
            } else {
                spawn(art(g(sp, "spew"), tr), p, d.scale(v), (0.34f + r.nextFloat() * 0.16f) * s, 14,
                        FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(4));
            }
        }
        for (int m = 0; m < Math.round(8 * s); m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.5 * s;
            spawn(g(sp, "twinkle"), at.add(fr.ex.scale(0.6)).add(fr.side(a, rr)),
                    fr.ex.scale(0.02).add(0, 0.025 + r.nextDouble() * 0.03, 0), 0.28f * vary(), 18 + r.nextInt(10),
                    FlightParticle.Course.NONE, FlightParticle.Fade.NONE, r.nextInt(6));
        }
        for (int m = 0; m < 2; m++) spawn(g(sp, "cloud"),
                at.add(fr.ex.scale(1.6 + r.nextDouble())).add(0, 0.1 + r.nextDouble() * 0.4, (r.nextDouble() - 0.5) * 0.5 * s),
                fr.ex.scale(0.03).add(0, 0.012, 0), 0.45f * s * vary(), 14,
                FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 6 + r.nextInt(3));
        if (sp.school().art == School.Art.DARK) {
            for (int m = 0; m < 3; m++)
                spawn("dark_soul",
                        at.add(fr.ex.scale(0.5 + r.nextDouble() * 0.8)).add(fr.side(r.nextDouble() * Math.PI * 2, 0.3 * s)),
                        fr.ex.scale(0.06 + r.nextDouble() * 0.04).add(0, 0.01, 0), 0.36f * s * vary(), 26,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, r.nextInt(3));
        }
        if (sp.school().art == School.Art.ROT) {
            for (int m = 0; m < 4; m++)
                spawn("rot_butterfly",
                        at.add(fr.ex.scale(0.4 + r.nextDouble() * 0.9)).add(fr.side(r.nextDouble() * Math.PI * 2, 0.3 * s)),
                        fr.ex.scale(0.05 + r.nextDouble() * 0.04).add(0, 0.01, 0), 0.34f * s * vary(), 34,
                        FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, r.nextInt(4));
        }
    }
}
