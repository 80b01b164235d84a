/*
 * A shapeless crafting recipe whose output is an art scroll stamped with the result id. matches
 * counts the non-empty grid slots and, if the recipe has a base, sets aside one scroll stamped
 * with the base id. It then checks that each remaining stack can be paired with a different
 * ingredient, using the augmenting-path matching in allMatched and assign. The nested Serializer
 * reads recipes from data with a map codec that rejects a recipe with neither base nor
 * ingredients. It sends them to clients with a stream codec carrying the same three values.
 */
package com.bk.arts.scroll;

import com.bk.arts.registry.ArtItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Turns an optional base scroll and some materials into a scroll of another art.
 */
public class ArtCraftRecipe extends CustomRecipe {

    /**
     * The art id stamped on the crafted scroll, used exactly as read from data.
     */
    private final String result;
    /**
     * The id the base scroll must carry, bare or with the mod namespace; null means the recipe
     * takes no base scroll.
     */
    @Nullable private final String base;
    private final NonNullList<Ingredient> ingredients;

    public ArtCraftRecipe(String result, @Nullable String base,
                          NonNullList<Ingredient> ingredients) {
        super(CraftingBookCategory.MISC);
        this.result = result;
        this.base = base;
        this.ingredients = ingredients;
    }

    /** Shapeless: every non-empty slot must be the base scroll or match one remaining ingredient. */
    @Override
    public boolean matches(CraftingInput grid, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < grid.size(); slot++) {
            ItemStack stack = grid.getItem(slot);
            if (!stack.isEmpty()) stacks.add(stack);
        }
        // For example, a base and two ingredients need exactly 3 non-empty slots; any extra or
        // missing stack fails before matching starts.
        int expected = ingredients.size() + (base != null ? 1 : 0);
        if (stacks.size() != expected) return false;

        boolean scrollFound = false;
        List<ItemStack> loose = new ArrayList<>();
        for (ItemStack stack : stacks) {
            // The first matching base scroll fills the base slot; everything else must match an ingredient.
            if (base != null && !scrollFound && isBaseScroll(stack)) {
                scrollFound = true;
                continue;
            }
            loose.add(stack);
        }
        // With a base found, loose holds exactly as many stacks as there are ingredients, so a
        // full matching uses every ingredient once.
        return (base == null || scrollFound) && allMatched(loose);
    }

    /** Assigns each stack a distinct ingredient, revising earlier choices when needed. */
    private boolean allMatched(List<ItemStack> loose) {
        // owner[i] is the index of the loose stack currently holding ingredient i, or -1 while it
        // is free.
        int[] owner = new int[ingredients.size()];
        Arrays.fill(owner, -1);
        for (int s = 0; s < loose.size(); s++) {
            // Each stack gets a fresh seen array, so its search may try every ingredient once. A
            // stack that cannot reach a free ingredient fails the whole match.
            if (!assign(s, loose, owner, new boolean[ingredients.size()])) return false;
        }
        return true;
    }

    private boolean assign(int s, List<ItemStack> loose, int[] owner, boolean[] seen) {
        for (int i = 0; i < ingredients.size(); i++) {
            if (seen[i] || !ingredients.get(i).test(loose.get(s))) continue;
            seen[i] = true;
            // Takes ingredient i if it is free or its current holder can move elsewhere. For
            // example, stack A fits ingredients 0 and 1 and stack B fits only 0. A takes 0, then B
            // re-runs assign for A, which moves A to 1, and B gets 0.
            if (owner[i] < 0 || assign(owner[i], loose, owner, seen)) {
                owner[i] = s;
                return true;
            }
        }
        return false;
    }

    private boolean isBaseScroll(ItemStack stack) {
        if (!ArtScrollItem.isArtScroll(stack)) return false;
        String stamped = ArtStamp.get(stack);
        // A bare base "x" matches a scroll stamped "x" or "bks_weapon_arts:x". A base already
        // written with a namespace matches only the exact stamp.
        return stamped != null && (stamped.equals(base) || stamped.equals("bks_weapon_arts:" + base));
    }

    @Override
    public ItemStack assemble(CraftingInput grid, HolderLookup.Provider registries) {
        // Nothing from the grid carries over; the output is always a new scroll stamped with
        // result.
        return ArtScrollItem.of(ArtItems.ART_SCROLL.get(), result);
    }

    public String resultArt() { return result; }

    @Nullable
    public String baseArt() { return base; }

    /** The materials, not the base scroll. */
    public NonNullList<Ingredient> materials() { return ingredients; }

    /** The base scroll takes a slot of its own. */
    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // For example, a base plus four materials needs five slots, so a 2x2 grid of four slots is
        // refused.
        return width * height >= ingredients.size() + (base != null ? 1 : 0);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArtRecipes.ART_CRAFT_SERIALIZER.get();
    }

    public static class Serializer implements RecipeSerializer<ArtCraftRecipe> {

        /**
         * "base" is optional and becomes null when absent. "ingredients" defaults to an empty
         * list, and each entry must be a non-empty ingredient.
         */
        private static final MapCodec<ArtCraftRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("result").forGetter(ArtCraftRecipe::resultArt),
                Codec.STRING.optionalFieldOf("base").forGetter(r -> Optional.ofNullable(r.baseArt())),
                Ingredient.CODEC_NONEMPTY.listOf().optionalFieldOf("ingredients", List.of())
                        .forGetter(r -> r.materials())
        ).apply(i, (result, base, ingredients) ->
                new ArtCraftRecipe(result, base.orElse(null), NonNullList.copyOf(ingredients)))
        ).validate(r -> r.materials().isEmpty() && r.baseArt() == null
                ? DataResult.error(() -> "art_craft recipe has neither a base scroll nor ingredients")
                : DataResult.success(r));

        /**
         * The field order here defines the network format: result, then an optional base, then the
         * ingredient list.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, ArtCraftRecipe> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, ArtCraftRecipe::resultArt,
                        ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8),
                                r -> Optional.ofNullable(r.baseArt()),
                        Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()),
                                r -> r.materials(),
                        (result, base, ingredients) ->
                                new ArtCraftRecipe(result, base.orElse(null), NonNullList.copyOf(ingredients)));

        @Override
        public MapCodec<ArtCraftRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ArtCraftRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
