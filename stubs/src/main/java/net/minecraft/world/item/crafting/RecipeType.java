// Stand-in for Minecraft: the kind of a recipe (which station uses it).
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * Not registered in the recipe type registry, as Minecraft's are.
     */
    RecipeType<CraftingRecipe> CRAFTING = simple(ResourceLocation.fromNamespaceAndPath("minecraft", "crafting"));
    RecipeType<SmithingRecipe> SMITHING = simple(ResourceLocation.fromNamespaceAndPath("minecraft", "smithing"));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
