// Stand-in for Minecraft: ResourceLocation, only what the mod calls.
package net.minecraft.resources;

public class ResourceLocation {
}
