// Stand-in for Minecraft: SmithingRecipe, only what the mod calls.
package net.minecraft.world.item.crafting;

public interface SmithingRecipe {
}
