// Stand-in for NeoForge: sends payloads to the server or to players (handed over through NetworkRegistry).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * Each payload goes to NetworkRegistry and is handled right away in this JVM, one by one,
     * unlike NeoForge, which sends them over the connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.sendToClient(player, p);
    }

    /** To the players that track the entity (not the entity itself). */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload,
                                                   CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) {
            throw new IllegalStateException("Cannot send clientbound payloads from the client");
        }
        for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayersWatching(entity)) {
            if (p == entity) continue;
            sendToPlayer(p, payload, payloads);
        }
    }
}
