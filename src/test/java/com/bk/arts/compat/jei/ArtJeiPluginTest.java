/*
 * Starts the game with JEI and checks what the art smithing category shows for a scroll recipe and
 * for an essence recipe, then checks how an ArtCraftRecipe is laid out as a crafting recipe. Slots
 * are told apart only by their x position in the layout, so the tests depend on the category's
 * drawn positions.
 */
package com.bk.arts.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.essence.EssenceStamp;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtCraftRecipe;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.Element;
import java.util.List;
import mezz.jei.library.JeiStandIn;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;
import standin.Host;

class ArtJeiPluginTest {
    /**
     * Returns the stacks of the first slot drawn at the given x, and throws when no slot sits
     * there.
     */
    static List<ItemStack> slot(JeiStandIn.Layout layout, int x) {
        return layout.getSlots().stream().filter(s -> s.x() == x).findFirst().orElseThrow().stacks();
    }

    @Test
    void showsScrollAndEssenceSmithingAndTheArtCraftRecipes() {
        JeiStandIn jei = Game.start("jei").jei;
        var category = (ArtSmithingRecipeCategory) jei.getCategories().stream()
                .filter(c -> c.getRecipeType() == ArtSmithingRecipeCategory.TYPE).findFirst().orElseThrow();
        var entries = jei.getRecipes(ArtSmithingRecipeCategory.TYPE);

        // For the stomp scroll, x 1 holds the scroll, x 25 the weapons it can be put on (longsword
        // but not dagger), and x 129 results that are all stamped with stomp.
        var stomp = entries.stream().filter(e -> "stomp".equals(ArtStamp.get(e.scroll()))).findFirst().orElseThrow();
        var layout = JeiStandIn.layout(category, stomp);
        assertEquals("stomp", ArtStamp.get(slot(layout, 1).get(0)));
        assertTrue(slot(layout, 25).stream().anyMatch(w -> w.is(Game.weapon("longsword").getItem())));
        assertTrue(slot(layout, 25).stream().noneMatch(w -> w.is(Game.weapon("dagger").getItem())));
        assertTrue(slot(layout, 129).stream().allMatch(r -> "stomp".equals(ArtStamp.get(r))));

        // An essence entry leaves the x 1 slot empty, puts the essence at x 49, and produces
        // results that are all stamped FIRE.
        var fire = entries.stream().filter(e -> e.scroll().is(ArtItems.FIRE_ESSENCE.get())).findFirst().orElseThrow();
        layout = JeiStandIn.layout(category, fire);
        assertTrue(slot(layout, 1).isEmpty());
        assertTrue(slot(layout, 49).get(0).is(ArtItems.FIRE_ESSENCE.get()));
        assertTrue(slot(layout, 129).stream().allMatch(r -> EssenceStamp.get(r) == Element.FIRE));

        var recipe = new ArtCraftRecipe("lions_claw", "default_ash_of_war",
                NonNullList.copyOf(List.of(Ingredient.of(Items.PAPER))));
        // The recipe is given the bare id "lions_claw", but the output at x 95 must carry
        // "bks_weapon_arts:lions_claw", while the scroll input at x 1 keeps "default_ash_of_war"
        // as given.
        var craft = jei.layoutCrafting(new RecipeHolder<>(ResourceLocation.parse("test:lions_claw"), recipe));
        assertEquals("default_ash_of_war", ArtStamp.get(slot(craft, 1).get(0)));
        assertTrue(slot(craft, 19).get(0).is(Items.PAPER));
        assertEquals("bks_weapon_arts:lions_claw", ArtStamp.get(slot(craft, 95).get(0)));
    }
}
