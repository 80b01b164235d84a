// Stand-in for Minecraft: RegistryFriendlyByteBuf, only what the mod calls.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
