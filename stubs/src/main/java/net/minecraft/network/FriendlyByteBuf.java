// Stand-in for Minecraft: FriendlyByteBuf, only what the mod calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
