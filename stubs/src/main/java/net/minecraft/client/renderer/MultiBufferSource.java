// Stand-in for Minecraft: MultiBufferSource, only what the mod calls.
package net.minecraft.client.renderer;

public class MultiBufferSource {
    public static class BufferSource {
    }
}
