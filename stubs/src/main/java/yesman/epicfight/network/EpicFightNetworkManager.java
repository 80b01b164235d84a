// Stand-in for Epic Fight: EpicFightNetworkManager, sends Epic Fight's packets through NeoForge's PacketDistributor.
package yesman.epicfight.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import yesman.epicfight.network.server.SPChangeSkill;
import yesman.epicfight.network.server.SPEntityPairingPacket;
import yesman.epicfight.network.server.SPPlayAnimation;

public final class EpicFightNetworkManager {
    private EpicFightNetworkManager() {
    }

    /** Listener for RegisterPayloadHandlersEvent (EpicFightMod.init adds it to the mod bus). */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Only three client-bound payloads are registered here, unlike Epic Fight, which also
        // registers packets the client sends to the server.
        PayloadRegistrar registrar = event.registrar("1").optional();
        registrar.playToClient(SPPlayAnimation.TYPE, SPPlayAnimation.STREAM_CODEC, SPPlayAnimation::handle);
        registrar.playToClient(SPChangeSkill.TYPE, SPChangeSkill.STREAM_CODEC, SPChangeSkill::handle);
        registrar.playToClient(SPEntityPairingPacket.TYPE, SPEntityPairingPacket.STREAM_CODEC, SPEntityPairingPacket::handle);
    }

    public static void sendToPlayer(CustomPacketPayload packet, ServerPlayer player, CustomPacketPayload... others) {
        PacketDistributor.sendToPlayer(player, packet, others);
    }

    public static void sendToAllPlayerTrackingThisEntity(CustomPacketPayload packet, Entity entity, CustomPacketPayload... others) {
        PacketDistributor.sendToPlayersTrackingEntity(entity, packet, others);
    }

    public static void sendToAllPlayerTrackingThisEntityWithSelf(CustomPacketPayload packet, Entity entity, CustomPacketPayload... others) {
        sendToAllPlayerTrackingThisEntity(packet, entity, others);
        if (entity instanceof ServerPlayer self) sendToPlayer(packet, self, others);
    }

    public static void writeString(ByteBuf buf, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readString(ByteBuf buf) {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
