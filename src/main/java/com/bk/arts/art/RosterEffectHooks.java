/*
 * Lists each roster clip's in-clip effects and routes them to server-side handlers. events()
 * merges the clip's declared effects with a synthetic contact effect for every phase that has
 * none. bind() stores at most one handler per clip and source event in a concurrent map.
 * dispatch() prefers that handler and otherwise falls back to RosterEffectBindings. finish() fires
 * effects whose time falls in the tick during which the clip ended.
 */
package com.bk.arts.art;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** In-clip effect events and an optional server-side handler registry. */
public final class RosterEffectHooks {
    /**
     * Handler key: a clip id paired with a source event number.
     */
    private record Key(String clip, int event) {}

    private static final Map<Key, BiConsumer<LivingEntityPatch<?>,
            RosterTimeline.Effect>> HANDLERS = new ConcurrentHashMap<>();

    private RosterEffectHooks() {}

    public static List<RosterTimeline.Effect> events(String clipId) {
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
        if (clip == null) throw new IllegalArgumentException("Unknown roster clip: " + clipId);
        List<RosterTimeline.Effect> events = new java.util.ArrayList<>();
        for (RosterTimeline.Effect e : clip.effects()) {
            // Effects that SourceArtTiming marks as incoming are restarted at time 0, keeping
            // their kind and end time.
            events.add(SourceArtTiming.incoming(clip, e.sourceEvent())
                    ? new RosterTimeline.Effect(e.sourceEvent(), e.kind(), 0.0, e.end()) : e);
        }
        for (RosterTimeline.Phase phase : clip.phases()) {
            // A phase whose source event has no effect gets one spanning its snapped pre-delay to
            // its snapped contact. A Root joint makes it an area contact and any other joint a
            // weapon contact.
            if (events.stream().noneMatch(e -> e.sourceEvent() == phase.sourceEvent())) {
                events.add(new RosterTimeline.Effect(phase.sourceEvent(),
                        "Root".equals(phase.joint()) ? "area_contact" : "weapon_contact",
                        AttackTickTiming.open(phase.preDelay()), AttackTickTiming.close(phase.contact())));
            }
        }
        return List.copyOf(events);
    }

    public static void bind(String clipId, int sourceEvent,
            BiConsumer<LivingEntityPatch<?>, RosterTimeline.Effect> handler) {
        Objects.requireNonNull(handler, "handler");
        RosterTimeline.Clip clip = RosterAnimations.timeline().clip(clipId);
        // Rejects unknown clips and source events without a dispatchable effect. Because events()
        // includes the synthetic phase effects, plain contact phases can be bound too.
        if (clip == null || !events(clipId).stream()
                .filter(e -> e.sourceEvent() == sourceEvent).anyMatch(e -> e.dispatchable(clip.duration()))) {
            throw new IllegalArgumentException("No in-clip source effect: " + clipId + "/" + sourceEvent);
        }
        // putIfAbsent makes registration atomic: a second bind for the same key throws and the
        // first handler stays.
        if (HANDLERS.putIfAbsent(new Key(clipId, sourceEvent), handler) != null) {
            throw new IllegalStateException("Effect already bound: " + clipId + "/" + sourceEvent);
        }
    }

    public static boolean bound(String clipId, int sourceEvent) {
        return HANDLERS.containsKey(new Key(clipId, sourceEvent))
                || com.bk.arts.vfx.effect.RosterEffectBindings.bound(clipId, sourceEvent);
    }

    static void dispatch(String clipId, RosterTimeline.Effect event,
            LivingEntityPatch<?> patch) {
        BiConsumer<LivingEntityPatch<?>, RosterTimeline.Effect> handler =
                HANDLERS.get(new Key(clipId, event.sourceEvent()));
        if (handler != null) handler.accept(patch, event);
        else com.bk.arts.vfx.effect.RosterEffectBindings.dispatch(clipId, event, patch);
    }

    static void finish(String clipId, LivingEntityPatch<?> patch) {
        var player = patch.getAnimator().getPlayerFor(null);
        float previous = player.getPrevElapsedTime();
        float current = player.getElapsedTime();
        double duration = RosterAnimations.timeline().clip(clipId).duration();
        for (RosterTimeline.Effect event : events(clipId)) {
            // Fires effects in the half-open span from the previous to the current elapsed time.
            // Example: previous 0.95 and current 1.0 fire an effect at 0.97, but not one at
            // exactly 1.0.
            if (event.dispatchable(duration)
                    && previous <= (float) AttackTickTiming.close(event.start())
                    && (float) AttackTickTiming.close(event.start()) < current) {
                dispatch(clipId, event, patch);
            }
        }
    }
}
