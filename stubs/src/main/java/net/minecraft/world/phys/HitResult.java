// Stand-in for Minecraft: HitResult, only what the mod calls.
package net.minecraft.world.phys;

public class HitResult {
    public static class Type<T> {
    }
}
