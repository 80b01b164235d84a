// Stand-in for Minecraft: Ingredient, only what the mod calls.
package net.minecraft.world.item.crafting;

public class Ingredient {
}
