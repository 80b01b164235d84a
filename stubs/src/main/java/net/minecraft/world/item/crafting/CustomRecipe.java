// Stand-in for Minecraft: CustomRecipe, only what the mod calls.
package net.minecraft.world.item.crafting;

public class CustomRecipe {
}
