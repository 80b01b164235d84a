/*
 * Registers four custom recipe serializers in the recipe-serializer registry under the
 * bks_weapon_arts namespace. Recipe classes return them through these holders, as
 * ArtScrollRecipe.getSerializer does with ART_SCROLL_SERIALIZER.
 */
package com.bk.arts.scroll;

import com.bk.arts.essence.EssenceSmithingRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ArtRecipes {
    private ArtRecipes() {}

    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
        DeferredRegister.create(Registries.RECIPE_SERIALIZER, "bks_weapon_arts");

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> ART_SCROLL_SERIALIZER =
        SERIALIZERS.register("art_smithing", ArtScrollRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> ESSENCE_SMITHING_SERIALIZER =
        SERIALIZERS.register("essence_smithing", EssenceSmithingRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> BLANK_SCROLL_SERIALIZER =
        SERIALIZERS.register("blank_scroll", () -> new SimpleCraftingRecipeSerializer<>(BlankScrollRecipe::new));

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<?>> ART_CRAFT_SERIALIZER =
        SERIALIZERS.register("art_craft", ArtCraftRecipe.Serializer::new);

    /**
     * Must be given the mod event bus; until registration has run, the holders above are unbound
     * and get() on them fails.
     */
    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }
}
