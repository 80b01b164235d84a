/*
 * Runs a ground-level frost field for a fixed number of ticks: cast checks the request, snaps the
 * centre to the ground, sends the visual packet and registers an instance with EffectTicker, which
 * calls tick until it returns true. Each tick gathers living entities in a box around the centre
 * and filters them through canHit. It then damages, freezes and slows each one whose per-target
 * wait in nextHit has run out, reporting each landed hit to the optional callback.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.FlightPacket;
import com.bk.arts.vfx.flight.FlightSpec;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Server-owned frost field: damages, freezes and slows each entity at most once per
 *  cadence, clear-line checked and caster-owned. */
public final class WeaponArtBlizzard implements TickingEffect {
    private final ServerLevel level;
    private final LivingEntity caster;
    private final Vec3 centre;
    private final float damage;
    private final int duration;
    private final int every;
    private final BiConsumer<LivingEntity, Vec3> onSuccessfulHit;
    /**
     * Earliest age at which each entity UUID may be hit again; missing entries default to 1, so a
     * target is hit on its first tick inside the field.
     */
    private final Map<UUID, Integer> nextHit = new HashMap<>();
    private int age;

    private WeaponArtBlizzard(ServerLevel level, LivingEntity caster, Vec3 centre, float damage,
            int duration, int every, BiConsumer<LivingEntity, Vec3> onSuccessfulHit) {
        this.level = level;
        this.caster = caster;
        this.centre = centre;
        this.damage = damage;
        this.duration = duration;
        this.every = every;
        this.onSuccessfulHit = onSuccessfulHit;
    }

    /** @param everyTicks the cadence shared by damage and the freeze build-up.
     *  @param sound sound class, from -1 to 2. */
    public static void cast(ServerLevel level, LivingEntity caster, Vec3 at, float damage,
            int durationTicks, int everyTicks, int sound,
            BiConsumer<LivingEntity, Vec3> onSuccessfulHit) {
        // Missing arguments or a caster in another level drop the cast silently, while bad numbers
        // below throw instead.
        if (level == null || caster == null || at == null || caster.level() != level)
            return;
        if (!Double.isFinite(at.x) || !Double.isFinite(at.y) || !Double.isFinite(at.z)
                || !Float.isFinite(damage) || damage < 0
                || durationTicks < 1 || durationTicks > 1200
                || everyTicks < 1 || sound < -1 || sound > 2)
            throw new IllegalArgumentException("Invalid blizzard stage");
        Vec3 centre = new Vec3(at.x, Bursts.groundNear(level, at.add(0, 0.5, 0)), at.z);
        FlightSpec spec = SkillFx.spec(School.FROST, FlightSpec.Tier.MID, 1F, 0, 0);
        FlightPacket.blizzard(level, spec, centre, durationTicks, 5f, 3f, 24, sound);
        EffectTicker.add(new WeaponArtBlizzard(level, caster, centre, damage, durationTicks, everyTicks,
                onSuccessfulHit));
    }

    @Override public boolean tick() {
        age++;
        if (age > duration)
            return true;
        // With no damage, or a caster that is removed or has changed level, the field hurts
        // nothing but still runs out its duration.
        if (damage <= 0 || caster.level() != level || caster.isRemoved())
            return age >= duration;
        // A 10 by 10 block footprint centred on the field, reaching 3 blocks up from the ground
        // centre.
        AABB area = new AABB(centre.x - 5, centre.y, centre.z - 5, centre.x + 5, centre.y + 3, centre.z + 5);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, area, this::canHit)) {
            if (age < nextHit.getOrDefault(target.getUUID(), 1))
                continue;
            // With every = 10, a target hit at age 1 becomes eligible again at age 11, whether or
            // not the hurt call below succeeds.
            nextHit.put(target.getUUID(), age + every);
            // Clear the hurt cooldown so the field's own cadence decides when damage lands.
            target.invulnerableTime = 0;
            if (target.hurt(Bursts.damage(caster), damage)) {
                // Adds 6 * every frozen ticks but caps at 40 past the freeze threshold; with every
                // = 10 that is up to 60 extra ticks.
                target.setTicksFrozen(Math.min(target.getTicksRequiredToFreeze() + 40,
                        target.getTicksFrozen() + 6 * every));
                // Slowness at amplifier 1 for 25 ticks, not ambient, without visible particles but
                // with an icon.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        25, 1, false, false, true));
                if (onSuccessfulHit != null)
                    onSuccessfulHit.accept(target, centre);
            }
        }
        return age >= duration;
    }

    private boolean canHit(LivingEntity target) {
        if (target == caster || !target.isAlive() || target.isSpectator()
                || target.isAlliedTo(caster) || caster.isAlliedTo(target))
            return false;
        if (caster instanceof Player sourcePlayer
                && target instanceof Player targetPlayer
                && !sourcePlayer.canHarmPlayer(targetPlayer))
            return false;
        AABB box = target.getBoundingBox();
        if (!BlizzardShape.intersects(centre.x, centre.y, centre.z,
                box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ))
            return false;
        // Line of sight runs from 1.5 blocks above the centre to the nearest point of the target's
        // box; with centre (0, 64, 0) and a box spanning x 3 to 3.6, y 64 to 65.8, z -0.3 to 0.3,
        // the end is (3, 65.5, 0).
        Vec3 contactStart = centre.add(0, 1.5, 0);
        Vec3 contactEnd = new Vec3(
                clamp(contactStart.x, box.minX, box.maxX),
                clamp(contactStart.y, box.minY, box.maxY),
                clamp(contactStart.z, box.minZ, box.maxZ));
        // Only a ray that meets no block collider, with fluids ignored, lets the target be hit.
        return level.clip(new ClipContext(
                contactStart, contactEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster))
                .getType() == HitResult.Type.MISS;
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }
}
