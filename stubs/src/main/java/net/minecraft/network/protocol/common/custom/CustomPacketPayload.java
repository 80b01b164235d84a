// Stand-in for Minecraft: CustomPacketPayload, only what the mod calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T> {
    }
}
