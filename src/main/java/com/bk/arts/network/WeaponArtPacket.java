package com.bk.arts.network;

import com.bk.arts.art.ArtInput;
import com.bk.arts.art.WeaponArts;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server packet: a weapon art input together with a direction mask. */
public record WeaponArtPacket(ArtInput input, int dirs) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WeaponArtPacket> TYPE =
            new CustomPacketPayload.Type<>(ArtNetwork.id("weapon_art"));

    public static final StreamCodec<FriendlyByteBuf, WeaponArtPacket> STREAM_CODEC = StreamCodec.ofMember(
            (packet, buf) -> packet.encode(buf),
            WeaponArtPacket::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Sends a skill input with no explicit direction. */
    public static void send(ArtInput input) {
        send(input, 0);
    }

    /** Sends a skill input with a 4-bit direction mask. */
    public static void send(ArtInput input, int dirs) {
        ArtNetwork.sendToServer(new WeaponArtPacket(input, dirs));
    }

    public void encode(FriendlyByteBuf buf) {
        // A null input is written as -1. handle ignores any input that decodes to null.
        buf.writeByte(input == null ? -1 : input.ordinal());
        // Only the low 4 bits are sent, e.g. dirs 0x13 goes out as 0x3.
        buf.writeByte(dirs & 0xF);
    }

    /** The direction byte is optional; when it is missing the mask is 0. */
    public static WeaponArtPacket decode(FriendlyByteBuf buf) {
        ArtInput input = ArtInput.byId(buf.readByte());
        // A payload of just the input byte decodes with mask 0.
        int dirs = buf.readableBytes() > 0 ? (buf.readByte() & 0xF) : 0;
        return new WeaponArtPacket(input, dirs);
    }

    public static void handle(WeaponArtPacket msg, IPayloadContext context) {
        // Nothing runs unless the sender is a server player and the input decoded to a value.
        if (context.player() instanceof ServerPlayer sender && msg.input() != null) {
            WeaponArts.input(sender, msg.input(), msg.dirs());
        }
    }
}
