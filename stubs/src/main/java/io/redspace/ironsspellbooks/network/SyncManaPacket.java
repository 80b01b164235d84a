// Stand-in for Iron's Spellbooks: server -> client packet with the player's mana.
package io.redspace.ironsspellbooks.network;

import io.netty.buffer.ByteBuf;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.player.ClientMagicData;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncManaPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncManaPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "sync_mana"));

    public static final StreamCodec<ByteBuf, SyncManaPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, SyncManaPacket::mana,
            SyncManaPacket::new);

    private final float mana;

    public SyncManaPacket(MagicData data) {
        this(data.getMana());
    }

    private SyncManaPacket(float mana) {
        this.mana = mana;
    }

    public float mana() {
        return mana;
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncManaPacket packet, IPayloadContext context) {
        ClientMagicData.setMana(packet.mana);
    }
}
