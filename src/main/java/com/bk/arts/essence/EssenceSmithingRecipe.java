package com.bk.arts.essence;

import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtRecipes;
import com.bk.arts.vfx.effect.ArmamentsProperty;
import com.bk.arts.vfx.effect.Element;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

/**
 * Smith a weapon-artable weapon (base) + an elemental essence (addition) in a vanilla
 * smithing table → stamp that element onto a single copy of the weapon.
 */
public class EssenceSmithingRecipe implements SmithingRecipe {

    @Override
    public boolean isTemplateIngredient(ItemStack stack) {
        // matches also requires slot 0 to be empty, so no item is ever accepted as a template.
        return false; // template slot stays empty; weapon in base, essence in addition
    }

    @Override
    public boolean isBaseIngredient(ItemStack stack) {
        return isWeapon(stack);
    }

    @Override
    public boolean isAdditionIngredient(ItemStack stack) {
        return stack.getItem() instanceof EssenceItem ei && ei.availableForApplication();
    }

    /** A weapon with an art category that isn't itself an essence. */
    static boolean isWeapon(ItemStack stack) {
        // An essence item is never a base, even if it had an art category. Weapons with an
        // inherent element are refused for every essence, including plain steel.
        return !stack.isEmpty()
                && !(stack.getItem() instanceof EssenceItem)
                && ArtCatalogue.categoryOf(stack) != null
                // Inherent-element weapons take NO essence
                && Element.inherent(stack) == Element.NONE;
    }

    @Override
    public boolean matches(SmithingRecipeInput container, Level level) {
        // Slot order is 0 template, 1 base weapon, 2 essence addition. The size check guards the
        // indexed reads.
        return container.size() >= 3
                && container.getItem(0).isEmpty()
                && isWeapon(container.getItem(1))
                && acceptsEssence(container.getItem(1), container.getItem(2));
    }

    /**
     * The plain-steel essence fits any weapon; an elemental essence only fits a weapon that
     * has no armaments property.
     */
    private static boolean acceptsEssence(ItemStack weapon, ItemStack addition) {
        if (!(addition.getItem() instanceof EssenceItem ei && ei.availableForApplication())) return false;
        // The plain-steel essence is accepted even when the weapon carries an armaments property.
        return ei.element() == Element.NONE || ArmamentsProperty.idOf(weapon) == null;
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput container, HolderLookup.Provider registries) {
        // The checks are repeated here, and a mismatched input yields EMPTY rather than a stamped
        // item.
        if (!(container.getItem(2).getItem() instanceof EssenceItem ei)
                || !isWeapon(container.getItem(1))
                || !acceptsEssence(container.getItem(1), container.getItem(2)))
            return ItemStack.EMPTY;
        ItemStack out = EssenceStamp.stamped(container.getItem(1), ei.element());
        // The copy keeps the input's count, so a stacked base would otherwise produce the whole
        // stack.
        out.setCount(1);
        return out;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The real output depends on the input weapon and is built in assemble.
        return ItemStack.EMPTY; // output is per-input (assemble overrides)
    }

    @Override public boolean isIncomplete() { return false; }
    /**
     * Vanilla keeps special recipes out of the recipe book.
     */
    @Override public boolean isSpecial() { return true; }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArtRecipes.ESSENCE_SMITHING_SERIALIZER.get();
    }

    public static class Serializer implements RecipeSerializer<EssenceSmithingRecipe> {
        /**
         * The recipe has no fields, so the codec reads nothing and the stream codec writes
         * nothing.
         */
        private static final MapCodec<EssenceSmithingRecipe> CODEC =
                MapCodec.unit(EssenceSmithingRecipe::new);
        private static final StreamCodec<RegistryFriendlyByteBuf, EssenceSmithingRecipe> STREAM_CODEC =
                StreamCodec.of((buf, recipe) -> { /* stateless */ }, buf -> new EssenceSmithingRecipe());

        @Override public MapCodec<EssenceSmithingRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, EssenceSmithingRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
