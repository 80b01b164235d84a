/*
 * Registers the mod's four custom payloads on the mod event bus: one goes client to server and
 * three go server to client. It also wraps NeoForge's PacketDistributor with sends that skip
 * players unable to receive them. Because the payloads are registered as optional, a connected
 * player may lack a channel. Every server-to-client helper here therefore checks canReceive first.
 */
package com.bk.arts.network;

import com.bk.arts.vfx.flight.FlightPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Registers Arts custom packets (payload form) and offers helpers for sending to players watching an entity. */
public final class ArtNetwork {
    /**
     * Version string handed to the payload registrar for all four payloads.
     */
    private static final String PROTOCOL = "2";

    private ArtNetwork() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(ArtNetwork::onRegisterPayloads);
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // optional() lets clients without these channels still connect, which is why the send
        // helpers check hasChannel before sending.
        var registrar = event.registrar(PROTOCOL).optional();
        registrar.playToServer(WeaponArtPacket.TYPE, WeaponArtPacket.STREAM_CODEC, (packet, context) -> WeaponArtPacket.handle(packet, context));
        registrar.playToClient(StanceArtPacket.TYPE, StanceArtPacket.STREAM_CODEC, (packet, context) -> StanceArtPacket.handle(packet, context));
        registrar.playToClient(ManaSyncPacket.TYPE, ManaSyncPacket.STREAM_CODEC, (packet, context) -> ManaSyncPacket.handle(packet, context));
        registrar.playToClient(FlightPacket.TYPE, FlightPacket.STREAM_CODEC, (packet, context) -> FlightPacket.handle(packet, context));
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", path);
    }

    /**
     * False for null players, NeoForge fake players, players without a connection, and clients
     * that did not negotiate this payload's channel.
     */
    public static boolean canReceive(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return player != null
                && !(player instanceof FakePlayer)
                && player.connection != null
                && player.connection.hasChannel(type);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (canReceive(player, payload.type())) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    public static void sendToTracking(Entity entity, CustomPacketPayload payload) {
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        // The bulk tracking send is used only when every player in the level can receive the
        // payload. A single player without the channel, such as a fake player, forces the
        // per-watcher loop below. An empty level leaves the flag true.
        boolean sendToAllTracking = true;
        for (ServerPlayer p : level.players()) {
            if (!canReceive(p, payload.type())) {
                sendToAllTracking = false;
                break;
            }
        }

        if (sendToAllTracking) {
            PacketDistributor.sendToPlayersTrackingEntity(entity, payload);
            return;
        }

        // Fallback path: each watcher is sent the payload individually, and only if it can receive
        // it.
        for (ServerPlayer p : level.getChunkSource().chunkMap.getPlayersWatching(entity)) {
            if (canReceive(p, payload.type())) {
                PacketDistributor.sendToPlayer(p, payload);
            }
        }
    }

    /**
     * When the entity is itself a server player, it is sent a copy separately from the players
     * watching it.
     */
    public static void sendToTrackingAndSelf(Entity entity, CustomPacketPayload payload) {
        sendToTracking(entity, payload);
        if (entity instanceof ServerPlayer self) {
            sendToPlayer(self, payload);
        }
    }

    /**
     * Compares squared distances to avoid a square root. For example, radius 16 gives r2 256, so a
     * player 15 blocks away (225) gets the packet and one 17 away (289) does not.
     */
    public static void sendNear(ServerLevel level, Vec3 at, double radius, CustomPacketPayload payload) {
        double r2 = radius * radius;
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(at) <= r2) {
                sendToPlayer(p, payload);
            }
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
