// Stand-in for Minecraft: ClipContext, only what the mod calls.
package net.minecraft.world.level;

public class ClipContext {
    public static class Block {
    }
    public static class Fluid {
    }
}
