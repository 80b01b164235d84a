package com.bk.arts.vfx.flight;

import com.bk.arts.config.ArtConfig;
import com.bk.arts.vfx.client.VfxDraw;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client particle emitters for moving spell projectiles:
 *  - {@link #launchFlash} — one-shot burst at the muzzle when the spell starts,
 *  - {@link #trail} — the body-following emitter, {@code dir} = travel direction,
 *  - {@link #satellites} — companion flames/motes orbiting the body,
 *  - {@link #holyLaunch} — the holy school's launch burst.
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
    private Flight() {}

    /** Sprite sets registered through {@link #sprites}, keyed by family name. */
    static final Map<String, SpriteSet> SPRITES = new HashMap<>();

    /**
     * Per-spell size multiplier (from FlightSpec.size()), set by each emitter and
     * applied inside {@link #spawn} so every layer scales uniformly. 1f = normal.
     */
    static float SIZE = 1f;

    /** When true, {@link #spawn} drops about half of all births at random. */
    public static BooleanSupplier halved = () -> false;

    /**
     * Emission density: below 1, every fourth birth is still built and returned but not
     * added to the particle engine.
     */
    static float emissionDensity = 1f;
    private static int emissionOrdinal;

    private static final float WAKE_BLADE = 2.12f;

    /** Width jitter of the wake (fraction). */
    private static final float WAKE_SIZE_VAR = 0.3f;

    private static final float SPEW_OVER_TRAIL = 1.2f;

    private static final int FAN_COUNT = 20;
    private static final float WAKE_FIRE_FLAME = 0.11f;

    /** Registers the sprite set of a particle family. */
    public static void sprites(String family, SpriteSet set) {
        SPRITES.put(family, set);
    }

    static RandomSource rnd() {
        return Minecraft.getInstance().level.random;
    }

    static ClientLevel level() {
        return Minecraft.getInstance().level;
    }

    /** Random size factor in [0.85, 1.15). */
    static float vary() {
        return 0.85f + rnd().nextFloat() * 0.3f;
    }

    /** Wake mote size per school. */
    static float wakeMote(School s) {
        return switch (s) {
            case FIRE, DEATH -> 0.17f;
            case FROST, GLINT, WIND, STARS, FRENZY, VELVET -> 0.12f;
            case HOLY -> 0.13f;
            case GRAVITY, VOID, BASALT -> 0.13f;
            case DARK -> 0.14f;
            case POISON, ROT -> 0.12f;
            case BLOOD -> 0.1f;
            case LIGHTNING -> 0.182f;
        };
    }

    /** Wake width from a blade half-width, with a random jitter of ±{@link #WAKE_SIZE_VAR}. */
    static float wakeWidth(float half, RandomSource r) {
        return 2 * 2.12f * half * SPEW_OVER_TRAIL * (1 + WAKE_SIZE_VAR * (2 * r.nextFloat() - 1));
    }

    /** `<fam>` → `<fam>_big` for big tiers when such a sprite set exists; glint_trail is never split. */
    static String art(String family, FlightSpec.Tier t) {
        return (t.big && !family.equals("glint_trail") && SPRITES.containsKey(family + "_big"))
                ? family + "_big" : family;
    }

    /** Picks the fire family for fire spells, the glint family otherwise. */
    static String fam(FlightSpec fs, String glintFam, String fireFam) {
        return fs.isFire() ? fireFam : glintFam;
    }

    /** Maps a fire family to the spell's school: death uses its own set, fire keeps the family,
     * other schools take their prefixed sprite when registered, else the matching glint role. */
    static String fire(FlightSpec fs, String fam) {
        if (fs.school() == School.DEATH) {
            return (fam.contains("smoke") || fam.contains("crack") || fam.contains("afterglow"))
                    ? "death_smoke" : (fam.contains("ember") || fam.contains("ray")) ? "death_filament" : "death_flame";
        }
        if (fs.school() == School.FIRE) return fam;
        String own = fs.school().art.prefix + "_" + fam;
        if (SPRITES.containsKey(own)) return own;
        // no school sprite: fall back to the glint role of the same weight
        String r = switch (fam) {
            case "fire_flame" -> "trail";
            case "fire_ray", "fire_lick" -> "ray";
            case "fire_ring24", "fire_ring", "fire_tring24" -> "ring";
            case "fire_ember", "fire_twinkle" -> "twinkle";
            case "fire_smoke" -> "cloud";
            case "fire_flare" -> "flare";
            case "fire_afterglow", "fire_lava", "fire_crack" -> "afterglow";
            default -> "spew";
        };
        return g(fs, r);
    }

    /** Particle family for a glint role in the spell's school: fire, death and wind have fixed
     * sets, other schools their prefixed sprite when registered, else the glint set
     * (crystal_chip for chips). */
    static String g(FlightSpec fs, String role) {
        if (fs.school() == School.FIRE) {
            return switch (role) {
                case "flare" -> "fire_flare";
                case "chip", "twinkle" -> "fire_ember";
                case "trail" -> "fire_flame";
                case "ray" -> "fire_ray";
                case "ring" -> "fire_ring24";
                case "cloud", "afterglow" -> "fire_smoke";
                default -> "flight_fire_spew";
            };
        }
        if (fs.school() == School.DEATH) {
            // flame/smoke/filament — the school's own sets
            return switch (role) {
                case "chip", "twinkle", "ray" -> "death_filament";
                case "cloud", "afterglow", "ring" -> "death_smoke";
                default -> "death_flame";
            };
        }
        if (fs.school() == School.WIND) {
            // the school's own sets: puffs, wisps, clouds
            return switch (role) {
                case "chip" -> "wind_puff";
                case "trail", "ray", "streak" -> "wind_wisp";
                case "cloud", "flare", "ring", "afterglow" -> "wind_cloud";
                default -> "wind_puff";
            };
        }
        // schools with their own sprite for the role
        String own = fs.school().art.prefix + "_" + role;
        if (SPRITES.containsKey(own)) return own;
        // everything else uses the shared sets: crystal chips, glint motes
        return role.equals("chip") ? "crystal_chip" : "glint_" + role;
    }

    /** Billboard birth with course, fade and delay. */
    static FlightParticle spawn(String family, Vec3 pos, Vec3 vel, float size, int lifetime,
                                FlightParticle.Course course, FlightParticle.Fade fade, int stagger) {
        return spawn(family, pos, vel, size, lifetime, course, fade,
                FlightParticle.Mode.BILLBOARD, null, 0, stagger);
    }

    /** Plain billboard birth: no course, no fade, no delay. */
    static FlightParticle spawn(String family, Vec3 pos, Vec3 vel, float size, int lifetime) {
        return spawn(family, pos, vel, size, lifetime,
                FlightParticle.Course.NONE, FlightParticle.Fade.NONE, FlightParticle.Mode.BILLBOARD, null, 0, 0);
    }

    /** Oriented, motionless birth along {@code toEye}. Rings and casts fade late, everything
     * else does not fade. */
    static FlightParticle oriented(String family, Vec3 pos, Vec3 toEye, float size,
                                   FlightParticle.Mode mode, int life, int stagger) {
        boolean crisp = family.contains("ring") || family.contains("cast");
        return spawn(family, pos, Vec3.ZERO, size, life, FlightParticle.Course.NONE,
                crisp ? FlightParticle.Fade.LATE : FlightParticle.Fade.NONE, mode, toEye, 0, stagger);
    }

    /** The full birth: size, life, course, fade, orientation mode and delay. */
    static FlightParticle spawn(String family, Vec3 pos, Vec3 vel, float size, int lifetime, FlightParticle.Course course,
                                FlightParticle.Fade fade, FlightParticle.Mode mode, Vec3 toEye,
                                int frameLife, int stagger) {
        if (ArtConfig.disableParticles()) return null;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        SpriteSet sprites = SPRITES.get(family);
        if (level == null || sprites == null || lifetime <= 0) return null;
        // nothing beyond 64 blocks from the camera
        if (pos.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 64 * 64) return null;
        // halved mode drops about half of the births at random
        if (halved.getAsBoolean() && rnd().nextBoolean()) return null;

        FlightParticle p = new FlightParticle(level, sprites, FlightParticles.FRAMES.getOrDefault(family, 1),
                pos, vel, size * SIZE, lifetime, course, fade, mode, toEye, frameLife, stagger);
        // below full density every fourth birth is not shown
        if (emissionDensity >= 1f || (++emissionOrdinal & 3) != 0) {
            mc.particleEngine.add(p);
        }
        return p;
    }

    /** Orthonormal frame along a travel direction; {@link #side} points across it. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 dir) {
            Vec3 ex = dir.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * Floor height under a point via {@link VfxDraw#surfaceUnder}, sampled from 0.2 above it;
     * null when there is none.
     */
    static Double floorUnder(Vec3 at) {
        Float f = VfxDraw.surfaceUnder(level(), at.x, at.y + 0.2, at.z);
        return f == null ? null : (double) f;
    }

    /** True when the point is within 0.6 of the floor below it. */
    static boolean onFloor(Vec3 at) {
        Double f = floorUnder(at);
        return f != null && Math.abs(at.y - f) < 0.6;
    }

    /** Moves a point onto the floor below it (+lift); no floor keeps its height. */
    static Vec3 onGround(Vec3 at, double lift) {
        Double f = floorUnder(at);
        return new Vec3(at.x, (f != null ? f : at.y) + lift, at.z);
    }

    /** One-shot flash at the muzzle when the spell launches. */
    public static void launchFlash(FlightSpec fs, Vec3 at, Vec3 dir) {
        SIZE = fs.size();
        if (fs.isHoly()) {
            holyLaunch(fs, at, dir);
            return;
        }
        FlightSpec.Tier t = fs.tier();
        float sc = fs.burstScale() * 0.7f;
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();

        if (fs.isFire()) {
            // cast ring, a flare and a few forward flames
            oriented(fire(fs, "fire_cast"), at, dir, 2.2f * sc, FlightParticle.Mode.FLAT, 16, 0);
            spawn(fire(fs, "fire_flare"), at, Vec3.ZERO, 1.1f * sc, 8);
            int flames = Math.round(6 * t.n);
            for (int i = 0; i < flames; i++) {
                double a = r.nextDouble() * Math.PI * 2, d = 0.02 + r.nextDouble() * 0.04;
                spawn(fire(fs, "fire_flame"), at, fr.ex.scale(0.05 + r.nextDouble() * 0.06)
                                .add(fr.side(a, d)), (0.3f + fs.L() * 0.05f) * vary(), 12,
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            return;
        }
        if (fs.school().art == School.Art.LIGHTNING) {
            // a crackle just ahead of the muzzle
            upright("lightning_crackle", at.add(fr.ex.scale(0.3)), 0.7f * sc, 0.5f, 0.5f,
                    r.nextBoolean(), 5, 0);
            // plus a few forward sparks
            int arcs = Math.round(5 * t.n);
            for (int i = 0; i < arcs; i++) {
                double a = r.nextDouble() * Math.PI * 2, d = 0.02 + r.nextDouble() * 0.04;
                spawn("lightning_spark", at, fr.ex.scale(0.08 + r.nextDouble() * 0.06)
                                .add(fr.side(a, d)), 0.2f * vary(), 8,
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            return;
        }
        // flare, twinkle and a forward spew cone
        spawn(g(fs, "flare"), at, Vec3.ZERO, 1.1f * sc, 8);
        spawn(g(fs, "twinkle"), at, Vec3.ZERO, 0.5f * sc, 12);
        int n = Math.round(5 * t.n);
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2, d = 0.02 + r.nextDouble() * 0.03;
            Vec3 v = fr.ex.scale(0.05 + r.nextDouble() * 0.05).add(fr.side(a, d));
            float s = (0.24f + fs.L() * 0.05f);
            spawn(art(g(fs, "spew"), t), at, v, s, 12);
        }
    }

    /**
     * Companion flames and motes orbiting the body across its travel direction.
     */
    public static void satellites(FlightSpec fs, Vec3 at, Vec3 dir, Vec3 vel, int tick, int n, float L, double radius, double spin) {
        SIZE = fs.size();
        if (n <= 0) return;
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            double a = tick * spin + i * Math.PI * 2 / n;
            Vec3 p = at.add(fr.side(a, radius));
            String sat = fs.isFire() ? "fire_flame" : g(fs, "trail");
            if ((tick + i) % 2 == 0) {
                spawn(sat, p, vel.scale(0.3), (0.2f + L * 0.05f) * vary(), 8,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            }
            if ((tick + i) % 4 == 0) {
                spawn(fs.isFire() ? "fire_twinkle" : g(fs, "twinkle"), p.add(fr.side(a + 0.3, 0.15)),
                        vel.scale(0.2).add(0, 0.004, 0), 0.22f * vary(), 8 + r.nextInt(4),
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            }
        }
    }

    /** Trail emitter for a body without motion to follow. */
    public static void trail(FlightSpec fs, List<Vec3> hist, Vec3 dir, boolean sat, int tick, int k) {
        SIZE = fs.size();
        trail(fs, hist, dir, Vec3.ZERO, sat, tick, k);
    }

    /**
     * Body-following emitter: scatters the school's trail layer along the recent positions
     * {@code hist}, in the frame of the travel direction {@code dir}; {@code sat} thins it to
     * one birth per call.
     */
    public static void trail(FlightSpec fs, List<Vec3> hist, Vec3 dir, Vec3 motion, boolean sat, int tick, int k) {
        SIZE = fs.size();
        if (hist.size() < 2) return;
        FlightSpec.Tier t = fs.tier();
        RandomSource r = rnd();
        int n = sat ? 1 : Math.max(1, Math.round(fs.trail() * t.n * (fs.isFire() ? 3f : 1f)));
        Frame fr = Frame.along(dir);
        for (int m = 0; m < n; m++) {
            if ((tick * 3 + m * 7 + k) % 4 >= (sat ? 1 : 2)) continue;
            // pick a history segment, biased toward its start
            int i = (int) Math.floor(Math.pow(r.nextDouble(), 1.6) * Math.max(1, hist.size() - 1));
            Vec3 p0 = hist.get(Math.min(i, hist.size() - 1));
            Vec3 p1 = hist.get(Math.min(i + 1, hist.size() - 1));
            Vec3 at = p0.add(p1.subtract(p0).scale(r.nextDouble()));
            double a = r.nextDouble() * Math.PI * 2, d = fs.rw() * 0.35;
            Vec3 side = fr.side(a, 1);
            if (fs.isFire()) {
                // two interleaved flame bands turning on a golden-angle spiral
                double turn = (tick * 2 + m) * 2.39996 + k;
                boolean upper = (tick + m) % 2 == 0;
                Vec3 side2 = fr.side(turn, 1);
                double rs = d * (upper ? 1.15 : 0.7);
                double back = (upper ? 0.12 : 0.02) * fs.L();
                spawn(fire(fs, "fire_flame"), at.add(side2.scale(rs)).subtract(fr.ex.scale(back)),
                        motion.scale(0.9).add(side2.scale(0.02 + r.nextDouble() * 0.015)).add(0, 0.008, 0),
                        (0.28f + fs.L() * 0.06f) * (upper ? 1.1f : 0.9f) * (0.9f + r.nextFloat() * 0.2f), 24,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (t.big) {
                    spawn(fire(fs, "flight_fire_spew"), at.add(side.scale(d)),
                            motion.scale(0.9).add(side.scale(0.004)).add(0, 0.004, 0),
                            (0.3f + fs.L() * 0.08f) * (0.7f + 0.3f * t.s) * 1.3f * vary(), 28,
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
            } else if (fs.school().art == School.Art.GRAVITY) {
                spawn(g(fs, "trail"), at.add(side.scale(d * 2.2)),
                        motion.scale(0.9).subtract(side.scale(0.02)).add(0, -0.002, 0),
                        (0.3f + fs.L() * 0.07f) * (0.7f + 0.3f * t.s) * vary(), 16,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (m == 0 && tick % 2 == 0) {
                    spawn(g(fs, "twinkle"), at.add(side.scale(d * 3)),
                            motion.scale(0.7).subtract(side.scale(0.03)), (0.36f + fs.L() * 0.08f) * vary(), 12,
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
            } else if (fs.school().art == School.Art.DARK) {
                if (m == 0) {
                    spawn("dark_soul", at.add(side.scale(d * 1.2)),
                            motion.scale(0.8).add(side.scale(0.008)).add(0, 0.006, 0),
                            (0.29f + fs.L() * 0.06f) * (0.7f + 0.3f * t.s) * vary(), 32,
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
                if (m == 0 && tick % 5 == 2) {
                    spawn("dark_eye", at.add(side.scale(d * 2.6)), motion.scale(0.55).add(0, 0.002, 0),
                            (0.24f + fs.L() * 0.05f) * vary(), 24,
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
                if (m == 0 && tick % 3 == 1) {
                    spawn(g(fs, "cloud"), at.add(side.scale(d * 1.5)), motion.scale(0.6).add(0, 0.004, 0),
                            (0.5f + fs.L() * 0.1f) * vary(), 18,
                            FlightParticle.Course.CLOUD, FlightParticle.Fade.LATE, 0);
                }
            } else if (fs.school().art == School.Art.LIGHTNING) {
                if (m == 0) {
                    spawn("lightning_spark", at.add(side.scale(d * 1.4)),
                            motion.scale(0.35).add(side.scale(0.015)), (0.24f + fs.L() * 0.05f) * vary(),
                            5 + r.nextInt(3), FlightParticle.Course.TRAIL, FlightParticle.Fade.NONE, 0);
                    if (tick % 3 == 0) {
                        oriented("lightning_crackle", at.subtract(fr.ex.scale(fs.bodyL() * 0.15)), fr.ex,
                                (0.35f + fs.L() * 0.1f) * vary(), FlightParticle.Mode.CROSS, 4, 0);
                    }
                }
                if (m == 0 && tick % 3 == 0) {
                    spawn(g(fs, "twinkle"), at.add(side.scale(d * 2)), side.scale(0.004), 0.16f * vary(), 10,
                            FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                }
            } else if (fs.school().art == School.Art.BLOOD) {
                double turn = (tick * 2 + m) * 2.39996 + k;
                Vec3 side2 = fr.side(turn, 1);
                spawn("blood_flame", at.add(side2.scale(d * 1.1)).subtract(fr.ex.scale(0.06 * fs.L())),
                        motion.scale(0.88).add(side2.scale(0.015)).add(0, 0.01, 0),
                        (0.26f + fs.L() * 0.06f) * vary(), 20,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                if (m == 0 && tick % 2 == 1) {
                    spawn(g(fs, "trail"), at.add(side.scale(d)), motion.scale(0.3).add(side.scale(0.01)),
                            (0.26f + fs.L() * 0.07f) * vary(), 18,
                            FlightParticle.Course.CHIP, FlightParticle.Fade.NONE, 0);
                }
            } else if (fs.school().art == School.Art.ROT) {
                if (m == 0 && tick % 2 == 0) {
                    spawn("rot_butterfly", at.add(side.scale(d * 1.3)),
                            motion.scale(0.5).add(side.scale(0.01)).add(0, 0.008, 0),
                            (0.3f + fs.L() * 0.06f) * vary(), 36 + r.nextInt(10),
                            FlightParticle.Course.FLUTTER, FlightParticle.Fade.LATE, 0);
                } else {
                    spawn(g(fs, "trail"), at.add(side.scale(d)), side.scale(0.006).add(0, 0.003, 0),
                            (0.4f + fs.L() * 0.12f) * (0.6f + 0.4f * t.s), 22);
                }
            } else if (fs.isHoly()) {
                spawn(m % 3 == 0 ? "holy_mote" : "holy_dust", at.add(side.scale(d)),
                        side.scale(0.004).add(0, 0.006, 0),
                        (m % 3 == 0 ? 0.3f + fs.L() * 0.08f : 0.22f + fs.L() * 0.05f) * (0.7f + 0.3f * t.s)
                                * vary(), 26, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                if (t == FlightSpec.Tier.HUGE && m == 0 && tick % 2 == 0) {
                    spawn("holy_leaf10", at.add(side.scale(d * 1.5)),
                            new Vec3((r.nextDouble() - 0.5) * 0.015, -0.01 - r.nextDouble() * 0.008,
                                    (r.nextDouble() - 0.5) * 0.015), 0.13f * vary(), 30,
                            FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 0);
                }
            } else {
                float small = t == FlightSpec.Tier.SMALL && fs.school().art == School.Art.GLINT ? 0.7f : 1f;
                spawn(g(fs, "trail"), at.add(side.scale(d)), side.scale(0.006).add(0, 0.003, 0),
                        (0.45f + fs.L() * 0.14f) * (0.6f + 0.4f * t.s) * small, 24 + r.nextInt(16));
            }
        }
        // fire: a growing ring at the head of the history every fourth tick
        if (fs.isFire() && !sat && tick % 4 == 0) {
            FlightParticle ring = oriented(fire(fs, "fire_tring24"), hist.get(0), dir, 1.35f * fs.bodyL(),
                    FlightParticle.Mode.FLAT, 18, 0);
            if (ring != null) {
                ring.grow(0.3f);
            }
        }
        // an occasional twinkle somewhere along the history
        if (tick % 9 == k * 4 % 9 && hist.size() > 4) {
            Vec3 at = hist.get(2 + r.nextInt(hist.size() - 3));
            spawn(fs.isHoly() ? "holy_twinkle" : fam(fs, g(fs, "twinkle"), "fire_twinkle"), at,
                    new Vec3(0, 0.002, 0), (0.34f + fs.L() * 0.12f) * t.s, 12);
        }
    }

}
