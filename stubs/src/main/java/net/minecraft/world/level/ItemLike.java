// Stand-in for Minecraft: ItemLike, only what the mod calls.
package net.minecraft.world.level;

public class ItemLike {
}
