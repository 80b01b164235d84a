package com.bk.arts.mana;

import com.bk.arts.BKWeaponArts;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.network.SyncManaPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mana via Iron's Spellbooks, and the only class that names its types, so a change in Iron's jar can
 * break at most this class. Spends and restores are mirrored to the client by hand with Iron's mana
 * sync packet; if that packet cannot be linked, mana still works and the sync is turned off for the
 * session.
 */
final class IronsManaBridge {
    private IronsManaBridge() {}

    /**
     * Once false, it stays false for the session. Volatile makes the change seen by every thread.
     */
    private static volatile boolean syncAvailable = true;

    static float mana(ServerPlayer player) {
        return MagicData.getPlayerMagicData(player).getMana();
    }

    static float maxMana(Player player) {
        return (float) player.getAttributeValue(AttributeRegistry.MAX_MANA);
    }

    static boolean tryConsume(ServerPlayer player, float cost) {
        MagicData data = MagicData.getPlayerMagicData(player);
        if (data.getMana() < cost) return false;
        // A spend is not clamped here, unlike restore().
        data.setMana(data.getMana() - cost);
        sync(player, data);
        return true;
    }

    static void restore(ServerPlayer player, float amount) {
        MagicData data = MagicData.getPlayerMagicData(player);
        // Capped at max, so restoring into a pool above max lowers it. Example: max 100, mana 120,
        // restore 5 gives 100.
        data.setMana(Math.min(maxMana(player), data.getMana() + amount));
        sync(player, data);
    }

    private static void sync(ServerPlayer player, MagicData data) {
        if (!syncAvailable) return;
        try {
            Sync.send(player, data);
        } catch (LinkageError e) {
            syncAvailable = false;
            BKWeaponArts.LOGGER.warn("Iron's Spellbooks moved or removed its mana sync packet ({}) — mana still works, but their bar may lag a tick behind a spend.", e.toString());
        }
    }

    /** Kept in its own class so the packet type is only linked when a sync actually runs. */
    private static final class Sync {
        static void send(ServerPlayer player, MagicData data) {
            // The empty array means no extra payloads go with the packet.
            PacketDistributor.sendToPlayer(player, new SyncManaPacket(data), new CustomPacketPayload[0]);
        }
    }
}
