// Stand-in for Epic Fight: SPPlayAnimation, plays an animation on the client copy of an entity.
package yesman.epicfight.network.server;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public record SPPlayAnimation(int entityId, String animation, float transitionTimeModifier) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SPPlayAnimation> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("epicfight", "play_animation"));
    public static final StreamCodec<FriendlyByteBuf, SPPlayAnimation> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.entityId());
                EpicFightNetworkManager.writeString(buf, p.animation());
                buf.writeFloat(p.transitionTimeModifier());
            },
            buf -> new SPPlayAnimation(buf.readInt(), EpicFightNetworkManager.readString(buf), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SPPlayAnimation packet, IPayloadContext context) {
        Player receiver = context.player();
        Entity entity = receiver == null ? null : receiver.level().getEntity(packet.entityId());
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
        AnimationManager.AnimationAccessor<StaticAnimation> animation = AnimationManager.byKey(packet.animation());
        if (patch != null && animation != null) patch.getAnimator().playAnimation(animation, packet.transitionTimeModifier());
    }
}
