package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-side particle effects for flying arts: dissolving, slashes, lightning strikes and contacts.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
    // ===================== RESOURCES =====================

    /** Sprite sets by particle family. */
    static final Map<String, SpriteSet> SPRITES = new HashMap<>();

    /** Size factor shared by the particles spawned next. */
    static float SIZE = 1.0F;

    // ===================== GEOMETRY =====================

    /** Orthonormal frame with ex along the travel direction. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        /** Builds a frame along dir; a zero direction falls back to +X. */
        static Frame along(Vec3 dir) {
            Vec3 ex = dir.lengthSqr() < 1.0E-8 ? new Vec3(1, 0, 0) : dir.normalize();
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        /** Offset at angle a and radius r in the plane across ex. */
        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    // ===================== DISSOLVE =====================

    /**
     * Breaks the art up into particles drifting forward along its crescent outline, then adds a flare
     * and a few clouds.
     */
    public static void dissolve(FlightSpec sp, Vec3 at, Vec3 dir) {
        SIZE = sp.size();
        RandomSource r = rnd();
        Frame fr0 = Frame.along(dir);
        double c = Math.cos(sp.tilt()), s = Math.sin(sp.tilt());
        Vec3 ex = fr0.ex, ey = fr0.ey.scale(c).add(fr0.ez.scale(s)), ez = fr0.ey.scale(-s).add(fr0.ez.scale(c));
        // outline in 32 units per body length, bent by the figure's curve
        float cv = sp.figure().curve <= 0 ? 1.0F : sp.figure().curve;
        float u = sp.bodyL() / 32.0F;
        int cols = 28;
        for (int k = 0; k < cols; k++) {
            float v = (k + 0.5F) / cols * 2 - 1;
            float q = (float) Math.sqrt(Math.max(0, 1 - v * v));
            float xf = 29 - 20 * cv + 20 * cv * q;
            float depth = (2 + 6 * q) * cv;
            for (int m = 0; m < 2; m++) {
                float x = xf - depth * (0.2F + 0.6F * m) - 16;
                float z = v * 14;
                Vec3 p = at.add(ex.scale(x * u)).add(ez.scale(z * u))
                        .add(ey.scale((r.nextDouble() - 0.5) * 0.06));
                Vec3 vel = ex.scale(0.04 + r.nextDouble() * 0.04).add(ez.scale(v * 0.012))
                        .add(ey.scale((r.nextDouble() - 0.5) * 0.01)).add(0, 0.004, 0);
                boolean twinkle = (k + m) % 3 == 0;
                if (sp.isHoly()) spawn(twinkle ? "holy_twinkle" : "holy_dust", p, vel,
                        (twinkle ? 0.34F : 0.26F) * vary(), 14 + r.nextInt(8), Course.TRAIL, Fade.LATE, r.nextInt(3));
                else spawn(twinkle ? g(sp, "twinkle") : g(sp, "trail"), p, vel,
                        (twinkle ? 0.36F : 0.3F) * vary(), 14 + r.nextInt(8), Course.TRAIL, Fade.LATE, r.nextInt(3));
            }
        }
        spawn(sp.isHoly() ? "holy_flare" : art(g(sp, "flare"), sp.tier()), at, Vec3.ZERO,
                1.2F * sp.burstScale(), 8, Course.NONE, Fade.LATE, 0);
        for (int m = 0; m < 4; m++) {
            Vec3 p = at.add(ez.scale((r.nextDouble() - 0.5) * 24 * u))
                    .add(ex.scale(-0.2));
            spawn(sp.isHoly() ? "holy_glow" : g(sp, "cloud"), p,
                    ex.scale(0.01).add(0, 0.006, 0), 0.7F * vary(), 14, Course.CLOUD, Fade.EARLY, r.nextInt(3));
        }
    }

    // ===================== SLASH CURVE =====================

    static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * Slash particles per school prefix: family, share of the rate, size, carry of the swing velocity,
     * drag, rise, gravity.
     */
    static final Map<String, Object[][]> SLASH_PARTS = new HashMap<>();
    static final List<Script> unused;

    static {
        SLASH_PARTS.put("fire", new Object[][]{
                {"flight_fire_spew", 1.1F, 0.42F, 0.50F, 0.90F, 0.002F, 0.000F},
                {"fire_flame", 0.6F, 0.26F, 0.50F, 0.92F, 0.003F, 0.000F},
                {"fire_ember", 0.4F, 0.09F, 0.60F, 0.93F, 0.005F, 0.001F},
                {"fire_smoke", 0.12F, 0.45F, 0.30F, 0.90F, 0.003F, 0.000F}});
        SLASH_PARTS.put("blood", new Object[][]{
                {"blood_spew", 0.9F, 0.21F, 0.60F, 0.92F, 0.000F, 0.012F},
                {"blood_flame", 0.6F, 0.32F, 0.45F, 0.90F, 0.003F, 0.000F},
                {"blood_trail", 0.6F, 0.13F, 0.70F, 0.94F, 0.000F, 0.015F},
                {"blood_cloud", 0.12F, 0.46F, 0.30F, 0.90F, 0.003F, 0.000F}});
        SLASH_PARTS.put("frost", new Object[][]{
                {"frost_flake", 0.9F, 0.20F, 0.55F, 0.93F, 0.001F, 0.003F},
                {"frost_spew", 0.5F, 0.26F, 0.50F, 0.90F, 0.002F, 0.000F},
                {"frost_cloud", 0.15F, 0.50F, 0.30F, 0.90F, 0.003F, 0.000F}});
        SLASH_PARTS.put("lightning", new Object[][]{
                {"lightning_spark", 1.15F, 0.36F, 0.18F, 0.80F, 0.002F, 0.000F},
                {"lightning_twinkle", 0.18F, 0.18F, 0.10F, 0.90F, 0.002F, 0.000F}});
        SLASH_PARTS.put("holyg", new Object[][]{
                {"holy_mote", 0.9F, 0.28F, 0.50F, 0.90F, 0.003F, 0.000F},
                {"holy_dust", 0.8F, 0.20F, 0.55F, 0.92F, 0.004F, 0.000F},
                {"holy_twinkle", 0.25F, 0.30F, 0.40F, 0.90F, 0.003F, 0.000F}});
        SLASH_PARTS.put("glint", new Object[][]{
                {"glint_spew", 0.9F, 0.26F, 0.50F, 0.90F, 0.002F, 0.000F},
                {"glint_twinkle", 0.4F, 0.28F, 0.45F, 0.90F, 0.002F, 0.000F},
                {"crystal_chip", 0.3F, 0.14F, 0.60F, 0.93F, 0.000F, 0.010F}});
        SLASH_PARTS.put("dark", new Object[][]{
                {"dark_soul", 0.3F, 0.34F, 0.40F, 0.90F, 0.004F, 0.000F},
                {"dark_trail", 0.7F, 0.30F, 0.50F, 0.90F, 0.002F, 0.000F},
                {"dark_cloud", 0.4F, 0.50F, 0.35F, 0.90F, 0.003F, 0.000F}});
        SLASH_PARTS.put("poison", new Object[][]{
                {"poison_spew", 0.8F, 0.26F, 0.50F, 0.90F, 0.002F, 0.000F},
                {"poison_trail", 0.6F, 0.22F, 0.55F, 0.92F, 0.002F, 0.000F},
                {"poison_cloud", 0.25F, 0.50F, 0.30F, 0.90F, 0.003F, 0.000F}});
        SLASH_PARTS.put("rot", new Object[][]{
                {"rot_butterfly", 0.25F, 0.30F, 0.40F, 0.90F, 0.004F, 0.000F},
                {"rot_spew", 0.7F, 0.26F, 0.50F, 0.90F, 0.002F, 0.000F},
                {"rot_trail", 0.5F, 0.22F, 0.55F, 0.92F, 0.002F, 0.000F}});
        SLASH_PARTS.put("gravity", new Object[][]{
                {"gravity_trail", 0.8F, 0.28F, 0.50F, 0.90F, 0.000F, 0.000F},
                {"gravity_twinkle", 0.5F, 0.34F, 0.50F, 0.90F, 0.002F, 0.000F},
                {"gravity_cloud", 0.3F, 0.50F, 0.35F, 0.90F, 0.003F, 0.000F}});
        unused = new ArrayList<>();
    }

    public interface Script {
        /**
         * Advances one tick; returns whether the script keeps running.
         */
        boolean tick();
    }

    /**
     * Slash arc around a pivot in the horizontal plane: a first swing over the given ticks and, unless
     * single, a second reversed swing from tick 14 at a higher rate.
     */
    public static final class Slash implements Script {
        final FlightSpec sp;
        final Vec3 pivot, fwd, side;
        final float sweep, reach, scale;
        final int ticks, rate;
        final boolean single;
        int t;

        public Slash(FlightSpec sp, Vec3 pivot, Vec3 fwd, float sweep, float reach, int ticks, int rate, float scale, boolean single) {
            this.sp = sp;
            this.pivot = pivot;
            Vec3 f = new Vec3(fwd.x, 0, fwd.z);
            this.fwd = f.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : f.normalize();
            this.side = new Vec3(-this.fwd.z, 0, this.fwd.x);
            this.sweep = sweep;
            this.reach = reach;
            this.ticks = Math.max(1, ticks);
            this.rate = rate;
            this.scale = scale;
            this.single = single;
        }

        /**
         * Point on the given swing's arc at progress q and radius r; the two swings run in opposite
         * directions with different tilt and height.
         */
        private Vec3 point(int swing, double q, double r) {
            double a0 = swing == 0 ? -sweep / 2 : sweep / 2, dir = swing == 0 ? 1 : -1;
            double tilt = swing == 0 ? 0.35 : -0.5, drop = swing == 0 ? 0.2 : -0.1;
            double a = a0 + dir * sweep * q;
            return pivot.add(fwd.scale(Math.cos(a) * r)).add(side.scale(Math.sin(a) * r))
                    .add(0, Math.sin(a) * r * tilt + drop * r, 0);
        }

        @Override
        public boolean tick() {
            SIZE = sp.size();
            int last = single ? ticks : 14 + ticks + 2;
            if (t >= last) return false;
            int swing = t < ticks ? 0 : (!single && t >= 14 ? 1 : -1);
            if (swing < 0) {
                t++;
                return true;
            }   // pause between the swings
            RandomSource r = rnd();
            int n0 = swing == 0 ? ticks : ticks + 2;
            double k = swing == 0 ? (t + 0.5) / ticks : (t - 14 + 0.5) / (ticks + 2);
            double kPrev = k - 1.0 / n0;
            String tw = sp.isHoly() ? "holy_twinkle" : g(sp, "twinkle");
            // leading edge: 10 twinkles along the radius at the current progress
            for (int m = 0; m < 10; m++) {
                double rr = 0.4 + (reach - 0.4) * (m + 0.5) / 10;
                spawn(tw, point(swing, k, rr), Vec3.ZERO, 0.16F, 3);
            }
            // school particles thrown along the arc swept this tick; the second swing is denser
            Object[][] parts = SLASH_PARTS.getOrDefault(sp.school().art.prefix, SLASH_PARTS.get("glint"));
            float mul2 = swing == 0 ? 1.0F : 1.4F;
            for (Object[] part : parts) {
                String fam = (String) part[0];
                if (!SPRITES.containsKey(fam)) continue;
                float share = (Float) part[1], size = (Float) part[2], carry = (Float) part[3];
                float drag = (Float) part[4], rise = (Float) part[5], gravity = (Float) part[6];
                for (double n = rate * share * mul2; n > 0; n--) {
                    if (r.nextDouble() >= n) continue;
                    double q = kPrev + (k - kPrev) * r.nextDouble();
                    double rr = 0.4 + (reach - 0.4) * r.nextDouble();
                    Vec3 at = point(swing, q, rr);
                    Vec3 was = point(swing, q - (k - kPrev), rr);
                    Vec3 vel = at.subtract(was).scale(carry)
                            .add((r.nextDouble() - 0.5) * 0.01, rise + (r.nextDouble() - 0.5) * 0.004,
                                    (r.nextDouble() - 0.5) * 0.01);
                    FlightParticle p = spawn(fam, at, vel, size * scale * (0.7F + r.nextFloat() * 0.6F),
                            10 + r.nextInt(6), Course.THROWN, Fade.LATE, r.nextDouble() < 0.2 ? 1 : 0);
                    if (p != null) p.thrown(drag, gravity);
                }
            }
            t++;
            return true;
        }
    }

    // ===================== LIGHTNING STRIKE =====================

    /**
     * Lightning strike: staggered bolts and an impact flash, crackles, on the floor a scorch mark with
     * rings and sparks, then sparks, twinkles and a little cloud around the point.
     */
    public static void lightningStrike(FlightSpec sp, Vec3 at, Vec3 dir) {
        SIZE = sp.size();
        FlightSpec.Tier tr = sp.tier();
        float s = sp.burstScale();
        RandomSource r = rnd();
        boolean floor = onFloor(at);
        Vec3 g = floor ? onGround(at, 0.02) : at;
        Frame fr = Frame.along(UP);
        boolean left = r.nextBoolean();
        float H = 3.0F + 1.75F * s;
        upright("lightning_bolt_wide", g, H * 0.95F, 0.26F, 0.98F, left, 3, 0);
        upright("lightning_bolt", g, H, 0.26F, 0.98F, left, 6, 1);
        // a later, mirrored bolt slightly off center
        upright("lightning_bolt_plain", g.add(fr.side(r.nextDouble() * Math.PI * 2, 0.2 * s)),
                H * 0.8F, 0.26F, 0.98F, !left, 4, 4);
        upright("lightning_impact", g, 1.5F * s, 0.49F, 0.9F, r.nextBoolean(), 7, 0);
        oriented("lightning_crackle", at.add(0, 0.25, 0), dir, 0.7F * s, Mode.CROSS, 4, 7);
        oriented("lightning_crackle", at.add(0, 0.15, 0), dir, 0.45F * s, Mode.CROSS, 3, 11);
        if (floor) {
            // scorch mark and fire rings on the ground
            spawn("lightning_fire_crack", onGround(at, 0.03), Vec3.ZERO, 2.6F * s, 44, Course.NONE, Fade.EARLY, Mode.FLAT, UP, 8, 1);
            oriented("lightning_fire_ring24", onGround(at, 0.04), UP, 2.4F * s, Mode.FLAT, 14, 2);
            oriented("lightning_fire_ring24", onGround(at, 0.04), UP, 1.5F * s, Mode.FLAT, 12, 5);
            // sparks scattered in a ring around the impact
            for (int m = 0; m < 6; m++) {
                double a = r.nextDouble() * Math.PI * 2, rr = (0.9 + r.nextDouble() * 0.4) * s;
                spawn("lightning_spark", g.add(Math.cos(a) * rr, 0.1 + r.nextDouble() * 0.3, Math.sin(a) * rr),
                        Vec3.ZERO, (0.24F + 0.06F * s) * vary(), 4 + r.nextInt(3), Course.NONE, Fade.NONE, 3 + r.nextInt(8));
            }
        }
        // sparks bursting upward and outward, more for higher tiers
        for (int m = 0; m < Math.round(10 * tr.n); m++) {
            double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * 1.3;
            double v = (0.1 + r.nextDouble() * 0.12) * s;
            spawn("lightning_spark", at.add(0, 0.3, 0),
                    new Vec3(Math.cos(a) * Math.cos(e) * v, Math.sin(e) * v, Math.sin(a) * Math.cos(e) * v),
                    (0.22F + 0.06F * s) * vary(), 9 + r.nextInt(4), Course.FIREBALL, Fade.LATE, r.nextInt(3));
        }
        // still sparks around the point, appearing with random delays
        for (int m = 0; m < 5; m++)
            spawn("lightning_spark", at.add(fr.side(r.nextDouble() * Math.PI * 2, (0.3 + r.nextDouble() * 0.9) * s))
                            .add(0, r.nextDouble() * 1.4 * s, 0), Vec3.ZERO, (0.28F + 0.08F * s) * vary(), 4 + r.nextInt(3),
                    Course.NONE, Fade.NONE, 2 + r.nextInt(8));
        // twinkles around the point (per school), and a little cloud
        for (int m = 0; m < 4; m++)
            spawn(g(sp, "twinkle"),
                    at.add(fr.side(r.nextDouble() * Math.PI * 2, (0.3 + r.nextDouble() * 0.8) * s))
                            .add(0, r.nextDouble() * 1.2 * s, 0), new Vec3(0, 0.006, 0),
                    0.18F * vary(), 14, Course.NONE, Fade.LATE, 2 + r.nextInt(6));
        for (int m = 0; m < 2; m++)
            spawn(g(sp, "cloud"), at.add(fr.side(r.nextDouble() * Math.PI * 2, 0.4 * s)).add(0, 0.2, 0),
                    new Vec3(0, 0.004, 0), 0.5F * vary(), 14, Course.CLOUD, Fade.EARLY, 1 + r.nextInt(3));
    }

    /**
     * Spawns an upright sprite standing on foot, anchored at (au, av) of the sprite and optionally
     * mirrored.
     */
    static FlightParticle upright(String family, Vec3 foot, float size, float au, float av,
                                  boolean mirror, int life, int delay) {
        FlightParticle p = spawn(family, foot, Vec3.ZERO, size, life, Course.NONE, Fade.NONE, Mode.UPRIGHT, null, 0, delay);
        if (p != null) p.anchor(au, av, mirror);
        return p;
    }

    /**
     * Direction into the block face found near at, probing along dir, then down, then up; the
     * normalized dir if nothing is hit, or dir itself without a level, player or direction.
     */
    static Vec3 surface(Vec3 at, Vec3 dir) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || dir.lengthSqr() < 1.0E-6) return dir;
        Vec3 d = dir.normalize();
        for (Vec3 probe : new Vec3[]{d, new Vec3(0, -1, 0), new Vec3(0, 1, 0)}) {
            BlockHitResult hit = mc.level.clip(new ClipContext(at.subtract(probe.scale(0.6)),
                    at.add(probe.scale(0.9)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            if (hit.getType() == HitResult.Type.BLOCK) {
                Direction face = hit.getDirection();
                return new Vec3(-face.getStepX(), -face.getStepY(), -face.getStepZ());
            }
        }
        return d;
    }

    /**
     * Random velocity of speed about v, mostly across the frame and slightly backwards along ex.
     */
    static Vec3 sideways(Frame fr, RandomSource r, double v) {
        double a = r.nextDouble() * 2 * Math.PI, e = (r.nextDouble() - 0.5) * 0.8;
        return fr.ey.scale(Math.cos(a) * Math.cos(e) * v).add(fr.ez.scale(Math.sin(a) * Math.cos(e) * v))
                .add(fr.ex.scale(-(0.15 + 0.55 * Math.abs(Math.sin(e))) * v));
    }

    // ===================== LANDING =====================

    /**
     * Lightning contact: a crackle, a ring and a few sparks thrown sideways at the point.
     */
    private static void lightningContact(FlightSpec sp, Vec3 at, Vec3 dir) {
        float s = Math.max(0.25F, Math.min(0.8F, sp.bodyL() * 0.45F));
        oriented("lightning_crackle", at, dir, s, Mode.CROSS, 4, 0);
        oriented("lightning_ring", at, dir, s * 1.6F, Mode.FLAT, 7, 1);
        Frame fr = Frame.along(dir);
        for (int i = 0; i < 6; i++)
            spawn("lightning_spark", at, sideways(fr, rnd(), 0.05 + rnd().nextDouble() * 0.05),
                    0.2F * vary(), 5 + rnd().nextInt(4), Course.TRAIL, Fade.LATE, i % 2);
    }

    public static void landing(FlightSpec sp, Vec3 at, Vec3 dir, boolean small) {
        landing(sp, at, dir, small, 0);
    }

}
