// Stand-in for Minecraft: the recipe book tab of a crafting recipe.
package net.minecraft.world.item.crafting;

import java.util.Locale;

import com.mojang.serialization.Codec;

public enum CraftingBookCategory {
    MISC;

    public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.xmap(
            name -> CraftingBookCategory.valueOf(name.toUpperCase(Locale.ROOT)),
            category -> category.name().toLowerCase(Locale.ROOT));
}
