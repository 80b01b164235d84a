/*
 * Runs the game with Iron's Spellbooks loaded and checks the link between weapon arts and that
 * mod's spells and mana. An art scroll from the creative tab is an Iron's scroll that carries the
 * art as its spell. Smithing it onto a weapon copies that spell onto the weapon, where the spell
 * selection offers it. Using the art through the art key takes mana from the Iron's pool. A scroll
 * that carries the art but no spell gets the spell added while it sits in the inventory, and
 * ManaPools reads and spends the Iron's maximum and current mana.
 */
package com.bk.arts.compat.irons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.registry.ArtDataComponents;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.mana.ManaPools;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class IronsTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = Game.start("irons_spellbooks");
    }

    /**
     * Reads the spell in slot 0 of the stack's spell container; String.valueOf gives the
     * namespaced id, for example "bks_weapon_arts:vacuum_slash".
     */
    private static String spellOn(ItemStack stack) {
        return String.valueOf(ISpellContainer.get(stack).getSpellAtIndex(0).getSpell().getSpellResource());
    }

    @Test
    void tabScrollScribesAWeaponWhoseArtIsOfferedAndPaidFromIronsMana() {
        CreativeModeTab tab = ArtItems.TAB.get();
        // A creative tab's display list is filled by buildContents, so it must run before
        // getDisplayItems is searched.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
        ItemStack scroll = tab.getDisplayItems().stream()
                .filter(s -> "bks_weapon_arts:vacuum_slash".equals(ArtStamp.get(s))).findFirst().orElseThrow();
        assertEquals(ItemRegistry.SCROLL.get(), scroll.getItem());
        assertEquals("bks_weapon_arts:vacuum_slash", spellOn(scroll));

        // Smithing slots are 0 for the template, 1 for the base and 3 for the result; safeTake
        // takes the result as the player would, so the inputs are consumed.
        SmithingMenu menu = new SmithingMenu(1, host.player, host.recipes);
        menu.getSlot(0).set(scroll);
        menu.getSlot(1).set(Game.weapon("greatsword"));
        ItemStack weapon = menu.getSlot(3).safeTake(1, 1, host.player).copy();
        assertEquals("bks_weapon_arts:vacuum_slash", spellOn(weapon));

        host.player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        host.tick(3);
        assertTrue(new SpellSelectionManager(host.player).getAllSpells().stream()
                .anyMatch(o -> "bks_weapon_arts:vacuum_slash".equals(String.valueOf(o.spellData.getSpell().getSpellResource()))));

        // Mana is set to a known 100 so the price can be read off the balance afterwards.
        MagicData.getPlayerMagicData(host.player).setMana(100);
        host.press(Game.artKey(host));
        host.tick();
        host.release(Game.artKey(host));
        assertEquals("biped/greatsword/biped_greatsword_weapon_art_vacuum_slash", Game.playing(host.player));
        // 100 minus the remaining 70 means the art cost 30 mana.
        assertEquals(70, MagicData.getPlayerMagicData(host.player).getMana(), 0.01);
    }

    @Test
    void aSpellLessArtScrollIsRepairedInTheInventory() {
        ItemStack broken = new ItemStack((Item) ItemRegistry.SCROLL.get());
        broken.set(ArtDataComponents.ART.get(), "bks_weapon_arts:vortex");
        // Slot 9 is the first main-inventory slot after the nine hotbar slots.
        host.player.getInventory().setItem(9, broken);
        assertFalse(ISpellContainer.isSpellContainer(broken));
        // No spell exists before the ticks run, so the 20 ticks are what add it.
        host.tick(20);
        assertEquals("bks_weapon_arts:vortex", spellOn(host.player.getInventory().getItem(9)));
    }

    @Test
    void manaPoolsPayFromIronsPool() {
        host.player.getAttribute(AttributeRegistry.MAX_MANA).setBaseValue(250);
        MagicData.getPlayerMagicData(host.player).setMana(50);
        assertEquals(250, ManaPools.maxMana(host.player));
        // 60 is more than the 50 held, so the request is refused; the later balance of 30 after
        // taking 20 shows that the refused request spent nothing.
        assertFalse(ManaPools.tryConsume(host.player, 60));
        assertTrue(ManaPools.tryConsume(host.player, 20));
        assertEquals(30, MagicData.getPlayerMagicData(host.player).getMana(), 0.01);
        // The maximum mana goes back to 100 because the host is shared with the other tests.
        host.player.getAttribute(AttributeRegistry.MAX_MANA).setBaseValue(100);
    }
}
