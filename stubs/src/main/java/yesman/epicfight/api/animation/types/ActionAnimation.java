// Stand-in for Epic Fight: ActionAnimation, a full-body action: inaction and movement-locked unless its time pairs say otherwise.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationVariables;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ActionAnimation extends StaticAnimation {
    /** The root travel of the action being played, shared by the animator's variables. */
    public static final AnimationVariables.SharedKey<TransformSheet> ACTION_ANIMATION_COORD = AnimationVariables.shared(TransformSheet::new);

    public ActionAnimation(float transitionTime, AnimationManager.AnimationAccessor<? extends ActionAnimation> accessor,
                           AssetAccessor<? extends Armature> armature) {
        super(transitionTime, false, accessor, armature);
        newTimePair(0.0F, Float.POSITIVE_INFINITY)
                .addState(EntityState.INACTION, true)
                .addState(EntityState.MOVEMENT_LOCKED, true)
                .addState(EntityState.UPDATE_LIVING_MOTION, false);
    }

    @Override
    public void begin(LivingEntityPatch<?> entitypatch) {
        TransformSheet root = animationClip.getJointTransform("Root");
        entitypatch.getAnimator().getVariables().getOrDefaultSharedVariable(ACTION_ANIMATION_COORD)
                .readFrom(root == null ? new TransformSheet() : root);
        super.begin(entitypatch);
    }
}
