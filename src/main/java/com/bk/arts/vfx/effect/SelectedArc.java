/*
 * Launches a crescent-shaped projectile and moves it on the server one tick at a time. The shorter
 * `cast` overloads fill in defaults and pass them on to the full `cast`. That method checks the
 * stage parameters and builds the arc visual with `visual`. It then places and spawns a private
 * `Body` entity and sends the launch packet and sound. Each tick, `Body` sweeps the crescent's
 * bounds along its step, finds the earliest block or living-entity contact, damages what it struck
 * and lands. `Body` keeps the per-projectile state between ticks: age, distance travelled, current
 * speed, the UUIDs already hit and a one-time impact-sound flag.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.ReviewedHolySounds;
import com.bk.arts.vfx.ReviewedSkillSounds;
import com.bk.arts.vfx.entity.SurgeEntity;
import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.registry.WAEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SelectedArc {
    private SelectedArc() {}

    /**
     * Size scales the three dimensional arguments by 1, 1.5 or 2. Roll becomes a tilt of -(90 −
     * roll) degrees in radians, so roll 0 gives −π/2 and roll 90 gives 0. Null arguments or a
     * non-finite roll throw instead of producing a spec.
     */
    public static FlightSpec visual(School school, EffectStageConfig.ArcSize size, float rollDegrees) {
        if (school == null || size == null || !Float.isFinite(rollDegrees)) {
            throw new IllegalArgumentException("Invalid arc visual");
        }
        float scale = switch (size) {
            case SMALL -> 1.0F;
            case MEDIUM -> 1.5F;
            case LARGE -> 2.0F;
        };
        float approved = (float)-Math.toRadians(90.0 - rollDegrees);
        return FlightSpec.arc(
            school, FlightSpec.Tier.MID, 2.2F * scale, 4.4F * scale, 3.5F * scale, 9, 3.0F, 12, 6,
            approved);
    }

    /**
     * Lifetime is range divided by speed, rounded up: range 20 at speed 3 gives ceil(6.67) = 7
     * ticks. If speed or range is unusable, lifetime is 0 and the full `cast` rejects the stage.
     * Acceleration 0, delay 0 and a maximum speed equal to `speed` give a constant-speed flight.
     */
    public static void cast(
        ServerLevel level, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
        Vec3 origin, Vec3 direction, float rollDegrees, float damage, EffectCombatProfile profile,
        float speed, double range
    ) {
        int lifetime = Float.isFinite(speed) && speed > 0.0F && Double.isFinite(range)
            ? (int)Math.ceil(range / speed)
            : 0;
        cast(
            level, caster, school, size, origin, direction, rollDegrees, damage, profile, speed, range,
            0.0F, 0, lifetime, speed
        );
    }

    /**
     * Defaults to no piercing and no holy sounds.
     */
    public static void cast(
        ServerLevel level, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
        Vec3 origin, Vec3 direction, float rollDegrees, float damage, EffectCombatProfile profile,
        float speed, double range, float acceleration, int delay, int lifetime, float maximumSpeed
    ) {
        cast(
            level, caster, school, size, origin, direction, rollDegrees, damage, profile, speed,
            range, acceleration, delay, lifetime, maximumSpeed, false, false
        );
    }

    /**
     * A null skill sound class means only holy sounds, or none, are played.
     */
    public static void cast(
        ServerLevel level, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
        Vec3 origin, Vec3 direction, float rollDegrees, float damage, EffectCombatProfile profile,
        float speed, double range, float acceleration, int delay, int lifetime, float maximumSpeed,
        boolean piercing, boolean holySounds
    ) {
        cast(
            level, caster, school, size, origin, direction, rollDegrees, damage, profile, speed,
            range, acceleration, delay, lifetime, maximumSpeed, piercing, holySounds, null
        );
    }

    /**
     * A missing level or caster, or a caster in another level, returns quietly. Parameters outside
     * their ranges throw instead.
     */
    public static void cast(
        ServerLevel level, LivingEntity caster, School school, EffectStageConfig.ArcSize size,
        Vec3 origin, Vec3 direction, float rollDegrees, float damage, EffectCombatProfile profile,
        float speed, double range, float acceleration, int delay, int lifetime, float maximumSpeed,
        boolean piercing, boolean holySounds, EffectStageConfig.SizeClass skillSounds
    ) {
        if (level == null || caster == null || caster.level() != level) {
            return;
        }
        // A lifetime of 0 asks for the same range/speed derivation as the shortest overload.
        if (lifetime == 0 && Float.isFinite(speed) && speed > 0.0F && Double.isFinite(range)) {
            lifetime = (int)Math.ceil(range / speed);
        }
        // Allowed ranges are speed (0, 32], range (0, 256], acceleration [0, 32], lifetime
        // 1..1200, and maximumSpeed from speed up to 32. Positive damage needs a profile, because
        // `Body` calls `profile.hit` after each successful hurt.
        if (!finite(origin) || !finite(direction) || direction.lengthSqr() < 1.0e-8 ||
            !Float.isFinite(damage) || damage < 0.0F || damage > 0.0F && profile == null ||
            !Float.isFinite(speed) || speed <= 0.0F || speed > 32.0F || !Double.isFinite(range) ||
            range <= 0.0 || range > 256.0 || !Float.isFinite(acceleration) || acceleration < 0.0F ||
            acceleration > 32.0F || delay < 0 || lifetime < 1 || lifetime > 1200 ||
            !Float.isFinite(maximumSpeed) || maximumSpeed < speed || maximumSpeed > 32.0F) {
            throw new IllegalArgumentException("Invalid selected arc stage");
        }
        FlightSpec visual = visual(school, size, rollDegrees);
        // The body is pulled back along the direction by the leading-edge offset so the crescent's
        // front edge starts at the front origin. The unshifted origin is still used for the launch
        // packet and sounds.
        origin = ForwardArcAim.frontOrigin(caster, origin);
        Vec3 actualOrigin = origin.subtract(direction.normalize().scale(
            CrescentGeometry.leadingEdgeOffset(visual.bodyL())
        ));
        if (caster.onGround()) {
            // Lift the body and the launch point by the same amount so the
            // tilted crescent clears the caster's ground level.
            double lift = CrescentGeometry.groundClearance(
                visual.bodyL(), v(direction), visual.tilt(), v(actualOrigin), caster.getY()
            );
            actualOrigin = actualOrigin.add(0.0, lift, 0.0);
            origin = origin.add(0.0, lift, 0.0);
        }
        Body body = new Body(
            level, caster, actualOrigin, direction.normalize(), visual, damage, profile, speed,
            range, acceleration, delay, lifetime, maximumSpeed, piercing, holySounds, skillSounds
        );
        // The launch packet and sound are sent only if the level accepted the entity.
        if (level.addFreshEntity(body)) {
            FlightPacket.launch(level, visual, origin, direction.normalize());
            if (holySounds) ReviewedHolySounds.launch(level, origin);
            else if (skillSounds != null) {
                ReviewedSkillSounds.play(level, origin, school, "launch", skillSounds);
            }
        }
    }

    /**
     * Null counts as not finite, so validation also rejects null vectors.
     */
    private static boolean finite(Vec3 value) {
        return value != null && Double.isFinite(value.x) && Double.isFinite(value.y) &&
            Double.isFinite(value.z);
    }

    private static CrescentGeometry.V v(Vec3 value) {
        return new CrescentGeometry.V(value.x, value.y, value.z);
    }

    private static CrescentGeometry.Box box(AABB value) {
        return new CrescentGeometry.Box(
            value.minX, value.minY, value.minZ, value.maxX, value.maxY, value.maxZ
        );
    }

    private static AABB box(CrescentGeometry.Box value) {
        return new AABB(value.minX(), value.minY(), value.minZ(), value.maxX(), value.maxY(), value.maxZ());
    }

    /**
     * Clamps each axis of the point into the box, giving the nearest point on or inside it. For
     * example, x = 5 against a box spanning 0..2 becomes 2. This places the landing effect on the
     * struck surface.
     */
    private static Vec3 closest(Vec3 point, AABB box) {
        return new Vec3(
            Math.max(box.minX, Math.min(point.x, box.maxX)),
            Math.max(box.minY, Math.min(point.y, box.maxY)),
            Math.max(box.minZ, Math.min(point.z, box.maxZ))
        );
    }

    /**
     * Server entity that carries the arc's collision and damage. It is spawned only by `cast` and
     * removed through `finish` or `discard`.
     */
    private static final class Body extends SurgeEntity {
        private final ServerLevel world;
        private final LivingEntity caster;
        private final Vec3 direction;
        private final FlightSpec visual;
        private final EffectCombatProfile profile;
        private final float damage;
        private final float acceleration;
        private final float maximumSpeed;
        private final double range;
        private final int delay;
        private final int duration;
        /**
         * UUIDs already damaged by this projectile, so each entity is hurt at most once per
         * flight. `canHit` also filters on this set.
         */
        private final Set<UUID> hit = new HashSet<>();
        private int age;
        private double travelled;
        /**
         * Current per-tick speed, raised by `acceleration` after `delay` ticks until it reaches
         * `maximumSpeed`.
         */
        private float speed;
        private boolean ended;
        private final boolean pierceTargets;
        private final boolean holyHeavySounds;
        private final EffectStageConfig.SizeClass soundClass;
        /**
         * Makes `playImpact` fire at most once per projectile.
         */
        private boolean impactSoundPlayed;

        Body(
            ServerLevel world, LivingEntity caster, Vec3 origin, Vec3 direction,
            FlightSpec visual, float damage, EffectCombatProfile profile, float speed,
            double range, float acceleration, int delay, int duration, float maximumSpeed,
            boolean pierceTargets, boolean holyHeavySounds, EffectStageConfig.SizeClass soundClass
        ) {
            super((EntityType) WAEntities.SURGE.get(), world);
            this.world = world;
            this.caster = caster;
            this.direction = direction;
            this.visual = visual;
            this.damage = damage;
            this.profile = profile;
            this.speed = speed;
            this.range = range;
            this.acceleration = acceleration;
            this.delay = delay;
            this.duration = duration;
            this.maximumSpeed = maximumSpeed;
            this.pierceTargets = pierceTargets;
            this.holyHeavySounds = holyHeavySounds;
            this.soundClass = soundClass;
            setPos(origin.x, origin.y, origin.z);
            setOwner(caster);
            // The flight visual is given two ticks more than the server-side duration.
            flight(visual).heading(direction, speed).lifetime(duration + 2);
        }

        @Override
        public void tick() {
            // `ended` stops a second `finish` or any work after removal.
            if (ended || isRemoved()) return;
            baseTick();
            // If the caster dies, is removed or changes level, the body is discarded with no
            // landing packet.
            if (!caster.isAlive() || caster.isRemoved() || caster.level() != world) {
                ended = true;
                discard();
                return;
            }
            // End conditions are checked before moving, so a body that is already spent lands
            // where it stands.
            if (age >= duration || travelled >= range) {
                finish(position());
                return;
            }
            // The step is the average of the old and new speed, capped to the range left. With
            // speed 2, acceleration 1 and maximum 4 past the delay, speed becomes 3 and the body
            // moves 2.5. With 19 of 20 travelled, it moves 1.
            float acceleratedSpeed =
                age < delay ? speed : Math.min(maximumSpeed, speed + acceleration);
            double movedDistance =
                Math.min((speed + acceleratedSpeed) * 0.5, range - travelled);
            speed = acceleratedSpeed;
            setDeltaMovement(direction.scale(movedDistance));
            hasImpulse = true;
            Vec3 start = position();
            Vec3 end = start.add(direction.scale(movedDistance));
            // Bounds of the crescent swept from start to end at this age, padded by 1e-7 so
            // contacts on the edge are still found by the block and entity queries.
            CrescentGeometry.Box swept = CrescentGeometry.bounds(
                visual.bodyL(), v(direction), visual.tilt(), v(start), v(end), age
            );
            AABB search = box(swept).inflate(1.0e-7D);
            double contact = Double.POSITIVE_INFINITY;
            AABB hitBox = null;
            LivingEntity struck = null;
            // Blocks only update the earliest contact fraction and box. They never take damage.
            for (VoxelShape shape : world.getBlockCollisions(this, search)) {
                for (AABB block : shape.toAabbs()) {
                    double candidate = contact(start, end, block);
                    if (candidate < contact) {
                        contact = candidate;
                        hitBox = block;
                    }
                }
            }
            // In piercing mode, an entity is damaged without stopping the body when its contact
            // comes before the nearest block found. Entities never lower `contact` in this mode,
            // so those behind a block are not hit. Without piercing, only the earliest entity is
            // kept as the one struck.
            for (LivingEntity entity : world.getEntitiesOfClass(
                LivingEntity.class, search, this::canHit
            )) {
                double candidate = contact(start, end, entity.getBoundingBox());
                if (candidate < contact) {
                    if (pierceTargets) {
                        // `hit.add` returns false for an entity already hit, which keeps damage to
                        // once per target.
                        if (damage > 0.0F && hit.add(entity.getUUID())) {
                            DamageSource source = caster instanceof Player player
                                ? caster.damageSources().playerAttack(player)
                                : caster.damageSources().mobAttack(caster);
                            Vec3 contactPoint = start.add(end.subtract(start).scale(candidate));
                            if (entity.hurt(source, damage)) {
                                // Profile effects and sound follow only when `hurt` reports that
                                // damage was applied.
                                profile.hit(entity, caster, contactPoint);
                                playImpact(contactPoint);
                            }
                        }
                        continue;
                    }
                    contact = candidate;
                    struck = entity;
                    hitBox = entity.getBoundingBox();
                }
            }
            // A finite contact means something blocked this step. `hitBox` is always set alongside
            // `contact`, so `closest` has a box to clamp to.
            if (Double.isFinite(contact)) {
                Vec3 contactPoint = start.add(end.subtract(start).scale(contact));
                setPos(contactPoint.x, contactPoint.y, contactPoint.z);
                if (struck != null && damage > 0.0F && hit.add(struck.getUUID())) {
                    DamageSource source = caster instanceof Player player
                        ? caster.damageSources().playerAttack(player)
                        : caster.damageSources().mobAttack(caster);
                    if (struck.hurt(source, damage)) {
                        profile.hit(struck, caster, contactPoint);
                        playImpact(contactPoint);
                    }
                }
                // Gives block contacts their impact sound. After an entity hit, the flag makes
                // this call do nothing.
                playImpact(contactPoint);
                finish(closest(contactPoint, hitBox));
                return;
            }
            // No contact, so the body takes the full step and counts it.
            setPos(end.x, end.y, end.z);
            travelled += movedDistance;
            age++;
            // Rechecked after moving so the landing happens on the same tick the limit is reached,
            // not one tick later.
            if (age >= duration || travelled >= range) finish(end);
        }

        /**
         * Contact position as a fraction along start→end for the crescent at this age. Smaller
         * values mean earlier, and the caller treats a non-finite result as no contact.
         */
        private double contact(Vec3 start, Vec3 end, AABB target) {
            return CrescentGeometry.hitFraction(
                visual.bodyL(), v(direction), visual.tilt(), v(start), v(end), age, box(target)
            );
        }

        /**
         * Excludes the caster, dead entities, spectators, entities already hit, and allies in
         * either direction. It also excludes players the caster player cannot harm.
         */
        private boolean canHit(LivingEntity entity) {
            return entity != caster && entity.isAlive() && !entity.isSpectator() &&
                !hit.contains(entity.getUUID()) && !entity.isAlliedTo(caster) &&
                !caster.isAlliedTo(entity) &&
                (!(caster instanceof Player player) || !(entity instanceof Player target) ||
                    player.canHarmPlayer(target));
        }

        private void playImpact(Vec3 point) {
            if (impactSoundPlayed) return;
            impactSoundPlayed = true;
            if (holyHeavySounds) ReviewedHolySounds.impact(world, point);
            else if (soundClass != null) {
                ReviewedSkillSounds.play(
                    world, point, visual.school(), "impact", soundClass
                );
            }
        }

        /**
         * Sends the landing packet at the given point, then removes the entity. The `ended` flag
         * makes repeat calls do nothing.
         */
        private void finish(Vec3 point) {
            if (ended) return;
            ended = true;
            FlightPacket.landing(world, visual, point, direction, false);
            discard();
        }
    }
}
