package com.bk.arts.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.registry.ArtItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import standin.Host;

class FieldGuideTest {
    static int guideSlot(Player player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (player.getInventory().getItem(slot).is(ArtItems.FIELD_GUIDE.get())) return slot;
        }
        return -1;
    }

    @Test
    void theGuideComesOnceSurvivesARespawnAndOpensAsAWrittenBook() {
        Host host = Game.start();
        int slot = guideSlot(host.player);
        assertTrue(slot >= 0 && slot < 9, "given on first login in the hotbar: " + slot);

        host.player.getInventory().selected = slot;
        host.rightClick();
        host.tick();
        var book = assertInstanceOf(BookViewScreen.class, Minecraft.getInstance().screen).bookAccess();
        assertEquals(3, book.getPageCount());
        assertTrue(book.getPage(0).getString().startsWith("Weapon arts are special moves"));
        Minecraft.getInstance().setScreen(null);

        host.respawn();
        host.leave();
        host.join("Tester");
        assertEquals(-1, guideSlot(host.player));
    }
}
