// Stand-in for Minecraft: the serializer of a code-defined crafting recipe that only has a book category.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = RecordCodecBuilder.mapCodec(i -> i.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                        .<T>forGetter(CraftingRecipe::category)
        ).apply(i, factory::create));
        // Sends the ordinal of this stub's one-value enum; Minecraft's stream codec sends each
        // category's fixed id, so the values can differ.
        this.streamCodec = StreamCodec.of(
                (buf, recipe) -> buf.writeVarInt(recipe.category().ordinal()),
                buf -> factory.create(CraftingBookCategory.values()[buf.readVarInt()]));
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
