/*
 * Applies one round of area damage for vortex effects and reports each landed hit to the poise
 * handling. Nothing is remembered between calls, so every call can hit the same targets again.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.VfxPoise;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Damage application for vortex effects. */
final class VortexCombat {
    private VortexCombat() {}

    static void hit(ServerLevel level, LivingEntity caster, Vec3 centre,
                            double radius, float damage, double sourceMultiplier) {
        // Non-finite or non-positive damage returns before any target lookup.
        if (!Float.isFinite(damage) || damage <= 0.0f) return;
        DamageSource source = Bursts.damage(caster);
        for (LivingEntity target : Bursts.targets(level, caster, centre, radius)) {
            // Clear invulnerability frames before each hit.
            target.invulnerableTime = 0;
            if (target.hurt(source, damage)) {
                // Only hits that the hurt call accepts are reported.
                VfxPoise.externalHit(target, caster, sourceMultiplier, sourceMultiplier);
            }
        }
    }
}
