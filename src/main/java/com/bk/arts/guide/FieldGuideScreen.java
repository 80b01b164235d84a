package com.bk.arts.guide;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;

/**
 * Opens the guide on the client: the Patchouli book when it can be opened, otherwise the item's
 * written-book pages.
 */
final class FieldGuideScreen {
    static void open() {
        // A true result means Patchouli is already showing the book. Otherwise a fresh written
        // book is built on every open.
        if (PatchouliGuide.open()) return;
        Minecraft.getInstance().setScreen(new BookViewScreen(BookViewScreen.BookAccess.fromItem(FieldGuideItem.book())));
    }
}
