// Stand-in for Minecraft: Direction, only what the mod calls.
package net.minecraft.core;

public class Direction {
    public static class Axis {
    }
}
