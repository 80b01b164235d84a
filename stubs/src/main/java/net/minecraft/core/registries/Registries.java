// Stand-in for Minecraft: Registries, only what the mod calls.
package net.minecraft.core.registries;

public class Registries {
}
