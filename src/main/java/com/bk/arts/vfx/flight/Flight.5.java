package com.bk.arts.vfx.flight;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side flight visual effects: the holy launch, landing and burst
 * effects, and the persistent tick-driven {@link Beam}.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {

    /**
     * Size scale for the current effect, set from the spec at the top of
     * each caster.
     */
    static float SIZE = 1.0f;

    /** An orthonormal frame with {@code ex} along the flight direction. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 dir) {
            Vec3 ex = dir.lengthSqr() < 1.0e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        /** Point on a circle of radius {@code r} about the axis at angle {@code a}. */
        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    static final Vec3 UP = new Vec3(0, 1, 0);

    public interface Script {
        boolean tick();
    }

    public static void holyLanding(FlightSpec sp, Vec3 at, Vec3 dir) {
        SIZE = sp.size();
        FlightSpec.Tier tr = sp.tier();
        float s = sp.burstScale();
        float af = sp.afterOf();
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();

        // 1. Core — brief flash + two flat rings.
        spawn("holy_flare", at, Vec3.ZERO, 1.4f*s, 8);
        oriented("holy_ring", at, dir, 2.6f*s, FlightParticle.Mode.FLAT, 16, 0);
        oriented("holy_ring", at, dir, 1.7f*s, FlightParticle.Mode.FLAT, 16, 3);

        // 2. God-rays — spread around the axis, raked back against the flight direction.
        for (int i = 0; i < Math.round(sp.rays()*tr.n); i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double e = (r.nextDouble() - 0.5) * Math.PI * 0.9;
            Vec3 d = fr.ex.scale(-Math.abs(Math.sin(e)) * 0.7 - r.nextDouble()*0.2)
                    .add(fr.ey.scale(Math.cos(e) * Math.sin(a)))
                    .add(fr.ez.scale(Math.cos(e) * Math.cos(a)));
            oriented("holy_ray", at, d, (1.0f + r.nextFloat()*0.6f)*s,
                    FlightParticle.Mode.CROSS, 8, r.nextInt(3));
        }
        // 3. Motes — thrown back from the blast and rising in a geyser column, fading late.
        for (int m = 0; m < Math.round(sp.burst()*tr.n); m++) {
            double a = r.nextDouble() * Math.PI * 2;
            double e = (r.nextDouble() - 0.2) * 1.2;
            double v = (0.07 + r.nextDouble() * 0.09) * (0.6 + 0.4 * tr.s);
            Vec3 vel = fr.ex.scale(-Math.abs(Math.cos(a)*Math.cos(e)) * v * 0.5)
                    .add(fr.ey.scale(Math.sin(e) * v + 0.01))
                    .add(fr.ez.scale(Math.sin(a)*Math.cos(e) * v));
            spawn("holy_mote", at, vel, (0.3f + sp.L()*0.08f)*tr.s*vary(), Math.round(16*af), FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, 0);
        }
        // 4. Twinkles — sparse, scattered over a wider ring around the impact.
        for (int m = 0; m < Math.round(4 * tr.n); m++) {
            double a = r.nextDouble() * Math.PI * 2;
            double rr = (0.3 + r.nextDouble() * 0.6) * s; // wider cloud
            Vec3 p = at.add(fr.side(a, rr));
            spawn("holy_twinkle", p, new Vec3(0, 0.006, 0), 0.4f*tr.s, 16);
        }
        // 5. Dust — a slow-rising scatter over the impact disk with staggered starts.
        for (int m = 0; m < Math.round(14 * tr.n); m++) {
            double a = r.nextDouble() * Math.PI * 2;
            double rr = (0.2 + r.nextDouble() * 0.9) * s;
            Vec3 p = at.add(fr.side(a, rr)).add(fr.ex.scale(-r.nextDouble() * 0.3 * s));
            Vec3 v = fr.side(a, 0.003).add(0, 0.008 + r.nextDouble() * 0.008, 0);
            spawn("holy_dust", p, v, (0.2f + 0.08f*s)*vary(),
                    28 + r.nextInt(14), FlightParticle.Course.NONE, FlightParticle.Fade.LATE, r.nextInt(8));
        }

        // 6. A delayed second flare, then leaves drifting down over the blast (HUGE tier only).
        spawn("holy_flare", at, Vec3.ZERO, 2.0f*s, 8, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 3);
        int hoshi = tr == FlightSpec.Tier.HUGE ? 6 : 0;
        for (int m = 0; m < Math.round(hoshi * tr.n); m++) {
            double a = r.nextDouble() * Math.PI * 2;
            double rr = (0.2 + r.nextDouble() * 0.7) * s;
            spawn("holy_leaf10", at.add(0, 0.3 * s, 0).add(fr.side(a, rr)),
                    new Vec3((r.nextDouble() - 0.5) * 0.02, -0.012 - r.nextDouble() * 0.01,
                            (r.nextDouble() - 0.5) * 0.02),
                    0.13f * vary(), 30, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, r.nextInt(4));
        }

        // 7. Afterglow — a soft glow just behind the impact, fading early.
        spawn("holy_glow", at.add(dir.scale(-0.05*s)), new Vec3(0, 0.002, 0),
                2.0f*s, Math.round(18*af), FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
    }

    /**
     * Cast-time charge flash. Pulses a flat cast card + a quick burst at the
     * muzzle.
     */
    public static void holyLaunch(FlightSpec sp, Vec3 at, Vec3 dir) {
        SIZE = sp.size();
        float s = sp.burstScale();
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();
        // Charge — a flat cast card + brief flare at the muzzle.
        oriented("holy_cast", at, dir, 2.0f*s, FlightParticle.Mode.FLAT, 16, 0);
        spawn("holy_flare", at, Vec3.ZERO, 1.0f*s, 8);
        // Scatter of dust drifting up and forward.
        for (int m = 0; m < 6; m++) {
            Vec3 off = fr.side(r.nextDouble()*Math.PI*2, 0.1+r.nextDouble()*0.3);
            Vec3 v = fr.ex.scale(0.01).add(0, 0.008, 0);
            spawn("holy_dust", at.add(off), v, 0.2f*vary(), 20,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, r.nextInt(3));
        }
        // Four quick motes ejected along the axis.
        for (int m = 0; m < 4; m++) {
            double a = r.nextDouble()*Math.PI*2;
            double rr = 0.02 + r.nextDouble()*0.03;
            Vec3 v = fr.ex.scale(0.05 + r.nextDouble()*0.05).add(fr.side(a, rr));
            spawn("holy_mote", at, v, 0.26f + sp.L()*0.05f, 14, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
        }
    }

    /**
     * Landing burst by shape mode: 2 = ring, 3 = cone, 4 = column; any other
     * mode gives the default burst.
     */
    public static void holyBurst(FlightSpec sp, Vec3 at, Vec3 dir, int mode) {
        SIZE = sp.size();
        float s = sp.L();
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();
        Vec3 g = onGround(at, 0.03);
        spawn("holy_flare", at.add(0, 0.4, 0), Vec3.ZERO, 1.6f*s, 8);
        if (mode == 4) {
            oriented("holy_cast", at.add(0, 0.05, 0), UP, 2.4f*s, FlightParticle.Mode.FLAT, 20, 0);
            // A soft core glow.
            spawn("holy_glow", at.add(0, 1.0, 0), new Vec3(0, 0.004, 0), 2.6f*s, 24,
                    FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            // Leaves and motes drifting upward.
            for (int m = 0; m < 14; m++) {
                double a = r.nextDouble() * Math.PI * 2;
                double rr = 0.4 + r.nextDouble() * 0.7;
                Vec3 p = at.add(Math.cos(a) * rr, 0.1 + r.nextDouble() * 0.4, Math.sin(a) * rr);
                if (m % 3 == 0) {
                    spawn("holy_leaf10", p,
                            new Vec3((r.nextDouble()-0.5)*0.01, 0.02+r.nextDouble()*0.015, (r.nextDouble()-0.5)*0.01),
                            0.13f*vary(), 34, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, r.nextInt(6));
                } else {
                    spawn("holy_mote", p, new Vec3(0, 0.025 + r.nextDouble()*0.02, 0),
                            0.3f*vary(), 26, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, r.nextInt(6));
                }
            }
            // Twinkles scattered through the column, drifting upward.
            for (int m = 0; m < 5; m++) {
                Vec3 p = at.add((r.nextDouble()-0.5)*1.4, 0.5 + r.nextDouble()*1.6, (r.nextDouble()-0.5)*1.4);
                spawn("holy_twinkle", p, new Vec3(0, 0.006, 0), 0.4f*vary(), 14,
                        FlightParticle.Course.NONE, FlightParticle.Fade.NONE, r.nextInt(10));
            }
            return;
        }
        if (mode == 2) {
            // Ring: three expanding holy circles + rays + upward motes.
            for (int k = 0; k < 3; k++) {
                oriented("holy_ring", g, UP, (2.0f + k*1.6f)*s, FlightParticle.Mode.FLAT, 18, k*3);
                for (int m = 0; m < 6; m++) {
                    double a = m * Math.PI/3 + k;
                    oriented("holy_ray", g.add(Math.cos(a)*(1+k*0.8)*s, 0.5, Math.sin(a)*(1+k*0.8)*s),
                            UP, 1.4f*s, FlightParticle.Mode.CROSS, 8, k*3);
                }
            }
            for (int m = 0; m < Math.round(30*s); m++) {
                double a = r.nextDouble()*Math.PI*2;
                double rr = r.nextDouble()*3.6*s;
                spawn(m%2==0?"holy_mote":"holy_dust",
                        g.add(Math.cos(a)*rr, 0.1, Math.sin(a)*rr),
                        new Vec3(0, 0.03+r.nextDouble()*0.03, 0), 0.3f*vary(), 16,
                        FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, r.nextInt(8));
            }
            return;
        }
        if (mode == 3) {
            // Cone: forward-heavy burst along the flight direction.
            oriented("holy_cast", at.add(fr.ex.scale(0.3)), dir, 2.4f*s, FlightParticle.Mode.FLAT, 16, 0);
            for (int m = 0; m < Math.round(40*s); m++) {
                double a = r.nextDouble()*Math.PI*2;
                double e = Math.pow(r.nextDouble(), 0.7) * 0.6;
                double v = (0.18 + r.nextDouble()*0.14)*s;
                Vec3 d = fr.ex.add(fr.side(a, e)).normalize();
                String key = m%3==0?"holy_twinkle":"holy_mote";
                spawn(key, at.add(fr.ex.scale(0.2)), d.scale(v), 0.3f*s*vary(), 14,
                        FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(3));
            }
            for (int m = 0; m < Math.round(3*s); m++) {
                double a = r.nextDouble()*Math.PI*2;
                double e = r.nextDouble()*0.5;
                double v = 0.12+r.nextDouble()*0.1;
                Vec3 d = fr.ex.add(fr.side(a,e)).normalize();
                spawn("holy_leaf10", at.add(fr.ex.scale(0.3)), d.scale(v),
                        0.13f*vary(), 26, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 0);
            }
            return;
        }
        // Default shape: cast card + ring on the ground, a circle of rays, then a rising column.
        oriented("holy_cast", g, UP, 3.4f*s, FlightParticle.Mode.FLAT, 18, 0);
        oriented("holy_ring", g, UP, 5.0f*s, FlightParticle.Mode.FLAT, 20, 3);
        for (int m = 0; m < 8; m++) {
            double a = m * Math.PI/4;
            oriented("holy_ray", g.add(Math.cos(a)*1.2*s, 0.9, Math.sin(a)*1.2*s),
                    UP, 2.4f*s, FlightParticle.Mode.CROSS, 9, m/3);
        }
        for (int m = 0; m < Math.round(36*s); m++) {
            double a = r.nextDouble()*Math.PI*2;
            double rr = r.nextDouble()*0.6;
            double v = 0.12 + r.nextDouble()*0.1;
            Vec3 d = new Vec3(Math.cos(a)*v*0.35, v*1.4, Math.sin(a)*v*0.35);
            String key = m%4==0?"holy_twinkle":"holy_mote";
            // Motes and twinkles burst up a geyser column from the ground.
            spawn(key, g.add(Math.cos(a)*rr, 0.1, Math.sin(a)*rr), d, 0.32f*s*vary(), 18,
                    FlightParticle.Course.GEYSER, FlightParticle.Fade.LATE, r.nextInt(3));
        }
        // A few leaves flutter down from above.
        for (int m = 0; m < Math.round(8*s); m++) {
            double a = r.nextDouble()*Math.PI*2;
            double rr = 0.5 + r.nextDouble()*1.6;
            spawn("holy_leaf10", g.add(Math.cos(a)*rr, 1.8 + r.nextDouble(), Math.sin(a)*rr),
                    new Vec3((r.nextDouble()-0.5)*0.02, -0.01, (r.nextDouble()-0.5)*0.02),
                    0.13f*vary(), 34, FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 4 + r.nextInt(8));
        }
        // A lingering glow above the landing.
        spawn("holy_glow", g.add(0, 1.0, 0), new Vec3(0, 0.004, 0),
                3.0f*s, 20, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
    }


    // ============================================================
    // Persistent beam — a tick-driven script, re-aimed through aim()
    // and wound down through end().
    // ============================================================

    public static final class Beam implements Script {
        public final FlightSpec sp;
        public final float width;

        /** Beam endpoints, updated through {@link #aim}. */
        public Vec3 from, to;
        public int t;
        public int ended = -1;

        // The beam ends itself if aim isn't refreshed for this many ticks.
        private static final int STALE_UPDATE_TICKS = 40;
        private int lastUpdate;

        private final List<FlightParticle> rings = new ArrayList<>();

        public Beam(FlightSpec sp, Vec3 from, Vec3 to, float width) {
            this.sp = sp;
            this.from = from;
            this.to = to;
            this.width = width;
        }

        /** Aim the beam at a new from/to pair and mark the aim as fresh. */
        public void aim(Vec3 from, Vec3 to) {
            this.from = from;
            this.to = to;
            lastUpdate = t;
        }

        public void end() {
            if (ended < 0) ended = t;
        }

        /** Linear 0→1 length fraction over the first four ticks. */
        public float grow(float partial) {
            return Math.min(1.0f, (t + partial + 1) / 4.0f);
        }

        /** 0..1 opacity fade across the 6 tick wind-down after release. */
        public float alpha(float partial) {
            return ended < 0 ? 1f : Math.max(0f, 1f - (t - ended + partial) / 6f);
        }

        @Override
        public boolean tick() {
            // Grace: stale aim → retire after STALE_UPDATE_TICKS.
            if (ended < 0 && t - lastUpdate >= STALE_UPDATE_TICKS) end();
            SIZE = sp.size();
            RandomSource r = rnd();
            Vec3 axis = to.subtract(from);
            double full = axis.length();
            Vec3 dir = full < 1.0e-6 ? new Vec3(1, 0, 0) : axis.normalize();
            Frame fr = Frame.along(dir);

            // First tick: launch flash at the muzzle and a flare at the target.
            if (t == 0) {
                launchFlash(sp, from, dir);
                spawn(art(g(sp,"flare"),sp.tier()), to, Vec3.ZERO, 1.6f, 8);
            }
            if (ended >= 0 && t - ended >= 6) {
                // Six ticks after release, finish with the fire landing.
                fireLanding(sp.withFx(true), to, dir);
                return false;
            }

            float grow = grow(0);
            double L = full * grow;

            if (ended < 0) {
                // 1. Muzzle ring — FLAT, perpendicular to the beam, pulsing with t.
                oriented(g(sp,"ring"), from.add(dir.scale(0.05)),
                        dir, (float) (width * 2.6 * (1 + 0.18 * Math.sin(t * 0.7))),
                        FlightParticle.Mode.FLAT, 3, 0);
                // Every fifth tick a ring launched forward along the beam.
                if (t % 5 == 0) {
                    FlightParticle ring = oriented(g(sp,"ring"), from, dir, 1.4f,
                            FlightParticle.Mode.FLAT, 8, 0);
                    if (ring != null) ring.setParticleSpeed(dir.x * 0.9, dir.y * 0.9, dir.z * 0.9);
                }
                // Trail sprinkles along the grown length of the beam.
                for (int m = 0; m < 2; m++) {
                    double a = r.nextDouble() * Math.PI*2;
                    Vec3 at = from.add(dir.scale(r.nextDouble() * L));
                    Vec3 off = fr.side(a, width * 0.6);
                    Vec3 v = fr.side(a, 0.012);
                    spawn(g(sp,"trail"), at.add(off), v, 0.5f, 18 + r.nextInt(10));
                }

                // 2. Impact — once the beam is fully grown, fire and sparks at the far end.
                if (grow >= 1f) {
                    FlightSpec fx = sp.withFx(true);
                    // Fire spewed back from the impact point.
                    for (int m = 0; m < 3; m++) {
                        double a = r.nextDouble() * Math.PI*2;
                        double e = (r.nextDouble() - 0.2) * 1.3;
                        double v = 0.14 + r.nextDouble()*0.12;
                        Vec3 vel = dir.scale(-Math.abs(Math.cos(a)*Math.cos(e)) * v * 0.7)
                                .add(fr.ey.scale(Math.sin(e) * v))
                                .add(fr.ez.scale(Math.sin(a)*Math.cos(e) * v));
                        spawn(fire(fx,"flight_fire_spew"), to.add(fr.side(r.nextDouble()*Math.PI*2, r.nextDouble()*0.2)),
                                vel, 0.65f*vary(), 16, FlightParticle.Course.FIREBALL,
                                FlightParticle.Fade.LATE, 0);
                    }
                    // Fire ring every fifth tick, smoke every fourth.
                    if (t % 5 == 0) {
                        oriented(fire(fx,"fire_ring24"), to, dir,
                                2.4f + r.nextFloat()*0.8f, FlightParticle.Mode.FLAT, 14, 0);
                    }
                    if (t % 4 == 1) {
                        double a = r.nextDouble()*Math.PI*2;
                        double rr = 0.3 + r.nextDouble()*0.9;
                        spawn(fire(fx,"fire_smoke"),
                                to.add(dir.scale(-0.3 - r.nextDouble()*0.4)).add(fr.side(a, rr)),
                                dir.scale(-0.01).add(0, 0.012, 0), 1.05f*vary(),
                                17, FlightParticle.Course.SMOKE, FlightParticle.Fade.LATE, 0);
                    }
                    // A god-ray every third tick.
                    if (t % 3 == 0) {
                        double a = r.nextDouble()*Math.PI*2;
                        double e = (r.nextDouble()-0.5)*Math.PI*0.9;
                        Vec3 d = dir.scale(-Math.abs(Math.sin(e))*0.7 - 0.2)
                                .add(fr.ey.scale(Math.cos(e)*Math.sin(a)))
                                .add(fr.ez.scale(Math.cos(e)*Math.cos(a)));
                        oriented(g(sp,"ray"), to, d, 1.2f + r.nextFloat()*0.6f,
                                FlightParticle.Mode.CROSS, 8, 0);
                    }
                    // Chips thrown up from the impact.
                    if (t % 4 == 0) {
                        double a = r.nextDouble() * Math.PI*2;
                        double v = 0.06 + r.nextDouble()*0.06;
                        spawn(g(sp,"chip"), to,
                                dir.scale(-Math.abs(Math.cos(a))*v*0.5).add(0, 0.05+r.nextDouble()*0.05, 0)
                                        .add(fr.ez.scale(Math.sin(a)*v)),
                                0.3f, 12, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                    }
                    // Glow at the impact.
                    if (t % 10 == 2) {
                        spawn(g(sp,"afterglow"), to.add(dir.scale(-0.1)), Vec3.ZERO,
                                3.2f, 16, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, 0);
                    }
                }
            }

            t++;
            return true;
        }
    }
}
