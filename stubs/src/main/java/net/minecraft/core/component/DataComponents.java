// Stand-in for Minecraft: DataComponents, only what the mod calls.
package net.minecraft.core.component;

public class DataComponents {
}
