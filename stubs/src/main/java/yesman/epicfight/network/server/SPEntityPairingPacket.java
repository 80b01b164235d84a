// Stand-in for Epic Fight: SPEntityPairingPacket, an entity-bound client effect with its own argument buffer.
package yesman.epicfight.network.server;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import yesman.epicfight.network.EntityPairingPacketTypes;

public class SPEntityPairingPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SPEntityPairingPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("epicfight", "entity_pairing"));
    public static final StreamCodec<FriendlyByteBuf, SPEntityPairingPacket> STREAM_CODEC =
            StreamCodec.ofMember(SPEntityPairingPacket::write, SPEntityPairingPacket::read);

    private final int entityId;
    private final EntityPairingPacketTypes pairingPacketType;
    private final ByteBuf buffer;

    public SPEntityPairingPacket(int entityId, EntityPairingPacketTypes pairingPacketType) {
        this(entityId, pairingPacketType, Unpooled.buffer());
    }

    private SPEntityPairingPacket(int entityId, EntityPairingPacketTypes pairingPacketType, ByteBuf buffer) {
        this.entityId = entityId;
        this.pairingPacketType = pairingPacketType;
        this.buffer = buffer;
    }

    public int getEntityId() {
        return entityId;
    }

    public EntityPairingPacketTypes getPairingPacketType() {
        return pairingPacketType;
    }

    public ByteBuf buffer() {
        return buffer;
    }

    private void write(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeInt(pairingPacketType.ordinal());
        buf.writeInt(buffer.readableBytes());
        buf.writeBytes(buffer, buffer.readerIndex(), buffer.readableBytes());
    }

    private static SPEntityPairingPacket read(FriendlyByteBuf buf) {
        int id = buf.readInt();
        EntityPairingPacketTypes type = EntityPairingPacketTypes.values()[buf.readInt()];
        ByteBuf data = Unpooled.buffer();
        buf.readBytes(data, buf.readInt());
        return new SPEntityPairingPacket(id, type, data);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** The client effect (a white flash) is drawn by the renderer; nothing else changes. */
    public static void handle(SPEntityPairingPacket packet, IPayloadContext context) {
    }
}
