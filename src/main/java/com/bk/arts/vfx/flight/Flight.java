package com.bk.arts.vfx.flight;

import static com.bk.arts.vfx.flight.FlightParticle.Course.CHIP;
import static com.bk.arts.vfx.flight.FlightParticle.Course.NONE;
import static com.bk.arts.vfx.flight.FlightParticle.Course.SMOKE;
import static com.bk.arts.vfx.flight.FlightParticle.Fade.EARLY;
import static com.bk.arts.vfx.flight.FlightParticle.Fade.LATE;
import static com.bk.arts.vfx.flight.FlightParticle.Mode.CUBE;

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
import com.bk.arts.vfx.flight.FlightParticle.Course;
import com.bk.arts.vfx.flight.FlightParticle.Fade;
import com.bk.arts.vfx.flight.FlightParticle.Mode;
import java.util.ArrayList;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import com.bk.arts.vfx.flight.FlightSpec.Tier;
import com.bk.arts.vfx.flight.School.Art;
import java.util.Iterator;

/**
 * Client particle emitters for moving spell projectiles:
 *  - {@link #launchFlash} — one-shot burst at the muzzle when the spell starts,
 *  - {@link #trail} — the body-following emitter, {@code dir} = travel direction,
 *  - {@link #satellites} — companion flames/motes orbiting the body,
 *  - {@link #holyLaunch} — the holy school's launch burst.
 *
 * <p>Client-side particle effects for flying arts: dissolving, slashes, lightning strikes and contacts.
 *
 * <p>The design of the flight layer: which effect to use where, and the timeline of each part of a flight.
 *
 * <p>Entry point for particle Flights: hand glows, embers, pillars, hand bursts, fan spews and school spews,
 * all emitted through {@link FlightParticle}.
 *
 * <p>Client-side flight visual effects: the holy launch, landing and burst
 * effects, and the persistent tick-driven {@link Beam}.
 *
 * <p><b>Client-only.</b>
 */
@OnlyIn(Dist.CLIENT)
public final class Flight {
    /**
     * Static holder only; every effect is a static emitter or a Script instance ticked elsewhere.
     */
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
    /**
     * Counts births only while emissionDensity is below 1, because the density check
     * short-circuits otherwise; its low two bits decide which birth of every four is withheld.
     */
    private static int emissionOrdinal;

    /**
     * WAKE_BLADE and SPEW_OVER_TRAIL are multiplied together in wakeWidth: 2 × 2.12 × 1.2 = 5.088
     * times the half-width before the jitter.
     */
    private static final float WAKE_BLADE = 2.12f;

    /** Width jitter of the wake (fraction). */
    private static final float WAKE_SIZE_VAR = 0.3f;

    private static final float SPEW_OVER_TRAIL = 1.2f;

    /**
     * Scaled in fanSpew by max(0.6, L), so a fan always has at least round(20 × 0.6) = 12
     * fragments.
     */
    private static final int FAN_COUNT = 20;
    /**
     * Half-width used for fire flames in the fan: 5.088 × 0.11 ≈ 0.56 before the ±30% jitter.
     */
    private static final float WAKE_FIRE_FLAME = 0.11f;

    /** Registers the sprite set of a particle family. */
    public static void sprites(String family, SpriteSet set) {
        // Registering a family again replaces the earlier set. A family never registered makes
        // every spawn of it return null, and art, fire, g and stormTick test containsKey here to
        // choose between a school's own set and the shared one, so registration has to happen
        // before the first emission.
        SPRITES.put(family, set);
    }

    /**
     * Valid only while a client level is loaded: the level is dereferenced here without the null
     * check that spawn makes.
     */
    static RandomSource rnd() {
        return Minecraft.getInstance().level.random;
    }

    static ClientLevel level() {
        // May be null between worlds; spawn tests for it, while floorUnder passes it on as it is.
        return Minecraft.getInstance().level;
    }

    /** Random size factor in [0.85, 1.15). */
    static float vary() {
        // nextFloat lies in [0, 1), so the factor is 0.85 plus [0, 0.3).
        return 0.85f + rnd().nextFloat() * 0.3f;
    }

    /** Wake mote size per school. */
    static float wakeMote(School s) {
        // The switch has no default, so it must stay exhaustive over School; a new school needs a
        // size here.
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
        // Worked: half 0.17 gives 0.17 × 5.088 ≈ 0.865, then × (1 ± 0.3), so about 0.61 to 1.12.
        return 2 * WAKE_BLADE * half * SPEW_OVER_TRAIL * (1 + WAKE_SIZE_VAR * (2 * r.nextFloat() - 1));
    }

    /** `<fam>` → `<fam>_big` for big tiers when such a sprite set exists; glint_trail is never split. */
    static String art(String family, FlightSpec.Tier t) {
        // The _big split needs both a big tier and a registered "<family>_big" set; otherwise the
        // family comes back unchanged, so a missing big set falls back instead of spawning
        // nothing.
        return (t.big && !family.equals("glint_trail") && SPRITES.containsKey(family + "_big"))
                ? family + "_big" : family;
    }

    /** Picks the fire family for fire spells, the glint family otherwise. */
    static String fam(FlightSpec fs, String glintFam, String fireFam) {
        // Chooses between the two families the caller gives; no registry lookup here.
        return fs.isFire() ? fireFam : glintFam;
    }

    /** Maps a fire family to the spell's school: death uses its own set, fire keeps the family,
     * other schools take their prefixed sprite when registered, else the matching glint role. */
    static String fire(FlightSpec fs, String fam) {
        // Death is tested first and routes by substring: any family naming smoke, crack or
        // afterglow becomes death_smoke, ember or ray becomes death_filament, everything else
        // death_flame.
        if (fs.school() == School.DEATH) {
            return (fam.contains("smoke") || fam.contains("crack") || fam.contains("afterglow"))
                    ? "death_smoke" : (fam.contains("ember") || fam.contains("ray")) ? "death_filament" : "death_flame";
        }
        // Fire keeps the exact family asked for, including families with no glint mapping below,
        // such as fire_cast.
        if (fs.school() == School.FIRE) return fam;
        // A school's own set is named "<prefix>_<family>" and wins whenever it is registered.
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
        // Resolved through g, so a school sprite for the role, or else the shared glint set, still
        // applies.
        return g(fs, r);
    }

    /** Particle family for a glint role in the spell's school: fire, death and wind have fixed
     * sets, other schools their prefixed sprite when registered, else the glint set
     * (crystal_chip for chips). */
    static String g(FlightSpec fs, String role) {
        // Fire, death and wind never consult SPRITES here; their fixed families must be registered
        // for these births to show.
        if (fs.school() == School.FIRE) {
            return switch (role) {
                case "flare" -> "fire_flare";
                case "chip", "twinkle" -> "fire_ember";
                case "trail" -> "fire_flame";
                case "ray" -> "fire_ray";
                case "ring" -> "fire_ring24";
                case "cloud", "afterglow" -> "fire_smoke";
                // Every role not listed, "spew" included, maps to the fire spew.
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
        // The prefixed set is preferred over the shared glint set whenever it is registered.
        if (SPRITES.containsKey(own)) return own;
        // everything else uses the shared sets: crystal chips, glint motes
        return role.equals("chip") ? "crystal_chip" : "glint_" + role;
    }

    /** Billboard birth with course, fade and delay. */
    static FlightParticle spawn(String family, Vec3 pos, Vec3 vel, float size, int lifetime,
                                FlightParticle.Course course, FlightParticle.Fade fade, int stagger) {
        // Delegates with toEye null and frameLife 0.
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
        // A substring test: any family whose name contains "ring" or "cast" (fire_ring24,
        // holy_cast, lightning_fire_ring24 and so on) fades late.
        boolean crisp = family.contains("ring") || family.contains("cast");
        // Velocity is always zero; a caller that wants an oriented particle to move sets its speed
        // on the returned particle afterwards, as Beam does.
        return spawn(family, pos, Vec3.ZERO, size, life, FlightParticle.Course.NONE,
                crisp ? FlightParticle.Fade.LATE : FlightParticle.Fade.NONE, mode, toEye, 0, stagger);
    }

    /** The full birth: size, life, course, fade, orientation mode and delay. */
    static FlightParticle spawn(String family, Vec3 pos, Vec3 vel, float size, int lifetime, FlightParticle.Course course,
                                FlightParticle.Fade fade, FlightParticle.Mode mode, Vec3 toEye,
                                int frameLife, int stagger) {
        // Every null return below means nothing was created; callers that configure the returned
        // particle must test for null.
        if (ArtConfig.disableParticles()) return null;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        SpriteSet sprites = SPRITES.get(family);
        // A lifetime of 0 or less spawns nothing, so a computed life such as Math.round(14 × af)
        // that rounds to 0 drops the birth without notice.
        if (level == null || sprites == null || lifetime <= 0) return null;
        // nothing beyond 64 blocks from the camera
        if (pos.distanceToSqr(mc.gameRenderer.getMainCamera().getPosition()) > 64 * 64) return null;
        // halved mode drops about half of the births at random
        if (halved.getAsBoolean() && rnd().nextBoolean()) return null;

        // Size is multiplied here by the global SIZE, so whichever emitter set it last applies:
        // 0.5 with SIZE 1.5 becomes 0.75. Families absent from FlightParticles.FRAMES get one
        // frame. Births beyond 64 blocks from the camera were culled above by comparing squared
        // distance with 64 × 64 = 4096.
        FlightParticle p = new FlightParticle(level, sprites, FlightParticles.FRAMES.getOrDefault(family, 1),
                pos, vel, size * SIZE, lifetime, course, fade, mode, toEye, frameLife, stagger);
        // below full density every fourth birth is not shown
        if (emissionDensity >= 1f || (++emissionOrdinal & 3) != 0) {
            // A withheld birth is still built and returned, so calls such as grow, thrown, pool or
            // bind on it succeed even though it never enters the particle engine.
            mc.particleEngine.add(p);
        }
        // A non-null return does not mean the particle is visible; see the density check above.
        return p;
    }

    /** Orthonormal frame along a travel direction; {@link #side} points across it. */
    record Frame(Vec3 ex, Vec3 ey, Vec3 ez) {
        static Frame along(Vec3 dir) {
            // A near-zero direction falls back to +x, so callers may pass Vec3.ZERO.
            Vec3 ex = dir.lengthSqr() < 1e-8 ? new Vec3(1, 0, 0) : dir.normalize();
            // For near-vertical travel (|y| > 0.95) the cross product with world up would be
            // almost zero, so +z serves as the reference instead.
            Vec3 up = Math.abs(ex.y) > 0.95 ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 ez = ex.cross(up).normalize();
            // ex and ez are unit vectors and perpendicular, so ey needs no normalizing; ex × ey =
            // ez, a right-handed frame.
            Vec3 ey = ez.cross(ex);
            return new Frame(ex, ey, ez);
        }

        /**
         * Offset of length r in the plane across ex: a = 0 points along ez, a = π/2 along ey.
         */
        Vec3 side(double a, double r) {
            return ey.scale(Math.sin(a) * r).add(ez.scale(Math.cos(a) * r));
        }
    }

    /**
     * World up, also passed as toEye to lay flat particles on the ground.
     */
    static final Vec3 UP = new Vec3(0, 1, 0);

    /**
     * Floor height under a point via {@link VfxDraw#surfaceUnder}, sampled from 0.2 above it;
     * null when there is none.
     */
    static Double floorUnder(Vec3 at) {
        Float f = VfxDraw.surfaceUnder(level(), at.x, at.y + 0.2, at.z);
        // A Float from VfxDraw is widened to double; a null passes straight through.
        return f == null ? null : (double) f;
    }

    /** True when the point is within 0.6 of the floor below it. */
    static boolean onFloor(Vec3 at) {
        Double f = floorUnder(at);
        // The test is symmetric, so a point up to 0.6 below the found floor also counts as on it.
        return f != null && Math.abs(at.y - f) < 0.6;
    }

    /** Moves a point onto the floor below it (+lift); no floor keeps its height. */
    static Vec3 onGround(Vec3 at, double lift) {
        Double f = floorUnder(at);
        // The lift is added even when no floor is found, giving at.y + lift in that case.
        return new Vec3(at.x, (f != null ? f : at.y) + lift, at.z);
    }

    /** One-shot flash at the muzzle when the spell launches. */
    public static void launchFlash(FlightSpec fs, Vec3 at, Vec3 dir) {
        // SIZE is global and set first, so the holy branch and every birth below use this spell's
        // size.
        SIZE = fs.size();
        if (fs.isHoly()) {
            holyLaunch(fs, at, dir);
            return;
        }
        FlightSpec.Tier t = fs.tier();
        // The launch is drawn at 70% of the spell's burst scale.
        float sc = fs.burstScale() * 0.7f;
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();

        if (fs.isFire()) {
            // cast ring, a flare and a few forward flames
            oriented(fire(fs, "fire_cast"), at, dir, 2.2f * sc, FlightParticle.Mode.FLAT, 16, 0);
            spawn(fire(fs, "fire_flare"), at, Vec3.ZERO, 1.1f * sc, 8);
            // Flame count scales with the tier factor: 6 × t.n rounded, e.g. t.n 1.5 gives 9.
            int flames = Math.round(6 * t.n);
            for (int i = 0; i < flames; i++) {
                double a = r.nextDouble() * Math.PI * 2, d = 0.02 + r.nextDouble() * 0.04;
                // Mostly forward (0.05 to 0.11 along ex) with a sideways spread of 0.02 to 0.06.
                spawn(fire(fs, "fire_flame"), at, fr.ex.scale(0.05 + r.nextDouble() * 0.06)
                                .add(fr.side(a, d)), (0.3f + fs.L() * 0.05f) * vary(), 12,
                        FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
            }
            return;
        }
        // Tested after fire, so a fire spell never takes the lightning branch.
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
            // Size here has no vary jitter, unlike the fire and lightning births.
            spawn(art(g(fs, "spew"), t), at, v, s, 12);
        }
    }

    /**
     * Companion flames and motes orbiting the body across its travel direction.
     */
    public static void satellites(FlightSpec fs, Vec3 at, Vec3 dir, Vec3 vel, int tick, int n, float L, double radius, double spin) {
        // Set before the count check, so SIZE changes even when n is 0 and nothing spawns.
        SIZE = fs.size();
        if (n <= 0) return;
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();
        for (int i = 0; i < n; i++) {
            // Satellites are spaced 2π/n apart and all advance by spin per tick, so they turn as a
            // rigid ring.
            double a = tick * spin + i * Math.PI * 2 / n;
            Vec3 p = at.add(fr.side(a, radius));
            String sat = fs.isFire() ? "fire_flame" : g(fs, "trail");
            // Each satellite emits a flame on alternate ticks and a twinkle every fourth tick;
            // adding i offsets the phase so neighbours alternate.
            if ((tick + i) % 2 == 0) {
                spawn(sat, p, vel.scale(0.3), (0.2f + L * 0.05f) * vary(), 8,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            }
            if ((tick + i) % 4 == 0) {
                // The twinkle sits 0.3 rad ahead of its satellite, 0.15 away from it, and drifts
                // slightly upward.
                spawn(fs.isFire() ? "fire_twinkle" : g(fs, "twinkle"), p.add(fr.side(a + 0.3, 0.15)),
                        vel.scale(0.2).add(0, 0.004, 0), 0.22f * vary(), 8 + r.nextInt(4),
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
            }
        }
    }

    /** Trail emitter for a body without motion to follow. */
    public static void trail(FlightSpec fs, List<Vec3> hist, Vec3 dir, boolean sat, int tick, int k) {
        // Set again inside the delegate; this overload only fixes motion at zero.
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
        // At least two positions are needed to form a segment.
        if (hist.size() < 2) return;
        FlightSpec.Tier t = fs.tier();
        RandomSource r = rnd();
        // sat forces a single birth; otherwise fs.trail() × the tier factor, tripled for fire,
        // never below 1.
        int n = sat ? 1 : Math.max(1, Math.round(fs.trail() * t.n * (fs.isFire() ? 3f : 1f)));
        Frame fr = Frame.along(dir);
        for (int m = 0; m < n; m++) {
            // Gate on tick, m and k: without sat two of every four (tick, m) combinations pass,
            // with sat one of four, thinning the trail to a half or a quarter in a pattern shifted
            // by k.
            if ((tick * 3 + m * 7 + k) % 4 >= (sat ? 1 : 2)) continue;
            // pick a history segment, biased toward its start
            int i = (int) Math.floor(Math.pow(r.nextDouble(), 1.6) * Math.max(1, hist.size() - 1));
            // The min clamps keep both indices in range, which matters when the history has only
            // two positions.
            Vec3 p0 = hist.get(Math.min(i, hist.size() - 1));
            Vec3 p1 = hist.get(Math.min(i + 1, hist.size() - 1));
            Vec3 at = p0.add(p1.subtract(p0).scale(r.nextDouble()));
            // Radial offset is 35% of fs.rw().
            double a = r.nextDouble() * Math.PI * 2, d = fs.rw() * 0.35;
            Vec3 side = fr.side(a, 1);
            if (fs.isFire()) {
                // two interleaved flame bands turning on a golden-angle spiral
                double turn = (tick * 2 + m) * 2.39996 + k;
                // Two alternating bands: the upper one sits farther out (1.15 × d) and farther
                // back (0.12 × L), the other closer in (0.7 × d) and nearer the sample point (0.02
                // × L).
                boolean upper = (tick + m) % 2 == 0;
                Vec3 side2 = fr.side(turn, 1);
                double rs = d * (upper ? 1.15 : 0.7);
                double back = (upper ? 0.12 : 0.02) * fs.L();
                spawn(fire(fs, "fire_flame"), at.add(side2.scale(rs)).subtract(fr.ex.scale(back)),
                        motion.scale(0.9).add(side2.scale(0.02 + r.nextDouble() * 0.015)).add(0, 0.008, 0),
                        (0.28f + fs.L() * 0.06f) * (upper ? 1.1f : 0.9f) * (0.9f + r.nextFloat() * 0.2f), 24,
                        FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                // Big tiers add a heavier spew next to each flame.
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
                // Only the first birth on even ticks, so at most one twinkle per two ticks.
                if (m == 0 && tick % 2 == 0) {
                    spawn(g(fs, "twinkle"), at.add(side.scale(d * 3)),
                            motion.scale(0.7).subtract(side.scale(0.03)), (0.36f + fs.L() * 0.08f) * vary(), 12,
                            FlightParticle.Course.TRAIL, FlightParticle.Fade.LATE, 0);
                }
            } else if (fs.school().art == School.Art.DARK) {
                // All dark extras key off m == 0 and differ by tick phase: a soul every tick, an
                // eye when tick % 5 == 2, a cloud when tick % 3 == 1.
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
                // One spark per tick however large n is, living 5 to 7 ticks without a fade.
                if (m == 0) {
                    spawn("lightning_spark", at.add(side.scale(d * 1.4)),
                            motion.scale(0.35).add(side.scale(0.015)), (0.24f + fs.L() * 0.05f) * vary(),
                            5 + r.nextInt(3), FlightParticle.Course.TRAIL, FlightParticle.Fade.NONE, 0);
                    // The crackle sits 15% of the body length behind the sample point.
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
                // The same golden-angle spiral as fire, with a single band.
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
                // On even ticks the first birth is a butterfly; every other birth falls through to
                // the plain trail.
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
                // Every third birth is a larger mote, the rest dust.
                spawn(m % 3 == 0 ? "holy_mote" : "holy_dust", at.add(side.scale(d)),
                        side.scale(0.004).add(0, 0.006, 0),
                        (m % 3 == 0 ? 0.3f + fs.L() * 0.08f : 0.22f + fs.L() * 0.05f) * (0.7f + 0.3f * t.s)
                                * vary(), 26, FlightParticle.Course.NONE, FlightParticle.Fade.LATE, 0);
                // Leaves appear only at the HUGE tier.
                if (t == FlightSpec.Tier.HUGE && m == 0 && tick % 2 == 0) {
                    spawn("holy_leaf10", at.add(side.scale(d * 1.5)),
                            new Vec3((r.nextDouble() - 0.5) * 0.015, -0.01 - r.nextDouble() * 0.008,
                                    (r.nextDouble() - 0.5) * 0.015), 0.13f * vary(), 30,
                            FlightParticle.Course.LEAF, FlightParticle.Fade.LATE, 0);
                }
            } else {
                // Small glint trails are shrunk to 70%.
                float small = t == FlightSpec.Tier.SMALL && fs.school().art == School.Art.GLINT ? 0.7f : 1f;
                spawn(g(fs, "trail"), at.add(side.scale(d)), side.scale(0.006).add(0, 0.003, 0),
                        (0.45f + fs.L() * 0.14f) * (0.6f + 0.4f * t.s) * small, 24 + r.nextInt(16));
            }
        }
        // fire: a growing ring at the head of the history every fourth tick
        if (fs.isFire() && !sat && tick % 4 == 0) {
            // Fire only, skipped with sat, every fourth tick, placed at hist.get(0), the first
            // entry of the history.
            FlightParticle ring = oriented(fire(fs, "fire_tring24"), hist.get(0), dir, 1.35f * fs.bodyL(),
                    FlightParticle.Mode.FLAT, 18, 0);
            // grow is applied only when the ring was created.
            if (ring != null) {
                ring.grow(0.3f);
            }
        }
        // an occasional twinkle somewhere along the history
        if (tick % 9 == k * 4 % 9 && hist.size() > 4) {
            // The twinkle fires when tick % 9 equals (4k) % 9, so k shifts its phase. The size > 4
            // guard makes the bound size − 3 at least 2, so the index runs from 2 to size − 2 and
            // skips both ends.
            Vec3 at = hist.get(2 + r.nextInt(hist.size() - 3));
            // Holy is tested first; fam then picks fire_twinkle for fire and the school twinkle
            // otherwise.
            spawn(fs.isHoly() ? "holy_twinkle" : fam(fs, g(fs, "twinkle"), "fire_twinkle"), at,
                    new Vec3(0, 0.002, 0), (0.34f + fs.L() * 0.12f) * t.s, 12);
        }
    }


    // ===================== RESOURCES =====================

    // ===================== GEOMETRY =====================

    // ===================== DISSOLVE =====================

    /**
     * Breaks the art up into particles drifting forward along its crescent outline, then adds a flare
     * and a few clouds.
     */
    public static void dissolve(FlightSpec sp, Vec3 at, Vec3 dir) {
        SIZE = sp.size();
        RandomSource r = rnd();
        Frame fr0 = Frame.along(dir);
        // The outline's frame is rolled about ex by the spell's tilt: ey and ez rotate, ex stays.
        double c = Math.cos(sp.tilt()), s = Math.sin(sp.tilt());
        Vec3 ex = fr0.ex, ey = fr0.ey.scale(c).add(fr0.ez.scale(s)), ez = fr0.ey.scale(-s).add(fr0.ez.scale(c));
        // outline in 32 units per body length, bent by the figure's curve
        float cv = sp.figure().curve <= 0 ? 1.0F : sp.figure().curve;
        // One outline unit is bodyL / 32, so the 32-unit grid spans one body length. A figure
        // curve of 0 or less is treated as 1.
        float u = sp.bodyL() / 32.0F;
        // 28 columns across the crescent, two births each: 56 births, then the flare and four
        // clouds.
        int cols = 28;
        for (int k = 0; k < cols; k++) {
            // v runs across the width through the column centres, from −0.964 to +0.964.
            float v = (k + 0.5F) / cols * 2 - 1;
            float q = (float) Math.sqrt(Math.max(0, 1 - v * v));
            // Worked with cv = 1: at the centre q ≈ 1 gives xf ≈ 29; at the outermost column q ≈
            // 0.27 gives xf ≈ 14.3, so the edges bend back.
            float xf = 29 - 20 * cv + 20 * cv * q;
            float depth = (2 + 6 * q) * cv;
            for (int m = 0; m < 2; m++) {
                // Two depths per column; at the centre with cv = 1 (depth 8) x is 11.4 and 6.6
                // units, the −16 shifting the outline back toward the body.
                float x = xf - depth * (0.2F + 0.6F * m) - 16;
                // z spans about ±13.5 units across the direction of travel.
                float z = v * 14;
                Vec3 p = at.add(ex.scale(x * u)).add(ez.scale(z * u))
                        .add(ey.scale((r.nextDouble() - 0.5) * 0.06));
                // Drift is mostly forward (0.04 to 0.08 along ex) plus a spread away from the
                // centre line in proportion to v.
                Vec3 vel = ex.scale(0.04 + r.nextDouble() * 0.04).add(ez.scale(v * 0.012))
                        .add(ey.scale((r.nextDouble() - 0.5) * 0.01)).add(0, 0.004, 0);
                // Every third (k + m) is a twinkle.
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
            // The four clouds spread ±12 units across and sit 0.2 blocks behind the point.
            Vec3 p = at.add(ez.scale((r.nextDouble() - 0.5) * 24 * u))
                    .add(ex.scale(-0.2));
            spawn(sp.isHoly() ? "holy_glow" : g(sp, "cloud"), p,
                    ex.scale(0.01).add(0, 0.006, 0), 0.7F * vary(), 14, Course.CLOUD, Fade.EARLY, r.nextInt(3));
        }
    }

    // ===================== SLASH CURVE =====================

    /**
     * Slash particles per school prefix: family, share of the rate, size, carry of the swing velocity,
     * drag, rise, gravity.
     */
    static final Map<String, Object[][]> SLASH_PARTS = new HashMap<>();
    static final List<Script> unused;

    static {
        // Row layout, read by index in Slash.tick: {family, share, size, carry, drag, rise,
        // gravity}. Every number must be a float literal, because the values are cast to Float
        // there.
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

    /**
     * Contract for the tick-driven effects in this class: returning false means the script has
     * finished.
     */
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
            // Only the horizontal part of fwd counts; a vertical or zero fwd falls back to +x, so
            // the arc always lies around the horizontal plane.
            this.fwd = f.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : f.normalize();
            // side is fwd turned a quarter turn in the horizontal plane.
            this.side = new Vec3(-this.fwd.z, 0, this.fwd.x);
            this.sweep = sweep;
            this.reach = reach;
            // At least one tick, so the progress divisions in tick never divide by zero.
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
            // Swing 0 sweeps from −sweep/2 to +sweep/2, swing 1 back from +sweep/2 to −sweep/2.
            double a0 = swing == 0 ? -sweep / 2 : sweep / 2, dir = swing == 0 ? 1 : -1;
            // Opposite tilts and different drops keep the two arcs on distinct planes.
            double tilt = swing == 0 ? 0.35 : -0.5, drop = swing == 0 ? 0.2 : -0.1;
            double a = a0 + dir * sweep * q;
            // Height rises with sin(a) · r · tilt plus drop · r, so each arc is inclined across
            // its sweep.
            return pivot.add(fwd.scale(Math.cos(a) * r)).add(side.scale(Math.sin(a) * r))
                    .add(0, Math.sin(a) * r * tilt + drop * r, 0);
        }

        @Override
        public boolean tick() {
            SIZE = sp.size();
            // Timeline with ticks = 8: first swing on ticks 0 to 7, a pause on 8 to 13, second
            // swing on 14 to 23 (ticks + 2 = 10 steps), finished at 24. A single slash ends after
            // ticks.
            int last = single ? ticks : 14 + ticks + 2;
            if (t >= last) return false;
            // swing −1 marks the pause, which only advances t.
            int swing = t < ticks ? 0 : (!single && t >= 14 ? 1 : -1);
            if (swing < 0) {
                t++;
                return true;
            }   // pause between the swings
            RandomSource r = rnd();
            int n0 = swing == 0 ? ticks : ticks + 2;
            // Progress is taken at the middle of the current step: t = 0 of 8 gives 0.0625.
            double k = swing == 0 ? (t + 0.5) / ticks : (t - 14 + 0.5) / (ticks + 2);
            // kPrev lies one step earlier, so [kPrev, k] is the stretch of arc swept this tick.
            double kPrev = k - 1.0 / n0;
            String tw = sp.isHoly() ? "holy_twinkle" : g(sp, "twinkle");
            // leading edge: 10 twinkles along the radius at the current progress
            for (int m = 0; m < 10; m++) {
                // Ten leading-edge twinkles from radius 0.4 out to reach, at tenth steps.
                double rr = 0.4 + (reach - 0.4) * (m + 0.5) / 10;
                spawn(tw, point(swing, k, rr), Vec3.ZERO, 0.16F, 3);
            }
            // school particles thrown along the arc swept this tick; the second swing is denser
            Object[][] parts = SLASH_PARTS.getOrDefault(sp.school().art.prefix, SLASH_PARTS.get("glint"));
            float mul2 = swing == 0 ? 1.0F : 1.4F;
            for (Object[] part : parts) {
                String fam = (String) part[0];
                // Rows whose family is not registered are skipped entirely.
                if (!SPRITES.containsKey(fam)) continue;
                float share = (Float) part[1], size = (Float) part[2], carry = (Float) part[3];
                float drag = (Float) part[4], rise = (Float) part[5], gravity = (Float) part[6];
                // The expected birth count equals rate × share × mul2: the whole part always
                // spawns, the fraction with that probability. E.g. 1.2 gives one birth plus a 20%
                // chance of a second.
                for (double n = rate * share * mul2; n > 0; n--) {
                    if (r.nextDouble() >= n) continue;
                    // Births are scattered over the arc swept this tick rather than bunched at the
                    // leading edge.
                    double q = kPrev + (k - kPrev) * r.nextDouble();
                    double rr = 0.4 + (reach - 0.4) * r.nextDouble();
                    Vec3 at = point(swing, q, rr);
                    // was is the same point one step earlier, so at − was is the arc's speed per
                    // tick, scaled by carry.
                    Vec3 was = point(swing, q - (k - kPrev), rr);
                    Vec3 vel = at.subtract(was).scale(carry)
                            .add((r.nextDouble() - 0.5) * 0.01, rise + (r.nextDouble() - 0.5) * 0.004,
                                    (r.nextDouble() - 0.5) * 0.01);
                    FlightParticle p = spawn(fam, at, vel, size * scale * (0.7F + r.nextFloat() * 0.6F),
                            10 + r.nextInt(6), Course.THROWN, Fade.LATE, r.nextDouble() < 0.2 ? 1 : 0);
                    // thrown is applied only to created particles.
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
        // On a floor hit the bolts stand 0.02 above the ground; otherwise at the raw point.
        Vec3 g = floor ? onGround(at, 0.02) : at;
        // A frame along UP, so side() offsets lie in the horizontal plane.
        Frame fr = Frame.along(UP);
        boolean left = r.nextBoolean();
        // Bolt height grows with burst scale: s = 1 gives 4.75.
        float H = 3.0F + 1.75F * s;
        // The wide and main bolts share a mirror flag at delays 0 and 1; the plain bolt takes the
        // opposite flag at delay 4.
        upright("lightning_bolt_wide", g, H * 0.95F, 0.26F, 0.98F, left, 3, 0);
        upright("lightning_bolt", g, H, 0.26F, 0.98F, left, 6, 1);
        // a later, mirrored bolt slightly off center
        upright("lightning_bolt_plain", g.add(fr.side(r.nextDouble() * Math.PI * 2, 0.2 * s)),
                H * 0.8F, 0.26F, 0.98F, !left, 4, 4);
        upright("lightning_impact", g, 1.5F * s, 0.49F, 0.9F, r.nextBoolean(), 7, 0);
        // The crackles come after the bolts, at delays 7 and 11.
        oriented("lightning_crackle", at.add(0, 0.25, 0), dir, 0.7F * s, Mode.CROSS, 4, 7);
        oriented("lightning_crackle", at.add(0, 0.15, 0), dir, 0.45F * s, Mode.CROSS, 3, 11);
        if (floor) {
            // scorch mark and fire rings on the ground
            spawn("lightning_fire_crack", onGround(at, 0.03), Vec3.ZERO, 2.6F * s, 44, Course.NONE, Fade.EARLY, Mode.FLAT, UP, 8, 1);
            oriented("lightning_fire_ring24", onGround(at, 0.04), UP, 2.4F * s, Mode.FLAT, 14, 2);
            oriented("lightning_fire_ring24", onGround(at, 0.04), UP, 1.5F * s, Mode.FLAT, 12, 5);
            // sparks scattered in a ring around the impact
            for (int m = 0; m < 6; m++) {
                // Sparks ring the impact at 0.9 to 1.3 × s out, appearing over delays 3 to 10.
                double a = r.nextDouble() * Math.PI * 2, rr = (0.9 + r.nextDouble() * 0.4) * s;
                spawn("lightning_spark", g.add(Math.cos(a) * rr, 0.1 + r.nextDouble() * 0.3, Math.sin(a) * rr),
                        Vec3.ZERO, (0.24F + 0.06F * s) * vary(), 4 + r.nextInt(3), Course.NONE, Fade.NONE, 3 + r.nextInt(8));
            }
        }
        // sparks bursting upward and outward, more for higher tiers
        for (int m = 0; m < Math.round(10 * tr.n); m++) {
            // Elevation up to 1.3 rad, from just above horizontal to steeply upward.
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
        // The anchor is set only when the particle was created.
        if (p != null) p.anchor(au, av, mirror);
        return p;
    }

    /**
     * Direction into the block face found near at, probing along dir, then down, then up; the
     * normalized dir if nothing is hit, or dir itself without a level, player or direction.
     */
    static Vec3 surface(Vec3 at, Vec3 dir) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level, a player or a usable direction, dir is returned as given, not
        // normalized.
        if (mc.level == null || mc.player == null || dir.lengthSqr() < 1.0E-6) return dir;
        Vec3 d = dir.normalize();
        // Probe order matters: along travel first, then down, then up; the first block hit wins.
        for (Vec3 probe : new Vec3[]{d, new Vec3(0, -1, 0), new Vec3(0, 1, 0)}) {
            // Each probe runs from 0.6 behind the point to 0.9 past it, so a point slightly inside
            // or short of a face still finds it.
            BlockHitResult hit = mc.level.clip(new ClipContext(at.subtract(probe.scale(0.6)),
                    at.add(probe.scale(0.9)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            if (hit.getType() == HitResult.Type.BLOCK) {
                Direction face = hit.getDirection();
                // The negated face normal points into the block.
                return new Vec3(-face.getStepX(), -face.getStepY(), -face.getStepZ());
            }
        }
        // Nothing hit: the normalized travel direction.
        return d;
    }

    /**
     * Random velocity of speed about v, mostly across the frame and slightly backwards along ex.
     */
    static Vec3 sideways(Frame fr, RandomSource r, double v) {
        // Elevation stays within ±0.4 rad of the ey/ez plane.
        double a = r.nextDouble() * 2 * Math.PI, e = (r.nextDouble() - 0.5) * 0.8;
        // The backward part runs from 0.15 v at e = 0 to about 0.36 v at |e| = 0.4.
        return fr.ey.scale(Math.cos(a) * Math.cos(e) * v).add(fr.ez.scale(Math.sin(a) * Math.cos(e) * v))
                .add(fr.ex.scale(-(0.15 + 0.55 * Math.abs(Math.sin(e))) * v));
    }

    // ===================== LANDING =====================

    /**
     * Lightning contact: a crackle, a ring and a few sparks thrown sideways at the point.
     */
    private static void lightningContact(FlightSpec sp, Vec3 at, Vec3 dir) {
        // Size follows the body, clamped to 0.25 to 0.8: bodyL 1 gives 0.45.
        float s = Math.max(0.25F, Math.min(0.8F, sp.bodyL() * 0.45F));
        oriented("lightning_crackle", at, dir, s, Mode.CROSS, 4, 0);
        oriented("lightning_ring", at, dir, s * 1.6F, Mode.FLAT, 7, 1);
        Frame fr = Frame.along(dir);
        // Every other spark is delayed one tick.
        for (int i = 0; i < 6; i++)
            spawn("lightning_spark", at, sideways(fr, rnd(), 0.05 + rnd().nextDouble() * 0.05),
                    0.2F * vary(), 5 + rnd().nextInt(4), Course.TRAIL, Fade.LATE, i % 2);
    }

    /**
     * Public entry with no held ring frame.
     */
    public static void landing(FlightSpec sp, Vec3 at, Vec3 dir, boolean small) {
        landing(sp, at, dir, small, 0);
    }


    // ===== Landing: end of a segment -> explosion effect per school / per tier =====

    /** A general landing: size by tier, body by school. small — a mid-air hit. */
    static void landing(FlightSpec sp, Vec3 at, Vec3 dir, boolean small, int ringFrameLife) {
        SIZE = sp.size();
        // orient by the surface that was hit rather than by the travel direction
        dir = surface(at, dir);
        // Done after surface, so the point moves 0.05 back out of the hit face.
        at = at.subtract(dir.scale(0.05));   // pull the point back slightly against the direction
        // Non-small fire and holy landings hand off completely, each with its own Aftermath; small
        // hits of those schools take the general path below.
        if (sp.isFire() && !small) { fireLanding(sp, at, dir, ringFrameLife); FlightFx.add(new Aftermath(sp, at, dir)); return; }
        if (sp.isHoly() && !small) { holyLanding(sp, at, dir); FlightFx.add(new Aftermath(sp, at, dir)); return; }
        // Lightning never reaches the general burst, and only its full strike schedules an
        // Aftermath.
        if (sp.school().art == Art.LIGHTNING) {
            if (small) lightningContact(sp, at, dir);   // mid-air hit: a small spark, not the full strike
            else { lightningStrike(sp, at, dir); FlightFx.add(new Aftermath(sp, at, dir)); }
            return;
        }
        // Small hits scale by the body (0.45 × bodyL), full landings by the burst scale.
        Tier tr = sp.tier(); float s = small ? sp.bodyL() * 0.45f : sp.burstScale(); float af = sp.afterOf();
        Frame fr = Frame.along(dir); RandomSource r = rnd();
        spawn(sp.isHoly() ? "holy_flare" : art(g(sp, "flare"), tr), at, Vec3.ZERO, (small ? 1f : 0.9f) * s, 6);
        // A small hit stops after this spew: no rings, no school extras, no Aftermath.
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
        // The school extras below add to, and do not replace, the rays, spew, chips and clouds
        // that follow.
        if (sp.school().art == Art.DARK) {
            // a flat rift: lying on the ground on a floor hit, facing the direction otherwise
            boolean fl = onFloor(at);
            // On a floor the rift lies flat facing UP, otherwise it faces dir.
            spawn("dark_rift", fl ? onGround(at, 0.03) : at, Vec3.ZERO, 2.6f * s, 26, Course.NONE, Fade.LATE, Mode.FLAT, fl ? UP : dir, 26, 0);
            // two smaller delayed rifts, shifted to the side
            for (int m = 0; m < 2; m++) {
                Vec3 tip = (fl ? onGround(at, 0.02) : at).add(fr.side(r.nextDouble() * Math.PI * 2, 0.5 * s));
                spawn("dark_rift", tip, Vec3.ZERO, 1.3f * s * vary(), 20, Course.NONE, Fade.LATE, Mode.FLAT, fl ? UP : dir, 20, 2 + r.nextInt(3));
            }
            // tendrils from the point of impact: outwards along the ground on a floor hit, sideways and back otherwise
            Vec3 root = fl ? onGround(at, 0.12) : at;
            // 4 + round(2 × tier factor) tendrils, e.g. 6 at factor 1.
            for (int m = 0; m < 4 + Math.round(2.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2;
                // Floor tendrils rise 0.12 to 0.47 above horizontal before normalizing; mid-air
                // tendrils lean 0.35 back against ex.
                Vec3 d = fl ? new Vec3(Math.cos(a), 0.12 + r.nextDouble() * 0.35, Math.sin(a)).normalize()
                                 : fr.side(a, 1.0).add(fr.ex.scale(-0.35)).normalize();
                float len = (1.5f + r.nextFloat() * 0.9f) * s;
                // Centred half a length out along d, so the cross sprite reaches from the root.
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
        // Blood uses the HUGE flare variant whatever the spell's tier.
        if (sp.school().art == Art.BLOOD) {
            // big flash of the burst
            spawn(art(g(sp, "flare"), Tier.HUGE), at, Vec3.ZERO, 2.4f * s, 7, Course.NONE, Fade.LATE, 0);
            // splashes thrown outwards, mostly back against the direction
            for (int m = 0; m < Math.round(18.0f * tr.n); m++) {
                double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.1) * 1.3, v = (0.12 + r.nextDouble() * 0.14) * s;
                // Only a backward ex component is kept (the abs), so splashes never fly forward
                // along dir.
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
                // Afterglow held flat on the ground for 60 ticks, starting 3 ticks late.
                spawn(g(sp, "afterglow"), onGround(at, 0.02), Vec3.ZERO, 3.2f * s, 60, Course.NONE, Fade.LATE, Mode.FLAT, UP, 60, 3);
                oriented(art(g(sp, "ring"), tr), onGround(at, 0.04), UP, 3.6f * s, Mode.FLAT, 14, 2);
            }
        }
        // Gravity also uses the HUGE flare, delayed one tick.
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
            // Elevation within ±0.45π; the backward lean grows with how far a ray tilts out of the
            // ey/ez plane.
            double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.5) * Math.PI * 0.9;
            // The lean reaches up to 0.9 along −ex before the direction is used as toEye.
            Vec3 d = fr.ex.scale(-Math.abs(Math.sin(e)) * 0.7 - r.nextDouble() * 0.2).add(fr.ey.scale(Math.cos(e) * Math.sin(a))).add(fr.ez.scale(Math.cos(e) * Math.cos(a)));
            oriented(g(sp, "ray"), at, d, (0.9f + r.nextFloat() * 0.5f) * s, Mode.CROSS, 8, r.nextInt(3));
        }
        // spew by tier; none for glint
        int burst = sp.school().art == Art.GLINT ? 0 : Math.round(sp.burst() * tr.n * 1.5f);
        // Glint gets no spew; other schools round(burst × tier factor × 1.5).
        for (int m = 0; m < burst; m++) {
            double v = (0.06 + r.nextDouble() * 0.09) * (0.6 + 0.4 * tr.s);
            // Life is Math.round(14 × af); an af below about 0.036 rounds to 0 and spawn skips the
            // birth.
            spawn(art(g(sp, "spew"), tr), at, sideways(fr, r, v), (0.42f + sp.L() * 0.1f) * tr.s, Math.round(14 * af));
        }
        // chips; shatter adds more of them, faster, larger and longer-lived
        int chips = Math.round(sp.burst() * tr.n / 2f) + sp.shatter();
        // Half the burst count plus shatter; with shatter above 0 chips move 1.6× faster, are 1.4×
        // larger and live 16 ticks instead of 10.
        for (int m = 0; m < chips; m++) {
            double a = r.nextDouble() * Math.PI * 2, v = (0.05 + r.nextDouble() * 0.06) * (sp.shatter() > 0 ? 1.6 : 1);
            spawn(g(sp, "chip"), at, fr.ex.scale(-Math.abs(Math.cos(a)) * v * 0.5).add(0, 0.05 + r.nextDouble() * 0.05, Math.sin(a) * v),
                    (0.2f + sp.L() * 0.04f) * (sp.shatter() > 0 ? 1.4f : 1f), sp.shatter() > 0 ? 16 : 10, Course.CHIP, Fade.NONE, 0);
        }
        // a sparkle at the point of impact
        spawn(art(g(sp, "twinkle"), tr), at, Vec3.ZERO, 0.7f * s, 16);
        // clouds behind the point of impact, count by body length and tier
        int clouds = Math.max(1, Math.round((1 + sp.L() * 0.8f) * (0.5f + 0.5f * tr.n)));
        // Cloud count max(1, round((1 + 0.8L)(0.5 + 0.5n))), e.g. L 1 and n 1 give 2. Cloud size
        // and drift are capped at s = 1.3.
        float cs2 = Math.min(s, 1.3f);
        for (int m = 0; m < clouds; m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = (0.15 + r.nextDouble() * 0.5) * s;
            Vec3 p = at.add(fr.ex.scale(-(0.1 + r.nextDouble() * 0.4) * s)).add(fr.side(a, rr));
            spawn(g(sp, "cloud"), p, fr.ex.scale(-0.004 * cs2).add(0, 0.003 + r.nextDouble() * 0.003, (r.nextDouble() - 0.5) * 0.004),
                    (0.7f + r.nextFloat() * 0.5f) * cs2, Math.round(22 * af), Course.CLOUD, Fade.EARLY, r.nextInt(3));
        }
        // afterglow, slightly behind the point
        spawn(g(sp, "afterglow"), at.add(dir.scale(-0.05 * s)), new Vec3(0, 0.001, 0), 2.2f * s, Math.round(20 * af), Course.NONE, Fade.EARLY, 0);
        // Reached only by full landings of schools other than fire, holy and lightning.
        FlightFx.add(new Aftermath(sp, at, dir));
    }

    /** Burst of fire at the given point, with no held ring frame. */
    public static void fireLanding(FlightSpec sp, Vec3 at, Vec3 dir) { fireLanding(sp, at, dir, 0); }

    /** Burst of fire; {@code ringFrameLife} is the frame life of the two flat rings, and a non-zero value doubles the flash. */
    private static void fireLanding(FlightSpec sp, Vec3 at, Vec3 dir, int ringFrameLife) {
        SIZE = sp.size();
        // Scale comes from L with a floor of 0.6, not from burstScale.
        Tier tr = sp.tier(); float s = Math.max(0.6f, sp.L());
        Frame fr = Frame.along(dir); RandomSource r = rnd();
        // flash at the center of the hit
        spawn(fire(sp, "fire_flare"), at, Vec3.ZERO, (ringFrameLife > 0 ? 2.2f : 1.1f) * s, 6);
        // two flat rings facing the direction, the second one delayed
        spawn(fire(sp, "fire_ring24"), at, Vec3.ZERO, 2.2f * s, 14, Course.NONE, Fade.LATE, Mode.FLAT, dir, ringFrameLife, 0);
        // Both rings use the held frame life, 0 from the public overload.
        spawn(fire(sp, "fire_ring24"), at, Vec3.ZERO, 1.5f * s, 14, Course.NONE, Fade.LATE, Mode.FLAT, dir, ringFrameLife, 3);
        // spew to the sides
        for (int m = 0; m < 3 * Math.round(sp.burst() * tr.n * 1.5f); m++) {
            // Counts are three times those of the general landing: 3 × round(burst × n × 1.5).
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
        // Count 3 × round((3 + 2n) × sm); a multiplier above 1 also enlarges every puff by 1.35.
        for (int m = 0; m < 3 * Math.round((3 + 2.0f * tr.n) * sm); m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = (0.2 + r.nextDouble() * 0.6) * s;
            spawn(fire(sp, "fire_smoke"), at.add(fr.ex.scale(-0.2 * s)).add(fr.side(a, rr)), new Vec3(0, 0.012 + r.nextDouble() * 0.008, 0),
                    0.98f * Math.min(s, 1.3f) * (sm > 1f ? 1.35f : 1f) * vary(), 15, Course.SMOKE, Fade.LATE, r.nextInt(3) + 2);
        }
        // on a floor hit: an optional lava pool and pillar, and cracks on the ground
        boolean floor = onFloor(at);
        if (floor) {
            Vec3 g = onGround(at, 0.02);
            // Pool and pillar need a floor hit and a configured value above 0; the pool's size is
            // sp.pool() itself, not scaled by s.
            if (sp.pool() > 0) spawn(fire(sp, "fire_lava"), onGround(at, 0.015), Vec3.ZERO, sp.pool(), 70, Course.NONE, Fade.LATE, Mode.FLAT, UP, 70, 2);
            // pillar does not set SIZE, so it keeps the size set at the top of this method.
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
        // Worked at heat 3 on a tip: 3 + 9 = 12 births, size 0.20 × 1.2 = 0.24, reach 0.09 + 0.15
        // = 0.24. Heat 1 gives the base size 0.20.
        float size = 0.20f * (1f + 0.10f * (heat - 1));
        double reach = 0.09 + 0.05 * heat;
        for (int m = 0; m < n; m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * reach;
            Vec3 p = at.add(fr.side(a, rr)).add(fr.ex.scale((r.nextDouble() - 0.5) * 0.10));
            // Velocity runs tangent to the ring (a + π/2) plus a rise, so the births swirl upward.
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
        // The public embers overload always uses fire_ember. For the flare below, nextInt needs a
        // positive bound, so heat must stay at 6 or less there: heat 2 gives a flare one call in
        // 5, heat 6 every call.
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

    /**
     * Does not set SIZE, so births take the size last set by another emitter. A null sp always
     * gives fire_ember.
     */
    private static void embers(FlightSpec sp, Vec3 at, int n, float s) {
        RandomSource r = rnd();
        for (int m = 0; m < n; m++) {
            // Spread within 0.5 s horizontally and 0.3 s upward, with starts staggered over 0 to 5
            // ticks.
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

    /**
     * Does not set SIZE. fill scales the counts, quick the lifetimes and the smoke delay, height
     * the speeds and the crack and ring sizes.
     */
    public static void pillar(Vec3 groundAt, float height, float fill, float quick) {
        RandomSource r = rnd();

        // COLUMN — tight straight eruption; upward speed scales with height.
        for (int m = 0; m < Math.round(16 * fill); m++) {
            double a = r.nextDouble() * Math.PI * 2, rr = r.nextDouble() * 0.25;
            // Speeds scale with height / 3.2: height 3.2 gives 0.22 to 0.42 per tick, height 1.6
            // half that.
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
        // Horizontal side axis; a vertical dir has no usable cross product with UP, so +x is used.
        Vec3 side = d0.cross(UP);
        if (side.lengthSqr() < 1.0e-6) side = new Vec3(1, 0, 0);
        side = side.normalize();
        // up completes the frame; it is unit since side and d0 are perpendicular unit vectors.
        Vec3 up = side.cross(d0).normalize();
        // Scale floor of 0.6, so n is at least round(20 × 0.6) = 12.
        float s = Math.max(0.6f, sp.L());
        boolean fire = sp.isFire();
        FlightSpec.Tier tr = sp.tier();
        // Occasional hand flare.
        if (r.nextInt(3) == 0) spawn(fire ? "fire_flare" : art(g(sp, "flare"), tr), at.add(d0.scale(0.3)), Vec3.ZERO, 0.7f * s, 5);
        int n = Math.round(FAN_COUNT * s);
        for (int m = 0; m < n; m++) {
            // Fan fragment: a random direction inside a wide, flat cone around forward.
            double az = (r.nextDouble() - 0.5) * 0.70;
            double el = (r.nextDouble() - 0.5) * 0.16;
            // The offsets are tan of the angles on the side and up axes, so after normalizing, az
            // of ±0.35 rad and el of ±0.08 rad are true angles from forward: a wide, flat fan.
            Vec3 d = d0.add(side.scale(Math.tan(az))).add(up.scale(Math.tan(el))).normalize();
            double v = 0.34 + r.nextDouble() * 0.26;
            Vec3 p = at.add(d.scale(0.20 + r.nextDouble() * 0.5));
            // Size derives from the school's wake mote: fire's 0.17 gives about 0.86, jittered
            // ±30%.
            float size = wakeWidth(wakeMote(sp.school()), r);
            if (fire) {
                boolean flame = m % 2 == 0;
                // Fire flames use the fixed 0.11 half-width instead, about 0.56.
                spawn(flame ? "fire_flame" : "flight_fire_spew", p, d.scale(v), flame ? wakeWidth(WAKE_FIRE_FLAME, r) : size,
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
        // Modes 6 to 9 are routed before the holy and fire checks.
        if (mode == 9) { RedmanesFlight.draw(at, dir); return; }
        if (mode == 7 || mode == 8) { FlamingStrikeFlight.draw(sp, at, dir, mode == 8); return; }
        if (mode == 6) { fanSpew(sp, at, dir); return; }
        // Holy takes every remaining mode, 5 included.
        if (sp.isHoly()) { holyBurst(sp, at, dir, mode); return; }
        float s = sp.L();
        Frame fr = Frame.along(dir);
        RandomSource r = rnd();
        // Non-fire schools use the school spew, with mode 5 as the catch-like form.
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
        // round(56 × s) fragments, alternating flame and spew.
        for (int m = 0; m < n; m++) {
            // pow(u, 0.8) pushes e slightly toward the rim of the 0.28 cone.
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
        // Scale is L with no floor, so an L that rounds 56 × L to 0 spawns no cone fragments.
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
            // Lifetime round(16 × af).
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
        // Leaves only at the HUGE tier; the count is 6 × the tier factor.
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
            // The same narrow forward cone as the other launches.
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
        // The ground point is computed for every mode, though the column and cone modes place
        // their births around at.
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
                // Three rings growing by 1.6 s each at delays 0, 3 and 6; each ring's six rays sit
                // at radius (1 + 0.8k) s with the same delay.
                oriented("holy_ring", g, UP, (2.0f + k*1.6f)*s, FlightParticle.Mode.FLAT, 18, k*3);
                for (int m = 0; m < 6; m++) {
                    // + k turns each ring's ray set by one radian.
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
            // Delays m / 3 in integer division: 0, 0, 0, 1, 1, 1, 2, 2.
            oriented("holy_ray", g.add(Math.cos(a)*1.2*s, 0.9, Math.sin(a)*1.2*s),
                    UP, 2.4f*s, FlightParticle.Mode.CROSS, 9, m/3);
        }
        for (int m = 0; m < Math.round(36*s); m++) {
            double a = r.nextDouble()*Math.PI*2;
            double rr = r.nextDouble()*0.6;
            double v = 0.12 + r.nextDouble()*0.1;
            // Upward speed 1.4 v, outward 0.35 v.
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
        /**
         * −1 until end() is called, then the tick of release.
         */
        public int ended = -1;

        // The beam ends itself if aim isn't refreshed for this many ticks.
        private static final int STALE_UPDATE_TICKS = 40;
        /**
         * Starts at 0, so a beam never aimed begins its fade at tick 40.
         */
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
            // Stamped with the current tick, which the staleness check compares against.
            lastUpdate = t;
        }

        public void end() {
            // Only the first call counts, so repeated calls do not push the fade back.
            if (ended < 0) ended = t;
        }

        /** Linear 0→1 length fraction over the first four ticks. */
        public float grow(float partial) {
            // t = 0 gives 0.25 and t = 3 reaches 1; partial is the fraction of a tick at render
            // time.
            return Math.min(1.0f, (t + partial + 1) / 4.0f);
        }

        /** 0..1 opacity fade across the 6 tick wind-down after release. */
        public float alpha(float partial) {
            // Reaches 0 six ticks after release, the tick on which tick() fires the landing and
            // stops.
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
            // A zero-length beam uses +x so the frame and births still have a direction.
            Vec3 dir = full < 1.0e-6 ? new Vec3(1, 0, 0) : axis.normalize();
            Frame fr = Frame.along(dir);

            // First tick: launch flash at the muzzle and a flare at the target.
            if (t == 0) {
                // Runs on tick 0 even if the beam was already ended, because the finish check
                // comes after.
                launchFlash(sp, from, dir);
                spawn(art(g(sp,"flare"),sp.tier()), to, Vec3.ZERO, 1.6f, 8);
            }
            // The finish is the fire landing for every school, through withFx(true).
            if (ended >= 0 && t - ended >= 6) {
                // Six ticks after release, finish with the fire landing.
                fireLanding(sp.withFx(true), to, dir);
                return false;
            }

            float grow = grow(0);
            // Effects follow the grown length, not the full distance.
            double L = full * grow;

            // A released beam emits nothing new while it fades; only t advances.
            if (ended < 0) {
                // 1. Muzzle ring — FLAT, perpendicular to the beam, pulsing with t.
                oriented(g(sp,"ring"), from.add(dir.scale(0.05)),
                        dir, (float) (width * 2.6 * (1 + 0.18 * Math.sin(t * 0.7))),
                        FlightParticle.Mode.FLAT, 3, 0);
                // Every fifth tick a ring launched forward along the beam.
                if (t % 5 == 0) {
                    FlightParticle ring = oriented(g(sp,"ring"), from, dir, 1.4f,
                            FlightParticle.Mode.FLAT, 8, 0);
                    // Oriented births are motionless, so the forward speed is set afterwards, and
                    // only when created.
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
                    // Impact effects start at t = 3, when grow reaches 1.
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

            // t advances last, so every phase test above sees the current tick.
            t++;
            return true;
        }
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
            // since is incremented first, so the first tick sees 1 and since == 6 falls on the
            // sixth tick.
            since++;
            float af = sp.afterOf();
            FlightSpec.Tier tr = sp.tier();
            float s = sp.burstScale();
            var r = rnd();
            // Lightning without the fire effect lives 15 ticks with a spark every third, then
            // ends.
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
                // since < 12 × af: af 1 keeps the ember phase alive on ticks 1 to 11.
                if (since < 12 * af) { alive = true;
                    if (since % 2 == 0) embers(sp, at, 3, s);
                }
                // the pool: a sustained, local fire field on the floor
                if (sp.afterburn() > 0 && since < sp.afterburn() && onFloor(at)) {
                    // The pool can outlast the ember phase; it keeps the script alive while since
                    // < afterburn and the point is on a floor.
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
                    // A small pillar every sixth tick while the pool burns.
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
            // false ends the script.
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
            // The opening flash runs before the length check, so even len 0 shows it.
            if (t == 0) {
                // opening flash at the source
                if (fire) oriented(fire(sp, "fire_cast"), from, aim, 1.6f * Math.max(0.8f, sp.L()),
                    Mode.FLAT, 16, 0);
                spawn(fire ? "fire_flare" : art(g(sp, "flare"), sp.tier()), from, Vec3.ZERO, 1f * sp.L(), 6);
            }
            if (t >= len) return false;
            // move bound particles along the live aim; dead ones and those past the target drop out
            double reach = to.subtract(from).length();
            // Each tick a particle's distance grows by its speed (index 4) and its position is
            // rebuilt from the current from, aim and frame, so re-aiming moves every bound
            // particle at once.
            for (Iterator<Object[]> it = bound.iterator(); it.hasNext();) {
                Object[] b = it.next();
                FlightParticle p = (FlightParticle) b[0];
                double d = (double) b[1] + (double) b[4];
                // A particle may run 0.5 past the target before it is released.
                if (!p.isAlive() || d > reach + 0.5) { it.remove(); continue; }
                b[1] = d;
                double a = (double) b[2], e = (double) b[3];
                // Position: d · cos e along the aim plus d · sin e across it, at the azimuth fixed
                // at birth.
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
                // For non-fire schools a flame pick becomes a ray, except a quarter of frost
                // picks, which become flakes: for frost 33.75% rays and 11.25% flakes.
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
                // Layout {particle, distance, azimuth, elevation, speed, ray}; the casts above
                // depend on it, Double for indices 1 to 4 and Boolean for 5.
                if (p != null) bound.add(new Object[]{p, start, a, e, v, ray});
            }
            // Every other tick, 2 to 8 blocks along the aim.
            if (t % 2 == 0) {
                // embers or sparkles along the stream
                if (fire) embers(from.add(aim.scale(2 + r.nextDouble() * 6)), 1, 0.6f);
                else spawn(g(sp, "twinkle"), from.add(aim.scale(2 + r.nextDouble() * 6)).add(fr.side(
                    r.nextDouble() * Math.PI * 2, r.nextDouble() * 0.5)), new Vec3(0, 0.01, 0), 0.34f * vary(), 12);
            }
            boolean floor = onFloor(to);
            // smoke or cloud rising at the target
            for (int m = 0; m < (fire ? 4 : 2); m++) {
                // Fire smoke sits 0.2 to 1.3 behind the target; other clouds 0.1 to 0.5 past it.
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
                    // The scorch happens once, at t == scorch, and only on a floor; the crack and
                    // lava lives run to the end of the jet plus 20 and 40 ticks.
                    Vec3 g = onGround(to, 0.02);
                    spawn(fire(sp, "fire_crack"), g, Vec3.ZERO, 2.2f * sp.L(), (len - t) + 20,
                        NONE, EARLY, Mode.FLAT, UP, 8, 0);
                    spawn(fire(sp, "fire_lava"), onGround(to, 0.015), Vec3.ZERO, 1.8f * sp.L(), (len - t) + 40,
                        NONE, LATE, Mode.FLAT, UP, (len - t) + 40, 2);
                }
                // Pillars start 7 ticks after the scorch; the non-fire rings below start on the
                // scorch tick itself.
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
        // 0.03 above at, so at is expected at ground height; there is no floor lookup here.
        Vec3 g0 = at.add(0, 0.03, 0);
        // a central crack with smaller ones around it
        spawn("stone_crack", g0, Vec3.ZERO, R * 1.3f, 40, NONE, LATE, Mode.FLAT, UP, 6, 0);
        for (int k = 0; k < 6; k++) {
            // Six cracks at 60° steps with up to 0.5 rad of jitter, 0.55 to 0.85 R out.
            double a = k * Math.PI * 2 / 6 + r.nextDouble() * 0.5, rr = R * (0.55 + r.nextDouble() * 0.3);
            spawn("stone_crack", g0.add(Math.cos(a) * rr, -0.005, Math.sin(a) * rr), Vec3.ZERO,
                R * (0.5f + r.nextFloat() * 0.25f), 34, NONE, LATE, Mode.FLAT, UP, 6, 1 + r.nextInt(3));
        }
        // two waves of rays shooting outward
        for (int w = 0; w < 2; w++) for (int k = 0; k < 8; k++) {
            // The second wave is turned 0.4 rad; delays 1 + 9w + k % 3 start it 9 ticks after the
            // first.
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
            // Cube chips get a random unit axis as toEye.
            spawn("deepslate_chip", at.add(0, 0.2, 0),
                new Vec3(Math.cos(a) * v, 0.15 + r.nextDouble() * 0.15, Math.sin(a) * v), 0.07f, 22,
                CHIP, LATE, CUBE, new Vec3(r.nextDouble() - 0.5, r.nextDouble() - 0.5, r.nextDouble() - 0.5).normalize(), -1, 0);
        }
    }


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
            // L × max(0.3, scale): a scale of 0.1 still gives 0.3 L.
            big = FlightSpec.of(sp.school(), sp.tier(), sp.L() * Math.max(0.3f, scale),
                sp.rw(), 0, 0.0f, sp.burst(), sp.rays());
        }

        /** Launch flash and landing at the field's centre, with the reach scaled by {@code mul}. */
        void burst(float mul) {
            // mul 1 reuses the prebuilt spec.
            FlightSpec b = (mul == 1) ? big : FlightSpec.of(sp.school(), sp.tier(),
                big.L() * mul, sp.rw(), 0, 0.0f, sp.burst(), sp.rays());
            launchFlash(b, at.add(0, 1, 0), UP);
            // launchFlash and landing reset SIZE to this spec's size for the rest of the tick.
            landing(b, at.add(0, 0.4, 0), UP, false);
            // The shatter uses the field's own spec and radius × mul.
            if (shatter) groundShatter(sp, at, radius * mul);
        }

        @Override public boolean tick() {
            SIZE = sp.size();
            if (t >= len) return false;
            RandomSource r = rnd(); float R = radius;
            FlightSpec.Tier tr = sp.tier();
            switch (type) {
                case SELF -> { // bursts in growing waves, twinkles rising in between
                    // Waves at t = 0, 14, 28 and so on, each 35% larger: the third wave bursts at
                    // 1.7.
                    int waves = Math.max(1, Math.round(p1));
                    int gap = 14;
                    for (int w = 0; w < waves; w++) {
                        if (t == w * gap) {
                            burst(1.0f + 0.35f * w);
                            // The pillar is fire only and needs p2 above 0, growing 20% per wave.
                            if (sp.isFire() && p2 > 0) pillar(at, p2 * (1.0f + 0.2f * w));
                        }
                    }
                    // Twinkles only between t = 3 and len − 7, every third tick.
                    if (t > 2 && t < len - 6 && t % 3 == 0) {
                        spawn(g(sp, "twinkle"), at.add((r.nextDouble() - 0.5) * R * 1.6, 0.2 + r.nextDouble() * 1.2, (r.nextDouble() - 0.5) * R * 1.6),
                            new Vec3(0, 0.012, 0), 0.35f * vary(), 14);
                    }
                }
                case POOL -> { // motes swirling in a ground pool, then a burst
                    if (t == 0) oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * 2.2f, FlightParticle.Mode.FLAT, 16, 0);
                    if (t % 4 == 0 && t < len - 8) oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * (1.2f + r.nextFloat()), FlightParticle.Mode.FLAT, 16, 0);
                    // The swirl stops 8 ticks before the end, on the tick the burst fires.
                    if (t < len - 8) {
                        for (int m = 0; m < 4; m++) {
                            FlightParticle p = spawn(m % 3 == 0 ? g(sp, "spew") : g(sp, "trail"), at, Vec3.ZERO, 0.36f * vary(), 22 + r.nextInt(6), FlightParticle.Course.POOL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.pool(at, r.nextFloat() * (float) Math.PI * 2, R * (0.7f + r.nextFloat() * 0.5f), 0.1f + r.nextFloat() * 0.35f);
                        }
                    }
                    if (t == len - 8) burst(1.0f);
                }
                case SHELL -> { // motes on a spherical shell, bursting when it closes
                    // Closing tick p1 when positive, else 60% of len: len 30 gives 18.
                    int close = p1 > 0 ? Math.round(p1) : Math.round(len * 0.6f);
                    if (t < close) {
                        for (int m = 0; m < 6; m++) {
                            double a = r.nextDouble() * Math.PI * 2, e = (r.nextDouble() - 0.5) * Math.PI * 0.9;
                            Vec3 d = new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a));
                            // Life close − t + 2, so each shell mote outlives the closing tick by
                            // two.
                            FlightParticle p = spawn(m % 2 == 0 ? g(sp, "trail") : g(sp, "twinkle"), at.add(0, 1.0, 0).add(d.scale(R)), Vec3.ZERO, 0.34f * vary(), close - t + 2, FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.shell(at.add(0, 1.0, 0), d, R);
                        }
                    }
                    if (t == close) burst(1.0f);
                }
                case PULSE -> { // expanding ring beats, bursting on the last one
                    int every = p1 > 0 ? Math.round(p1) : 8;
                    // Defaults: a beat every 8 ticks and len / every beats. The burst fires only
                    // if the last beat, at (beats − 1) × every, comes before len.
                    int beats = p2 > 0 ? Math.round(p2) : Math.max(1, len / every);
                    if (t % every == 0 && t / every < beats) {
                        int k = t / every;
                        // Each beat is 50% larger: the third beat (k = 2) is twice the first.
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
                    // Height p1 when positive, else 3.2.
                    float H = p1 > 0 ? p1 : 3.2f;
                    Vec3 up = at.add(0, H, 0);
                    // The opening flash uses the scaled spec, not sp.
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
                    // The collapse bursts 8 ticks before the end.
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
                        // The ring shrinks from 2.4 R at t = 0 toward 0.8 R at boom.
                        if (t % 5 == 0) oriented(art(g(sp, "ring"), tr), at.add(0, 0.05, 0), UP, R * (2.4f - 1.6f * t / boom), FlightParticle.Mode.FLAT, 12, 0);
                        // The flare grows from 0.6 to 2.0 over the same span.
                        if (t % 2 == 0) spawn(art(g(sp, "flare"), tr), at.add(0, 0.9, 0), Vec3.ZERO, (0.6f + 1.4f * t / boom) * vary(), 4);
                        if (sp.school().art == School.Art.GRAVITY && t % 2 == 1) {   // extra twinkles on a wider shell
                            double a = r.nextDouble() * Math.PI * 2, e = r.nextDouble() * Math.PI * 0.4;
                            Vec3 d = new Vec3(Math.cos(e) * Math.cos(a), Math.sin(e), Math.cos(e) * Math.sin(a));
                            FlightParticle p = spawn(g(sp, "twinkle"), at.add(0, 0.9, 0).add(d.scale(R * 1.6)), Vec3.ZERO, 0.4f * vary(), 10 + r.nextInt(4), FlightParticle.Course.SHELL, FlightParticle.Fade.LATE, 0);
                            if (p != null) p.shell(at.add(0, 0.9, 0), d, R * 1.6f);
                        }
                    }
                    if (t == boom) {
                        // 2.2 times the base burst.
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
                // Unknown types draw nothing but still run for len ticks.
                default -> {
                }
            }
            t++;
            return true;
        }
    }


	/* ======================================================================= */
	/*  TIDE — a rolling band along the ground in the cast direction that      */
	/*  follows the floor and widens over its first ticks.                     */
	/* ======================================================================= */
	public static final class Tide implements Script {
		final FlightSpec sp;
		final Vec3 dir, side;
		double x, y, z;
		int t;
		final int len;
		final float width, speed;

		public Tide(FlightSpec sp, Vec3 at, Vec3 dir, int len, float width, float speed) {
			this.sp = sp;
			// Only the horizontal part of dir is kept.
			this.dir = new Vec3(dir.x, 0, dir.z).normalize();
			this.side = new Vec3(-this.dir.z, 0, this.dir.x);
			this.x = at.x; this.y = at.y; this.z = at.z;
			this.len = len; this.width = width; this.speed = speed;
		}

		// Fire uses fixed families; other schools use their own, with the art variant for the spew.
		String fam(String role) {
			// Of the non-fire roles, only spew gets the big-tier variant.
			if (!sp.isFire()) return role.equals("spew") ? art(g(sp, role), sp.tier()) : g(sp, role);
			return switch (role) {
				case "spew"      -> "flight_fire_spew";
				case "trail"     -> "fire_flame";
				case "ring"      -> "fire_ring24";
				case "cloud"     -> "fire_smoke";
				// Fire's afterglow role is lava.
				case "afterglow" -> "fire_lava";
				default          -> "fire_ember";
			};
		}

		public boolean tick() {
			SIZE = sp.size(); // per-spell scale
			if (t >= len) return false;
			RandomSource r = rnd();
			// Movement starts on the second tick; the first draws at the cast point.
			if (t > 0) { x += dir.x * speed; z += dir.z * speed;
				// Searched from 0.5 above the current height, plus floorUnder's own 0.2; with no
				// floor found the height stays.
				Double f = floorUnder(new Vec3(x, y + 0.5, z));
				if (f != null) y = f; }
			Vec3 head = new Vec3(x, y, z);
			// the band widens over the first ticks
			float w = width * Math.min(1f, 0.35f + t / 10f);
			// w is 35% of width at t = 0 and full from t = 7. n = round(6 + 6w): w 1 gives 12
			// births.
			int n = Math.round(6f + 6f * w);
			for (int m = 0; m < n; m++) {                  // rolling spray across the band
				// s spans ±w across the band.
				double s = (r.nextDouble() - .5) * 2 * w;
				Vec3 p = head.add(side.scale(s))
					.add(0, 0.1 + r.nextDouble() * 0.3, 0);
				Vec3 v = dir.scale(speed * 0.9 + r.nextDouble() * 0.05)
					.add(side.scale(s * 0.02))
					.add(0, 0.08 + r.nextDouble() * 0.08, 0);
				boolean big = m % 3 == 0;
				spawn(big ? fam("spew") : fam("trail"), p, v,
					(big ? 0.5f : 0.36f) * vary(), 14 + r.nextInt(6), Course.FIREBALL, Fade.LATE, 0);
			}
			if (t % 3 == 0) {
				oriented(fam("ring"), head.add(0, 0.05, 0), UP,
					w * 1.6f, Mode.FLAT, 14, 0);
			}
			if (t % 2 == 0) {                              // ground pools under the foot
				Vec3 p = head.add(side.scale((r.nextDouble() - .5) * w * 1.4)).add(0, 0.03, 0);
				spawn(fam("afterglow"), p, Vec3.ZERO, 0.8f + r.nextFloat() * 0.6f, 40, Course.NONE, Fade.LATE, Mode.FLAT, UP, 40, 0);
			}
			for (int m = 0; m < 2; m++) {                  // sparse mid-air twinkles across the band
				spawn(fam("twinkle"), head.add(side.scale((r.nextDouble()-.5)*2*w)).add(0, 0.4 + r.nextDouble()*0.8, 0),
					new Vec3(0, 0.01, 0), 0.3f*vary(), 12);
			}
			if (t % 2 == 1) {                              // rising cloud over the band
				spawn(fam("cloud"), head.add(side.scale((r.nextDouble() - .5) * 2 * w)).add(0, 0.6, 0),
					dir.scale(speed * 0.5).add(0, 0.02, 0), 0.7f * vary(), 14, Course.CLOUD, Fade.LATE, 0);
			}
			// dark art: faint souls lifting off the band
			if (sp.school().art == School.Art.DARK && t % 3 == 0) {
				spawn("dark_soul", head.add(side.scale((r.nextDouble()-.5)*2*w)).add(0, 0.5, 0),
					dir.scale(speed * 0.6).add(0, 0.015, 0), 0.40f * vary(), 28, Course.TRAIL, Fade.LATE, 0);
			}
			// rot art: butterflies fluttering up from the band
			if (sp.school().art == School.Art.ROT && t % 3 == 0) {
				spawn("rot_butterfly", head.add(side.scale((r.nextDouble()-.5)*2*w)).add(0, 0.5, 0),
					dir.scale(speed * 0.5).add(0, 0.01, 0), 0.32f * vary(), 34, Course.FLUTTER, Fade.LATE, 0);
			}
			t++; return true;
		}
	}
	/* ======================================================================= */
	/*  VORTEX — a column spiralling up from the ground, moving along the cast */
	/*  direction and following the floor. A storm vortex is drawn by          */
	/*  stormTick and widens over the first half of its length.                */
	/* ======================================================================= */
	public static final class Vortex implements Script {
		final FlightSpec sp;
		final int len, density;
		final float height, radius, speed, turn;
		public final boolean storm; // drawn by stormTick, with a widening spread
		final Vec3 dir;           // horizontal travel direction
		double x, z;              // horizontal travel position
		double floor;             // ground at/under x,z (follows slopes/stairs)
		int t;

		public Vortex(FlightSpec sp, Vec3 at, Vec3 dir,
				int len, float height, float radius, float speed, int density, float turn) {
			this(sp, at, dir, len, height, radius, speed, density, turn, false);
		}
		public Vortex(FlightSpec sp, Vec3 at, Vec3 dir,
				int len, float height, float radius, float speed, int density, float turn, boolean storm) {
			this.storm = storm;
			this.sp = sp;
			this.dir = new Vec3(dir.x, 0, dir.z).normalize();
			// floor starts at the cast point's height.
			this.x = at.x; this.z = at.z; this.floor = at.y;
			this.len = len; this.height = height; this.radius = radius;
			this.speed = speed; this.density = density; this.turn = turn;
		}

		public boolean tick() {
			SIZE = sp.size(); // per-spell scale
			RandomSource r = rnd();
			if (t >= len) return false;
			if (t > 0) { x += dir.x * speed; z += dir.z * speed;
				Double f = floorUnder(new Vec3(x, floor + 0.5, z));
				if (f != null) floor = f; } // floor-follow (slopes, stairs)
			Vec3 base = new Vec3(x, floor, z);
			float R = spread(); // ground spread

			// Storms return here, so nothing below applies to them.
			if (storm) { stormTick(base, R, r); t++; return true; }
			if (sp.isFire()) {
				if (t == 0) {                                              // one-time ring and flare at the foot
					oriented(fire(sp, "fire_ring24"), base.add(0, 0.05, 0), UP,
						radius * 3.2f, Mode.FLAT, 14, 0);
					spawn(fire(sp, "fire_flare"), base.add(0, 1.5, 0), Vec3.ZERO, 1.6f, 6);
				}
				for (int m = 0; m < density; m++) {
					// t × turn plus even spacing by density, so the strands rotate together around
					// the column.
					float a0 = (float) (t * turn + m * Math.PI * 2 / density);
					boolean flame = (m % 2 == 0);                // alternate flames and spews
					FlightParticle p = spawn(
						flame ? "fire_flame" : "flight_fire_spew", base.add(0, 0.1, 0), Vec3.ZERO,
						(flame ? 0.38f : 0.46f) * vary(), 24, Course.COLUMN, Fade.LATE, 0);
					// column gets this vortex; only for created particles.
					if (p != null) p.column(a0, this);
				}
				// sparse rising embers and smoke at the crown
				if (t % 2 == 0) embers(base.add(0, 0.5 + r.nextDouble() * height, 0), 2, radius);
				if (t % 3 == 0) {
					spawn(fire(sp, "fire_smoke"), base.add(0, height + 0.3, 0),
						new Vec3(dir.x * speed, 0.035, dir.z * speed), 0.7f * vary(), 14, Course.SMOKE, Fade.LATE, 0);
				}
				if (t % 6 == 0) oriented(fire(sp, "fire_ring24"), base.add(0, 0.05, 0), UP,
					R * 2.6f, Mode.FLAT, 14, 0);
				if (t % 8 == 4) {
					spawn(fire(sp, "fire_crack"), base.add(0, 0.02, 0), Vec3.ZERO,
						radius * 2.2f, 20, Course.NONE, Fade.EARLY, Mode.FLAT, UP, 8, 0);
				}
				// occasional flame pillars around the column
				if (!storm && t % 10 == 5) {
					double a = r.nextDouble() * Math.PI * 2, rr = radius * (0.6 + r.nextDouble() * 0.6);
					pillar(base.add(Math.cos(a) * rr, 0, Math.sin(a) * rr),
						1.3f + r.nextFloat() * 0.8f);
				}
				t++; return true;
			}
			// one-time ring and flare at the foot
			if (t == 0) {
				oriented(g(sp, "ring"), base.add(0, 0.05, 0), UP,
					radius * 3.2f, Mode.FLAT, 14, 0);
				spawn(g(sp, "flare"), base.add(0, 1.5, 0), Vec3.ZERO, 1.6f, 6);
			}
			// helixes climb from the floor up the column, alternating spews and trails
			for (int m = 0; m < density; m++) {
				float a0 = (float) (t * turn + m * Math.PI * 2 / density);
				FlightParticle p = spawn(m % 2 == 0 ? g(sp, "spew") : g(sp, "trail"),
					base.add(0, 0.1, 0), Vec3.ZERO,
					(m % 2 == 0 ? 0.4f : 0.34f) * vary(),
					24, Course.COLUMN, Fade.LATE, 0);
				if (p != null) p.column(a0, this);
			}
			if (t % 3 == 0) {                                  // rising cloud at the crown
				spawn(g(sp, "cloud"), base.add(0, height + 0.3, 0),
					new Vec3(dir.x * speed, 0.03, dir.z * speed), 0.8f * vary(), 14, Course.CLOUD, Fade.LATE, 0);
			}
			if (t % 4 == 1) {                                  // sparse twinkles up the spiral
				spawn(g(sp, "twinkle"),
					base.add((r.nextDouble()-.5)*radius*2, 0.3 + r.nextDouble()*height, (r.nextDouble()-.5)*radius*2),
					new Vec3(0, 0.01, 0), 0.4f*vary(), 12);
			}
			if (t % 6 == 0) oriented(g(sp, "ring"), base.add(0, 0.05, 0), UP, R * 2.6f, Mode.FLAT, 14, 0);
			// clouds drifting out from the rim while storming
			if (storm && t % 2 == 0) {
				double a = r.nextDouble() * Math.PI * 2;
				spawn(g(sp, "cloud"), base.add(Math.cos(a) * R, 0.3 + r.nextDouble() * 0.6, Math.sin(a) * R),
					new Vec3(Math.cos(a) * 0.03, 0.01, Math.sin(a) * 0.03), 0.9f * vary(), 16, Course.CLOUD, Fade.LATE, 0);
			}
			t++; return true;
		}

		/**
		 * Storm vortex: two banded helixes climbing from the foot, an outer band of flames, spews or flakes
		 * and a slower inner band of smoke, plus rings, embers or twinkles. The ground spread grows over
		 * the first half of the spell (see {@link #spread()}).
		 */
		void stormTick(Vec3 base, float R, RandomSource r) {
			boolean fire  = sp.isFire();
			boolean frost = sp.school().art == School.Art.FROST;
			String flake = fire ? "fire_flame" : frost ? "frost_flake" : g(sp, "twinkle");
			// A per-art smoke is used only when registered and the art is not frost; it is then
			// drawn at 0.85 instead of 0.6.
			String own = sp.school().art.prefix + "_fire_smoke";                    // per-art rising wisps, IF it exists
			String smoke = fire ? "fire_smoke" : (!frost && SPRITES.containsKey(own)) ? own : g(sp, "cloud");  // frost keeps its cloud
			// One-time planted burst at the foot.
			if (t == 0) {
				oriented(fire ? "fire_ring24" : g(sp, "ring"), base.add(0, 0.05, 0), UP,
						radius * 3.2f, Mode.FLAT, 14, 0);
				spawn(fire ? "fire_flare" : g(sp, "flare"), base.add(0, 0.8, 0), Vec3.ZERO, 1.6f, 6);
			}
			// Outer band: flames and spews for fire, flakes otherwise.
			int outer = frost ? Math.max(2, density / 2) : density;
			// Frost halves the outer band (at least 2) and uses full density inside; other arts
			// use density outside and a third of it (at least 2) inside.
			for (int m = 0; m < outer; m++) {
				float a0 = (float) (t * turn + m * Math.PI * 2 / outer);
				String fam = fire ? (m % 4 == 0 ? "fire_flame" : "flight_fire_spew") : flake;  // every fourth a flame
				FlightParticle p = spawn(fam, base.add(0, 0.1, 0), Vec3.ZERO,
						(fire ? (m % 4 == 0 ? 0.30f : 0.44f) : 0.30f) * vary(), 26 + r.nextInt(8),
						Course.COLUMN, Fade.LATE, 0);
				if (p != null) p.band(a0, this, 0.72f + r.nextFloat() * 0.28f, r.nextFloat() * height * 0.4f, 0.22f + r.nextFloat() * 0.06f, 0.018f + r.nextFloat() * 0.012f);
			}
			// Inner band: smoke turning slower, offset from the outer band.
			int inner = frost ? density : Math.max(2, density / 3);
			for (int m = 0; m < inner; m++) {
				// The inner band turns at 60% of the outer rate, offset by 1.3 rad.
				float a0 = (float) (t * turn * 0.6 + m * Math.PI * 2 / inner + 1.3);
				FlightParticle p = spawn(smoke, base.add(0, 0.1, 0), Vec3.ZERO,
						(smoke.equals(own) ? 0.85f : 0.6f) * vary(), 28 + r.nextInt(8),
						Course.COLUMN, Fade.LATE, 0);
				if (p != null) p.band(a0, this, frost ? 0.30f + r.nextFloat() * 0.45f : 0.42f + r.nextFloat() * 0.20f, r.nextFloat() * height * 0.3f, 0.13f + r.nextFloat() * 0.05f, 0.016f + r.nextFloat() * 0.01f);
				if (frost && m % 2 == 0) {                         // frost: flakes offset within the inner band
					FlightParticle q = spawn("frost_flake", base.add(0, 0.1, 0), Vec3.ZERO,
							0.26f * vary(), 24 + r.nextInt(6), Course.COLUMN, Fade.LATE, 0);
					if (q != null) q.band(a0 + 0.9f, this, 0.35f + r.nextFloat() * 0.30f, r.nextFloat() * height * 0.45f, 0.17f, 0.020f);
				}
				if (fire && m % 2 == 0) {             // fire: extra flames offset within the inner band
					FlightParticle q = spawn(fire(sp, "fire_flame"), base.add(0, 0.1, 0), Vec3.ZERO,
							0.28f * vary(), 22 + r.nextInt(6), Course.COLUMN, Fade.LATE, 0);
					if (q != null) q.band(a0 + 0.7f, this, 0.42f + r.nextFloat() * 0.2f, r.nextFloat() * height * 0.35f, 0.15f, 0.020f);
				}
			}
			if (t % 6 == 0) oriented(fire ? "fire_ring24" : g(sp, "ring"), base.add(0, 0.05, 0), UP,
					R * 2.6f, Mode.FLAT, 14, 0);
			if (fire && t % 2 == 0) embers(base.add(0, 0.4 + r.nextDouble() * height * 0.5, 0), 2, R);  // rising embers
			if (!fire && t % 4 == 1) spawn(g(sp, "twinkle"),                                 // sparse twinkles
					base.add((r.nextDouble()-.5)*R*2, 0.3 + r.nextDouble()*height*0.6, (r.nextDouble()-.5)*R*2),
					new Vec3(0, 0.01, 0), 0.35f*vary(), 12);
		}

		/** Ground spread at this tick: a storm grows from 35% to the full radius over the first half of its length. */
		public float spread() {
			// Worked: len 40 at t = 10 gives 0.35 + 0.65 × 0.5 = 0.675 of the radius, full from t
			// = 20. Non-storm vortices keep the full radius.
			return storm ? radius * (0.35f + 0.65f * Math.min(1f, t / (len * 0.5f))) : radius;
		}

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
            // When rise is 0, birth and the full surge share the first tick.
            if (frame == 0) birth();
            if (frame == rise) surge(scale);
            else if (frame > rise && frame < rise + hold && scale >= 1.0F) {
                // Every fifth hold tick a surge at 45%, idle otherwise.
                if ((frame - rise) % 5 == 0) surge(0.45F * scale); else idle();
            }
            frame++;
            // Runs frames 0 to rise + hold + sink inclusive: rise 4, hold 10 and sink 6 give 21
            // ticks.
            return frame <= rise + hold + sink;
        }

        /** BIRTH — fire: ground crack, lava glow, ring, smoke and embers;
         *  earth: ring, chips, dust clouds and twinkles. */
        void birth() {
            RandomSource r = rnd();
            Vec3 g = site.add(0, 0.02, 0);
            // Total length sets the crack and lava lives so they last the whole surge.
            int total = rise + hold + sink;
            float R = 1.6F;
            // A scale below 1 marks a carried surge: shorter crack, no lava, and a smaller,
            // quicker pillar.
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
                // Carried: height 2.0 + 1.2k with lifetimes × 0.7; otherwise 2.4 + 1.2k.
                pillar(site, (carried ? 2.0F : 2.4F) + 1.2F * k, k, carried ? 0.7F : 1.0F);
                /* flames thrown out to both sides of the forward line */
                if (Math.abs(forward.y) < 0.9) {
                    // Side flames need a mostly horizontal forward; the default UP skips them.
                    Vec3 side = new Vec3(-forward.z, 0, forward.x).normalize();
                    for (int i = 0; i < Math.round(8 * k); i++) {
                        // Alternate flames go to opposite sides.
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
                    // Two of every three births are embers.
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
        // Does not set SIZE, so rocks take the size last set by another emitter.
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
        // side is forward turned a quarter turn in the horizontal plane and not normalized:
        // offsets equal f × halfWidth only for a unit horizontal forward.
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        // seg −1 and +1 mirror every rank to both sides of the forward line.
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
