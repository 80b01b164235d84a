package com.bk.arts.vfx.flight;
import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;
import com.bk.arts.vfx.flight.FlightSpec.Tier;
import com.bk.arts.vfx.flight.School.Art;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** The design of the flight layer: which effect to use where, and the timeline of each part of a flight. */
@OnlyIn(Dist.CLIENT)
public final class Flight {

    /** Size multiplier, taken from the spec of the current effect. */
    static float SIZE = 1f;

    /** Orthonormal trajectory frame: {@code ex} points along the given direction, plus two perpendicular axes. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        /** Frame whose {@code ex} is the normalized dir (the x axis for a zero dir). */
        static Frame along(Vec3 dir) {
            Vec3 ex = dir.lengthSqr() < 1.0e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize(), ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    static final Vec3 UP = new Vec3(0, 1, 0);

    // ===== Landing: end of a segment -> explosion effect per school / per tier =====

    /** A general landing: size by tier, body by school. small — a mid-air hit. */
    static void landing(FlightSpec sp, Vec3 at, Vec3 dir, boolean small, int ringFrameLife) {
        SIZE = sp.size();
        // orient by the surface that was hit rather than by the travel direction
        dir = surface(at, dir);
        at = at.subtract(dir.scale(0.05));   // pull the point back slightly against the direction
        if (sp.isFire() && !small) { fireLanding(sp, at, dir, ringFrameLife); FlightFx.add(new Aftermath(sp, at, dir)); return; }
        if (sp.isHoly() && !small) { holyLanding(sp, at, dir); FlightFx.add(new Aftermath(sp, at, dir)); return; }
        if (sp.school().art == Art.LIGHTNING) {
            if (small) lightningContact(sp, at, dir);   // mid-air hit: a small spark, not the full strike
            else { lightningStrike(sp, at, dir); FlightFx.add(new Aftermath(sp, at, dir)); }
            return;
        }
        Tier tr = sp.tier(); float s = small ? sp.bodyL() * 0.45f : sp.burstScale(); float af = sp.afterOf();
        Frame fr = Frame.along(dir); RandomSource r = rnd();
        spawn(sp.isHoly() ? "holy_flare" : art(g(sp, "flare"), tr), at, Vec3.ZERO, (small ? 1f : 0.9f) * s, 6);
        if (small) {
            // mid-flight hit: a small flash + a spew of bits to the sides (no big rings).
            for (int m = 0; m < 4; m++) {
                double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.3) * 1.2, v = 0.05 + r.nextDouble() * 0.06;
                Vec3 vel = fr.ex.scale(-Math.abs(Math.cos(a) * Math.cos(e)) * v * 0.6).add(fr.ey.scale(Math.sin(e) * v)).add(fr.ez.scale(Math.sin(a) * Math.cos(e) * v));
                if (sp.isHoly()) spawn("holy_mote", at, vel, 0.3f + s * 0.2f, 12, Course.NONE, Fade.LATE, 0);
                else spawn(g(sp, "spew"), at, vel, 0.3f + s * 0.2f, 12);
            }
            return;
        }
        // two flat rings facing the direction, the second one delayed
        oriented(art(g(sp, "ring"), tr), at, dir, 2.4f * s, Mode.FLAT, 16, 0);
        oriented(art(g(sp, "ring"), tr), at, dir, 1.6f * s, Mode.FLAT, 16, 3);
        if (sp.school().art == Art.DARK) {
            // a flat rift: lying on the ground on a floor hit, facing the direction otherwise
            boolean fl = onFloor(at);
            spawn("dark_rift", fl ? onGround(at, 0.03) : at, Vec3.ZERO, 2.6f * s, 26, Course.NONE, Fade.LATE, Mode.FLAT, fl ? UP : dir, 26, 0);
            // two smaller delayed rifts, shifted to the side
            for (int m = 0; m < 2; m++) {
                Vec3 tip = (fl ? onGround(at, 0.02) : at).add(fr.side(r.nextDouble() * Math.PI * 2, 0.5 * s));
                spawn("dark_rift", tip, Vec3.ZERO, 1.3f * s * vary(), 20, Course.NONE, Fade.LATE, Mode.FLAT, fl ? UP : dir, 20, 2 + r.nextInt(3));
            }
            // tendrils from the point of impact: outwards along the ground on a floor hit, sideways and back otherwise
            Vec3 root = fl ? onGround(at, 0.12) : at;
            for (int m = 0; m < 4 + Math.round(2.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2;
                Vec3 d = fl ? new Vec3(Math.cos(a), 0.12 + r.nextDouble() * 0.35, Math.sin(a)).normalize()
                                 : fr.side(a, 1.0).add(fr.ex.scale(-0.35)).normalize();
                float len = (1.5f + r.nextFloat() * 0.9f) * s;
                oriented("dark_tendril", root.add(d.scale(len * 0.5)), d, len, Mode.CROSS, 20 + r.nextInt(6), 2 + r.nextInt(5));
            }
            // eyes appearing around and above the point, slowly rising
            for (int m = 0; m < 4 + Math.round(2.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2, rad = (0.5 + r.nextDouble() * 1.0) * s;
                spawn("dark_eye", at.add(fr.side(a, rad)).add(0, (0.2 + r.nextDouble() * 1.1) * s, 0),
                        new Vec3(0, 0.003, 0), (0.24f + 0.08f * s) * vary(), 30 + r.nextInt(12), Course.NONE, Fade.LATE, 4 + r.nextInt(10));
            }
            {
                // rising clouds
                for (int m = 0; m < 3 + Math.round(2.0f * tr.n); m++) {
                    double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.7 * s;
                    spawn(g(sp, "cloud"), at.add(fr.side(a, rad)), fr.side(a, 0.004).add(0, 0.008 + r.nextDouble() * 0.006, 0),
                            (1.0f + 0.5f * s) * vary(), 30 + r.nextInt(10), Course.CLOUD, Fade.LATE, r.nextInt(6));
                }
                // souls drifting outwards and up
                for (int m = 0; m < Math.round(6.0f * tr.n) + 3; m++) {
                    double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.5 * s;
                    spawn("dark_soul", at.add(fr.side(a, rad)), fr.side(a, 0.012).add(0, 0.02 + r.nextDouble() * 0.015, 0),
                            (0.32f + 0.16f * s) * vary(), 30 + r.nextInt(10), Course.NONE, Fade.LATE, r.nextInt(4));
                }
            }
        }
        if (sp.school().art == Art.BLOOD) {
            // big flash of the burst
            spawn(art(g(sp, "flare"), Tier.HUGE), at, Vec3.ZERO, 2.4f * s, 7, Course.NONE, Fade.LATE, 0);
            // splashes thrown outwards, mostly back against the direction
            for (int m = 0; m < Math.round(18.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.1) * 1.3, v = (0.12 + r.nextDouble() * 0.14) * s;
                spawn(g(sp, "trail"), at, fr.ex.scale(-Math.abs(Math.cos(a) * Math.cos(e)) * v * 0.4).add(fr.ey.scale(Math.sin(e) * v)).add(fr.ez.scale(Math.sin(a) * Math.cos(e) * v)),
                        (0.28f + sp.L() * 0.06f) * vary(), 26, Course.CHIP, Fade.NONE, 0);
            }
            // flames thrown the same way
            for (int m = 0; m < Math.round(12.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.2) * 1.4, v = (0.10 + r.nextDouble() * 0.12) * s;
                spawn("blood_flame", at, fr.ex.scale(-Math.abs(Math.cos(a) * Math.cos(e)) * v * 0.4).add(fr.ey.scale(Math.sin(e) * v)).add(fr.ez.scale(Math.sin(a) * Math.cos(e) * v)),
                        (0.3f + sp.L() * 0.05f) * vary(), 14, Course.FIREBALL, Fade.LATE, r.nextInt(2));
            }
            // a short rising cloud
            for (int m = 0; m < 3 + Math.round(2.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.6 * s;
                spawn(g(sp, "cloud"), at.add(fr.side(a, rad)), fr.side(a, 0.005).add(0, 0.012 + r.nextDouble() * 0.008, 0),
                        (0.9f + 0.4f * s) * vary(), 24, Course.CLOUD, Fade.LATE, 2 + r.nextInt(4));
            }
            // on a floor hit: a patch on the ground + a lying ring
            if (onFloor(at)) {
                spawn(g(sp, "afterglow"), onGround(at, 0.02), Vec3.ZERO, 3.2f * s, 60, Course.NONE, Fade.LATE, Mode.FLAT, UP, 60, 3);
                oriented(art(g(sp, "ring"), tr), onGround(at, 0.04), UP, 3.6f * s, Mode.FLAT, 14, 2);
            }
        }
        if (sp.school().art == Art.GRAVITY) {
            // big delayed flash
            spawn(art(g(sp, "flare"), Tier.HUGE), at, Vec3.ZERO, 2.4f * s, 9, Course.NONE, Fade.LATE, 1);
            // two more large rings facing the direction
            oriented(art(g(sp, "ring"), tr), at, dir, 3.6f * s, Mode.FLAT, 14, 2);
            oriented(art(g(sp, "ring"), tr), at, dir, 2.6f * s, Mode.FLAT, 14, 5);
            // sparkles thrown outwards
            for (int m = 0; m < Math.round(12.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.3) * 1.4, v = (0.10 + r.nextDouble() * 0.14) * s;
                spawn(g(sp, "twinkle"), at, fr.ex.scale(-Math.abs(Math.cos(a) * Math.cos(e)) * v * 0.5).add(fr.ey.scale(Math.sin(e) * v)).add(fr.ez.scale(Math.sin(a) * Math.cos(e) * v)),
                        0.4f * vary(), 16, Course.FIREBALL, Fade.LATE, r.nextInt(3));
            }
            // a bit of cloud from the burst
            for (int m = 0; m < 3; m++) {
                double a = r.nextDouble() * Math.PI * 2;
                spawn(g(sp, "cloud"), at.add(fr.side(a, 0.4 * s)), fr.side(a, 0.006).add(0, 0.01, 0),
                        (1.0f + 0.4f * s) * vary(), 26, Course.CLOUD, Fade.LATE, 3 + r.nextInt(4));
            }
        }
        if (sp.school().art == Art.ROT) {
            // butterflies fluttering away from the burst
            for (int m = 0; m < Math.round(6.0f * tr.n) + 3; m++) {
                double a = r.nextDouble() * Math.PI * 2, rad = r.nextDouble() * 0.5 * s;
                spawn("rot_butterfly", at.add(fr.side(a, rad)), fr.side(a, 0.02).add(0, 0.015 + r.nextDouble() * 0.01, 0),
                        (0.34f + 0.12f * s) * vary(), 40 + r.nextInt(12), Course.FLUTTER, Fade.LATE, r.nextInt(5));
            }
        }
        // rays, leaning back against the direction
        for (int i = 0; i < Math.round(sp.rays() * tr.n); i++) {
            double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.5) * Math.PI * 0.9;
            Vec3 d = fr.ex.scale(-Math.abs(Math.sin(e)) * 0.7 - r.nextDouble() * 0.2).add(fr.ey.scale(Math.cos(e) * Math.sin(a))).add(fr.ez.scale(Math.cos(e) * Math.cos(a)));
            oriented(g(sp, "ray"), at, d, (0.9f + r.nextFloat() * 0.5f) * s, Mode.CROSS, 8, r.nextInt(3));
        }
        // spew by tier; none for glint
        int burst = sp.school().art == Art.GLINT ? 0 : Math.round(sp.burst() * tr.n * 1.5f);
        for (int m = 0; m < burst; m++) {
            double v = (0.06 + r.nextDouble() * 0.09) * (0.6 + 0.4 * tr.s);
            spawn(art(g(sp, "spew"), tr), at, sideways(fr, r, v), (0.42f + sp.L() * 0.1f) * tr.s, Math.round(14 * af));
        }
        // chips; shatter adds more of them, faster, larger and longer-lived
        int chips = Math.round(sp.burst() * tr.n / 2f) + sp.shatter();
        for (int m = 0; m < chips; m++) {
            double a = r.nextDouble() * Math.PI * 2, v = (0.05 + r.nextDouble() * 0.06) * (sp.shatter() > 0 ? 1.6 : 1);
            spawn(g(sp, "chip"), at, fr.ex.scale(-Math.abs(Math.cos(a)) * v * 0.5).add(0, 0.05 + r.nextDouble() * 0.05, Math.sin(a) * v),
                    (0.2f + sp.L() * 0.04f) * (sp.shatter() > 0 ? 1.4f : 1f), sp.shatter() > 0 ? 16 : 10, Course.CHIP, Fade.NONE, 0);
        }
        // a sparkle at the point of impact
        spawn(art(g(sp, "twinkle"), tr), at, Vec3.ZERO, 0.7f * s, 16);
        // clouds behind the point of impact, count by body length and tier
        int clouds = Math.max(1, Math.round((1 + sp.L() * 0.8f) * (0.5f + 0.5f * tr.n)));
        float cs2 = Math.min(s, 1.3f);
        for (int m = 0; m < clouds; m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = (0.15 + r.nextDouble() * 0.5) * s;
            Vec3 p = at.add(fr.ex.scale(-(0.1 + r.nextDouble() * 0.4) * s)).add(fr.side(a, rr));
            spawn(g(sp, "cloud"), p, fr.ex.scale(-0.004 * cs2).add(0, 0.003 + r.nextDouble() * 0.003, (r.nextDouble() - 0.5) * 0.004),
                    (0.7f + r.nextFloat() * 0.5f) * cs2, Math.round(22 * af), Course.CLOUD, Fade.EARLY, r.nextInt(3));
        }
        // afterglow, slightly behind the point
        spawn(g(sp, "afterglow"), at.add(dir.scale(-0.05 * s)), new Vec3(0, 0.001, 0), 2.2f * s, Math.round(20 * af), Course.NONE, Fade.EARLY, 0);
        FlightFx.add(new Aftermath(sp, at, dir));
    }

    /** Burst of fire at the given point, with no held ring frame. */
    public static void fireLanding(FlightSpec sp, Vec3 at, Vec3 dir) { fireLanding(sp, at, dir, 0); }

    /** Burst of fire; {@code ringFrameLife} is the frame life of the two flat rings, and a non-zero value doubles the flash. */
    private static void fireLanding(FlightSpec sp, Vec3 at, Vec3 dir, int ringFrameLife) {
        SIZE = sp.size();
        Tier tr = sp.tier(); float s = Math.max(0.6f, sp.L());
        Frame fr = Frame.along(dir); RandomSource r = rnd();
        // flash at the center of the hit
        spawn(fire(sp, "fire_flare"), at, Vec3.ZERO, (ringFrameLife > 0 ? 2.2f : 1.1f) * s, 6);
        // two flat rings facing the direction, the second one delayed
        spawn(fire(sp, "fire_ring24"), at, Vec3.ZERO, 2.2f * s, 14, Course.NONE, Fade.LATE, Mode.FLAT, dir, ringFrameLife, 0);
        spawn(fire(sp, "fire_ring24"), at, Vec3.ZERO, 1.5f * s, 14, Course.NONE, Fade.LATE, Mode.FLAT, dir, ringFrameLife, 3);
        // spew to the sides
        for (int m = 0; m < 3 * Math.round(sp.burst() * tr.n * 1.5f); m++) {
            double v = (0.16 + r.nextDouble() * 0.14) * s;
            Vec3 vel = sideways(fr, r, v);
            spawn(fire(sp, "flight_fire_spew"), at, vel, (0.3f + sp.L() * 0.06f) * (0.7f + 0.3f * tr.s) * 1.3f * vary(), 16, Course.FIREBALL, Fade.LATE, 0);
        }
        // rays, leaning back against the direction
        for (int i = 0; i < 3 * sp.rays(); i++) {
            double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.5) * Math.PI * 0.9;
            Vec3 d = fr.ex.scale(-Math.abs(Math.sin(e)) * 0.7 - 0.2).add(fr.ey.scale(Math.cos(e) * Math.sin(a))).add(fr.ez.scale(Math.cos(e) * Math.cos(a)));
            oriented(fire(sp, "fire_ray"), at, d, (1.0f + r.nextFloat() * 0.5f) * s, Mode.CROSS, 8, r.nextInt(3));
        }
        // rising smoke; a smoke multiplier above 1 also makes the puffs larger
        float sm = sp.smokeMul();
        for (int m = 0; m < 3 * Math.round((3 + 2.0f * tr.n) * sm); m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.6) * s;
            spawn(fire(sp, "fire_smoke"), at.add(fr.ex.scale(-0.2 * s)).add(fr.side(a, rr)), new Vec3(0, 0.012 + r.nextDouble() * 0.008, 0),
                    0.98f * Math.min(s, 1.3f) * (sm > 1f ? 1.35f : 1f) * vary(), 15, Course.SMOKE, Fade.LATE, r.nextInt(3) + 2);
        }
        // on a floor hit: an optional lava pool and pillar, and cracks on the ground
        boolean floor = onFloor(at);
        if (floor) {
            Vec3 g = onGround(at, 0.02);
            if (sp.pool() > 0) spawn(fire(sp, "fire_lava"), onGround(at, 0.015), Vec3.ZERO, sp.pool(), 70, Course.NONE, Fade.LATE, Mode.FLAT, UP, 70, 2);
            if (sp.pillar() > 0) pillar(onGround(at, 0.0), sp.pillar());
            // cracks on the ground
            spawn(fire(sp, "fire_crack"), g, Vec3.ZERO, 2.6f * s, 44, Course.NONE, Fade.EARLY, Mode.FLAT, UP, 8, 0);
        }
        // embers
        embers(sp, at, 3 * Math.round(6.0f * tr.n), s);
        // flames thrown to the sides
        for (int m = 0; m < 3 * Math.round(sp.burst() * tr.n * 2.1f); m++) {
            double v = (0.14 + r.nextDouble() * 0.14) * s;
            spawn(fire(sp, "fire_flame"), at, sideways(fr, r, v), (0.3f + sp.L() * 0.05f) * vary(), 13, Course.FIREBALL, Fade.LATE, r.nextInt(3));
        }
        // afterglow, slightly behind the point
        spawn(fire(sp, "fire_afterglow"), at.add(dir.scale(-0.05 * s)), new Vec3(0, 0.001, 0), 1.8f * s, 22, Course.NONE, Fade.EARLY, 0);
    }

}
