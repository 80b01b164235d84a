package com.bk.arts.compat.jei;

import com.bk.arts.essence.EssenceItem;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtStamp;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * A smithing-shaped JEI category for Weapon Art entries: template, weapon and addition inputs,
 * with the stamped weapons as output.
 *
 * <ul>
 *   <li><b>Art scrolls</b>: the scroll sits in the template slot and is also shown as an
 *       output.</li>
 *   <li><b>Essence shards</b>: the shard sits in the addition slot.</li>
 * </ul>
 */
public class ArtSmithingRecipeCategory implements IRecipeCategory<ArtSmithingRecipeCategory.Entry> {

    public static final RecipeType<Entry> TYPE =
            RecipeType.create("bks_weapon_arts", "art_smithing", Entry.class);

    // Category frame size.
    private static final int WIDTH = 150;
    /**
     * The slots sit at y 7 and x 1 to 129. With 18-pixel slots, the last one ends at 147 ≤ 150
     * wide and 25 ≤ 30 high.
     */
    private static final int HEIGHT = 30;

    private final IDrawable background;
    private final IDrawable icon;

    public ArtSmithingRecipeCategory(IGuiHelper guiHelper) {
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack((ItemLike) ArtItems.ART_SCROLL.get()));
    }

    /**
     * @param weapons every weapon the scroll fits, any one of which works as the base
     * @param scroll  the art scroll (the shard, for an essence entry)
     * @param results the stamped weapons, in the same order as {@code weapons}
     */
    public record Entry(List<ItemStack> weapons, ItemStack scroll, List<ItemStack> results) {

        /** Whether this is an essence entry rather than an art scroll. Decided by the input, not the stamp. */
        public boolean essenceOnly() {
            // This is decided by the item's type. A scroll stack whose item is not an EssenceItem
            // always counts as an art scroll entry.
            return scroll.getItem() instanceof EssenceItem;
        }
    }

    @Override
    public RecipeType<Entry> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.bks_weapon_arts.art_smithing");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, Entry entry, IFocusGroup focuses) {
        boolean essence = entry.essenceOnly();

        // Template. Empty for an essence entry.
        IRecipeSlotBuilder template = builder.addSlot(RecipeIngredientRole.INPUT, 1, 7);
        // The template slot is added even when empty, so both kinds of entry keep the same layout.
        if (!essence) {
            template.addItemStack(entry.scroll());
        }

        builder.addSlot(RecipeIngredientRole.INPUT, 25, 7).addItemStacks(entry.weapons());

        // Addition. Empty for an art scroll.
        IRecipeSlotBuilder addition = builder.addSlot(RecipeIngredientRole.INPUT, 49, 7);
        if (essence) {
            addition.addItemStack(entry.scroll());
        }

        builder.addSlot(RecipeIngredientRole.OUTPUT, 129, 7).addItemStacks(entry.results());

        // The art scroll is also shown as an output; essence entries have no such slot.
        if (!essence) {
            // This sits between the addition slot at 49 and the result slot at 129.
            builder.addSlot(RecipeIngredientRole.OUTPUT, 105, 7).addItemStack(entry.scroll());
        }
    }

    /** Names each entry after the art stamped on its scroll. */
    @Override
    public ResourceLocation getRegistryName(Entry recipe) {
        // A null stamp turns into the text "null", so every such entry shares the path
        // "art_smithing/null". Colons and slashes become dots, for example "ns:a/b" becomes
        // "ns.a.b".
        String art = ArtStamp.get(recipe.scroll());
        return ResourceLocation.fromNamespaceAndPath("bks_weapon_arts",
                "art_smithing/" + String.valueOf(art).replace(':', '.').replace('/', '.'));
    }
}
