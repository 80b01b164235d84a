/*
 * Carries one float of mana from the server to a single player's client, where the handler stores
 * it in ClientManaData.
 */
package com.bk.arts.network;

import com.bk.arts.client.ClientManaData;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server -> client snapshot of the player's current mana. */
public record ManaSyncPacket(float mana) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ManaSyncPacket> TYPE =
            new CustomPacketPayload.Type<>(ArtNetwork.id("mana_sync"));

    /**
     * The wire form is just one float; decoding rebuilds the record from it.
     */
    public static final StreamCodec<ByteBuf, ManaSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, ManaSyncPacket::mana,
            ManaSyncPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Routed through ArtNetwork.sendToPlayer, so fake players and clients without the mana_sync
     * channel are skipped without error.
     */
    public static void send(ServerPlayer player, float mana) {
        ArtNetwork.sendToPlayer(player, new ManaSyncPacket(mana));
    }

    public static void handle(ManaSyncPacket msg, IPayloadContext context) {
        // The dist check keeps a dedicated server from touching the client-side mana store.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientManaData.set(msg.mana());
        }
    }
}
