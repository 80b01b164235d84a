/*
 * Defines the field guide item and a fallback copy of the guide as a written book. Right-clicking
 * opens the guide screen on the client, while the server only reports the use. The static book()
 * builds the written book's pages from translation keys, and the page set depends on whether the
 * er_animations mod is loaded.
 */
package com.bk.arts.guide;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

/** The field guide item, opened on right-click. */
public final class FieldGuideItem extends Item {
    public FieldGuideItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens a screen; the held stack is returned unchanged, so using the guide
        // consumes nothing.
        if (level.isClientSide) FieldGuideScreen.open();
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
    }

    /** Builds the guide as a written book, used when the Patchouli guide cannot be opened. */
    public static ItemStack book() {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK);
        List<Component> pages = new ArrayList<>();
        pages.add(Component.translatable("guide.bks_weapon_arts.introduction"));
        // With er_animations loaded the book has 20 pages (introduction, 18 armament pages,
        // skills); without it, 3 pages (introduction, standalone, skills).
        if (ModList.get().isLoaded("er_animations")) {
            for (int x = 1; x <= 18; x++) pages.add(Component.translatable("guide.bks_weapon_arts.armaments.page_" + x));
        } else {
            pages.add(Component.translatable("guide.bks_weapon_arts.standalone"));
        }
        pages.add(Component.translatable("guide.bks_weapon_arts.skills"));
        // Title and pages are wrapped with passThrough, so they carry no separately filtered text.
        var content = new WrittenBookContent(
                Filterable.passThrough("Weapon Skills Field Guide"),
                "Bandit King",
                0,
                pages.stream().map(Filterable::passThrough).toList(),
                true);
        // The pages only become readable once this component is set on the stack.
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, content);
        return stack;
    }
}
