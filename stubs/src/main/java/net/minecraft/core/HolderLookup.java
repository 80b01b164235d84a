// Stand-in for Minecraft: HolderLookup; the mod only passes a Provider (the registries) through recipe calls.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
