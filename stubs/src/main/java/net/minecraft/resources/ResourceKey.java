// Stand-in for Minecraft: ResourceKey, only what the mod calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
