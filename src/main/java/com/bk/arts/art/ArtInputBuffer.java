/*
 * Buffers at most one art press per player UUID and replays it on that player's post-tick through
 * WeaponArts.input, provided it has not expired. hold stores or replaces the entry, clearPress and
 * clearAll drop entries, and onPlayerTick validates the entry and replays it. A static carry field
 * lets a press that is re-held during a replay keep its original deadline.
 */
package com.bk.arts.art;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.bk.arts.BKWeaponArts;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The input buffer for arts.
 *
 * <p>Parks ONE pending art input per player server-side and replays it on a later player tick,
 * as long as it has not expired.
 */
@EventBusSubscriber(modid = BKWeaponArts.MOD_ID, bus = EventBusSubscriber.Bus.GAME)
public final class ArtInputBuffer {

    /**
     * A press held at game time 100 expires at 108, and it can still replay at tick 108 because
     * the tick check rejects only now > expiresAt.
     */
    static final int WINDOW_TICKS = 8;

    static final int FOLLOW_UP_WINDOW_TICKS = 45;

    /**
     * Keeping the owner and level references lets a replay be refused when the UUID now belongs to
     * a different ServerPlayer instance or level object.
     */
    private record Pending(ArtInput input, int dirs, long expiresAt,
            ServerPlayer owner, Level level, long createdAt) {}

    /**
     * Keyed by UUID, so a second press before the first replays simply replaces it.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();

    /** A press re-buffered during a replay keeps the original absolute deadline. */
    private static long retryExpiryCarry = -1L;

    private ArtInputBuffer() {}

    public static void hold(ServerPlayer player, ArtInput input, int dirs) {
        hold(player, input, dirs, WINDOW_TICKS);
    }

    public static void hold(ServerPlayer player, ArtInput input, int dirs, int windowTicks) {
        // Inside a replay the carry is set, so a re-held press keeps the old deadline: a press at
        // tick 100 expires at 108, and re-holding it at tick 105 still gives 108, not 113.
        long expiresAt = retryExpiryCarry >= 0L
                ? retryExpiryCarry
                : player.serverLevel().getGameTime() + windowTicks;
        PENDING.put(player.getUUID(), new Pending(input, dirs, expiresAt,
                player, player.level(), player.level().getGameTime()));
    }

    /** Forget any pending press. */
    public static void clearPress(ServerPlayer player) {
        PENDING.remove(player.getUUID());
    }

    /** Clear all pending presses. */
    public static void clearAll() {
        // Resets the carry as well, so a later hold falls back to now plus the window.
        PENDING.clear();
        retryExpiryCarry = -1L;
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        var pending = PENDING.get(player.getUUID());
        if (pending == null) return;
        long now = player.serverLevel().getGameTime();
        // Any mismatch in owner or level, a dead or removed player, a clock that is earlier than
        // creation, or a passed deadline drops the entry without replaying it.
        if (pending.owner() != player
                || pending.level() != player.level()
                || !player.isAlive()
                || player.isRemoved()
                || now < pending.createdAt()
                || now > pending.expiresAt()) {
            PENDING.remove(player.getUUID());
            return;
        }
        // Removed before replaying, so a hold made inside WeaponArts.input stores a fresh entry
        // that is not wiped afterwards.
        PENDING.remove(player.getUUID());
        retryExpiryCarry = pending.expiresAt();
        // The finally block clears the carry even if the replay throws, so later unrelated holds
        // get a normal window.
        try {
            WeaponArts.input(player, pending.input(), pending.dirs());
        } finally {
            retryExpiryCarry = -1L;
        }
    }
}
