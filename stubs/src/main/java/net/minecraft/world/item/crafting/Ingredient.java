// Stand-in for Minecraft: a recipe ingredient: a set of items and/or an item tag.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<Item> items;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = List.copyOf(items);
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) list.add(item.asItem());
        return new Ingredient(list, null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    /** Every matching item as a stack: the listed items, then the registered items in the tag. */
    public ItemStack[] getItems() {
        Set<Item> all = new LinkedHashSet<>(items);
        if (tag != null) {
            for (Item item : BuiltInRegistries.ITEM) {
                if (new ItemStack(item).is(tag)) all.add(item);
            }
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (Item item : all) stacks.add(new ItemStack(item));
        return stacks.toArray(new ItemStack[0]);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // An empty stack never matches here; in Minecraft the empty ingredient matches exactly the
        // empty stack.
        if (stack == null || stack.isEmpty()) return false;
        return items.contains(stack.getItem()) || (tag != null && stack.is(tag));
    }

    public boolean isEmpty() {
        return items.isEmpty() && tag == null;
    }

    // JSON: {"item": "<id>"} or {"tag": "<id>"}.
    public static final Codec<Ingredient> CODEC_NONEMPTY = RecordCodecBuilder.<Ingredient>mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("item").forGetter((Ingredient ing) -> ing.items.isEmpty() ? Optional.empty()
                    : Optional.of(String.valueOf(BuiltInRegistries.ITEM.getKey(ing.items.get(0))))),
            Codec.STRING.optionalFieldOf("tag").forGetter((Ingredient ing) -> Optional.ofNullable(ing.tag).map(t -> t.location().toString()))
    ).apply(i, (item, tag) -> new Ingredient(
            item.map(id -> List.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)))).orElse(List.of()),
            tag.map(id -> TagKey.create(Registries.ITEM, ResourceLocation.parse(id))).orElse(null)))
    ).validate(ing -> ing.isEmpty()
            ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined")
            : DataResult.success(ing)).codec();

    // Network form: the matching item ids.
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ItemStack[] stacks = ingredient.getItems();
                // Writes a count and item id strings; Minecraft's contents codec sends the full
                // item stacks, so the bytes differ.
                buf.writeVarInt(stacks.length);
                for (ItemStack stack : stacks) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                }
            },
            buf -> {
                int count = buf.readVarInt();
                List<Item> read = new ArrayList<>();
                for (int n = 0; n < count; n++) {
                    read.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(ByteBufCodecs.STRING_UTF8.decode(buf))));
                }
                return new Ingredient(read, null);
            });
}
