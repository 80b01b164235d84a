package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;
import com.bk.arts.vfx.ReviewedFireSounds;
import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.registry.VfxParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Cursed-Blood Slice's fire after-slash. While the blade sweeps, each swept strip is sent to the
 * clients as a dormant trace; {@link #DELAY} ticks later it erupts in flame for {@link #ACTIVE}
 * ticks and burns whoever stands in it, once per target and cast.
 */
public final class CursedBloodSlice {
    public static final int DELAY = 10, ACTIVE = 8;
    public static final float RADIUS = 0.45F;
    /** Blade samples per tick while it sweeps. */
    private static final int SAMPLES = 2;
    /** Where the burning strip starts along the blade, from the grip. */
    private static final double INNER = 0.18;

    private CursedBloodSlice() {}

    private record Key(ServerLevel level, UUID caster, long generation, int sourceEvent) {}

    private static final Map<Key, Slice> SLICES = new HashMap<>();

    /**
     * Starts the after-slash for the blade phase (or effect window) of {@code sourceEvent}.
     * It needs the full animation to sample the blade, so a preview plays nothing; returns
     * whether it started.
     */
    public static boolean emit(ServerLevel level, LivingEntity caster, String clip, int sourceEvent, float damage,
                               EffectCombatProfile profile, boolean preview) {
        if (preview || level == null || caster == null || caster.level() != level || !caster.isAlive()) return false;
        RosterTimeline.Clip timeline = RosterAnimations.timeline().clip(clip);
        if (timeline == null) return false;
        double start = -1, end = -1;
        for (RosterTimeline.Phase phase : timeline.phases()) {
            if (phase.sourceEvent() == sourceEvent) { start = phase.preDelay(); end = phase.contact(); break; }
        }
        if (start < 0) {
            for (RosterTimeline.Effect event : timeline.effects()) {
                if (event.sourceEvent() == sourceEvent) { start = event.start(); end = event.end(); break; }
            }
        }
        if (start < 0 || end <= start) return false;
        Key key = new Key(level, caster.getUUID(), AnimationRelease.generation(caster), sourceEvent);
        if (SLICES.containsKey(key)) return false;
        StaticAnimation source = RosterAnimations.byName(clip).get();
        end = Math.min(end, source.getTotalTime());
        // The first sample checks the blade can be followed at all.
        WeaponPathSample.Segment first = WeaponPathSample.sample(caster, source, (float) start);
        Slice slice = new Slice(key, caster, source, start, end, first, damage, profile);
        SLICES.put(key, slice);
        EffectTicker.add(slice);
        return true;
    }

    /** Forgets every running after-slash. */
    public static void clear() {
        SLICES.clear();
    }

    /**
     * One strip swept by the blade between two samples: {@code a}, {@code b} the earlier inner
     * point and tip, {@code c}, {@code d} the later ones.
     */
    public record Quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d) {

        /** The box around the strip, grown by {@code radius}. */
        public AABB bounds(double radius) {
            return new AABB(a, b).minmax(new AABB(c, d)).inflate(radius);
        }

        /** Whether the strip, thickened by {@code radius}, touches the box. */
        public boolean intersects(AABB box, double radius) {
            if (!bounds(radius).intersects(box)) return false;
            return near(box, radius, a, b, d) || near(box, radius, a, d, c);
        }

        /** The point of the strip nearest to {@code point}. */
        public Vec3 closest(Vec3 point) {
            Vec3 p = onTriangle(point, a, b, d);
            Vec3 q = onTriangle(point, a, d, c);
            return p.distanceToSqr(point) <= q.distanceToSqr(point) ? p : q;
        }

        /** Alternating projections between a triangle and a box converge on their nearest pair. */
        private static boolean near(AABB box, double radius, Vec3 a, Vec3 b, Vec3 c) {
            Vec3 p = onTriangle(box.getCenter(), a, b, c);
            for (int i = 0; i < 6; i++) p = onTriangle(clamp(box, p), a, b, c);
            return p.distanceToSqr(clamp(box, p)) <= radius * radius;
        }

        private static Vec3 clamp(AABB box, Vec3 p) {
            return new Vec3(Math.max(box.minX, Math.min(box.maxX, p.x)),
                    Math.max(box.minY, Math.min(box.maxY, p.y)), Math.max(box.minZ, Math.min(box.maxZ, p.z)));
        }

        /** The nearest point of triangle abc to p, by its Voronoi regions. */
        private static Vec3 onTriangle(Vec3 p, Vec3 a, Vec3 b, Vec3 c) {
            Vec3 ab = b.subtract(a), ac = c.subtract(a), ap = p.subtract(a);
            double d1 = ab.dot(ap), d2 = ac.dot(ap);
            if (d1 <= 0 && d2 <= 0) return a;
            Vec3 bp = p.subtract(b);
            double d3 = ab.dot(bp), d4 = ac.dot(bp);
            if (d3 >= 0 && d4 <= d3) return b;
            double vc = d1 * d4 - d3 * d2;
            if (vc <= 0 && d1 >= 0 && d3 <= 0) return a.add(ab.scale(d1 / (d1 - d3)));
            Vec3 cp = p.subtract(c);
            double d5 = ab.dot(cp), d6 = ac.dot(cp);
            if (d6 >= 0 && d5 <= d6) return c;
            double vb = d5 * d2 - d1 * d6;
            if (vb <= 0 && d2 >= 0 && d6 <= 0) return a.add(ac.scale(d2 / (d2 - d6)));
            double va = d3 * d6 - d5 * d4;
            if (va <= 0 && d4 - d3 >= 0 && d5 - d6 >= 0) {
                return b.add(c.subtract(b).scale((d4 - d3) / ((d4 - d3) + (d5 - d6))));
            }
            double sum = va + vb + vc;
            if (!(Math.abs(sum) > 1.0e-12)) return a; // a degenerate triangle
            return a.add(ab.scale(vb / sum)).add(ac.scale(vc / sum));
        }
    }

    private static final class Strip {
        final Quad quad;
        final int litAt;

        Strip(Quad quad, int litAt) {
            this.quad = quad;
            this.litAt = litAt;
        }
    }

    private static final class Slice implements TickingEffect {
        final Key key;
        final LivingEntity caster;
        final StaticAnimation source;
        final double start, end;
        final float damage;
        final EffectCombatProfile profile;
        final List<Strip> strips = new ArrayList<>();
        final Set<UUID> hit = new HashSet<>();
        WeaponPathSample.Segment last;
        boolean sweeping = true, sounded;
        int age;

        Slice(Key key, LivingEntity caster, StaticAnimation source, double start, double end,
              WeaponPathSample.Segment first, float damage, EffectCombatProfile profile) {
            this.key = key;
            this.caster = caster;
            this.source = source;
            this.start = start;
            this.end = end;
            this.last = first;
            this.damage = damage;
            this.profile = profile;
        }

        @Override
        public boolean tick() {
            if (SLICES.get(key) != this || caster.level() != key.level) {
                SLICES.remove(key, this);
                return true;
            }
            if (sweeping) sweep();
            strips.removeIf(strip -> {
                if (age >= strip.litAt) burn(strip, age == strip.litAt);
                return age >= strip.litAt + ACTIVE - 1;
            });
            age++;
            if (!sweeping && strips.isEmpty()) {
                SLICES.remove(key, this);
                return true;
            }
            return false;
        }

        /** Samples this tick's stretch of the swing and lays its strips down, dormant. */
        private void sweep() {
            for (int k = 1; k <= SAMPLES && sweeping; k++) {
                double t = start + (age + (double) k / SAMPLES) / 20.0;
                if (t >= end) {
                    t = end;
                    sweeping = false;
                }
                WeaponPathSample.Segment now;
                try {
                    now = WeaponPathSample.sample(caster, source, (float) t);
                } catch (WeaponDirection.Unavailable changed) {
                    sweeping = false; // the swing was cut off: what was swept still burns
                    return;
                }
                Quad quad = new Quad(last.grip().lerp(last.tip(), INNER), last.tip(),
                        now.grip().lerp(now.tip(), INNER), now.tip());
                FlightPacket.fireAfterSlash(key.level, quad.a(), quad.b(), quad.c(), quad.d(), DELAY, ACTIVE, RADIUS);
                strips.add(new Strip(quad, age + DELAY));
                last = now;
            }
        }

        /** One tick of a lit strip: ash on catching fire, then the burn of whoever is in it. */
        private void burn(Strip strip, boolean catching) {
            Vec3 mid = strip.quad.closest(strip.quad.a().lerp(strip.quad.d(), 0.5));
            if (catching) {
                VfxDensity.send(key.level, VfxParticles.ASH.get(), mid.x, mid.y, mid.z, 3, 0.3, 0.2, 0.3, 0.01);
                if (!sounded) {
                    sounded = true;
                    ReviewedFireSounds.impact(key.level, mid);
                }
            }
            if (damage <= 0) return;
            DamageSource source = Bursts.damage(caster);
            for (LivingEntity target : key.level.getEntitiesOfClass(LivingEntity.class, strip.quad.bounds(RADIUS),
                    t -> t != caster && t.isAlive() && !hit.contains(t.getUUID()) && !t.isAlliedTo(caster))) {
                if (!strip.quad.intersects(target.getBoundingBox(), RADIUS)) continue;
                Vec3 from = strip.quad.closest(target.getBoundingBox().getCenter());
                if (key.level.clip(new ClipContext(from, target.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) continue;
                hit.add(target.getUUID());
                target.invulnerableTime = 0;
                Runnable burn = () -> {
                    if (target.hurt(source, damage)) {
                        target.igniteForSeconds(4);
                        if (profile != null) profile.hit(target, caster, from);
                    }
                };
                if (profile != null) profile.run(burn);
                else burn.run();
            }
        }
    }
}
