package com.bk.arts.mana;

import com.bk.arts.config.ArtConfig;
import com.bk.arts.network.ManaSyncPacket;
import com.bk.arts.registry.ArtAttributes;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The mana pool Weapon Arts owns, used while Iron's Spellbooks is absent (see {@link ManaPools}).
 * Regenerates each tick, is persisted in the player's {@code bks_weapon_arts:mana} tag, carried across
 * the respawn clone, and re-synced to the client on login, respawn and dimension change.
 */
public final class ArtsManaStore {
    /**
     * The float sits at the top level of persistent data, not under "PlayerPersisted", which is
     * why onClone copies it by hand.
     */
    private static final String NBT_KEY = "bks_weapon_arts:mana";
    // In-memory pool so regen does not rewrite NBT and resend every tick; reseeded from NBT/clone below.
    private static final Map<UUID, Float> MANA = new ConcurrentHashMap<>();

    private ArtsManaStore() {}

    // max mana governed by the registered MAX_MANA attribute.
    static float maxMana(Player player) {
        return (float) player.getAttributeValue(ArtAttributes.MAX_MANA);
    }

    private static float clamp(float value, Player player) {
        // Keeps the pool within 0 to the current MAX_MANA.
        return Math.max(0.0f, Math.min(value, maxMana(player)));
    }

    private static void set(ServerPlayer player, float value) {
        float clamped = clamp(value, player);
        // Both the cache and the NBT copy are written on every call, so they stay equal.
        Float previous = MANA.put(player.getUUID(), clamped);
        player.getPersistentData().putFloat(NBT_KEY, clamped);
        // resync the client bar only when the displayed integer changes, so the packet is not spammed per tick.
        if (previous == null || (int) previous.floatValue() != (int) clamped) {
            ManaSyncPacket.send(player, clamped);
        }
    }

    static float mana(ServerPlayer player) {
        Float cached = MANA.get(player.getUUID());
        // A cached value is only capped from above; it is never refilled here.
        if (cached != null) return Math.min(cached, maxMana(player)); // re-clamp if MAX_MANA dropped since caching
        float loaded = player.getPersistentData().contains(NBT_KEY)
                ? player.getPersistentData().getFloat(NBT_KEY)
                : maxMana(player); // first sight of a player starts full
        loaded = clamp(loaded, player); // a persisted value may exceed the current MAX_MANA
        MANA.put(player.getUUID(), loaded);
        return loaded;
    }

    /** Debit the pool; returns false (and spends nothing) if it cannot cover {@code cost}. */
    static boolean tryConsume(ServerPlayer player, float cost) {
        float mana = mana(player);
        // A negative cost would add mana; ManaPools passes only positive costs.
        if (mana < cost) return false;
        set(player, mana - cost);
        return true;
    }

    /** Refill the pool, capped at the maximum. */
    static void restore(ServerPlayer player, float amount) {
        set(player, mana(player) + amount);
    }

    /** Regenerates the pool each tick for living server players. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isDeadOrDying()) return;
        // The raw cached value is read on purpose, because mana() would already cap it and the
        // over-max branch below could never fire.
        float mana = MANA.containsKey(player.getUUID()) ? MANA.get(player.getUUID()) : mana(player);
        float max = maxMana(player);
        // Example: a regen of 5 per second adds 0.25 per tick. The last step may overshoot, and
        // set() clamps it to the maximum.
        if (mana < max) {
            set(player, mana + ArtConfig.manaRegenPerSecond() / 20.0f); // per second → per tick
        } else if (mana > max) {
            set(player, max); // MAX_MANA dropped below the current pool — clamp now, not on next read
        }
    }

    /** Carry the persisted pool across the respawn clone. */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // server-side only
        if (event.getEntity().level().isClientSide()) return;
        Player original = event.getOriginal();
        if (original.getPersistentData().contains(NBT_KEY)) {
            // Copied unclamped; the next tick caps it against the new entity's MAX_MANA.
            float kept = original.getPersistentData().getFloat(NBT_KEY);
            event.getEntity().getPersistentData().putFloat(NBT_KEY, kept);
            // Seeding the cache keeps the next tick from rereading NBT.
            MANA.put(event.getEntity().getUUID(), kept);
        }
    }

    /** Sends the current pool to the client whenever it may have lost track of it. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        forceSync(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        forceSync(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        forceSync(event.getEntity());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // in-memory cache only — the value stays in the player's persistent data; clearing bounds the map
        // to online players.
        MANA.remove(event.getEntity().getUUID());
    }

    /**
     * This always sends, unlike set(), which sends only when the displayed integer changes.
     */
    private static void forceSync(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            ManaSyncPacket.send(serverPlayer, mana(serverPlayer));
        }
    }
}
