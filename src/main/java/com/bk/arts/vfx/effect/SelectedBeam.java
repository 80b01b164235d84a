/*
 * Keeps a beam running as a ticking effect, redrawn from a source point each tick until it ends.
 * `EffectTicker` calls `tick` until it returns true. Each tick resolves an origin and direction,
 * clips the beam against blocks, resends it to clients and damages living entities along it every
 * `every` ticks. `cast` allows repeated hits. The three `...Once` factories set `singleHit`, so
 * each entity is hurt by at most one successful hit. `finish` sends a beam-end packet under the
 * same id as the beam packets.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SelectedBeam implements TickingEffect {
    /**
     * `getAndUpdate` hands out -1, -2, … and after `Integer.MIN_VALUE` starts again at -1, so
     * every id stays negative.
     */
    private static final AtomicInteger IDS = new AtomicInteger(-1);
    private final ServerLevel level;
    private final LivingEntity caster;
    private final FlightSpec visual;
    private final EffectCombatProfile profile;
    private final AnimationRelease.Token animation;
    private final int duration;
    private final int every;
    private final int id;
    private final float damage;
    private final float width;
    private final double reach;
    private int age;
    private boolean ended;
    private boolean singleHit;
    private boolean followBlade;
    /**
     * Entities already damaged in single-hit mode. They are added only after a hurt succeeds.
     */
    private final Set<UUID> hitOnce = new HashSet<>();
    /**
     * Starts at the caster position so `finish` has a point even if no tick ever drew the beam.
     */
    private Vec3 lastFrom;
    /**
     * When null, the origin is recomputed from the caster each tick.
     */
    private Vec3 fixedFrom;
    private Vec3 fixedDirection;

    private SelectedBeam(
        ServerLevel level, LivingEntity caster, School school, float damage, int duration,
        int every, EffectCombatProfile profile, float width, double reach, boolean bindAnimation
    ) {
        this.level = level;
        this.caster = caster;
        this.damage = damage;
        this.duration = duration;
        this.lastFrom = caster.position();
        this.every = every;
        this.profile = profile;
        this.width = width;
        this.reach = reach;
        // The animation token is captured only when binding is requested, and its cancellation
        // ends the beam in `tick`.
        animation = bindAnimation ? AnimationRelease.capture(caster) : null;
        id = IDS.getAndUpdate(value -> value == Integer.MIN_VALUE ? -1 : value - 1);
        visual = FlightSpec.of(school, FlightSpec.Tier.MID, 0.4F, 0.16F, 8, 0.0F, 12, 8);
    }

    public static void cast(
        ServerLevel level, LivingEntity caster, Element element, float damage, int duration,
        int every, EffectCombatProfile profile, float width, double reach, boolean bindAnimation
    ) {
        if (level == null || caster == null || caster.level() != level) return;
        if (element == null || element == Element.NONE || !Float.isFinite(damage) || damage < 0.0F ||
            damage > 0.0F && profile == null ||
            duration < 1 || duration > 1200 || every < 1 || !Float.isFinite(width) || width <= 0.0F ||
            width > 20.0F || !Double.isFinite(reach) || reach <= 0.0 || reach > 128.0) {
            throw new IllegalArgumentException("Invalid selected beam stage");
        }
        SelectedBeam beam = new SelectedBeam(
            level, caster, element.school(), damage, duration, every, profile, width,
            reach, bindAnimation
        );
        EffectTicker.add(beam);
    }

    /**
     * Same checks as `cast`, except there is no `every`: it is fixed at 1 and each target is hit
     * at most once.
     */
    public static void castOnce(
        ServerLevel level, LivingEntity caster, Element element, float damage, int duration,
        EffectCombatProfile profile, float width, double reach, boolean bindAnimation
    ) {
        if (level == null || caster == null || caster.level() != level) return;
        if (element == null || element == Element.NONE || !Float.isFinite(damage) || damage < 0.0F ||
            damage > 0.0F && profile == null ||
            duration < 1 || duration > 1200 || !Float.isFinite(width) || width <= 0.0F ||
            width > 20.0F || !Double.isFinite(reach) || reach <= 0.0 || reach > 128.0) {
            throw new IllegalArgumentException("Invalid single-hit beam");
        }
        SelectedBeam beam = new SelectedBeam(
            level, caster, element.school(), damage, duration, 1, profile, width, reach,
            bindAnimation
        );
        beam.singleHit = true;
        EffectTicker.add(beam);
    }

    /**
     * Bad origin or direction vectors return quietly, but other bad parameters throw. A non-finite
     * component makes `lengthSqr` non-finite, which covers NaN and infinity. With binding,
     * `followBlade` replaces the fixed origin and direction each tick with the weapon tip.
     */
    public static void castForwardOnce(
        ServerLevel level, LivingEntity caster, Element element, float damage, int duration,
        EffectCombatProfile profile, float width, double reach, boolean bindAnimation,
        Vec3 origin, Vec3 direction
    ) {
        if (level == null || caster == null || caster.level() != level || origin == null ||
            !Double.isFinite(origin.lengthSqr()) || direction == null ||
            !Double.isFinite(direction.lengthSqr()) || direction.lengthSqr() < 1.0e-8) return;
        if (element == null || element == Element.NONE ||
            duration < 1 || duration > 1200 || !Float.isFinite(width) || width <= 0.0F ||
            width > 20.0F || !Double.isFinite(reach) || reach <= 0.0 || reach > 128.0 ||
            !Float.isFinite(damage) || damage < 0.0F || damage > 0.0F && profile == null) {
            throw new IllegalArgumentException("Invalid forward weapon beam");
        }
        SelectedBeam beam = new SelectedBeam(
            level, caster, element.school(), damage, duration, 1, profile, width, reach,
            bindAnimation
        );
        beam.singleHit = true;
        beam.fixedFrom = origin;
        beam.followBlade = bindAnimation;
        beam.fixedDirection = direction.normalize();
        EffectTicker.add(beam);
    }

    /**
     * Unlike `castForwardOnce`, bad origin or direction vectors throw here rather than returning.
     */
    public static void castFixedOnce(
        ServerLevel level, LivingEntity caster, School school, float damage, int duration,
        EffectCombatProfile profile, float width, double reach, boolean bindAnimation,
        Vec3 origin, Vec3 direction
    ) {
        if (level == null || caster == null || caster.level() != level) return;
        if (school == null ||
            origin == null || direction == null ||
            !Double.isFinite(origin.lengthSqr()) || !Double.isFinite(direction.lengthSqr()) ||
            direction.lengthSqr() < 1.0e-8 || duration < 1 || duration > 1200 || !Float.isFinite(width) ||
            width <= 0.0F || width > 20.0F || !Double.isFinite(reach) || reach <= 0.0 ||
            reach > 128.0 || !Float.isFinite(damage) || damage < 0.0F ||
            damage > 0.0F && profile == null) {
            throw new IllegalArgumentException("Invalid fixed weapon beam");
        }
        SelectedBeam beam = new SelectedBeam(
            level, caster, school, damage, duration, 1, profile, width, reach,
            bindAnimation
        );
        beam.singleHit = true;
        beam.fixedFrom = ForwardArcAim.frontOrigin(caster, origin);
        // If a block lies between the caster's eyes and the front point, start
        // the beam just short of that block on the caster's side.
        Vec3 eye = caster.getEyePosition();
        // Clips from the eyes to the front point so the beam does not start inside or behind a
        // wall.
        HitResult cover = level.clip(new ClipContext(
            eye, beam.fixedFrom, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster
        ));
        if (cover.getType() != HitResult.Type.MISS) {
            // Moves back 0.1 blocks toward the eyes from the blocking surface.
            beam.fixedFrom = cover.getLocation().add(
                eye.subtract(beam.fixedFrom).normalize().scale(0.1)
            );
        }
        beam.fixedDirection = direction.normalize();
        EffectTicker.add(beam);
    }

    /**
     * Returns true once the beam has ended. End conditions are checked before drawing, so a beam
     * past its duration sends no further frames.
     */
    @Override
    public boolean tick() {
        if (ended) return true;
        if (age >= duration || !caster.isAlive() || caster.isRemoved() || caster.level() != level ||
            animation != null && animation.cancelled()) return finish();
        try {
            Vec3 dir = fixedDirection == null ? ForwardArcAim.direction(caster) : fixedDirection; Vec3 from = fixedFrom == null ? ElementalArts.origin(caster) : fixedFrom;
            if (followBlade) {
                WeaponPathSample.Segment blade = WeaponPathSample.current(caster);
                from = blade.tip();
                dir = blade.direction();
                // If a block lies between the eyes and the blade tip, the beam ends instead of
                // firing through the wall.
                if (level.clip(new ClipContext(
                    caster.getEyePosition(), from, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, caster
                )).getType() != HitResult.Type.MISS) return finish();
            }
            Vec3 wanted = from.add(dir.scale(reach));
            BlockHitResult block = level.clip(new ClipContext(
                from, wanted, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster
            ));
            // The beam stops at the first solid block within reach.
            Vec3 to = block.getType() == HitResult.Type.MISS ? wanted : block.getLocation();
            lastFrom = from;
            // The whole beam is re-sent from origin to end every tick.
            FlightPacket.beam(level, id, visual, from, to, width);
            // The damaging segment grows to full length over the first four ticks.
            Vec3 visibleEnd = from.add(to.subtract(from).scale(Math.min(
                1.0, (age + 1) / 4.0
            )));
            // Damage lands on ticks 0, every, 2·every…. With every = 5 and duration 12, that is
            // ticks 0, 5 and 10.
            if (damage > 0.0F && age % every == 0) hit(from, visibleEnd);
        } catch (WeaponDirection.Unavailable ignored) {
            // When no weapon direction can be resolved, the beam ends cleanly instead of failing
            // the ticker.
            return finish();
        }
        age++;
        return false;
    }

    /**
     * For beam lengths between 0.5 and 64·width, `lateral` equals `width`. For example, width 2
     * and length 16 give max(1, 8)·16/64 = 2. Longer beams widen to length/64, and beams under 0.5
     * long shrink to 2·width·length. Half of `lateral` is used as the search padding and the
     * intersection radius.
     */
    private void hit(Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        double lateral = Math.max(
            1.0, width * 64.0 / Math.max(0.5, length)
        ) * length / 64.0;
        AABB search = new AABB(from, to).inflate(lateral * 0.5);
        for (LivingEntity target : level.getEntitiesOfClass(
            LivingEntity.class, search, this::canHit
        )) {
            // Skips targets already hit in single-hit mode, and targets the intersection test
            // finds outside the beam's radius.
            if (singleHit && hitOnce.contains(target.getUUID()) ||
                !FlamingStrikeFire.intersects(from, to, target.getBoundingBox(), lateral * 0.5)) continue;
            AABB box = target.getBoundingBox();
            // Nearest point of the target's box to the beam origin. A block between the two hides
            // the target.
            Vec3 point = new Vec3(
                Math.max(box.minX, Math.min(from.x, box.maxX)),
                Math.max(box.minY, Math.min(from.y, box.maxY)),
                Math.max(box.minZ, Math.min(from.z, box.maxZ))
            );
            if (level.clip(new ClipContext(
                from, point, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster
            )).getType() != HitResult.Type.MISS) continue;
            // Clears the entity's invulnerability window so the next hit, every few ticks, is not
            // swallowed by the cooldown from the last one.
            target.invulnerableTime = 0;
            profile.run(() -> {
                if (target.hurt(Bursts.damage(caster), damage)) {
                    // Only a successful hurt marks the target, so a rejected hit can be tried
                    // again on a later tick.
                    if (singleHit) hitOnce.add(target.getUUID());
                    profile.hit(target, caster, from);
                }
            });
        }
    }

    /**
     * Same filters as the arc's target check, but with no hit-set check; single-hit filtering
     * happens in `hit`.
     */
    private boolean canHit(LivingEntity entity) {
        return entity != caster && entity.isAlive() && !entity.isSpectator() && !entity.isAlliedTo(caster) &&
            !caster.isAlliedTo(entity) &&
            (!(caster instanceof Player player) || !(entity instanceof Player target) ||
                player.canHarmPlayer(target));
    }

    /**
     * Sends the end packet at the last origin drawn and reports completion to the ticker.
     */
    private boolean finish() {
        ended = true;
        FlightPacket.beamEnd(level, id, lastFrom);
        return true;
    }
}
