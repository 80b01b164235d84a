// Stand-in for Minecraft: BlockPos, only what the mod calls.
package net.minecraft.core;

public class BlockPos {
    public static class MutableBlockPos {
    }
}
