// Stand-in for JEI: shows one kind of crafting recipe in JEI's crafting category.
package mezz.jei.api.recipe.category.extensions.vanilla.crafting;

import java.util.Optional;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public interface ICraftingCategoryExtension<R extends CraftingRecipe> {
    void setRecipe(RecipeHolder<R> recipeHolder, IRecipeLayoutBuilder builder, ICraftingGridHelper craftingGridHelper,
                   IFocusGroup focuses);

    /**
     * Always empty in this stub; JEI's default returns the holder's recipe id.
     */
    default Optional<ResourceLocation> getRegistryName(RecipeHolder<R> recipeHolder) {
        return Optional.empty();
    }
}
