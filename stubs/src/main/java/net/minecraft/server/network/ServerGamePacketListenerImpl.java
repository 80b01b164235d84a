// Stand-in for Minecraft: a player's connection to its client (same JVM, same mod on both ends).
package net.minecraft.server.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    // NeoForge: the client runs this same mod, so it has every channel the mod registered.
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return NetworkRegistry.isRegistered(type);
    }
}
