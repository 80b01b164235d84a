// Stand-in for Epic Fight: MovementAnimation, a locomotion animation (walk, run).
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public class MovementAnimation extends StaticAnimation {
    public MovementAnimation(boolean isRepeat, AnimationManager.AnimationAccessor<? extends MovementAnimation> accessor,
                             AssetAccessor<? extends Armature> armature) {
        super(isRepeat, accessor, armature);
    }

    public MovementAnimation(float transitionTime, boolean isRepeat, AnimationManager.AnimationAccessor<? extends MovementAnimation> accessor,
                             AssetAccessor<? extends Armature> armature) {
        super(transitionTime, isRepeat, accessor, armature);
    }
}
