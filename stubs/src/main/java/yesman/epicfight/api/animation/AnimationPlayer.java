// Stand-in for Epic Fight: AnimationPlayer, the animation an animator plays and its elapsed time.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.gameasset.Animations;

public class AnimationPlayer {
    /** The previous time starts just below the start, so events at the start time fire on the first tick. */
    private static final float START_EPSILON = 1.0E-4F;

    private AssetAccessor<? extends DynamicAnimation> animation;
    private AssetAccessor<? extends StaticAnimation> realAnimation;
    private float elapsedTime;
    private float prevElapsedTime;
    private boolean isEnd;

    public AnimationPlayer() {
        setEmpty();
    }

    public void setEmpty() {
        this.animation = Animations.EMPTY_ANIMATION.getAccessor();
        this.realAnimation = Animations.EMPTY_ANIMATION.getAccessor();
        this.elapsedTime = 0.0F;
        this.prevElapsedTime = 0.0F;
        this.isEnd = true;
    }

    public void play(AssetAccessor<? extends DynamicAnimation> animation, AssetAccessor<? extends StaticAnimation> realAnimation,
                     float startTime) {
        this.animation = animation;
        this.realAnimation = realAnimation;
        this.elapsedTime = startTime;
        this.prevElapsedTime = startTime - START_EPSILON;
        this.isEnd = false;
    }

    /** Moves time forward; a non-repeating animation stops at its total time. */
    public void advance(float delta) {
        DynamicAnimation current = animation.get();
        prevElapsedTime = elapsedTime;
        elapsedTime += delta;
        if (!current.isRepeat()) elapsedTime = Math.min(elapsedTime, current.getTotalTime());
    }

    /** Starts a repeating animation's next loop. */
    public void wrap(float totalTime) {
        elapsedTime -= totalTime;
        prevElapsedTime = -START_EPSILON;
    }

    public void markEnd() {
        this.isEnd = true;
    }

    public AssetAccessor<? extends DynamicAnimation> getAnimation() {
        return animation;
    }

    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return realAnimation;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public float getPrevElapsedTime() {
        return prevElapsedTime;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isEmpty() {
        return realAnimation.get() == Animations.EMPTY_ANIMATION;
    }
}
