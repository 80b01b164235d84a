/*
 * Adjusts the play speed that Epic Fight computes for attack animations. This mod's own clips, and
 * bound arts whose origin is in the bks_weapon_arts namespace, are pinned to exactly 1.0. For
 * other bound arts, the speed is optionally clamped to the configured range and then reshaped by
 * that art's weight and multiplier. Animations with no art binding keep their original speed.
 */
package com.bk.arts.mixin;

import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.ArtSpeedTracker;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.portable.PortableArts;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(AttackAnimation.class)
public abstract class ArtSpeedMixin {
    @Inject(method = "getPlaySpeed",
            at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void bk$clampArtSpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation dynamicAnimation, CallbackInfoReturnable<Float> cir) {
        if (entitypatch == null || entitypatch.getOriginal() == null) return;
        if (ArtAnimations.isOwnClip(dynamicAnimation)) {
            cir.setReturnValue(1.0F);
            return;
        }
        // The binding is looked up by both the entity and this specific animation instance, so the
        // same entity playing a different attack gets no tuning.
        ArtSpeedTracker.Binding binding = ArtSpeedTracker.artBinding((LivingEntity) entitypatch.getOriginal(), (Object) this);
        if (binding == null) return;
        String origin = PortableArts.originOf(binding.artId());
        if (origin != null && origin.startsWith("bks_weapon_arts:")) {
            cir.setReturnValue(1.0F);
            return;
        }
        float speed = cir.getReturnValueF();
        if (binding.clamp()) {
            // Clamping happens before weighting, so the configured bounds limit the raw speed and
            // not the final one.
            speed = Mth.clamp(speed, SkillCostConfig.artSpeedMin(), SkillCostConfig.artSpeedMax());
        }
        SkillCostConfig.SpeedTuning tuning = SkillCostConfig.speedTuning(binding.artId());
        // Weight scales only the deviation from 1.0. For example, a speed of 1.4 with weight 0.5
        // becomes 1.2, and a multiplier of 1.1 then gives 1.32. A weight of 0 leaves just the
        // multiplier.
        speed = 1.0F + (speed - 1.0F) * tuning.weight();
        speed = speed * tuning.multiplier();
        // The return value is left untouched when tuning produces the same number.
        if (speed != cir.getReturnValueF()) cir.setReturnValue(speed);
    }
}
