package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.VfxDensity;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.entity.BeamEntity;
import com.bk.arts.vfx.entity.BeamStyle;
import com.bk.arts.vfx.entity.SpikeEntity;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.entity.SurgePalette;
import com.bk.arts.vfx.entity.SurgeShape;
import com.bk.arts.vfx.entity.VfxEntity;
import com.bk.arts.vfx.entity.VfxStyle;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Bursts kit: the server primitives the authored effects are composed from. Area hits and
 * pushes, ground finding and the muzzle; particle shapes sent through {@link VfxDensity};
 * one-shot {@link VfxEntity} shapes named after their {@link VfxStyle}; spikes; and unspawned
 * surge and beam builders the caller finishes and spawns.
 *
 * <p>Colours are RGB ints; the last int of a visual primitive is its lifetime in ticks.
 */
public final class Bursts {

    /** How far ahead of the body the hand sits when casting, blocks. */
    private static final double MUZZLE_FORWARD = 0.7;

    private Bursts() {}

    // --- damage and motion ---------------------------------------------------------------

    /** The caster's own attack: a player attack for players, a mob attack otherwise. */
    public static DamageSource damage(LivingEntity caster) {
        return caster instanceof Player p
                ? caster.damageSources().playerAttack(p) : caster.damageSources().mobAttack(caster);
    }

    /** The living bodies within {@code radius} of a point that the caster may harm. */
    public static List<LivingEntity> targets(ServerLevel level, LivingEntity caster, Vec3 at, double radius) {
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(radius + 2.0),
                t -> canHarm(caster, t)
                        && t.getBoundingBox().getCenter().distanceTo(at) <= radius + t.getBbWidth() * 0.5);
    }

    private static boolean canHarm(LivingEntity caster, LivingEntity t) {
        return t != caster && t.isAlive() && !t.isSpectator() && !t.isAlliedTo(caster) && !caster.isAlliedTo(t)
                && (!(caster instanceof Player p) || !(t instanceof Player q) || p.canHarmPlayer(q));
    }

    /** Damages every target around a point, ignoring i-frames; the hurt knocks them back. */
    public static void hit(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float damage) {
        strike(level, caster, at, radius, damage, t -> false, false);
    }

    /** {@link #hit} that leaves the targets' motion as it was. */
    public static void hitStill(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float damage) {
        strike(level, caster, at, radius, damage, t -> false, true);
    }

    /** {@link #hit} sparing the targets {@code skip} accepts. */
    public static void hitExcept(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float damage,
                                 Predicate<? super LivingEntity> skip) {
        strike(level, caster, at, radius, damage, skip, false);
    }

    private static void strike(ServerLevel level, LivingEntity caster, Vec3 at, double radius, float damage,
                               Predicate<? super LivingEntity> skip, boolean still) {
        if (!Float.isFinite(damage) || damage <= 0.0F) return;
        DamageSource source = damage(caster);
        for (LivingEntity target : targets(level, caster, at, radius)) {
            if (skip.test(target)) continue;
            Vec3 motion = target.getDeltaMovement();
            target.invulnerableTime = 0;
            if (!target.hurt(source, damage)) continue;
            if (still) {
                target.setDeltaMovement(motion);
                target.hurtMarked = false;
            }
            VfxPoise.effectHit(target, caster, damage, null, at);
        }
    }

    /** Throws the targets out from a point, weaker toward the rim, and lifts them. */
    public static void knockOut(ServerLevel level, LivingEntity caster, Vec3 at, double radius, double push, double lift) {
        for (LivingEntity t : targets(level, caster, at, radius)) {
            Vec3 away = new Vec3(t.getX() - at.x, 0, t.getZ() - at.z);
            double d = away.length();
            Vec3 dir = d < 1.0e-4 ? WeaponDirection.bodyForward(caster) : away.scale(1.0 / d);
            double k = 1.0 - 0.5 * Math.min(1.0, d / Math.max(0.1, radius));
            t.setDeltaMovement(t.getDeltaMovement().add(dir.x * push * k, lift * k, dir.z * push * k));
            t.hurtMarked = true;
        }
    }

    /** Drags the targets toward a centre by {@code strength} blocks/tick. */
    public static void pullIn(ServerLevel level, LivingEntity caster, Vec3 centre, double radius, double strength) {
        for (LivingEntity t : targets(level, caster, centre, radius)) {
            Vec3 to = centre.subtract(t.position());
            double d = to.length();
            if (d < 0.4) continue;
            double k = strength * Math.min(1.0, d / 1.5);
            t.setDeltaMovement(t.getDeltaMovement().add(to.x / d * k, to.y / d * k * 0.5, to.z / d * k));
            t.hurtMarked = true;
        }
    }

    /** A detonation: flash, a deep shock ring, a bright dome and the hit. */
    public static void blast(ServerLevel level, LivingEntity caster, Vec3 at, double radius, int bright, int deep,
                             float damage) {
        flash(level, at, radius * 0.9, 0.0, bright, 6);
        shockRing(level, at, 0.4, radius, deep, (float) radius * 0.25F, 12);
        dome(level, at, 0.3, radius * 0.7, bright, 0.7F, 10);
        hit(level, caster, at, radius, damage);
    }

    /** A short, sharp burst: a quick flash and a thin ring with the hit. */
    public static void snap(ServerLevel level, LivingEntity caster, Vec3 at, double radius, int bright, int deep,
                            float damage) {
        flash(level, at, radius * 0.6, 0.0, bright, 4);
        shockRing(level, at, 0.2, radius, deep, (float) radius * 0.2F, 7);
        hit(level, caster, at, radius, damage);
    }

    // --- geometry --------------------------------------------------------------------------

    /** The top of the ground under a point (looking a little above it), or the point's own height. */
    public static double groundNear(ServerLevel level, Vec3 at) {
        Float top = SurgeEntity.surfaceUnder(level, at.x, at.y, at.z);
        return top == null ? at.y : top;
    }

    /** Where a cast leaves the caster: the hand, just ahead of the chest along the body heading. */
    public static Vec3 muzzle(LivingEntity caster) {
        return ArtOrigin.blade(caster, MUZZLE_FORWARD, 0.0);
    }

    // --- entity builders, unspawned -----------------------------------------------------------

    /** A crescent blade wave along {@code yaw}. */
    public static SurgeEntity wave(ServerLevel level, Vec3 at, float yaw, SurgePalette palette) {
        return SurgeEntity.of(level, at, SurgeShape.CRESCENT, palette).heading(yaw, 0.0F, 1.0F);
    }

    public static SurgeEntity surge(ServerLevel level, Vec3 at, SurgeShape shape, SurgePalette palette,
                                    float yaw, float pitch, float speed) {
        return SurgeEntity.of(level, at, shape, palette).heading(yaw, pitch, speed);
    }

    /** A beam born at {@code from} that follows the caster. */
    public static BeamEntity beam(ServerLevel level, LivingEntity caster, Vec3 from, BeamStyle style,
                                  SurgePalette palette, float yaw, float pitch) {
        return BeamEntity.of(level, from, style, palette).heading(yaw, pitch).owner(caster).muzzleAt(caster, from);
    }

    // --- shapes: vfx entities ---------------------------------------------------------------

    private static VfxEntity fx(ServerLevel level, Vec3 at, VfxStyle style, int rgb, int life) {
        return VfxEntity.of(level, at, style).color(rgb).lifetime(life);
    }

    /** A flash of {@code size} at a point {@code lift} above the ground it lights. */
    public static void flash(ServerLevel level, Vec3 at, double size, double lift, int rgb, int life) {
        fx(level, at, VfxStyle.FLASH, rgb, life).radius((float) size * 0.35F, (float) size).extent((float) lift).spawn();
    }

    public static void shockRing(ServerLevel level, Vec3 at, double r0, double r1, int rgb, float width, int life) {
        fx(level, at, VfxStyle.SHOCKWAVE, rgb, life).radius((float) r0, (float) r1).extent(width).spawn();
    }

    public static void roughRing(ServerLevel level, Vec3 at, double r0, double r1, int rgb, float width, int life) {
        fx(level, at, VfxStyle.SHOCKWAVE_ROUGH, rgb, life).radius((float) r0, (float) r1).extent(width).spawn();
    }

    /** A ground dome growing from {@code r0} to {@code r1}; {@code height} squashes it. */
    public static void dome(ServerLevel level, Vec3 at, double r0, double r1, int rgb, float height, int life) {
        fx(level, at, VfxStyle.DOME, rgb, life).radius((float) r0, (float) r1).extent(height).spawn();
    }

    /** A whole spherical shell. */
    public static void shell(ServerLevel level, Vec3 at, double r0, double r1, int rgb, float thickness, int life) {
        fx(level, at, VfxStyle.SPHERE, rgb, life).radius((float) r0, (float) r1).extent(thickness).spawn();
    }

    /** Light rays shooting out from {@code r0} to {@code r1}, each {@code width} wide. */
    public static void rays(ServerLevel level, Vec3 at, double r0, double r1, int rgb, float width, int life) {
        fx(level, at, VfxStyle.RAYS, rgb, life).radius((float) r0, (float) r1).extent(width).spawn();
    }

    /** A glowing core whose radius runs from {@code r0} to {@code r1}. */
    public static void core(ServerLevel level, Vec3 at, double r0, double r1, int rgb, int life) {
        fx(level, at, VfxStyle.CORE, rgb, life).radius((float) r0, (float) r1).spawn();
    }

    public static void darkCore(ServerLevel level, Vec3 at, double r0, double r1, int rgb, int life) {
        fx(level, at, VfxStyle.CORE_DARK, rgb, life).radius((float) r0, (float) r1).spawn();
    }

    /** A column of light rising from a point. */
    public static void pillar(ServerLevel level, Vec3 at, double width, double height, int rgb, int life) {
        fx(level, at, VfxStyle.PILLAR, rgb, life).radius((float) width).extent((float) height).spawn();
    }

    /** A shaft of light falling onto a point. */
    public static void shaft(ServerLevel level, Vec3 at, double width, double height, int rgb, int life) {
        fx(level, at, VfxStyle.SHAFT, rgb, life).radius((float) width).extent((float) height).spawn();
    }

    /** A slash crescent of radius {@code r}, heading {@code yaw} and tilted by {@code roll}. */
    public static void slash(ServerLevel level, Vec3 at, double r, float width, float yaw, float roll, int rgb, int life) {
        fx(level, at, VfxStyle.SLASH, rgb, life).radius((float) r).extent(width).yaw(yaw).roll(roll).spawn();
    }

    /** Ground cracks spreading out to {@code r}. */
    public static void cracks(ServerLevel level, Vec3 at, double r, int rgb, int life, boolean dense) {
        fx(level, at, dense ? VfxStyle.CRACKS_DENSE : VfxStyle.CRACKS, rgb, life)
                .radius((float) r * 0.25F, (float) r).spawn();
    }

    /** A spiral on the ground turning {@code spin} radians a tick. */
    public static void vortex(ServerLevel level, Vec3 at, double r, int rgb, float spin, int life) {
        fx(level, at, VfxStyle.VORTEX, rgb, life).radius((float) r).spin(spin).spawn();
    }

    /** Frost spreading over the ground. */
    public static void frost(ServerLevel level, Vec3 at, double r, int rgb, int life) {
        fx(level, at, VfxStyle.FROST, rgb, life).radius((float) r * 0.2F, (float) r).spawn();
    }

    /** An electric arc of half-span {@code r} jumping up to {@code height}, across {@code yaw}. */
    public static void arc(ServerLevel level, Vec3 at, double r, double height, float yaw, int rgb, int life) {
        fx(level, at, VfxStyle.ARC, rgb, life).radius((float) r).extent((float) height).yaw(yaw).spawn();
    }

    /** A standing ring facing {@code yaw}, widening from {@code r0} to {@code r1}. */
    public static void halo(ServerLevel level, Vec3 at, double r0, double r1, float yaw, int rgb, float width, int life) {
        fx(level, at, VfxStyle.HALO, rgb, life).radius((float) r0, (float) r1).extent(width).yaw(yaw).spawn();
    }

    /** A lightning strike on the ground under a point. */
    public static void bolt(ServerLevel level, Vec3 at) {
        Vec3 g = new Vec3(at.x, groundNear(level, at.add(0, 0.5, 0)), at.z);
        shaft(level, g, 0.22, 22.0, 0xE8F6FF, 6);
        arc(level, g.add(0, 0.9, 0), 1.4, 0.8, level.random.nextFloat() * 360F, 0x8AC8FF, 5);
        flash(level, g.add(0, 1.0, 0), 3.0, 1.0, 0xFFFFFF, 4);
        VfxDensity.send(level, ParticleTypes.ELECTRIC_SPARK, g.x, g.y + 0.4, g.z, 12, 0.3, 0.4, 0.3, 0.3);
    }

    // --- shapes: particles ------------------------------------------------------------------

    /** A random unit vector. */
    private static Vec3 anyWay(ServerLevel level) {
        double y = level.random.nextDouble() * 2.0 - 1.0;
        double a = level.random.nextDouble() * Math.PI * 2.0;
        double s = Math.sqrt(1.0 - y * y);
        return new Vec3(Math.cos(a) * s, y, Math.sin(a) * s);
    }

    /** Particles on a sphere of radius {@code r}, flying outward at {@code speed} (inward when negative). */
    public static void sphere(ServerLevel level, Vec3 at, double r, ParticleOptions p, int count, double speed) {
        for (int i = 0; i < count; i++) {
            Vec3 d = anyWay(level);
            VfxDensity.send(level, p, at.x + d.x * r, at.y + d.y * r, at.z + d.z * r, 0, d.x, d.y, d.z, speed);
        }
    }

    /** Particles over a ground disc, drifting outward and up. */
    public static void disc(ServerLevel level, Vec3 at, double r, ParticleOptions p, int count, double speed) {
        for (int i = 0; i < count; i++) {
            double a = level.random.nextDouble() * Math.PI * 2.0;
            double d = Math.sqrt(level.random.nextDouble()) * r;
            VfxDensity.send(level, p, at.x + Math.cos(a) * d, at.y + 0.1, at.z + Math.sin(a) * d,
                    0, Math.cos(a), 0.25, Math.sin(a), speed);
        }
    }

    /**
     * A ring of particles, {@code density} per block of its rim, each moving out by
     * {@code radial} (in when negative) and up by {@code lift} blocks/tick.
     */
    public static void ring(ServerLevel level, Vec3 at, double r, ParticleOptions p, double density, double radial,
                            double lift) {
        int n = Math.max(6, (int) Math.round(2.0 * Math.PI * r * density));
        for (int i = 0; i < n; i++) {
            double a = (i + level.random.nextDouble() * 0.5) / n * Math.PI * 2.0;
            double c = Math.cos(a), s = Math.sin(a);
            VfxDensity.send(level, p, at.x + c * r, at.y + 0.1, at.z + s * r, 0, c * radial, lift, s * radial, 1.0);
        }
    }

    /** Debris of the ground block thrown up over a disc. */
    public static void shatter(ServerLevel level, Vec3 at, double r, int count, double speed) {
        BlockState ground = level.getBlockState(BlockPos.containing(at.x, at.y - 0.5, at.z));
        if (ground.isAir()) ground = Blocks.DEEPSLATE.defaultBlockState();
        BlockParticleOption debris = new BlockParticleOption(ParticleTypes.BLOCK, ground);
        for (int i = 0; i < count; i++) {
            double a = level.random.nextDouble() * Math.PI * 2.0;
            double d = level.random.nextDouble() * r * 0.8;
            double c = Math.cos(a), s = Math.sin(a);
            VfxDensity.send(level, debris, at.x + c * d, at.y + 0.15, at.z + s * d, 0,
                    c * 0.5, 0.6 + level.random.nextDouble() * 0.6, s * 0.5, speed);
        }
    }

    /** Motes streaming in from a sphere of radius {@code r} to its centre over {@code ticks}. */
    public static void consume(ServerLevel level, Vec3 at, double r, ParticleOptions p, int count, int ticks) {
        int span = Math.max(1, ticks);
        int each = Math.max(1, count / span);
        EffectTicker.add(new TickingEffect() {
            int age;

            @Override
            public boolean tick() {
                for (int i = 0; i < each; i++) {
                    Vec3 d = anyWay(level);
                    VfxDensity.send(level, p, at.x + d.x * r, at.y + d.y * r, at.z + d.z * r,
                            0, -d.x, -d.y, -d.z, r / 10.0);
                }
                return ++age >= span;
            }
        });
    }

    /** {@code count} jets of sonic booms along the ground, one every {@code step} out to {@code length}. */
    public static void sonicJets(ServerLevel level, Vec3 at, int count, double step, double length) {
        double turn = level.random.nextDouble() * Math.PI * 2.0;
        for (int j = 0; j < count; j++) {
            double a = turn + j * Math.PI * 2.0 / Math.max(1, count);
            for (double d = step; d <= length; d += Math.max(0.5, step)) {
                VfxDensity.send(level, ParticleTypes.SONIC_BOOM, at.x + Math.cos(a) * d, at.y + 1.2,
                        at.z + Math.sin(a) * d, 1, 0, 0, 0, 0);
            }
        }
    }

    /** Particles thrown along {@code travel}: scattered by {@code spread}, at {@code speed}, plus {@code lift}. */
    public static void spray(ServerLevel level, Vec3 at, Vec3 travel, SimpleParticleType p, int count, double spread,
                             double speed, double lift) {
        Vec3 d = travel.lengthSqr() < 1.0e-8 ? new Vec3(0, 1, 0) : travel.normalize();
        for (int i = 0; i < count; i++) {
            Vec3 v = d.add(anyWay(level).scale(spread * level.random.nextDouble())).scale(speed).add(0, lift, 0);
            VfxDensity.send(level, p, at.x, at.y, at.z, 0, v.x, v.y, v.z, 1.0);
        }
    }

    // --- spikes -------------------------------------------------------------------------------

    /**
     * A row of {@code count} spikes across the heading, {@code width} wide: the middle ones the
     * largest, the outer ones leaning away from the line.
     */
    public static void spikeRow(ServerLevel level, Vec3 at, float yaw, double width, int count, String blockId,
                                float minSize, float maxSize, int rise, int hold, int sink) {
        double rad = Math.toRadians(yaw);
        Vec3 side = new Vec3(Math.cos(rad), 0, Math.sin(rad));
        Vec3 forward = new Vec3(-Math.sin(rad), 0, Math.cos(rad));
        for (int i = 0; i < count; i++) {
            double f = count <= 1 ? 0.0 : -1.0 + 2.0 * i / (count - 1);
            Vec3 spot = at.add(side.scale(f * width * 0.5)).add(forward.scale((level.random.nextDouble() - 0.5) * 0.6));
            double y = groundNear(level, spot.add(0, 0.5, 0));
            float size = maxSize - (maxSize - minSize) * (float) Math.abs(f) * (0.7F + level.random.nextFloat() * 0.3F);
            Vec3 out = f < 0 ? side.scale(-1) : side;
            float facing = (float) Math.toDegrees(Math.atan2(-out.x, out.z));
            SpikeEntity spike = new SpikeEntity(level, spot.x, y, spot.z, size,
                    level.random.nextFloat() * 360F, facing,
                    4F + (float) Math.abs(f) * 20F + level.random.nextFloat() * 6F,
                    (level.random.nextFloat() - 0.5F) * 12F, rise, hold, sink);
            spike.setBlockId(blockId);
            level.addFreshEntity(spike);
        }
    }

    /** One shard hanging in the air at a point, turned by {@code spin} degrees. */
    public static void floatingShard(ServerLevel level, Vec3 at, String blockId, float size, float spin,
                                     int rise, int hold, int sink) {
        SpikeEntity shard = new SpikeEntity(level, at.x, at.y, at.z, size, spin, spin, 0F, 0F, rise, hold, sink);
        shard.setBlockId(blockId);
        shard.setNeedle(true);
        shard.setBuried(0F);
        level.addFreshEntity(shard);
    }
}
