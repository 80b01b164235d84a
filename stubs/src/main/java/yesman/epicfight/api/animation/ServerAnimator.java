// Stand-in for Epic Fight: ServerAnimator, the animator of a server-side patch.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ServerAnimator extends Animator {
    public ServerAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
    }

    @Override
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        startPlaying(animation, transitionTimeModifier, false);
    }

    @Override
    public void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> animation) {
        startPlaying(animation, 0.0F, true);
    }

    @Override
    public boolean stopPlaying(AssetAccessor<? extends StaticAnimation> animation) {
        return stop(animation);
    }
}
