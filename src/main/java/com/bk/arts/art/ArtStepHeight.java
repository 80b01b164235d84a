/*
 * Returns true for a living, grounded, unmounted entity whose current Epic Fight animation is
 * either allowlisted by ArtStepPolicy or, while the entity is in stance, any animation that is not
 * an action or a hit reaction. A missing patch, a missing animator, or an empty or ended player
 * gives false.
 */
package com.bk.arts.art;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.ActionAnimation;
import yesman.epicfight.api.animation.types.HitAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Decides whether art-driven step-up assistance applies to an entity right now.
 */
public final class ArtStepHeight {

    private ArtStepHeight() {}

    public static boolean active(LivingEntity entity) {
        // Only grounded, unmounted, living entities.
        if (!entity.isAlive() || !entity.onGround() || entity.isPassenger()) return false;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        if (patch == null || patch.getAnimator() == null) return false;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        if (player == null || player.isEmpty() || player.isEnd()) return false;
        AssetAccessor<? extends StaticAnimation> accessor = player.getRealAnimation();
        if (accessor == null) return false;
        ResourceLocation name = accessor.registryName();
        // The allowlist is checked first, so an allowlisted animation qualifies even outside
        // stance.
        if (name != null && ArtStepPolicy.owns(name.getNamespace(), name.getPath())) return true;
        // In Stance, other animations get the same footing unless they are actions or hit reactions.
        StaticAnimation animation = accessor.get();
        // In stance, stance poses and other animations qualify, but ActionAnimation and
        // HitAnimation subclasses never do.
        return StanceTracker.isInStance(entity)
                && !(animation instanceof ActionAnimation)
                && !(animation instanceof HitAnimation);
    }
}
