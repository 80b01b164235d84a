// Stand-in for Minecraft: SmithingRecipeInput, only what the mod calls.
package net.minecraft.world.item.crafting;

public class SmithingRecipeInput {
}
