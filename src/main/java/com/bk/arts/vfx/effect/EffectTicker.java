package com.bk.arts.vfx.effect;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The one place that moves every authored effect.
 *
 * Add an effect and forget it: {@link TickingEffect#tick()} returns true when
 * the effect has spent itself, and it is taken out of the list there.
 *
 * It registers itself by annotation and returns at once while idle.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class EffectTicker {

    private static final List<TickingEffect> ACTIVE = new ArrayList<>();
    private static final List<TickingEffect> PENDING = new ArrayList<>();
    /**
     * While set, add puts new effects in PENDING. Appending to ACTIVE inside removeIf would break
     * its iteration. The lists are unsynchronized, so adds and ticks must come from one thread.
     */
    private static boolean ticking;

    private EffectTicker() {}

    /** Starts an effect. Safe while existing effects are being ticked. */
    public static void add(TickingEffect effect) {
        if (ticking) PENDING.add(effect); else ACTIVE.add(effect);
    }

    /** An immutable copy of all active and pending effects. */
    static List<TickingEffect> snapshot() {
        List<TickingEffect> effects = new ArrayList<>(ACTIVE);
        effects.addAll(PENDING);
        return List.copyOf(effects);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty() && PENDING.isEmpty()) return;
        ticking = true;
        try {
            // Effects whose tick returns true are dropped in the same pass.
            ACTIVE.removeIf(TickingEffect::tick);
        } finally {
            // Cleared even if a tick throws, so later adds go straight to ACTIVE again.
            ticking = false;
        }
        // Effects added during this tick get their first tick on the next server tick.
        if (!PENDING.isEmpty()) {
            ACTIVE.addAll(PENDING);
            PENDING.clear();
        }
    }

    /** Do not carry an effect into the next world load. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE.clear();
        PENDING.clear();
    }
}
