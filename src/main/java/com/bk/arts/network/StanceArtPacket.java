/*
 * Pairs a player's UUID with a stance flag. The server builds it from a ServerPlayer, and each
 * receiving client records the flag in StanceTracker keyed by that UUID.
 */
package com.bk.arts.network;

import com.bk.arts.art.StanceTracker;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server -> clients update of whether a player is currently in stance. It is sent to both tracking
 * clients and the player's own client.
 */
public record StanceArtPacket(UUID player, boolean inStance) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<StanceArtPacket> TYPE =
            new CustomPacketPayload.Type<>(ArtNetwork.id("stance"));

    /**
     * Wire order is the UUID followed by one boolean, and decoding reads the fields in the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StanceArtPacket> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, StanceArtPacket::player,
            ByteBufCodecs.BOOL, StanceArtPacket::inStance,
            StanceArtPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Keyed by the player's own UUID, so observers and the player himself update the same tracker
     * entry. Clients lacking the channel are filtered out inside ArtNetwork.
     */
    public static void sync(ServerPlayer player, boolean inStance) {
        ArtNetwork.sendToTrackingAndSelf(player, new StanceArtPacket(player.getUUID(), inStance));
    }

    public static void handle(StanceArtPacket msg, IPayloadContext context) {
        // Only the client distribution updates the tracker; on a dedicated server the handler does
        // nothing.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            StanceTracker.setClient(msg.player(), msg.inStance());
        }
    }
}
