package com.bk.arts.art;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Binds an entity's next attack animation to the weapon art it just spent a skill on, so the
 * animation's play speed can be tuned per art (see {@code ArtSpeedMixin}).
 *
 * <p>{@link #expectArt} arms the binding when the skill is consumed; the first attack animation
 * that then asks for its play speed, other than the one already playing at that moment, takes
 * it. The binding lapses when the art never starts, when its animation stops asking, or when
 * another attack animation asks. Kept per entity object, so each logical side has its own.
 */
public final class ArtSpeedTracker {
    /** Ticks an expected art has to start its attack animation. */
    private static final long EXPECT_TICKS = 20L;
    /** Ticks a bound animation may go without asking before the binding lapses. */
    private static final long LAPSE_TICKS = 10L;

    /** The art an attack animation plays for, and whether its speed is clamped to the configured range. */
    public record Binding(String artId, boolean clamp) {
    }

    private static final class Tracked {
        final Binding binding;
        /** The animation playing when the art was cast; it never takes the binding. */
        final Object before;
        Object animation;
        long lastSeen;

        Tracked(Binding binding, Object before, long now) {
            this.binding = binding;
            this.before = before;
            this.lastSeen = now;
        }
    }

    private static final Map<LivingEntity, Tracked> TRACKED = Collections.synchronizedMap(new WeakHashMap<>());

    private ArtSpeedTracker() {
    }

    /** The player just spent a skill on {@code skillId}; its next attack animation plays for it. */
    public static void expectArt(Player p, String skillId, boolean clamp) {
        if (p == null || skillId == null) return;
        TRACKED.put(p, new Tracked(new Binding(skillId, clamp), playing(p), p.level().getGameTime()));
    }

    /** Drops the player's binding, armed or bound. */
    public static void cancel(Player p) {
        if (p != null) TRACKED.remove(p);
    }

    /** The art {@code attackAnimation} plays for on {@code e}, binding it if an art is expected; null when unbound. */
    public static Binding artBinding(LivingEntity e, Object attackAnimation) {
        if (e == null || attackAnimation == null) return null;
        synchronized (TRACKED) {
            Tracked tracked = TRACKED.get(e);
            if (tracked == null) return null;
            long now = e.level().getGameTime();
            long idle = now - tracked.lastSeen;
            if (tracked.animation == null) {
                if (idle < 0 || idle > EXPECT_TICKS) {
                    TRACKED.remove(e);
                    return null;
                }
                if (attackAnimation == tracked.before) return null;
                tracked.animation = attackAnimation;
            } else if (tracked.animation != attackAnimation || idle < 0 || idle > LAPSE_TICKS) {
                TRACKED.remove(e);
                return null;
            }
            tracked.lastSeen = now;
            return tracked.binding;
        }
    }

    /** The animation the entity is playing, or null. */
    private static Object playing(LivingEntity e) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
        if (patch == null || patch.getAnimator() == null) return null;
        AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
        if (player == null || player.isEnd() || player.getRealAnimation() == null) return null;
        return player.getRealAnimation().get();
    }
}
