// Stand-in for Minecraft: ListTag, only what the mod calls.
package net.minecraft.nbt;

public class ListTag {
}
