// Stand-in for Minecraft: SimpleCraftingRecipeSerializer, only what the mod calls.
package net.minecraft.world.item.crafting;

public class SimpleCraftingRecipeSerializer {
}
