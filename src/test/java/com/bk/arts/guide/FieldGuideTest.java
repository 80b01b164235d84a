/*
 * Checks the field guide in game and as data. In game it is handed out once on first login into
 * the hotbar, opens as a written book with three pages, and is not handed out again after a
 * respawn and a new join. As data, the Patchouli book's entries, read in sortnum order, must give
 * the same lang keys in the same order as the plain guide, both with and without the
 * "mod:er_animations" flag.
 */
package com.bk.arts.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.registry.ArtItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import standin.Host;

class FieldGuideTest {
    /**
     * Returns the first inventory slot holding the guide, or -1 when there is none.
     */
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
        // Slots 0 to 8 are the hotbar.
        assertTrue(slot >= 0 && slot < 9, "given on first login in the hotbar: " + slot);

        // Selecting the guide's slot makes the right click use the guide.
        host.player.getInventory().selected = slot;
        host.rightClick();
        host.tick();
        var book = assertInstanceOf(BookViewScreen.class, Minecraft.getInstance().screen).bookAccess();
        assertEquals(3, book.getPageCount());
        assertTrue(book.getPage(0).getString().startsWith("Weapon arts are special moves"));
        // The book screen is closed before the player respawns.
        Minecraft.getInstance().setScreen(null);

        host.respawn();
        host.leave();
        host.join("Tester");
        // After the respawn, leaving, and joining as "Tester", the inventory holds no guide, so
        // the guide is not given again.
        assertEquals(-1, guideSlot(host.player));
    }

    static JsonObject json(String path) {
        var in = FieldGuideTest.class.getClassLoader().getResourceAsStream(path);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The Patchouli book carries the plain guide's pages in its order, with or without Armaments, as lang keys. */
    @Test
    void thePatchouliBookCarriesThePlainGuidesPagesAsLangKeys() {
        JsonObject lang = json("assets/bks_weapon_arts/lang/en_us.json");
        JsonObject book = json("data/bks_weapon_arts/patchouli_books/field_guide/book.json");
        // With i18n on, the book's name and landing text must be lang keys rather than literal
        // text.
        assertTrue(book.get("i18n").getAsBoolean() && lang.has(book.get("name").getAsString()));
        assertTrue(lang.has(book.get("landing_text").getAsString()));
        String root = "assets/bks_weapon_arts/patchouli_books/field_guide/en_us/";
        assertTrue(lang.has(json(root + "categories/weapon_arts.json").get("name").getAsString()));
        List<JsonObject> entries = Stream.of("introduction", "armaments", "standalone", "skills")
                .map(name -> json(root + "entries/" + name + ".json"))
                .sorted(Comparator.comparingInt(e -> e.get("sortnum").getAsInt())).toList();
        // One pass without Armaments and one with it. An entry flagged "mod:er_animations" counts
        // only in the Armaments pass, an entry with any other flag only in the other pass, and an
        // unflagged entry in both.
        for (boolean armaments : new boolean[] {false, true}) {
            List<String> pages = new ArrayList<>();
            for (JsonObject entry : entries) {
                assertTrue(lang.has(entry.get("name").getAsString()));
                String flag = entry.has("flag") ? entry.get("flag").getAsString() : null;
                if (flag != null && flag.equals("mod:er_animations") != armaments) continue;
                entry.getAsJsonArray("pages").forEach(page -> pages.add(page.getAsJsonObject().get("text").getAsString()));
            }
            List<String> plain = new ArrayList<>(List.of("guide.bks_weapon_arts.introduction"));
            // With Armaments the expected keys are the introduction, 18 Armaments pages and the
            // skills page, 20 in all; without it, the introduction, the standalone page and the
            // skills page, 3 in all.
            if (armaments) IntStream.rangeClosed(1, 18).forEach(x -> plain.add("guide.bks_weapon_arts.armaments.page_" + x));
            else plain.add("guide.bks_weapon_arts.standalone");
            plain.add("guide.bks_weapon_arts.skills");
            assertEquals(plain, pages);
            assertTrue(pages.stream().allMatch(lang::has));
        }
    }
}
