/*
 * Swaps the trail settings that an animation trail particle is built with for whatever
 * EquippedTrailFallback.restore returns for the trail's owner and animation. The change runs at
 * the head of the constructor, so the particle builds itself from the replacement value.
 */
package com.bk.arts.mixin;

import com.bk.arts.client.EquippedTrailFallback;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Hands every animation trail's look through the equipped-weapon fallback as
 * the trail is built.
 */
@Mixin(AnimationTrailParticle.class)
public abstract class EquippedTrailMixin {
    /**
     * argsOnly makes this target the constructor's TrailInfo parameter. The other parameters are
     * only captured so that owner and animation can be passed on. Remap is off because the target
     * is an Epic Fight class.
     */
    @ModifyVariable(method = "<init>", at = @At("HEAD"), argsOnly = true, remap = false)
    private static TrailInfo bks_weapon_arts$equippedLook(TrailInfo trailInfo, ClientLevel level,
            LivingEntityPatch<?> owner, Joint joint, AssetAccessor<? extends StaticAnimation> animation) {
        return EquippedTrailFallback.restore(trailInfo, owner, animation);
    }
}
