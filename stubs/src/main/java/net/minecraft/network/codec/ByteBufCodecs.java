// Stand-in for Minecraft: ByteBufCodecs, only what the mod calls.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
