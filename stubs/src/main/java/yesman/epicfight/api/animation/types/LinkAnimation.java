// Stand-in for Epic Fight: LinkAnimation, the blend played before a requested animation starts.
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationClip;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.TransformSheet;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class LinkAnimation extends DynamicAnimation {
    private final AnimationManager.AnimationAccessor<LinkAnimation> accessor;
    private AssetAccessor<? extends StaticAnimation> nextAnimation;
    private float nextStartTime;
    private float totalTime;
    private TransformSheet coord = new TransformSheet();

    public LinkAnimation() {
        super(0.0F, false);
        this.accessor = AnimationManager.createAccessor(null, self -> this);
    }

    public void setNextAnimation(AssetAccessor<? extends StaticAnimation> next, float nextStartTime, float totalTime) {
        this.nextAnimation = next;
        this.nextStartTime = nextStartTime;
        this.totalTime = totalTime;
        this.animationClip = new AnimationClip();
    }

    public AnimationManager.AnimationAccessor<LinkAnimation> getAccessor() {
        return accessor;
    }

    public AssetAccessor<? extends StaticAnimation> getNextAnimation() {
        return nextAnimation;
    }

    public float getNextStartTime() {
        return nextStartTime;
    }

    @Override
    public float getTotalTime() {
        return totalTime;
    }

    @Override
    public boolean isLinkAnimation() {
        return true;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return null;
    }

    @Override
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return nextAnimation;
    }

    @Override
    public EntityState getState(LivingEntityPatch<?> entitypatch, float time) {
        return nextAnimation == null ? EntityState.DEFAULT_STATE : nextAnimation.get().getState(entitypatch, nextStartTime);
    }

    public void loadCoord(TransformSheet coord) {
        this.coord = coord;
    }

    public TransformSheet getCoord() {
        return coord;
    }
}
