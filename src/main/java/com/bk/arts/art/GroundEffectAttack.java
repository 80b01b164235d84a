/*
 * Attack animation on the biped armature whose clip loading differs only on a dedicated server,
 * where a custom loader builds the clip and then bakes its keyframes.
 */
package com.bk.arts.art;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.gameasset.Armatures;

/**
 * Attack animation that, on a dedicated server, loads its clip with the right thigh and
 * leg joints taken from the full-joint clip added back in.
 */
final class GroundEffectAttack extends AttackAnimation {
    GroundEffectAttack(final float convertTime,
            final AnimationManager.AnimationAccessor<AttackAnimation> accessor, final Phase[] phases) {
        super(convertTime, accessor, Armatures.BIPED, phases);
    }

    @Override
    public void loadAnimation() {
        // Clients and integrated servers use the standard loading path unchanged.
        if (FMLEnvironment.dist != Dist.DEDICATED_SERVER) {
            super.loadAnimation();
            return;
        }

        this.animationClip = AnimationManager.getInstance()
                .loadAnimationClip(this, (loader, animation) -> {
                    var clip = loader.loadClipForAnimation(animation);
                    var full = loader.loadAllJointsClipForAnimation(animation);
                    // Each joint is copied from the full-joint clip only when that clip holds a
                    // transform for it; missing joints are skipped.
                    for (var joint : new String[] {"Thigh_R", "Leg_R"}) {
                        var transform = full.getJointTransform(joint);
                        if (transform != null) clip.addJointTransform(joint, transform);
                    }
                    return clip;
                });

        // Baking is skipped when loading yielded no clip.
        if (this.animationClip != null) {
            this.animationClip.bakeKeyframes();
        }
    }
}
