// Stand-in for NeoForge: the registered payload types, and delivery of payloads to the other side.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * One JVM plays both sides: a payload is encoded through its StreamCodec, decoded again and the
 * copy handed to the handler registered for the receiving side. The host says who the players are.
 */
public final class NetworkRegistry {
    public enum Direction { TO_SERVER, TO_CLIENT }

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                        IPayloadHandler<T> handler, Direction direction) {
    }

    /** One sent payload (kept for checks to read); {@code delivered} is false when no handler or no receiving player was there. */
    public record Sent(Direction direction, ResourceLocation type, String receiver, boolean delivered, CustomPacketPayload payload) {
        @Override
        public String toString() {
            return "Sent[direction=" + direction + ", type=" + type + ", receiver=" + receiver + ", delivered=" + delivered + "]";
        }
    }

    private static final Map<ResourceLocation, Entry<?>> PAYLOADS = new LinkedHashMap<>();
    private static final List<Sent> SENT = new ArrayList<>();

    /** Host hook: the server player whose client sends the client's packets (null: no connection). */
    public static Supplier<ServerPlayer> serverPlayer = () -> null;
    /** Host hook: the client-side player that receives packets sent to a server player (null: none). */
    public static Function<ServerPlayer, Player> clientPlayer = p -> null;

    private NetworkRegistry() {
    }

    static synchronized <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, Direction direction) {
        if (PAYLOADS.containsKey(type.id())) throw new IllegalStateException("Payload registered twice: " + type.id());
        PAYLOADS.put(type.id(), new Entry<>(codec, handler, direction));
    }

    public static synchronized boolean isRegistered(CustomPacketPayload.Type<?> type) {
        return PAYLOADS.containsKey(type.id());
    }

    public static synchronized List<ResourceLocation> registeredTypes() {
        return List.copyOf(PAYLOADS.keySet());
    }

    public static synchronized List<Sent> sent() {
        return List.copyOf(SENT);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = serverPlayer.get();
        deliver(Direction.TO_SERVER, payload, sender, sender == null ? "server" : sender.getName().getString());
    }

    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        deliver(Direction.TO_CLIENT, payload, clientPlayer.apply(target), target.getName().getString());
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Direction direction, CustomPacketPayload payload,
                                                                Player receiver, String receiverName) {
        ResourceLocation id = payload.type().id();
        Entry<T> entry;
        synchronized (NetworkRegistry.class) {
            entry = (Entry<T>) PAYLOADS.get(id);
            if (entry != null && entry.direction() != direction) {
                throw new IllegalStateException("Payload " + id + " cannot be sent " + direction);
            }
            SENT.add(new Sent(direction, id, receiverName, entry != null && receiver != null, payload));
        }
        if (entry == null || receiver == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, (T) payload);
        T copy = entry.codec().decode(buf);
        entry.handler().handle(copy, () -> receiver);
    }
}
