/*
 * Exercises art scrolls against one game host that start() launches once and every test shares.
 * The tests cover smithing a scroll onto a weapon and clearing it again, crafting the clear
 * scroll, loot rolls, trading a scroll for experience, and scrolls crumbling when their art is
 * excluded by config.
 */
package com.bk.arts.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.art.DefaultArts;
import com.bk.arts.registry.ArtItems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class ArtScrollsTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    /**
     * Scrolls are built from bare art names, but ArtStamp.get reports them namespaced, e.g.
     * "vortex" reads back as "bks_weapon_arts:vortex".
     */
    static ItemStack scroll(String art) {
        return ArtScrollItem.of(ArtItems.ART_SCROLL.get(), art);
    }

    /**
     * Slot 0 takes the scroll, slot 1 the weapon and slot 3 holds the result. Taking through
     * safeTake as the player runs the menu's take logic, so the inputs are consumed as in play,
     * and copy detaches the returned stack from the menu.
     */
    static ItemStack smith(ItemStack scroll, ItemStack weapon, SmithingMenu menu) {
        menu.getSlot(0).set(scroll);
        menu.getSlot(1).set(weapon);
        return menu.getSlot(3).safeTake(1, 1, host.player).copy();
    }

    @Test
    void aScrollStampsAGreatswordAndStaysWhileTheClearScrollRemovesTheArt() {
        SmithingMenu menu = new SmithingMenu(1, host.player, host.recipes);
        ItemStack stamped = smith(scroll("vortex"), Game.weapon("greatsword"), menu);
        assertEquals("bks_weapon_arts:vortex", ArtStamp.get(stamped));
        // The scroll is not used up by smithing; only the weapon in slot 1 is consumed.
        assertEquals("bks_weapon_arts:vortex", ArtStamp.get(menu.getSlot(0).getItem()));
        assertTrue(menu.getSlot(1).getItem().isEmpty());

        // Smithing the default-ash scroll over the stamped greatsword gives back the same item
        // with no stamp, and that scroll also stays in slot 0.
        ItemStack cleared = smith(scroll(ArtCatalogue.DEFAULT_ASH), stamped, menu);
        assertTrue(cleared.is(Game.weapon("greatsword").getItem()));
        assertNull(ArtStamp.get(cleared));
        assertEquals(ArtCatalogue.DEFAULT_ASH, ArtStamp.get(menu.getSlot(0).getItem()));

        // A weapon whose art is only its per-weapon default has no smithed art for the clear scroll to take.
        DefaultArts.registerOne("epicfight:spear", "stomp");
        menu.getSlot(0).set(scroll(ArtCatalogue.DEFAULT_ASH));
        menu.getSlot(1).set(Game.weapon("spear"));
        // An empty result slot means this scroll and weapon pair offers nothing to take.
        assertTrue(menu.getSlot(3).getItem().isEmpty());
    }

    @Test
    void paperAndPlanksCraftTheClearScroll() {
        // The grid is 2 wide and 1 tall, with planks on the left and paper on the right.
        var grid = CraftingInput.of(2, 1, List.of(new ItemStack(Items.OAK_PLANKS), new ItemStack(Items.PAPER)));
        var recipe = host.recipes.getRecipeFor(RecipeType.CRAFTING, grid, host.level).orElseThrow();
        assertEquals(ArtCatalogue.DEFAULT_ASH, ArtStamp.get(recipe.value().assemble(grid, host.level.registryAccess())));
    }

    @Test
    void chestTablesRollArtScrollsAndOtherTablesDoNot() {
        var ancientCity = host.lootTables.get(ResourceLocation.withDefaultNamespace("chests/ancient_city"));
        // The fixed seed 7 makes the 200 rolls repeatable. A drop counts only if it is an art
        // scroll whose stamp resolves in the catalogue.
        RandomSource random = RandomSource.create(7);
        int scrolls = 0;
        for (int roll = 0; roll < 200; roll++) {
            for (ItemStack drop : ancientCity.getRandomItems(new LootContext(random))) {
                if (ArtScrollItem.isArtScroll(drop) && ArtCatalogue.resolves(ArtStamp.get(drop))) scrolls++;
            }
        }
        // The bounds 10 and 80 out of 200 rolls are 5% and 40%, around the expected fifth of 40.
        assertTrue(scrolls > 10 && scrolls < 80, "about a fifth of the rolls: " + scrolls);
        assertNull(host.lootTables.get(ResourceLocation.withDefaultNamespace("chests/spawn_bonus_chest"))
                .getPool("bks_weapon_arts_scroll"));
    }

    @Test
    void shiftRightClickTradesTheScrollForExperience() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, scroll("stomp"));
        int xp = host.player.totalExperience;
        // Sneak is held for the click and one tick, then released so the shared player is not left
        // sneaking for other tests.
        host.player.setShiftKeyDown(true);
        host.rightClick();
        host.tick();
        host.player.setShiftKeyDown(false);
        // The trade grants exactly 10 experience points and removes the scroll from the main hand.
        assertEquals(xp + 10, host.player.totalExperience);
        assertTrue(host.player.getMainHandItem().isEmpty());
    }

    @Test
    void scrollsOfAnExcludedArtCrumbleInTheInventory() throws Exception {
        host.player.getInventory().setItem(20, scroll("vortex"));
        host.player.getInventory().setItem(21, scroll("lions_claw"));
        Path file = FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-skills.toml");
        String defaults = Files.readString(file);
        // This only takes effect if the file holds the exact text "excluded = []"; otherwise
        // nothing is excluded and the check on slot 20 fails.
        Files.writeString(file, defaults.replace("excluded = []", "excluded = [\"bks_weapon_arts:vortex\"]"));
        host.reloadConfigs();
        host.tick();
        // The original config is restored and reloaded before the asserts, so a failing assert
        // cannot leave vortex excluded for other tests.
        Files.writeString(file, defaults);
        host.reloadConfigs();
        assertTrue(host.player.getInventory().getItem(20).isEmpty());
        assertEquals("bks_weapon_arts:lions_claw", ArtStamp.get(host.player.getInventory().getItem(21)));
    }
}
