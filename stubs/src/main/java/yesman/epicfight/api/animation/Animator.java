// Stand-in for Epic Fight: Animator, plays one animation at a time for a patch and advances it each tick.
package yesman.epicfight.api.animation;

import java.util.Optional;

import yesman.epicfight.api.animation.property.AnimationProperty;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.LinkAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class Animator {
    public static final float TICK_SECONDS = 0.05F;

    protected final LivingEntityPatch<?> entitypatch;
    public final AnimationPlayer animationPlayer = new AnimationPlayer();
    protected final AnimationVariables variables = new AnimationVariables();

    protected Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public abstract void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier);

    public abstract void playAnimationInstantly(AssetAccessor<? extends StaticAnimation> animation);

    public abstract boolean stopPlaying(AssetAccessor<? extends StaticAnimation> animation);

    public LivingEntityPatch<?> getEntityPatch() {
        return entitypatch;
    }

    public AnimationVariables getVariables() {
        return variables;
    }

    /** One layer: every animation plays on the same player. */
    public AnimationPlayer getPlayerFor(AssetAccessor<? extends DynamicAnimation> animation) {
        return animationPlayer;
    }

    /** The player, when it is playing the given animation (or a link into it). */
    public Optional<AnimationPlayer> getPlayer(AssetAccessor<? extends DynamicAnimation> animation) {
        AnimationPlayer player = animationPlayer;
        if (animation == null || player.isEnd()) return Optional.empty();
        return same(player.getRealAnimation(), animation) || same(player.getAnimation(), animation)
                ? Optional.of(player) : Optional.empty();
    }

    protected static boolean same(AssetAccessor<?> a, AssetAccessor<?> b) {
        return a == b || a != null && b != null && a.registryName() != null && a.registryName().equals(b.registryName());
    }

    public Pose getPose(float partialTicks) {
        AnimationPlayer player = animationPlayer;
        if (player.isEnd()) return new Pose();
        float time = player.getPrevElapsedTime() + (player.getElapsedTime() - player.getPrevElapsedTime()) * partialTicks;
        return player.getAnimation().get().getPoseByTime(entitypatch, Math.max(0.0F, time), partialTicks);
    }

    public EntityState getEntityState() {
        AnimationPlayer player = animationPlayer;
        if (player.isEnd()) return EntityState.DEFAULT_STATE;
        return player.getAnimation().get().getState(entitypatch, player.getElapsedTime());
    }

    protected void startPlaying(AssetAccessor<? extends StaticAnimation> next, float transitionTimeModifier, boolean instantly) {
        if (next == null || next.get() == null) return;
        AnimationPlayer player = animationPlayer;
        Pose startPose = getPose(1.0F);
        AssetAccessor<? extends DynamicAnimation> from = player.getAnimation();
        if (!player.isEnd()) {
            StaticAnimation previous = player.getRealAnimation().get();
            player.markEnd();
            previous.end(entitypatch, next, false);
        }
        StaticAnimation animation = next.get();
        animation.begin(entitypatch);
        if (!instantly) {
            LinkAnimation link = new LinkAnimation();
            animation.setLinkAnimation(from, startPose, true, transitionTimeModifier, entitypatch, link);
            if (link.getTotalTime() > 0.0F) {
                player.play(link.getAccessor(), next, 0.0F);
                return;
            }
        }
        player.play(next, next, 0.0F);
    }

    protected boolean stop(AssetAccessor<? extends StaticAnimation> animation) {
        AnimationPlayer player = animationPlayer;
        if (player.isEnd() || !same(player.getRealAnimation(), animation)) return false;
        StaticAnimation playing = player.getRealAnimation().get();
        player.markEnd();
        playing.end(entitypatch, null, false);
        if (player.isEnd()) player.setEmpty();
        return true;
    }

    /** Advances the playing animation by its play speed, fires what it passes and ends it at its total time. */
    public void tick() {
        AnimationPlayer player = animationPlayer;
        if (player.isEnd()) return;
        DynamicAnimation animation = player.getAnimation().get();
        float speed = animation.getPlaySpeed(entitypatch, animation);
        if (animation instanceof StaticAnimation s) {
            AnimationProperty.PlaybackSpeedModifier modifier =
                    s.getProperty(AnimationProperty.StaticAnimationProperty.PLAY_SPEED_MODIFIER).orElse(null);
            if (modifier != null) {
                speed = modifier.modify(animation, entitypatch, speed, player.getPrevElapsedTime(), player.getElapsedTime());
            }
        }
        player.advance(speed * TICK_SECONDS);

        if (animation instanceof LinkAnimation link) {
            link.getNextAnimation().get().linkTick(entitypatch, player.getAnimation());
            if (player.getAnimation().get() == link && !player.isEnd() && player.getElapsedTime() >= link.getTotalTime()) {
                player.play(link.getNextAnimation(), link.getNextAnimation(), link.getNextStartTime());
            }
            return;
        }

        StaticAnimation playing = (StaticAnimation) animation;
        playing.tick(entitypatch);
        if (player.isEnd() || player.getAnimation().get() != playing) return;
        float total = playing.getTotalTime();
        if (player.getElapsedTime() < total) return;
        if (playing.isRepeat()) {
            if (total > 0.0F) {
                player.wrap(total);
                playing.fireTimeEvents(entitypatch, player.getPrevElapsedTime(), player.getElapsedTime());
            }
        } else {
            player.markEnd();
            playing.end(entitypatch, null, true);
            if (player.isEnd()) player.setEmpty();
        }
    }
}
