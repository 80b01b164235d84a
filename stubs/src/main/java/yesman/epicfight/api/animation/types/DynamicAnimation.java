// Stand-in for Epic Fight: DynamicAnimation, anything an animator can play (a registered animation or a link).
package yesman.epicfight.api.animation.types;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class DynamicAnimation {
    protected final float transitionTime;
    protected final boolean isRepeat;
    protected AnimationClip animationClip = new AnimationClip();

    protected DynamicAnimation(float transitionTime, boolean isRepeat) {
        this.transitionTime = transitionTime;
        this.isRepeat = isRepeat;
    }

    public float getTotalTime() {
        return animationClip.getClipTime();
    }

    public float getTransitionTime() {
        return transitionTime;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public boolean isLinkAnimation() {
        return false;
    }

    public ResourceLocation getRegistryName() {
        return null;
    }

    /** The registered animation this one plays (a link answers the animation it leads into). */
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return null;
    }

    public float getPlaySpeed(LivingEntityPatch<?> entitypatch, DynamicAnimation animation) {
        return 1.0F;
    }

    public EntityState getState(LivingEntityPatch<?> entitypatch, float time) {
        return EntityState.DEFAULT_STATE;
    }

    public void begin(LivingEntityPatch<?> entitypatch) {
    }

    public void tick(LivingEntityPatch<?> entitypatch) {
    }

    public void linkTick(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> link) {
    }

    public void end(LivingEntityPatch<?> entitypatch, AssetAccessor<? extends DynamicAnimation> nextAnimation, boolean isEnd) {
    }

    public Pose getPoseByTime(LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
        Pose pose = animationClip.getPoseInTime(time);
        modifyPose(this, pose, entitypatch, time, partialTicks);
        return pose;
    }

    public void modifyPose(DynamicAnimation animation, Pose pose, LivingEntityPatch<?> entitypatch, float time, float partialTicks) {
    }

    public AnimationClip getAnimationClip() {
        return animationClip;
    }

    public Map<String, TransformSheet> getTransfroms() {
        return animationClip.getJointTransforms();
    }
}
