/*
 * Turns an ArtCraftRecipe into JEI crafting-grid slots: it builds one list of alternative stacks
 * per input slot, the optional base scroll first and then one list per material, and hands them
 * with the single result scroll to JEI's grid helper.
 */
package com.bk.arts.compat.jei;

import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtCraftRecipe;
import com.bk.arts.scroll.ArtScrollItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Shows {@link ArtCraftRecipe}s in JEI's crafting category: the base art scroll and the materials
 * as inputs, the resulting art scroll as output.
 */
public class ArtCraftJeiExtension implements ICraftingCategoryExtension<ArtCraftRecipe> {

    @Override
    public void setRecipe(RecipeHolder<ArtCraftRecipe> holder, IRecipeLayoutBuilder builder,
                          ICraftingGridHelper grid, IFocusGroup focuses) {
        ArtCraftRecipe recipe = holder.value();

        List<List<ItemStack>> inputs = new ArrayList<>();
        // Without a base art there is no scroll slot, so the materials start at the first input.
        if (recipe.baseArt() != null) {
            inputs.add(List.of(ArtScrollItem.of(ArtItems.ART_SCROLL.get(), recipe.baseArt())));
        }
        for (Ingredient ingredient : recipe.materials()) {
            // Each ingredient fills one slot that cycles through every stack it accepts; for
            // example, a base art plus two materials gives three input slots.
            inputs.add(Arrays.asList(ingredient.getItems()));
        }
        // A width and height of 0 make JEI lay the inputs out shapeless, in list order.
        grid.createAndSetInputs(builder, inputs, 0, 0);

        grid.createAndSetOutputs(builder, List.of(
                ArtScrollItem.of(ArtItems.ART_SCROLL.get(), recipe.resultArt())));
    }

    /** Uses the recipe holder's id as the registry name. */
    @Override
    public Optional<ResourceLocation> getRegistryName(RecipeHolder<ArtCraftRecipe> holder) {
        return Optional.of(holder.id());
    }
}
