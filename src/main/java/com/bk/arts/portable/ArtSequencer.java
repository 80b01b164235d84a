/*
 * Schedules either an Epic Fight animation or an arbitrary action to run on the server after a
 * delay in game ticks, keyed to the caster. play and run add entries to a shared locked queue.
 * onServerTick runs entries whose due tick has passed and drops any whose AnimationRelease token
 * reports cancellation. clear empties the queue for one player and onServerStopped for everyone. A
 * zero or negative delay runs at once without queueing.
 */
package com.bk.arts.portable;

import com.bk.arts.vfx.effect.AnimationRelease;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** Server-side delayed animation playback for portable arts. */
public final class ArtSequencer {
    private ArtSequencer() {
    }

    /**
     * Exactly one of clip or action is set; entries with an action run the Runnable, and the rest
     * play clip. source is the release token captured at scheduling time and is checked for
     * cancellation.
     */
    private record Queued(LivingEntity caster, long dueTick, AnimationRelease.Token source,
                          AnimationManager.AnimationAccessor<? extends StaticAnimation> clip, Runnable action) {
    }

    /**
     * Shared by all casters; every access synchronizes on the list itself.
     */
    private static final List<Queued> QUEUE = new ArrayList<>();

    public static void play(LivingEntity caster, AnimationManager.AnimationAccessor<? extends StaticAnimation> clip, int delayTicks) {
        if (caster == null || clip == null || caster.level().isClientSide) {
            return;
        }
        if (delayTicks <= 0) {
            playNow(caster, clip);
            return;
        }
        synchronized (QUEUE) {
            // Each caster keeps at most one pending entry: scheduling again replaces whatever was
            // queued, matched by object identity.
            QUEUE.removeIf(q -> q.caster() == caster);
            // The due tick is absolute game time. Scheduling at time 1000 with delayTicks 5 gives
            // 1005, which runs on the first post-tick where game time is at least 1005.
            QUEUE.add(new Queued(caster, caster.level().getGameTime() + delayTicks,
                    AnimationRelease.capture(caster), clip, null));
        }
    }

    /** Schedules a non-animation action after the same cancellable delay used by portable-art animations. */
    public static void run(LivingEntity caster, int delayTicks, Runnable action) {
        if (caster == null || action == null || caster.level().isClientSide) {
            return;
        }
        if (delayTicks <= 0) {
            action.run();
            return;
        }
        synchronized (QUEUE) {
            QUEUE.removeIf(q -> q.caster() == caster);
            QUEUE.add(new Queued(caster, caster.level().getGameTime() + delayTicks,
                    AnimationRelease.capture(caster), null, action));
        }
    }

    /**
     * Plays only for entities that have a ServerPlayerPatch, with zero transition time; other
     * casters get nothing.
     */
    private static void playNow(LivingEntity caster, AnimationManager.AnimationAccessor<? extends StaticAnimation> clip) {
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(caster, ServerPlayerPatch.class);
        if (patch != null) {
            patch.playAnimationSynchronized(clip, 0.0F);
        }
    }

    public static void clear(Player player) {
        synchronized (QUEUE) {
            // Matches by UUID rather than identity, so entries held by an older entity instance of
            // the same player are removed too.
            QUEUE.removeIf(q -> q.caster().getUUID().equals(player.getUUID()));
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        synchronized (QUEUE) {
            QUEUE.clear();
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        List<Queued> due = null;
        synchronized (QUEUE) {
            if (QUEUE.isEmpty()) {
                return;
            }
            // Walking backwards keeps remove(i) from shifting entries not yet visited.
            for (int i = QUEUE.size() - 1; i >= 0; i--) {
                Queued q = QUEUE.get(i);
                if (q.source().cancelled()) {
                    QUEUE.remove(i);
                } else if (q.caster().level().getGameTime() >= q.dueTick()) {
                    if (due == null) {
                        due = new ArrayList<>();
                    }
                    due.add(q);
                    QUEUE.remove(i);
                }
            }
        }
        // Due entries run after the lock is released, so actions that schedule again through play
        // or run can edit the queue without disturbing the index loop above.
        if (due != null) {
            // Entries were collected last-to-first, so the later-queued ones among them run first.
            for (Queued q : due) {
                // Checked again because the token is read anew at the moment this entry's turn
                // comes, after earlier entries have run.
                if (q.source().cancelled()) {
                    continue;
                }
                if (q.action() != null) {
                    q.action().run();
                } else {
                    playNow(q.caster(), q.clip());
                }
            }
        }
    }
}
