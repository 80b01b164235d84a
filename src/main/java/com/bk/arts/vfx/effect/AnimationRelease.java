package com.bk.arts.vfx.effect;

import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/**
 * Tracks whether the animation a caster was playing when a token was taken is still
 * running. A generation counter per animator bumps on every change reported through
 * {@link #changed}; a token is cancelled once the caster, its animator, the generation,
 * or the playing animation no longer match, or its progress runs backwards. Once a token
 * is found cancelled it stays cancelled.
 */
public final class AnimationRelease {
    private AnimationRelease() {}

    /** Per-animator generation counters, keyed weakly. */
    private static final WeakHashMap<yesman.epicfight.api.animation.Animator, Long> GENERATIONS =
        new WeakHashMap<>();

    /** Tolerance for float noise in elapsed time. */
    private static final float EPSILON = 1e-4f;

    /** A token older than this, in ticks, is treated as cancelled. */
    private static final long MAX_PENDING_TICKS = 20 * 60;

    /** Bumps the animator's generation. */
    public static void changed(yesman.epicfight.api.animation.Animator animator) {
        // A missing entry counts as 0, matching generation(), so the first change moves an
        // animator from 0 to 1.
        GENERATIONS.put(animator, GENERATIONS.getOrDefault(animator, 0L) + 1L);
    }

    /** The caster's current generation, or -1 when it has no server-side animator. */
    public static long generation(LivingEntity caster) {
        var animator = animator(caster);
        return animator == null ? -1L : GENERATIONS.getOrDefault(animator, 0L);
    }

    /** Snapshot the caster's current animation. */
    public static Token capture(LivingEntity caster) {
        return new Token(caster, animator(caster));
    }

    private static yesman.epicfight.api.animation.Animator animator(LivingEntity caster) {
        // On the client this is always null, so a token taken there starts cancelled.
        if (caster == null || caster.level().isClientSide) {
            return null;
        }
        var patch = EpicFightCapabilities.getEntityPatch(caster,
            yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
        return patch == null ? null : patch.getAnimator();
    }

    public static final class Token {
        private final LivingEntity caster;
        private final net.minecraft.world.level.Level level;
        private final yesman.epicfight.api.animation.Animator animator;
        private final long generation;
        private final long startedAt;
        private final yesman.epicfight.api.asset.AssetAccessor<? extends
            yesman.epicfight.api.animation.types.StaticAnimation> source;

        /** Where the player stood when the token was taken; {@link #ready(int)} measures from here. */
        private final float initialProgress;

        private Token(LivingEntity caster, yesman.epicfight.api.animation.Animator animator) {
            this.caster = caster;
            this.level = caster == null ? null : caster.level();
            this.animator = animator;
            this.generation = animator == null ? -1L
                : AnimationRelease.GENERATIONS.getOrDefault(animator, 0L);
            this.startedAt = level == null ? 0L : level.getGameTime();
            var player = animator == null ? null : animator.getPlayerFor(null);
            this.source = player == null ? null : player.getRealAnimation();
            // Nothing playing, or nothing to track: the token starts cancelled.
            this.cancelled = caster == null || !caster.isAlive() || player == null
                || player.isEnd() || player.isEmpty()
                || source == null || player.getAnimation() == null;
            // A token that starts cancelled has zero progress, so ready() and elapsedTicks() read
            // nothing meaningful from it.
            this.initialProgress = cancelled ? 0f : AnimationRelease.progress(player);
            this.lastProgress = initialProgress;
        }

        /** Once true, a token stays true. */
        private boolean cancelled;

        /** The last progress read, in seconds. */
        private float lastProgress;

        public boolean cancelled() {
            if (cancelled) {
                return true;
            }
            var now = level.getGameTime();
            long age = now - startedAt;
            // MAX_PENDING_TICKS is 1200 ticks, 60 s at 20 ticks per second. A negative age or a
            // change of level also cancels.
            if (!caster.isAlive() || caster.isRemoved() || caster.level() != level || age < 0 || age > MAX_PENDING_TICKS
                    || animator(caster) != animator
                    || GENERATIONS.getOrDefault(animator, 0L) != generation) {
                return cancelled = true;
            }
            var player = animator.getPlayerFor(null);
            if (player == null || player.isEnd() || player.isEmpty() || player.getAnimation() == null
                    || player.getRealAnimation() != source) {
                return cancelled = true; // replaced or ended
            }
            var progress = AnimationRelease.progress(player);
            // A non-finite reading cancels the token too.
            if (!Float.isFinite(progress)) {
                return cancelled = true;
            }
            // Progress that drops by more than EPSILON means the animation was restarted or
            // rewound.
            if (progress + EPSILON < lastProgress) {
                return cancelled = true;
            }
            // Only this method advances lastProgress. ready() and elapsedTicks() call it first, so
            // they read a fresh value.
            lastProgress = progress;
            return false;
        }

        /** {@link #cancelled} without updating the token's state. */
        public boolean cancelledSnapshot() {
            if (cancelled) {
                return true;
            }
            // Same checks as cancelled(), but it never writes cancelled or lastProgress, so a
            // later cancelled() compares against the older reading.
            var now = level.getGameTime();
            long age = now - startedAt;
            if (!caster.isAlive() || caster.isRemoved() || caster.level() != level || age < 0
                    || age > MAX_PENDING_TICKS
                    || animator(caster) != animator
                    || GENERATIONS.getOrDefault(animator, 0L) != generation) {
                return true;
            }
            var player = animator.getPlayerFor(null);
            if (player == null || player.isEnd() || player.isEmpty() || player.getAnimation() == null
                    || player.getRealAnimation() != source) {
                return true;
            }
            var p = AnimationRelease.progress(player);
            return !Float.isFinite(p) || p + EPSILON < lastProgress;
        }

        /** True once the animation has advanced at least {@code delayTicks} past the snapshot. */
        public boolean ready(int delayTicks) {
            if (cancelled()) {
                return false;
            }
            // Ticks are converted at 20 per second: a delay of 10 is ready once progress has moved
            // 0.5 s. A negative delay counts as 0.
            return lastProgress + EPSILON >= initialProgress + Math.max(0, delayTicks) / 20f;
        }

        /** Whole ticks the animation has advanced since the snapshot, or 0 once cancelled. */
        public int elapsedTicks() {
            if (cancelled()) {
                return 0;
            }
            // For example, 0.37 s advanced gives floor(7.4) = 7 ticks. EPSILON keeps a reading of
            // 0.34999 from dropping 0.35 s to 6.
            return (int) Math.floor(Math.max(0f, lastProgress - initialProgress + EPSILON) * 20f);
        }
    }

    // ─ progress: the timeline the animation is running on ────────────────────

    /**
     * Elapsed time of the playing animation. A link animation is measured on the timeline of
     * the animation it leads into.
     */
    private static float progress(yesman.epicfight.api.animation.AnimationPlayer player) {
        if (player.getAnimation().get() instanceof
                yesman.epicfight.api.animation.types.LinkAnimation link) {
            // Maps the link onto the next animation's timeline. With a next start of 0.2, a total
            // of 0.3 and 0.1 elapsed, this gives 0.0, rising to 0.2 at the end of the link. Past
            // the end it stays at the next start.
            return link.getNextStartTime()
                - Math.max(0f, link.getTotalTime() - player.getElapsedTime());
        }
        return player.getElapsedTime();
    }
}
