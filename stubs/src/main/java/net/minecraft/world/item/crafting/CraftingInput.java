// Stand-in for Minecraft: CraftingInput, only what the mod calls.
package net.minecraft.world.item.crafting;

public class CraftingInput {
}
