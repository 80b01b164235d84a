// Stand-in for Minecraft: CraftingBookCategory, only what the mod calls.
package net.minecraft.world.item.crafting;

public class CraftingBookCategory {
}
