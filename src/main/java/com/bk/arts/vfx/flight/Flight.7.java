package com.bk.arts.vfx.flight;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class Flight {

    /** Per-cast scale, set from the spec at the start of each field tick. */
    static float SIZE = 1f;

    public interface Script { boolean tick(); }

    static final Vec3 UP = new Vec3(0, 1, 0);

    public static final class Field implements Script {
        public static final int SELF = 0, POOL = 1, SHELL = 2;
        public static final int PULSE = 3, MOON = 4, COLLAPSE = 5;

        final FlightSpec sp, big;
        final Vec3 at;
        final int type, len;
        final float radius, scale, p1, p2;
        /** Whether each burst also shatters the ground. */
        final boolean shatter;
        int t;

        public Field(FlightSpec sp, Vec3 at, int type, int len, float radius, float scale, float p1, float p2, boolean shatter) {
            this.shatter = shatter;
            this.sp = sp; this.at = at; this.type = type; this.len = len;
            this.radius = radius; this.scale = scale; this.p1 = p1; this.p2 = p2;
            big = FlightSpec.of(sp.school(), sp.tier(), sp.L() * Math.max(0.3f, scale),
                sp.rw(), 0, 0.0f, sp.burst(), sp.rays());
        }

        /** Launch flash and landing at the field's centre, with the reach scaled by {@code mul}. */
        void burst(float mul) {
            FlightSpec b = (mul == 1) ? big : FlightSpec.of(sp.school(), sp.tier(),
                big.L() * mul, sp.rw(), 0, 0.0f, sp.burst(), sp.rays());
            launchFlash(b, at.add(0, 1, 0), UP);
            landing(b, at.add(0, 0.4, 0), UP, false);
            if (shatter) groundShatter(sp, at, radius * mul);
        }

        @Override public boolean tick() {
            SIZE = sp.size();
            if (t >= len) return false;
            RandomSource r = rnd(); float R = radius;
            FlightSpec.Tier tr = sp.tier();
            switch (type) {
                case SELF -> { // bursts in growing waves, twinkles rising in between
                    int waves = Math.max(1, Math.round(p1));
                    int gap = 14;
                    for (int w = 0; w < waves; w++) {
                        if (t == w * gap) {
                            burst(1.0f + 0.35f * w);
                            if (sp.isFire() && p2 > 0) pillar(at, p2 * (1.0f + 0.2f * w));
                        }
                    }
                    if (t > 2 && t < len - 6 && t % 3 == 0) {
                        spawn(g(sp, "twinkle"), at.add((r.nextDouble() - 0.5) * R * 1.6, 0.2 + r.nextDouble() * 1.2, (r.nextDouble() - 0.5) * R * 1.6),
                            new Vec3(0, 0.012, 0), 0.35f * vary(), 14);
                    }
                }
                case POOL -> { // motes swirling in a ground pool, then a burst
                    if (t == 0) oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * 2.2f, FlightParticle.Mode.FLAT, 16, 0);
                    if (t % 4 == 0 && t < len - 8) oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * (1.2f + r.nextFloat()), FlightParticle.Mode.FLAT, 16, 0);
                    if (t < len - 8) {
                        for (int m = 0; m < 4; m++) {
                            FlightParticle p = spawn(m % 3 == 0 ? g(sp, "spew") : g(sp, "trail"), at, Vec3.ZERO, 0.36f * vary(), 22 + r.nextInt(6), FlightParticle.Course.POOL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.pool(at, r.nextFloat() * (float) Math.PI * 2, R * (0.7f + r.nextFloat() * 0.5f), 0.1f + r.nextFloat() * 0.35f);
                        }
                    }
                    if (t == len - 8) burst(1.0f);
                }
                case SHELL -> { // motes on a spherical shell, bursting when it closes
                    int close = p1 > 0 ? Math.round(p1) : Math.round(len * 0.6f);
                    if (t < close) {
                        for (int m = 0; m < 6; m++) {
                            double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.5) * Math.PI * 0.9;
                            Vec3 d = new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a));
                            FlightParticle p = spawn(m % 2 == 0 ? g(sp, "trail") : g(sp, "twinkle"), at.add(0, 1.0, 0).add(d.scale(R)), Vec3.ZERO, 0.34f * vary(), close - t + 2, FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.shell(at.add(0, 1.0, 0), d, R);
                        }
                    }
                    if (t == close) burst(1.0f);
                }
                case PULSE -> { // expanding ring beats, bursting on the last one
                    int every = p1 > 0 ? Math.round(p1) : 8;
                    int beats = p2 > 0 ? Math.round(p2) : Math.max(1, len / every);
                    if (t % every == 0 && t / every < beats) {
                        int k = t / every;
                        float grow = 1.0f + k * 0.5f;
                        oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * 0.9f * grow, FlightParticle.Mode.FLAT, 16, 0);
                        oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * 1.5f * grow, FlightParticle.Mode.FLAT, 16, 2);
                        spawn(art(g(sp, "flare"), tr), at.add(0, 0.9, 0), Vec3.ZERO, 1.1f * (k == beats - 1 ? 1.6f : 1.0f), 6);
                        for (int m = 0; m < 10; m++) {
                            double a = r.nextDouble() * Math.PI * 2, rr = R * grow * (0.3 + r.nextDouble() * 0.7);
                            spawn(m % 2 == 0 ? g(sp, "spew") : g(sp, "trail"), at.add(Math.cos(a) * rr, 0.1 + r.nextDouble() * 0.3, Math.sin(a) * rr),
                                new Vec3(Math.cos(a) * 0.03, 0.02, Math.sin(a) * 0.03), 0.34f * vary(), 14);
                        }
                        if (k == beats - 1) burst(1.0f);
                    }
                }
                case MOON -> { // a pulsing flare hangs overhead, motes falling beneath it
                    float H = p1 > 0 ? p1 : 3.2f;
                    Vec3 up = at.add(0, H, 0);
                    if (t == 0) launchFlash(big, up, UP);
                    if (t < len - 10) {
                        spawn(art(g(sp, "flare"), tr), up, Vec3.ZERO, 1.8f * (0.92f + 0.08f * (float) Math.sin(t * 0.5)), 4);
                        if (t % 2 == 0) for (int m = 0; m < 3; m++) {
                            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * R;
                            spawn(m == 0 ? g(sp, "spew") : g(sp, "trail"), at.add(Math.cos(a) * rr, H - 0.3, Math.sin(a) * rr),
                                new Vec3(0, -0.06 - r.nextDouble() * 0.04, 0), 0.3f * vary(), 24, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                        }
                        if (t % 5 == 0) oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * 1.6f, FlightParticle.Mode.FLAT, 16, 0);
                    }
                    if (t == len - 10) burst(1.0f);
                }
                case COLLAPSE -> { // shrinking rings and gathering motes, then a large burst
                    int boom = len - 8;
                    if (t == 0) {
                        oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * 2.4f, FlightParticle.Mode.FLAT, 16, 0);
                        spawn(art(g(sp, "flare"), tr), at.add(0, 0.9, 0), Vec3.ZERO, 1.2f, 6);
                    }
                    if (t < boom) {
                        for (int m = 0; m < 5; m++) {
                            FlightParticle p = spawn(m % 3 == 0 ? art(g(sp, "spew"), tr) : g(sp, "trail"), at, Vec3.ZERO, 0.36f * vary(), 18 + r.nextInt(6), FlightParticle.Course.POOL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.pool(at, r.nextFloat() * (float) Math.PI * 2, R * (0.8f + r.nextFloat() * 0.7f), 0.1f + r.nextFloat() * 1.2f);
                        }
                        for (int m = 0; m < 3; m++) {
                            double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * Math.PI * 0.45;
                            Vec3 d = new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a));
                            FlightParticle p = spawn(m == 0 ? g(sp, "twinkle") : g(sp, "trail"), at.add(0, 0.9, 0).add(d.scale(R * 1.3)), Vec3.ZERO, 0.32f * vary(), 14 + r.nextInt(6), FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.shell(at.add(0, 0.9, 0), d, R * 1.3f);
                        }
                        if (t % 5 == 0) oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * (2.4f - 1.6f * t / boom), FlightParticle.Mode.FLAT, 12, 0);
                        if (t % 2 == 0) spawn(art(g(sp, "flare"), tr), at.add(0, 0.9, 0), Vec3.ZERO, (0.6f + 1.4f * t / boom) * vary(), 4);
                        if (sp.school().art == School.Art.GRAVITY && t % 2 == 1) {   // extra twinkles on a wider shell
                            double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * Math.PI * 0.4;
                            Vec3 d = new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a));
                            FlightParticle p = spawn(g(sp, "twinkle"), at.add(0, 0.9, 0).add(d.scale(R * 1.6)), Vec3.ZERO, 0.4f * vary(), 10 + r.nextInt(4), FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.shell(at.add(0, 0.9, 0), d, R * 1.6f);
                        }
                    }
                    if (t == boom) {
                        burst(2.2f);
                        oriented(art(g(sp, "ring"), tr), at.add(0, 0.1, 0), UP, R * 4.0f, FlightParticle.Mode.FLAT, 18, 0);
                        if (sp.school().art == School.Art.GRAVITY) {
                            spawn(art(g(sp, "flare"), FlightSpec.Tier.HUGE), at.add(0, 0.9, 0), Vec3.ZERO, 3.2f * R, 10, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0); // large bloom
                            for (int w = 0; w < 3; w++) oriented(art(g(sp, "ring"), tr), at.add(0, 0.1, 0), UP, R * (3.0f + 1.6f * w), FlightParticle.Mode.FLAT, 16, w * 3); // staggered rings
                            for (int m = 0; m < 30; m++) { // twinkles flung outward and upward
                                double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * 1.3; double v = 0.14 + r.nextDouble() * 0.16;
                                spawn(g(sp, "twinkle"), at.add(0, 0.6, 0), new Vec3(Math.cos(a) * Math.cos(e) * v, Math.sin(e) * v, Math.sin(a) * Math.cos(e) * v),
                                    0.42f * vary(), 18, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, r.nextInt(2));
                            }
                            for (int m = 0; m < 12; m++) { // rays spread around the centre
                                double a = m * Math.PI / 6 + r.nextDouble() * 0.3, e = (r.nextDouble() - 0.3) * 0.9;
                                Vec3 d = new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a));
                                oriented(g(sp, "ray"), at.add(0, 0.8, 0).add(d.scale(R * 0.8)), d, (1.4f + r.nextFloat() * 0.8f) * R, FlightParticle.Mode.CROSS, 9, r.nextInt(3));
                            }
                            for (int m = 0; m < 12; m++) { // cloud swelling wide
                                double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * R * 1.2;
                                spawn(g(sp, "cloud"), at.add(Math.cos(a) * rr, 0.3, Math.sin(a) * rr), new Vec3(Math.cos(a) * 0.012, 0.03 + r.nextDouble() * 0.02, Math.sin(a) * 0.012),
                                    (0.9f + r.nextFloat() * 0.5f) * R, 30, FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, r.nextInt(4));
                            }
                            for (int m = 0; m < 24; m++) { // chips thrown up
                                double a = r.nextDouble() * Math.PI * 2; double v = 0.06 + r.nextDouble() * 0.1;
                                spawn(g(sp, "chip"), at.add(0, 0.3, 0), new Vec3(Math.cos(a) * v, 0.16 + r.nextDouble() * 0.2, Math.sin(a) * v), 0.3f * vary(), 24, FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                            }
                            spawn(g(sp, "afterglow"), at.add(0, 0.05, 0), Vec3.ZERO, 3.4f * R, 36, FlightParticle.Course.NONE, FlightParticle.Fade.EARLY, FlightParticle.Mode.FLAT, UP, 36, 2); // afterglow on the ground
                        } else { // other schools: a spray of spew
                            for (int m = 0; m < 16; m++) {
                                double a = r.nextDouble() * Math.PI * 2, v = 0.08 + r.nextDouble() * 0.1;
                                spawn(art(g(sp, "spew"), tr), at.add(0, 0.5, 0), new Vec3(Math.cos(a) * v, 0.18 + r.nextDouble() * 0.16, Math.sin(a) * v), 0.5f * vary(), 18, FlightParticle.Course.FIREBALL, FlightParticle.Fade.LATE, 0);
                            }
                        }
                        for (int m = 0; m < 28; m++) {
                            double a = r.nextDouble() * Math.PI * 2, v = 0.06 + r.nextDouble() * 0.12;
                            spawn("deepslate_chip", at.add(0, 0.3, 0), new Vec3(Math.cos(a) * v, 0.2 + r.nextDouble() * 0.22, Math.sin(a) * v), 0.08f, 26, FlightParticle.Course.CHIP, FlightParticle.Fade.LATE, FlightParticle.Mode.CUBE, new Vec3(r.nextDouble() - 0.5, r.nextDouble() - 0.5, r.nextDouble() - 0.5).normalize(), -1, 0);
                        }
                    }
                }
                default -> {
                }
            }
            t++;
            return true;
        }
    }

}
