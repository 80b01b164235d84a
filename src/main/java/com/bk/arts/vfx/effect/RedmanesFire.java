/*
 * Runs the Red Manes fire fan as a ticking effect. `cast` validates the input, flattens the
 * direction, moves the origin to the caster's front and registers an instance with EffectTicker.
 * Each lane's sample points come from the ballistics helpers. Each tick advances one twentieth of
 * a second, and every unblocked lane sweeps the segment between its previous and current point. A
 * block cuts the lane short and stops it, targets near the segment with a clear line from its
 * start take damage, and on odd ticks a visual segment is sent. The effect ends when the lifetime
 * runs out or the caster leaves the level.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedFireSounds;
import com.bk.arts.vfx.VfxPoise;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Red Manes fire: a fan of lanes, each sweeping its own moving segment for collision and visuals; a block
 * terminates that lane, and each target is hit at most once.
 */
public final class RedmanesFire implements TickingEffect {

    private static final FlightSpec VISUAL = FlightSpec.of(
            School.FIRE, FlightSpec.Tier.MID, 1.0F, 1.0F, 0, 0.0F, 0, 0);

    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 origin;
    /**
     * One unit direction per lane, fixed at construction.
     */
    private final Vec3[] directions = new Vec3[RedmanesBallistics.LANES];
    /**
     * Set once a lane's segment meets a block; that lane is skipped for the rest of the effect.
     */
    private final boolean[] blocked = new boolean[RedmanesBallistics.LANES];
    /**
     * End of the last visual segment sent per lane, so the next packet continues from it.
     */
    private final Vec3[] visualPrevious = new Vec3[RedmanesBallistics.LANES];
    /**
     * Targets already damaged; `canHit` excludes them, so each target takes at most one hit across
     * all lanes.
     */
    private final Set<UUID> hit = new HashSet<>();
    private final float damage;
    private final EffectCombatProfile profile;
    /**
     * Ticks elapsed; incremented once per tick before sampling.
     */
    private int age;
    /**
     * Ensures the impact sound plays only once per effect, however many targets are hit.
     */
    private boolean impactSound;

    private RedmanesFire(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward, float damage, EffectCombatProfile profile) {
        this.level = level;
        this.caster = caster;
        this.origin = origin;
        this.damage = damage;
        this.profile = profile;
        // Only the horizontal part of forward is kept, so the caster's pitch does not tilt the
        // fan.
        Vec3 f = new Vec3(forward.x, 0D, forward.z).normalize();
        // Horizontal axis perpendicular to forward; lanes with positive yaw turn toward it, lanes
        // with negative yaw away from it.
        Vec3 right = f.cross(new Vec3(0D, 1D, 0D));
        double pitch = Math.toRadians(-3D);
        // Lane 0 sits at -30 degrees and lane 15 at +30 in 4-degree steps, all pitched 3 degrees
        // down; cos(p)cos(y), cos(p)sin(y) and sin(p) keep each direction unit length.
        for (int i = 0; i < directions.length; i++) {
            double yaw = RedmanesBallistics.yaw(i);
            visualPrevious[i] = origin;
            directions[i] = f.scale(Math.cos(yaw) * Math.cos(pitch))
                    .add(right.scale(Math.sin(yaw) * Math.cos(pitch)))
                    .add(0D, Math.sin(pitch), 0D);
        }
        ReviewedFireSounds.swing(level, origin);
    }

    public static void cast(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 direction,
                            float damage, EffectCombatProfile profile) {
        // A missing level or caster, or a caster in another level, ends the cast silently with no
        // effect.
        if (level == null || caster == null || caster.level() != level) {
            return;
        }
        // Non-finite vectors, a near-zero direction and negative or NaN damage throw instead of
        // being ignored.
        if (!Double.isFinite(origin.lengthSqr()) || !Double.isFinite(direction.lengthSqr())
                || direction.lengthSqr() < 1.0E-12D || !Float.isFinite(damage) || damage < 0F) {
            throw new IllegalArgumentException("Invalid Redmanes cast");
        }
        direction = WeaponDirection.planar(caster, direction);
        origin = ForwardArcAim.frontOrigin(caster, origin);
        EffectTicker.add(new RedmanesFire(level, caster, origin, direction, damage, profile));
    }

    /**
     * Lane position at time t: the ballistic distance along the lane direction plus the vertical
     * lift.
     */
    private Vec3 point(int lane, double t) {
        return origin.add(directions[lane].scale(RedmanesBallistics.distance(t)))
                .add(0D, RedmanesBallistics.lift(t), 0D);
    }

    @Override
    public boolean tick() {
        // The effect ends at once if the caster is removed or changes level.
        if (caster.isRemoved() || caster.level() != level) {
            return true;
        }
        double before = age / 20D;
        // For example, at age 24 `before` is 1.20 and `now` is capped from 1.25 to LIFE (1.22), so
        // the last step is short and the effect finishes on its 25th tick.
        double now = Math.min(++age / 20D, RedmanesBallistics.LIFE);
        if (before >= RedmanesBallistics.LIFE) {
            return true;
        }
        for (int lane = 0; lane < directions.length; lane++) {
            if (blocked[lane]) {
                continue;
            }
            Vec3 from = point(lane, before);
            Vec3 to = point(lane, now);
            // Only block colliders are tested; fluids do not stop a lane.
            BlockHitResult geometry = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster));
            if (geometry.getType() != HitResult.Type.MISS) {
                // The segment is cut at the hit point, so damage and the impact sound use the
                // shortened end.
                to = geometry.getLocation();
                blocked[lane] = true;
            }
            // Zero damage skips hit tests entirely, but visuals still play.
            if (damage > 0F) {
                // The inflated box is only a broad pass; `intersects` then checks the segment
                // against the target's box with the same radius.
                AABB sweep = new AABB(from, to).inflate(RedmanesBallistics.RADIUS);
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, sweep, this::canHit)) {
                    if (!FlamingStrikeFire.intersects(from, to, target.getBoundingBox(), RedmanesBallistics.RADIUS)) {
                        continue;
                    }
                    Vec3 contact = target.getBoundingBox().getCenter();
                    // A block between the segment start and the target's centre blocks the hit for
                    // this tick only.
                    if (level.clip(new ClipContext(from, contact, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, caster)).getType() != HitResult.Type.MISS) {
                        continue;
                    }
                    // A target is recorded only when the hurt call succeeds, so a refused hit can
                    // be tried again on a later tick.
                    if (target.hurt(Bursts.damage(caster), damage)) {
                        hit.add(target.getUUID());
                        if (profile != null) {
                            // Poise uses the cast origin, not the lane point, as the hit source.
                            VfxPoise.fixedHit(target, caster, profile.poise(), profile.stance(),
                                    profile.reaction(), origin);
                        }
                        if (!impactSound) {
                            ReviewedFireSounds.impact(level, to);
                            impactSound = true;
                        }
                    }
                }
            }
            // Visuals go out every other tick; a lane blocked this tick sends none for its last segment.
            if (!blocked[lane] && (age & 1) == 1) {
                // Each packet spans from the last sent point to the current end, so the
                // untransmitted even tick is covered by one longer segment.
                FlightPacket.redmanes(level, VISUAL, visualPrevious[lane], to, directions[lane]);
                visualPrevious[lane] = to;
            }
        }
        // True ends the effect once the capped time reaches the lifetime.
        return now >= RedmanesBallistics.LIFE;
    }

    /**
     * Excludes the caster, dead or spectating targets, targets already hit, allies in either
     * direction, and players the caster may not harm.
     */
    private boolean canHit(LivingEntity target) {
        return target != caster && target.isAlive() && !target.isSpectator() && !hit.contains(target.getUUID()) && !target.isAlliedTo(caster) && !caster.isAlliedTo(target)
                && (!(caster instanceof Player p) || !(target instanceof Player victim) || p.canHarmPlayer(victim));
    }
}
