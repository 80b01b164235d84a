// Stand-in for Epic Fight: SPChangeSkill, sets the skill of a slot on the client copy of a player ("" = none).
package yesman.epicfight.network.server;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public record SPChangeSkill(int entityId, String slot, String skill) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SPChangeSkill> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("epicfight", "change_skill"));
    public static final StreamCodec<FriendlyByteBuf, SPChangeSkill> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.entityId());
                EpicFightNetworkManager.writeString(buf, p.slot());
                EpicFightNetworkManager.writeString(buf, p.skill());
            },
            buf -> new SPChangeSkill(buf.readInt(), EpicFightNetworkManager.readString(buf), EpicFightNetworkManager.readString(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SPChangeSkill packet, IPayloadContext context) {
        Player receiver = context.player();
        Entity entity = receiver == null ? null : receiver.level().getEntity(packet.entityId());
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, PlayerPatch.class);
        SkillSlot slot = SkillSlot.ENUM_MANAGER.get(packet.slot());
        SkillContainer container = patch == null || slot == null ? null : patch.getSkill(slot);
        if (container != null) container.setSkill(packet.skill().isEmpty() ? null : SkillReloadListener.getSkill(packet.skill()));
    }
}
