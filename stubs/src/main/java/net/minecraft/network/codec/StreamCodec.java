// Stand-in for Minecraft: StreamCodec, only what the mod calls.
package net.minecraft.network.codec;

public class StreamCodec<T0, T1> {
}
