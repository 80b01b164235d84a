// Stand-in for Epic Fight: ClientAnimator, the animator of a client-side patch (fires CLIENT-side events, starts trails).
package yesman.epicfight.api.client.animation;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.ClientAnimationProperties;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class ClientAnimator extends Animator {
    public ClientAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
    }

    @Override
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        startPlaying(animation, transitionTimeModifier, false);
        startTrails(animation);
    }

    @Override
    public void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> animation) {
        startPlaying(animation, 0.0F, true);
        startTrails(animation);
    }

    @Override
    public boolean stopPlaying(AssetAccessor<? extends StaticAnimation> animation) {
        return stop(animation);
    }

    /** One trail particle per TRAIL_EFFECT entry of the animation. */
    private void startTrails(AssetAccessor<? extends StaticAnimation> animation) {
        if (animation == null || animation.get() == null
                || !(entitypatch.getOriginal().level() instanceof ClientLevel level)) return;
        List<TrailInfo> trails = animation.get().getProperty(ClientAnimationProperties.TRAIL_EFFECT).orElse(List.of());
        for (TrailInfo trail : trails) {
            Minecraft.getInstance().particleEngine.add(new AnimationTrailParticle(level, entitypatch,
                    entitypatch.getArmature().searchJointByName(trail.joint()), animation, trail));
        }
    }
}
