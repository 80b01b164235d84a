// Stand-in for Minecraft: RecipeHolder, only what the mod calls.
package net.minecraft.world.item.crafting;

public class RecipeHolder<T> {
}
