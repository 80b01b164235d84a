/*
 * Checks the smithing recipe that stamps an element on a weapon from an essence: a fire essence on
 * a greatsword yields a FIRE stamp and uses up one essence. The recipe refuses a frenzy essence, a
 * base that is not a weapon, and an input whose template slot is filled.
 */
package com.bk.arts.essence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.vfx.effect.Element;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class EssenceSmithingTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    @Test
    void aFireEssenceSmithedOntoAGreatswordStampsFire() {
        SmithingMenu menu = new SmithingMenu(1, host.player, host.recipes);
        menu.getSlot(1).set(Game.weapon("greatsword"));
        // The essence sits in the addition slot (2) with the template slot left empty; the stack
        // of 3 shows how many are consumed.
        menu.getSlot(2).set(new ItemStack(ArtItems.FIRE_ESSENCE.get(), 3));
        ItemStack out = menu.getSlot(3).safeTake(1, 1, host.player);
        assertEquals(Element.FIRE, EssenceStamp.get(out));
        // Taking one result spends one essence: 3 becomes 2.
        assertEquals(2, menu.getSlot(2).getItem().getCount());
    }

    @Test
    void refusesARetiredEssenceANonWeaponAndAFilledTemplateSlot() {
        var recipe = new EssenceSmithingRecipe();
        ItemStack fire = new ItemStack(ArtItems.FIRE_ESSENCE.get());
        // The first call is the accepted case; each later call changes a single input from it.
        assertTrue(recipe.matches(new SmithingRecipeInput(ItemStack.EMPTY, Game.weapon("dagger"), fire), host.level));
        assertFalse(recipe.matches(new SmithingRecipeInput(ItemStack.EMPTY, Game.weapon("dagger"),
                new ItemStack(ArtItems.FRENZY_ESSENCE.get())), host.level));
        assertFalse(recipe.matches(new SmithingRecipeInput(ItemStack.EMPTY, new ItemStack(Items.PAPER), fire), host.level));
        assertFalse(recipe.matches(new SmithingRecipeInput(ArtScrollItem.of(ArtItems.ART_SCROLL.get(), "stomp"),
                Game.weapon("dagger"), fire), host.level));
    }
}
