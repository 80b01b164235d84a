package com.bk.arts.scroll;

import com.bk.arts.registry.ArtItems;

import net.minecraft.core.HolderLookup;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * The blank scroll, made from vanilla ingredients alone.
 *
 * <p>Shapeless: exactly one paper and one plank of any wood, in any slots, and
 * nothing else in the grid. The result is an art scroll carrying
 * {@code default_ash_of_war}.
 */
public class BlankScrollRecipe extends CustomRecipe {

    public BlankScrollRecipe(CraftingBookCategory category) {
        super(category);
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        int paper = 0;
        int planks = 0;

        // Empty slots are skipped, but any other item rejects the whole grid, so extra items
        // cannot be added.
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }

            if (stack.is(Items.PAPER)) {
                paper++;
            } else if (stack.is(ItemTags.PLANKS)) {
                planks++;
            } else {
                return false;
            }
        }

        // Duplicates fail, so two paper or two planks do not match.
        return paper == 1 && planks == 1;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        // The inputs are not read, and every match yields the same scroll.
        return ArtScrollItem.of(ArtItems.ART_SCROLL.get(), "default_ash_of_war");
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Two cells are enough, so a 2x1 or 1x2 grid, or the 2x2 inventory grid, can craft it.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArtRecipes.BLANK_SCROLL_SERIALIZER.get();
    }
}
