// Stand-in for Minecraft: HolderLookup, only what the mod calls.
package net.minecraft.core;

public class HolderLookup {
    public static class Provider {
    }
}
