package com.bk.arts.vfx.flight;

import static com.bk.arts.vfx.flight.FlightParticle.Course.CHIP;
import static com.bk.arts.vfx.flight.FlightParticle.Course.NONE;
import static com.bk.arts.vfx.flight.FlightParticle.Course.SMOKE;
import static com.bk.arts.vfx.flight.FlightParticle.Fade.EARLY;
import static com.bk.arts.vfx.flight.FlightParticle.Fade.LATE;
import static com.bk.arts.vfx.flight.FlightParticle.Mode.CUBE;

import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class Flight {

    static float SIZE = 1.0f;

    /** Orthonormal frame whose {@code ex} points along a direction. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 dir) {
            Vec3 ex = dir.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            // avoid a degenerate cross product when the direction is nearly vertical
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        /** Offset of radius {@code r} at angle {@code a} around {@code ex}. */
        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    static final Vec3 UP = new Vec3(0, 1, 0);

    /** {@link #tick()} returns {@code true} while the script is running, {@code false} when finished. */
    public interface Script {
        boolean tick();
    }

    // ---- scripts ----

    // ================= blast aftermath =================
    static final class Aftermath implements Script {
        final FlightSpec sp; final Vec3 at, dir; final Frame fr; int since;
        Aftermath(FlightSpec sp, Vec3 at, Vec3 dir) {
            this.sp = sp; this.at = at; this.dir = dir; this.fr = Frame.along(dir);
        }

        public boolean tick() {
            SIZE = sp.size();
            since++;
            float af = sp.afterOf();
            FlightSpec.Tier tr = sp.tier();
            float s = sp.burstScale();
            var r = rnd();
            if (sp.school().art  == School.Art.LIGHTNING && !sp.fxFire()) {
                if (since >= 16) return false;
                if (since % 3 == 0) {
                    Vec3 p = at.add(fr.side(r.nextDouble() * Math.PI * 2,
                            (0.2 + r.nextDouble() * 0.6) * s));
                    spawn("lightning_spark", p, Vec3.ZERO, 0.22f * vary(), 4, NONE, LATE, 0);
                }
                return true;
            }
            boolean alive = false;
            if (sp.isFire()) {
                if (since < 12 * af) { alive = true;
                    if (since % 2 == 0) embers(sp, at, 3, s);
                }
                // the pool: a sustained, local fire field on the floor
                if (sp.afterburn() > 0 && since < sp.afterburn() && onFloor(at)) {
                    alive = true;
                    Vec3 g = onGround(at, 0.1);
                    for (int m = 0; m < 3; m++) {
                        double a = r.nextDouble() * Math.PI * 2,
                                rr = r.nextDouble() * 0.4 * (sp.pool() > 0 ? sp.pool() : s);
                        spawn(m == 0 ? "flight_fire_spew" : "fire_flame",
                            g.add(Math.cos(a) * rr, 0, Math.sin(a) * rr),
                            new Vec3(0, 0.03 + r.nextDouble() * 0.03, 0),
                            (0.35f + r.nextFloat() * 0.25f) * Math.min(s, 1.6f), 14, NONE, LATE, 0);
                    }
                    if (since % 2 == 0) embers(sp, g, 2, s);
                    if (since % 6 == 3) pillar(g, 1.6f + r.nextFloat() * 1.2f);
                }
            } else if (sp.isHoly()) {
                if (since < 12 * af) {
                    alive = true;
                    if (since % 3 == 0) {
                        double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.5) * s;
                        spawn("holy_twinkle", at.add(fr.side(a, rr)), new Vec3(0, 0.006, 0), 0.36f * tr.s, 14);
                    }
                    if (since % 2 == 1) {
                        double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.8) * s;
                        spawn("holy_dust", at.add(fr.side(a, rr)), new Vec3(0, 0.01, 0),
                            0.2f * vary(), 22, NONE, LATE, 0);
                    }
                    if (since == 6) oriented("holy_ring", at, dir, 1.4f * s, Mode.FLAT, 16, 0);
                }
            } else if (since < 12 * af) {
                alive = true;
                if (since % 2 == 0) {
                    double a = r.nextDouble() * Math.PI * 2, rr = (0.1 + r.nextDouble() * 0.45) * s;
                    spawn(g(sp, "trail"), at.add(fr.ex.scale(-r.nextDouble() * 0.3 * s)).add(fr.side(a, rr)),
                        new Vec3(0, 0.006 + r.nextDouble() * 0.006, 0),
                        (0.4f + sp.L() * 0.12f) * tr.s, Math.round((10 + r.nextFloat() * 6) * af));
                }
                if (since % 7 == 3) {
                    double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.5) * s;
                    spawn(art(g(sp, "twinkle"), tr), at.add(fr.side(a, rr)), new Vec3(0, 0.004, 0),
                        (0.34f + sp.L() * 0.12f) * tr.s, 14);
                }
                if (since == 6) oriented(art(g(sp, "ring"), tr), at, dir, 1.3f * s, Mode.FLAT, 16, 0);
            }
            return alive;
        }
    }

    // ================= jet =================
    /** A stream aimed from {@code from} to {@code to}; scorch marks are laid at the landing point
     *  (lava and a crack on fire), a flare at the source. Particles are bound to the live aim, so a
     *  stream that is {@linkplain #aim(Vec3, Vec3) re-aimed} bends as a whole; particles that run
     *  past the target fall away. */
    public static final class Jet implements Script {
        /** A bound particle with its azimuth, elevation and speed in the aim frame. */
        private record Bound(FlightParticle p, double a, double e, double v, boolean ray) {}
        final FlightSpec sp; Vec3 from, to; final int len, density, scorch; final float cone, speed, size;
        int t; boolean fed;
        /** Per bound particle: the particle, its distance along the aim, azimuth, elevation, speed and
         *  whether it is a ray. */
        private final List<Object[]> bound = new ArrayList<>();

        public Jet(FlightSpec sp, Vec3 from, Vec3 to, int len, float cone, float speed, int density,
                   float size, int scorch) {
            this.sp = sp; this.from = from; this.to = to; this.len = len; this.cone = cone; this.speed = speed;
            this.density = density; this.size = size; this.scorch = scorch;
        }
        /** Re-aims the stream and marks it as fed. */
        public void aim(Vec3 from, Vec3 to) { this.from = from; this.to = to; fed = true; }

        public boolean tick() {
            SIZE = sp.size();
            var r = rnd();
            Vec3 aim = to.subtract(from).normalize();
            Frame fr = Frame.along(aim);
            boolean fire = sp.isFire() ,
                    frost = sp.school().art  == School.Art.FROST;
            if (t == 0) {
                // opening flash at the source
                if (fire) oriented(fire(sp, "fire_cast"), from, aim, 1.6f * Math.max(0.8f, sp.L()),
                    Mode.FLAT, 16, 0);
                spawn(fire ? "fire_flare" : art(g(sp, "flare"), sp.tier()), from, Vec3.ZERO, 1f * sp.L(), 6);
            }
            if (t >= len) return false;
            // move bound particles along the live aim; dead ones and those past the target drop out
            double reach = to.subtract(from).length();
            for (Iterator<Object[]> it = bound.iterator(); it.hasNext();) {
                Object[] b = it.next();
                FlightParticle p = (FlightParticle) b[0];
                double d = (double) b[1] + (double) b[4];
                if (!p.isAlive() || d > reach + 0.5) { it.remove(); continue; }
                b[1] = d;
                double a = (double) b[2], e = (double) b[3];
                p.bind(from.add(aim.scale(d * Math.cos(e))).add(fr.side(a, d * Math.sin(e))));
                // rays turn to face the new aim
                if ((boolean) b[5]) p.reaim(aim.add(fr.side(a, e)).normalize());
            }
            for (int m = 0; m < density; m++) {
                double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * cone;
                Vec3 d = aim.add(fr.side(a, e)).normalize();
                double v = speed * (0.85 + r.nextDouble() * 0.3), start = 0.3 + r.nextDouble() * 0.6;
                boolean flame = r.nextDouble() < 0.45;
                boolean ray = false;
                FlightParticle p;
                if (!fire && flame && !(frost && r.nextDouble() < 0.25)) {
                    p = spawn(g(sp, "ray"), from.add(d.scale(start)), d.scale(v),
                        size * 2f * vary(), 12, Course.JET, Fade.LATE, Mode.CROSS, d, 0, 0);
                    ray = true;
                } else {
                    String fam = fire ? (flame ? "fire_flame" : "flight_fire_spew")
                            : flame ? (frost ? "frost_flake" : g(sp, "trail")) : art(g(sp, "spew"), sp.tier());
                    p = spawn(fam, from.add(d.scale(start)), d.scale(v),
                        size * (flame ? 0.8f : 1f) * vary(), flame ? 12 : 16, Course.JET, Fade.LATE, 0);
                }
                if (p != null) bound.add(new Object[]{p, start, a, e, v, ray});
            }
            if (t % 2 == 0) {
                // embers or sparkles along the stream
                if (fire) embers(from.add(aim.scale(2 + r.nextDouble() * 6)), 1, 0.6f);
                else spawn(g(sp, "twinkle"), from.add(aim.scale(2 + r.nextDouble() * 6)).add(fr.side(
                    r.nextDouble() * Math.PI * 2, r.nextDouble() * 0.5)), new Vec3(0, 0.01, 0), 0.34f * vary(), 12);
            }
            boolean floor = onFloor(to);
            // smoke or cloud rising at the target
            for (int m = 0; m < (fire ? 4 : 2); m++) {
                Vec3 back = fire ? aim.scale(-0.2 - r.nextDouble() * 1.1)
                        : aim.scale(0.1 + r.nextDouble() * 0.4);
                spawn(fire ? "fire_smoke" : g(sp, "cloud"),
                    to.add(back).add(0, (floor ? 0.15 : 0.1) + r.nextDouble() * 0.5, 0)
                        .add(fr.ez.scale((r.nextDouble() - 0.5) * 1.8 * sp.L())),
                    aim.scale(fire ? -0.01 : 0.012).add((r.nextDouble() - 0.5) * 0.012,
                        0.035 + r.nextDouble() * 0.03, (r.nextDouble() - 0.5) * 0.02),
                    (fire ? 0.9f : 0.6f) * sp.L() * vary(), 16, SMOKE, LATE, r.nextInt(4));
            }
            if (fire) {
                // scorch the floor once at the target, then flame pillars every 7 ticks
                if (floor && t == scorch) {
                    Vec3 g = onGround(to, 0.02);
                    spawn(fire(sp, "fire_crack"), g, Vec3.ZERO, 2.2f * sp.L(), (len - t) + 20,
                        NONE, EARLY, Mode.FLAT, UP, 8, 0);
                    spawn(fire(sp, "fire_lava"), onGround(to, 0.015), Vec3.ZERO, 1.8f * sp.L(), (len - t) + 40,
                        NONE, LATE, Mode.FLAT, UP, (len - t) + 40, 2);
                }
                if (floor && t > scorch && (t - scorch) % 7 == 0)
                    pillar(onGround(to.add(aim.scale(-0.6)).add(fr.ez.scale((r.nextDouble() - 0.5) * 0.8)), 0),
                        1.4f + r.nextFloat() * 1.2f * sp.L());
            } else if (floor && t >= scorch && (t - scorch) % 7 == 0) {
                // afterglow and a ring on the ground every 7 ticks
                Vec3 g = onGround(to, 0.03);
                spawn(g(sp, "afterglow"), g, Vec3.ZERO, 2f * sp.L(), 40, NONE, LATE, Mode.FLAT, UP, 40, 0);
                oriented(art(g(sp, "ring"), sp.tier()), g.add(0, 0.02, 0), UP, 2.4f * sp.L(), Mode.FLAT, 16, 0);
            }
            t++;
            return true;
        }
    }

    // ================= ground shatter =================
    /** Ground shatter: cracks on the floor, rays shooting outward, sparkles, dust clouds and
     *  flying stone chips. */
    public static void groundShatter(FlightSpec sp, Vec3 at, float R) {
        SIZE = sp.size();
        var r = rnd();
        Vec3 g0 = at.add(0, 0.03, 0);
        // a central crack with smaller ones around it
        spawn("stone_crack", g0, Vec3.ZERO, R * 1.3f, 40, NONE, LATE, Mode.FLAT, UP, 6, 0);
        for (int k = 0; k < 6; k++) {
            double a = k * Math.PI * 2 / 6 + r.nextDouble() * 0.5, rr = R * (0.55 + r.nextDouble() * 0.3);
            spawn("stone_crack", g0.add(Math.cos(a) * rr, -0.005, Math.sin(a) * rr), Vec3.ZERO,
                R * (0.5f + r.nextFloat() * 0.25f), 34, NONE, LATE, Mode.FLAT, UP, 6, 1 + r.nextInt(3));
        }
        // two waves of rays shooting outward
        for (int w = 0; w < 2; w++) for (int k = 0; k < 8; k++) {
            double a = k * Math.PI * 2 / 8 + w * 0.4;
            Vec3 d = new Vec3(Math.cos(a), 0, Math.sin(a));
            oriented(g(sp, "ray"), at.add(Math.cos(a) * R * 0.45, 0.05, Math.sin(a) * R * 0.45), d,
                R * 0.8f, Mode.FLAT, 10, 1 + w * 9 + k % 3);
        }
        // sparkles within the radius, then dust clouds drifting outward
        for (int m = 0; m < 14; m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * R;
            spawn(g(sp, "twinkle"), at.add(Math.cos(a) * rr, 0.1, Math.sin(a) * rr), new Vec3(0, 0.015, 0),
                0.3f * vary(), 20, NONE, LATE, 2 + r.nextInt(10));
        }
        for (int m = 0; m < 10; m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = R * (0.3 + r.nextDouble() * 0.5);
            spawn(g(sp, "cloud"), at.add(Math.cos(a) * rr, 0.15, Math.sin(a) * rr), new Vec3(Math.cos(a) * 0.03, 0.01, Math.sin(a) * 0.03),
                0.6f * vary(), 16, SMOKE, LATE, r.nextInt(3));
        }
        // stone chips thrown up and out
        for (int m = 0; m < 24; m++) {
            double a = r.nextDouble() * Math.PI * 2, v = 0.08 + r.nextDouble() * 0.08;
            spawn("deepslate_chip", at.add(0, 0.2, 0),
                new Vec3(Math.cos(a) * v, 0.15 + r.nextDouble() * 0.15, Math.sin(a) * v), 0.07f, 22,
                CHIP, LATE, CUBE, new Vec3(r.nextDouble() - 0.5, r.nextDouble() - 0.5, r.nextDouble() - 0.5).normalize(), -1, 0);
        }
    }

}
