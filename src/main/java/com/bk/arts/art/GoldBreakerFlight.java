/*
 * Defines a biped ActionAnimation built from a transition time and its own accessor, whose only
 * added behaviour is the override of modifyPose below.
 */
package com.bk.arts.art;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

// An ActionAnimation whose Root height is remapped through GoldBreakerTiming.visualHeight
// while it plays, changing only the rendered pose.
public final class GoldBreakerFlight extends ActionAnimation {

    public GoldBreakerFlight(float transition, AnimationManager.AnimationAccessor<? extends ActionAnimation> self) {
        // Raw casts adapt the accessor's generic type to the superclass constructor; the armature
        // is always the biped.
        super(transition, (AnimationManager.AnimationAccessor) self, (AssetAccessor) Armatures.BIPED);
    }

    @Override
    public void modifyPose(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> patch, float time, float partial) {
        super.modifyPose(animation, pose, patch, time, partial);
        // Applies only when the pose being modified belongs to this animation; any other animation
        // passed in keeps the superclass result.
        if (animation == this) {
            Vec3f root = pose.orElseEmpty("Root").translation();
            // The remapped value is written back into the Root translation in place.
            root.y = GoldBreakerTiming.visualHeight(root.y);
        }
    }
}
