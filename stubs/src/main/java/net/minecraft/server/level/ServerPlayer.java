// Stand-in for Minecraft: ServerPlayer, only what the mod calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
