package com.bk.arts.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Trail colours of particular animations: a trail spawned while its owner plays one of them
 * takes that colour (see {@code ArtTrailColorMixin}). Client only.
 */
public final class TrailOverrides {

    private record Tint(AnimationManager.AnimationAccessor<? extends StaticAnimation> anim, float[] rgb) {
    }

    private static final List<Tint> TINTS = new CopyOnWriteArrayList<>();

    private TrailOverrides() {}

    /** Trails of {@code anim} are drawn in {@code r}, {@code g}, {@code b}; a later call replaces an earlier one. */
    public static void register(AnimationManager.AnimationAccessor<? extends StaticAnimation> anim, float r, float g, float b) {
        TINTS.removeIf(tint -> tint.anim() == anim);
        TINTS.add(new Tint(anim, new float[] {r, g, b}));
    }

    /** The colour {r, g, b} for the animation the owner is playing, or null when it has none. */
    public static float[] colorFor(EntityPatch<?> owner) {
        if (!(owner instanceof LivingEntityPatch<?> living) || living.getAnimator() == null) return null;
        AnimationPlayer player = living.getAnimator().getPlayerFor(null);
        if (player == null || player.isEnd() || player.getRealAnimation() == null) return null;
        Object playing = player.getRealAnimation().get();
        for (Tint tint : TINTS) {
            if (tint.anim().get() == playing) return tint.rgb().clone();
        }
        return null;
    }
}
