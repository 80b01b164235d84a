/*
 * Attack animation whose hit damage scales with the Vortex charge currently stored on its caster.
 * Each damage source is first built by the superclass. A multiplier from VortexStats.bladeHealth
 * is then attached to it.
 */
package com.bk.arts.art;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/** Vortex attack whose damage scales with the charge stored on its caster. */
public final class VortexAttackAnimation extends AttackAnimation {
    public VortexAttackAnimation(float transitionTime,
                                 AnimationManager.AnimationAccessor<? extends AttackAnimation> accessor,
                                 AssetAccessor<? extends Armature> armature, Phase... phases) {
        super(transitionTime, accessor, armature, phases);
    }

    @Override
    public EpicFightDamageSource getEpicFightDamageSource(DamageSource source,
                                                          LivingEntityPatch<?> patch,
                                                          Entity target, Phase phase) {
        EpicFightDamageSource damageSource =
                super.getEpicFightDamageSource(source, patch, target, phase);
        // The charge is read again on every hit. bladeHealth returns 1.54 + 0.03 × (rings − 1), so
        // a three-ring charge gives 1.60, and a missing or stale charge counts as one ring, giving
        // 1.54. The cast requires the patch's original to be a LivingEntity.
        damageSource.attachDamageModifier(ValueModifier.multiplier(
                VortexStats.bladeHealth((LivingEntity) patch.getOriginal())));
        return damageSource;
    }
}
