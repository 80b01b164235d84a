package com.bk.arts.vfx.flight;
import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side particle effects.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {

    /** Spec size for the current instance, set before each script tick. */
    static float SIZE = 1.0F;
    static final Vec3 UP = new Vec3(0, 1, 0);

    /** Per-tick effect job. Returns false when finished. */
    public interface Script {
        boolean tick();
    }

    public static final class Surge implements Script {
        final FlightSpec sp; final Vec3 site; final int rise, hold, sink; final float scale; final Vec3 forward;
        int frame;
        public Surge(FlightSpec sp, Vec3 site, int rise, int hold, int sink, float scale) { this(sp, site, rise, hold, sink, scale, UP); }
        /** forward: the strike's direction, used to orient the side flames. */
        public Surge(FlightSpec sp, Vec3 site, int rise, int hold, int sink, float scale, Vec3 forward) {
            this.sp = sp; this.site = site; this.rise = rise; this.hold = hold; this.sink = sink; this.scale = scale; this.forward = forward;
        }
        /* Birth on the first tick, a full surge at rise, then (only at full scale)
         * a weaker surge every 5 ticks during hold with idle effects in between. */
        @Override public boolean tick() {
            Flight.SIZE = sp.size();
            if (frame == 0) birth();
            if (frame == rise) surge(scale);
            else if (frame > rise && frame < rise + hold && scale >= 1.0F) {
                if ((frame - rise) % 5 == 0) surge(0.45F * scale); else idle();
            }
            frame++;
            return frame <= rise + hold + sink;
        }

        /** BIRTH — fire: ground crack, lava glow, ring, smoke and embers;
         *  earth: ring, chips, dust clouds and twinkles. */
        void birth() {
            RandomSource r = rnd();
            Vec3 g = site.add(0, 0.02, 0);
            int total = rise + hold + sink;
            float R = 1.6F;
            boolean carried = scale < 1.0F;
            if (sp.isFire()) {
                /* a crack fanning out under the point */
                spawn(fire(sp, "fire_crack"), g, Vec3.ZERO, R * 1.6F, total + (carried ? 2 : 6), Course.NONE, Fade.EARLY, Mode.FLAT, UP, carried ? 4 : 6, 0);
                /* lingering lava glow, skipped for quick strikes */
                if (!carried) spawn(fire(sp, "fire_lava"), site.add(0, 0.015, 0), Vec3.ZERO, R * 1.1F, total + 4, Course.NONE, Fade.LATE, Mode.FLAT, UP, total + 4, 2);
                /* the ring — floor-flush */
                oriented(fire(sp, "fire_ring24"), g.add(0, 0.03, 0), UP, R * 1.3F, Mode.FLAT, 14, 0);
                /* drifting smoke */
                for (int i = 0; i < 3; i++) spawn(fire(sp, "fire_smoke"),
                        g.add((r.nextDouble() - 0.5) * 0.6, 0.15, (r.nextDouble() - 0.5) * 0.6),
                        new Vec3((r.nextDouble() - 0.5) * 0.01, 0.03, (r.nextDouble() - 0.5) * 0.01), 0.6F * vary(), 14, Course.SMOKE, Fade.LATE, r.nextInt(2));
                /* snap embers */
                embers(g, 6, 1.0F);
            } else {
                oriented(g(sp, "ring"), g.add(0, 0.03, 0), UP, R * 1.8F, Mode.FLAT, 16, 0);
                for (int i = 0; i < 6; i++) {
                    double a = r.nextDouble() * Math.PI * 2, v = 0.05 + r.nextDouble() * 0.06;
                    spawn(g(sp, "chip"), g.add(Math.cos(a) * 0.2, 0.1, Math.sin(a) * 0.2),
                            new Vec3(Math.cos(a) * v * 0.5, 0.08 + r.nextDouble() * 0.06, Math.sin(a) * v * 0.5), 0.22F, 14, Course.CHIP, Fade.NONE, 0);
                }
                for (int i = 0; i < 2; i++) spawn(g(sp, "cloud"),
                        g.add((r.nextDouble() - 0.5) * 0.6, 0.2, (r.nextDouble() - 0.5) * 0.6),
                        new Vec3((r.nextDouble() - 0.5) * 0.01, 0.012, (r.nextDouble() - 0.5) * 0.01), 0.9F * vary(), 16, Course.CLOUD, Fade.EARLY, 0);
                /* twinkles above the ring */
                for (int i = 0; i < 3; i++) spawn(g(sp, "twinkle"),
                        g.add((r.nextDouble() - 0.5) * 0.8, 0.2 + r.nextDouble() * 0.4, (r.nextDouble() - 0.5) * 0.8),
                        new Vec3(0, 0.004, 0), 0.4F, 12);
            }
        }

        /** THE SURGE — fire: a pillar, side flames along a non-vertical forward
         *  line, a burst of embers and flames, and smoke above. Earth: flare,
         *  ring, upward spew, trails, chips, clouds and twinkles. Counts and
         *  sizes scale with k. */
        void surge(float k) {
            RandomSource r = rnd();
            Vec3 g = site.add(0, 0.05, 0);
            boolean carried = scale < 1.0F;
            if (sp.isFire()) {
                pillar(site, (carried ? 2.0F : 2.4F) + 1.2F * k, k, carried ? 0.7F : 1.0F);
                /* flames thrown out to both sides of the forward line */
                if (Math.abs(forward.y) < 0.9) {
                    Vec3 side = new Vec3(-forward.z, 0, forward.x).normalize();
                    for (int i = 0; i < Math.round(8 * k); i++) {
                        int edge = i % 2 == 0 ? 1 : -1;
                        double v = 0.05 + r.nextDouble() * 0.04;
                        spawn(fire(sp, "fire_flame"),
                                g.add(forward.scale((r.nextDouble() - 0.5) * 0.5))
                                        .add(side.scale(edge * 0.1))
                                        .add(0, r.nextDouble() * 0.2, 0),
                                side.scale(edge * v).add(forward.scale((r.nextDouble() - 0.5) * 0.01)).add(0, 0.03 + r.nextDouble() * 0.03, 0),
                                0.3F + r.nextFloat() * 0.12F, 12, Course.GEYSER, Fade.LATE, r.nextInt(3));
                    }
                }
                /* burst: two embers for every flame */
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double a = r.nextDouble() * Math.PI * 2, v = 0.04 + r.nextDouble() * 0.07, up = 0.16 + r.nextDouble() * 0.12;
                    boolean ember = i % 3 != 0;
                    spawn(ember ? "fire_ember" : "fire_flame", g, new Vec3(Math.cos(a) * v, up, Math.sin(a) * v),
                            (ember ? 0.26F : 0.4F) * vary(), ember ? 26 + r.nextInt(8) : 14, Course.BOMB, Fade.LATE, 0);
                }
                /* smoke stacked above the pillar, delayed in turn */
                for (int i = 0; i < 3; i++) spawn(fire(sp, "fire_smoke"),
                        g.add((r.nextDouble() - 0.5) * 0.4, 1.6 + i * 0.5, (r.nextDouble() - 0.5) * 0.4),
                        new Vec3((r.nextDouble() - 0.5) * 0.008, 0.035, (r.nextDouble() - 0.5) * 0.008),
                        (0.7F + 0.4F * k) * vary(), 16, Course.SMOKE, Fade.LATE, 4 + i * 3);
            } else {
                FlightSpec.Tier tr = sp.tier();
                spawn(g(sp, "flare"), g.add(0, 0.4, 0), Vec3.ZERO, 1.3F * k, 6);
                oriented(g(sp, "ring"), g, UP, 1.6F * k, Mode.FLAT, 16, 0);
                for (int i = 0; i < Math.round(18 * k); i++) {
                    double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.2;
                    double v = (0.22 + r.nextDouble() * 0.18) * (0.6 + 0.4 * k);
                    spawn(art(g(sp, "spew"), tr), g.add(Math.cos(a) * rr, 0, Math.sin(a) * rr),
                            new Vec3(Math.cos(a) * 0.02, v, Math.sin(a) * 0.02), 0.62F * vary(), 16,
                            Course.GEYSER, Fade.NONE, r.nextInt(4));
                }
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.35;
                    spawn(g(sp, "trail"), g.add(Math.cos(a) * rr, 0.2, Math.sin(a) * rr),
                            new Vec3(Math.cos(a) * 0.012, 0.03 + r.nextDouble() * 0.03, Math.sin(a) * 0.012),
                            0.62F * vary(), 22 + r.nextInt(10));
                }
                for (int i = 0; i < Math.round(8 * k); i++) {
                    double a = r.nextDouble() * Math.PI * 2, v = 0.04 + r.nextDouble() * 0.07;
                    spawn(g(sp, "chip"), g,
                            new Vec3(Math.cos(a) * v, 0.16 + r.nextDouble() * 0.12, Math.sin(a) * v),
                            0.24F * vary(), 26 + r.nextInt(8), Course.BOMB, Fade.NONE, 0);
                }
                for (int i = 0; i < 2; i++) spawn(g(sp, "cloud"),
                        g.add((r.nextDouble() - 0.5) * 0.3, 1.4 + i * 0.4, (r.nextDouble() - 0.5) * 0.3),
                        new Vec3(0, 0.02, 0), (0.8F + 0.4F * k) * vary(), 16, Course.CLOUD, Fade.EARLY, 2 + i * 3);
                for (int i = 0; i < 3; i++) spawn(g(sp, "twinkle"),
                        g.add((r.nextDouble() - 0.5) * 0.8, 0.3 + r.nextDouble() * 1.2, (r.nextDouble() - 0.5) * 0.8),
                        new Vec3(0, 0.01, 0), 0.4F * vary(), 12);
            }
        }

        /** IDLE — between surges: fire keeps trickle flames, occasional smoke and
         *  embers; earth keeps a rising trail and an occasional twinkle. */
        void idle() {
            RandomSource r = rnd();
            Vec3 g = site.add(0, 0.05, 0);
            if (sp.isFire()) {
                for (int i = 0; i < 2; i++) {
                    double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.3;
                    spawn(fire(sp, "fire_flame"), g.add(Math.cos(a) * rr, 0, Math.sin(a) * rr),
                            new Vec3(0, 0.07 + r.nextDouble() * 0.05, 0), 0.42F * vary(), 12,
                            Course.GEYSER, Fade.LATE, 0);
                }
                if (frame % 3 == 0)
                    spawn(fire(sp, "fire_smoke"), g.add(0, 1.2, 0), new Vec3(0, 0.035, 0),
                            0.6F * vary(), 15, Course.SMOKE, Fade.LATE, 0);
                if (frame % 2 == 0) embers(g, 1, 0.6F);
            } else {
                spawn(g(sp, "trail"), g.add((r.nextDouble() - 0.5) * 0.4, 0.1, (r.nextDouble() - 0.5) * 0.4),
                        new Vec3(0, 0.03 + r.nextDouble() * 0.02, 0), 0.45F * vary(), 20);
                if (frame % 4 == 0) spawn(g(sp, "twinkle"), g.add(0, 0.6, 0), new Vec3(0, 0.01, 0), 0.4F, 12);
            }
        }
    }

    /** Loose rock cubes tossed up and outward from just above g. */
    public static void rocks(Vec3 g, int n) {
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2, v = 0.03 + r.nextDouble() * 0.07, up = 0.16 + r.nextDouble() * 0.16;
            spawn("rock", g.add(0, 0.2, 0), new Vec3(Math.cos(a) * v, up, Math.sin(a) * v),
                    0.1F + r.nextFloat() * 0.14F, 44 + r.nextInt(12),
                    Course.BOMB, Fade.NONE, Mode.CUBE, null, 0, 0);
        }
    }

    /** Deepslate chips thrown outward on both sides of the forward line at each
     *  rank offset (a fraction of halfWidth), plus a few low settling chips. */
    public static void chips(Vec3 at, Vec3 forward, float halfWidth, float[] ranks, int n) {
        RandomSource r = rnd();
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        for (int seg = -1; seg <= 1; seg += 2) {
            for (float f : ranks) {
                Vec3 form = at.add(side.scale(seg * f * halfWidth)).add(forward.scale((r.nextDouble() - 0.5) * 0.7));
                for (int i = 0; i < n; i++) {
                    double v = 0.03 + r.nextDouble() * 0.06, off = (r.nextDouble() - 0.5) * 0.16;
                    spawn("deepslate_chip", form.add(forward.scale(off)).add(0, 0.15 + r.nextDouble() * 0.5, 0),
                            side.scale(seg * v).add(forward.scale(off * 0.3)).add(0, 0.09 + r.nextDouble() * 0.1, 0),
                            0.09F + r.nextFloat() * 0.06F, 18 + r.nextInt(8), Course.BOMB, Fade.NONE,
                            Mode.BILLBOARD, null, -1, 0);
                }
                for (int i = 0; i < 2; i++) {
                    spawn("deepslate_chip", form.add((r.nextDouble() - 0.5) * 0.4, 0.05, (r.nextDouble() - 0.5) * 0.4),
                            new Vec3(0, 0.01, 0), 0.08F + r.nextFloat() * 0.05F, 14, Course.BOMB, Fade.NONE,
                            Mode.BILLBOARD, null, -1, 0);
                }
            }
        }
    }
}
