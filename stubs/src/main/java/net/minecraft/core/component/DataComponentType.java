// Stand-in for Minecraft: DataComponentType, only what the mod calls.
package net.minecraft.core.component;

public class DataComponentType<T> {
}
