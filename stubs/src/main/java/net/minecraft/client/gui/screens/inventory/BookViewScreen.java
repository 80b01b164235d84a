// Stand-in for Minecraft: BookViewScreen, shows the pages of a written book.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

public class BookViewScreen extends Screen {
    private final BookAccess bookAccess;

    public BookViewScreen(BookAccess bookAccess) {
        super(Component.literal(""));
        this.bookAccess = bookAccess;
    }

    public BookAccess bookAccess() {
        return bookAccess;
    }

    public record BookAccess(List<Component> pages) {
        public int getPageCount() {
            return pages.size();
        }

        public Component getPage(int page) {
            return page >= 0 && page < pages.size() ? pages.get(page) : Component.literal("");
        }

        /** The pages of a written book stack (its written content, unfiltered); no pages otherwise. */
        public static BookAccess fromItem(ItemStack stack) {
            // Only written content is read; the real fromItem also shows a writable book's pages
            // as plain text.
            WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (content == null) return new BookAccess(List.of());
            return new BookAccess(content.pages().stream().map(page -> page.raw()).toList());
        }
    }
}
