// Stand-in for Minecraft: RecipeSerializer, only what the mod calls.
package net.minecraft.world.item.crafting;

public interface RecipeSerializer<T> {
}
