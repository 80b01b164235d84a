/*
 * Stops an animation trail particle from sampling new curve segments once its owner is no longer
 * playing the animation the trail was made for. It also repairs a short edge history before each
 * sample that is allowed. Both injections go through belongsToCurrentAnimation, which latches an
 * interrupted flag. When the check fails, canCreateNextCurve is forced to false and
 * createNextCurve is cancelled before it runs.
 */
package com.bk.arts.mixin;

import com.bk.arts.client.TrailCurveHistory;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.particle.AbstractTrailParticle;
import yesman.epicfight.client.particle.AnimationTrailParticle;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

@Mixin(AnimationTrailParticle.class)
public abstract class AnimationTrailHistoryMixin {
    @Shadow(remap = false) @Final protected AssetAccessor<? extends StaticAnimation> animation;
    @Shadow(remap = false) @Final protected List<AbstractTrailParticle.TrailEdge> invisibleTrailEdges;

    /**
     * Latch shared by both injections. It is only ever set to true, so after one failed check the
     * particle never samples again, even if the owner later returns to the same animation.
     */
    @Unique
    private boolean bks_weapon_arts$animationInterrupted;

    @Inject(method = "canCreateNextCurve",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private void bks_weapon_arts$observeInterruptionBeforeSampling(CallbackInfoReturnable<Boolean> cir) {
        if (!bks_weapon_arts$belongsToCurrentAnimation()) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "createNextCurve",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1)
    private void bks_weapon_arts$keepCurveOnItsOwnAnimation(CallbackInfo ci) {
        if (!bks_weapon_arts$belongsToCurrentAnimation()) {
            ci.cancel();
            return;
        }
        TrailParticleAccessor trail = (TrailParticleAccessor) (Object) this;
        // The copier builds a new TrailEdge with the same start, end and lifetime, so any edge the
        // repair adds is its own object rather than a reference to an existing edge.
        TrailCurveHistory.repairShortHistory(trail.bks_weapon_arts$trailEdges(), this.invisibleTrailEdges,
                trail.bks_weapon_arts$trailInfo().interpolateCount(), edge -> new AbstractTrailParticle.TrailEdge(edge.start, edge.end, edge.lifetime));
    }

    @Unique
    private boolean bks_weapon_arts$belongsToCurrentAnimation() {
        if (this.bks_weapon_arts$animationInterrupted) {
            return false;
        }
        TrailParticleAccessor trail = (TrailParticleAccessor) (Object) this;
        // A missing or non-living owner, a null entity, a dead entity or a null animator all count
        // as an interruption.
        if (!(trail.bks_weapon_arts$owner() instanceof LivingEntityPatch<?> patch)
                || patch.getOriginal() == null
                || !((LivingEntity) patch.getOriginal()).isAlive()
                || patch.getAnimator() == null) {
            // Sets the latch to true and returns false in one expression.
            return !(this.bks_weapon_arts$animationInterrupted = true);
        }
        AnimationPlayer player = patch.getAnimator().getPlayerFor(this.animation);
        // Reference comparison: the player's real animation must be the very accessor the trail
        // was built with. A null player or any other accessor latches the interruption.
        if (player != null && player.getRealAnimation() == this.animation) {
            return true;
        }
        this.bks_weapon_arts$animationInterrupted = true;
        return false;
    }
}
