/*
 * Hooks Epic Fight's server animator so that animation starts and stops notify this mod's effect
 * and coating code. The two HEAD injections call AnimationRelease.changed before playAnimation or
 * playAnimationInstantly runs. The two TAIL injections hand the new animation to
 * WeaponArtCoatings.animationStarted after the method has finished. Every start therefore reaches
 * both helpers, in that order. A stop reaches only AnimationRelease, and only when stopPlaying
 * returns true.
 */
package com.bk.arts.mixin;

import com.bk.arts.compat.WeaponArtCoatings;
import com.bk.arts.vfx.effect.AnimationRelease;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

@Mixin(ServerAnimator.class)
public abstract class AnimationReleaseMixin {
    @Inject(method = "playAnimation(Lyesman/epicfight/api/asset/AssetAccessor;F)V",
            at = @At("HEAD"), remap = false)
    private void bk$releasePlay(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier, CallbackInfo ci) {
        // The mixin class has no compile-time relation to Animator, so `this` must be cast through
        // Object to reach the target type.
        AnimationRelease.changed((Animator) (Object) this);
    }

    @Inject(method = "playAnimationInstantly(Lyesman/epicfight/api/asset/AssetAccessor;)V",
            at = @At("HEAD"), remap = false)
    private void bk$releaseInstant(AssetAccessor<? extends StaticAnimation> animation, CallbackInfo ci) {
        AnimationRelease.changed((Animator) (Object) this);
    }

    @Inject(method = "playAnimation(Lyesman/epicfight/api/asset/AssetAccessor;F)V",
            at = @At("TAIL"), remap = false)
    private void bk$coatStartedArt(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier, CallbackInfo ci) {
        WeaponArtCoatings.animationStarted((Animator) (Object) this, animation);
    }

    @Inject(method = "playAnimationInstantly(Lyesman/epicfight/api/asset/AssetAccessor;)V",
            at = @At("TAIL"), remap = false)
    private void bk$coatStartedInstantArt(AssetAccessor<? extends StaticAnimation> animation, CallbackInfo ci) {
        WeaponArtCoatings.animationStarted((Animator) (Object) this, animation);
    }

    @Inject(method = "stopPlaying(Lyesman/epicfight/api/asset/AssetAccessor;)Z",
            at = @At("RETURN"), remap = false)
    private void bk$releaseStop(AssetAccessor<? extends StaticAnimation> animation, CallbackInfoReturnable<Boolean> cir) {
        // A false return from stopPlaying leaves AnimationRelease uninformed, so only calls that
        // report true count as a change.
        if (cir.getReturnValue()) {
            AnimationRelease.changed((Animator) (Object) this);
        }
    }
}
