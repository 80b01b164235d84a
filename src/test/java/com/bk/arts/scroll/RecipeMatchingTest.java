/*
 * Checks recipe matching by calling matches directly on recipe objects built in the test. crafts
 * lays the given stacks in a one-row grid as wide as the stack count, and smiths gives a scroll,
 * weapon and addition to a new ArtScrollRecipe. The tests cover the art craft codec, exact use of
 * a base scroll and its materials, the blank scroll recipe, and which weapons, arts and additions
 * smithing accepts, including an art excluded in the config.
 */
package com.bk.arts.scroll;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.registry.ArtItems;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class RecipeMatchingTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    static ItemStack scroll(String art) {
        return ArtScrollItem.of(ArtItems.ART_SCROLL.get(), art);
    }

    static boolean crafts(CraftingRecipe recipe, ItemStack... grid) {
        // Width equals the stack count and height is one, so three stacks make a 3x1 grid.
        return recipe.matches(CraftingInput.of(grid.length, 1, Arrays.asList(grid)), host.level);
    }

    static boolean smiths(ItemStack scroll, ItemStack weapon, ItemStack addition) {
        return new ArtScrollRecipe().matches(new SmithingRecipeInput(scroll, weapon, addition), host.level);
    }

    static ItemStack paper() {
        return new ItemStack(Items.PAPER);
    }

    static ItemStack planks() {
        return new ItemStack(Items.OAK_PLANKS);
    }

    @Test
    void artCraftCodecRejectsARecipeWithNeitherBaseNorIngredients() {
        var codec = new ArtCraftRecipe.Serializer().codec().codec();
        // A recipe with only a result, and neither base nor ingredients, must fail to parse;
        // either one on its own parses.
        assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"result\": \"vortex\"}")).isError());
        assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"result\": \"vortex\", \"base\": \"stomp\"}")).isSuccess());
        assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"result\": \"vortex\", \"ingredients\": [{\"item\": \"minecraft:paper\"}]}")).isSuccess());
    }

    @Test
    void artCraftTakesItsBaseScrollAndEachMaterialExactlyOnce() {
        // Result vortex from base lions_claw plus one paper and one plank.
        var recipe = new ArtCraftRecipe("vortex", "lions_claw",
                NonNullList.copyOf(List.of(Ingredient.of(Items.PAPER), Ingredient.of(Items.OAK_PLANKS))));
        // Grid order does not matter: planks, scroll, paper still match.
        assertTrue(crafts(recipe, planks(), scroll("lions_claw"), paper()));
        // A base scroll of another art is refused.
        assertFalse(crafts(recipe, planks(), scroll("stomp"), paper()));
        // Two papers and no plank leave the plank ingredient unmet.
        assertFalse(crafts(recipe, paper(), scroll("lions_claw"), paper()));
        // An extra paper is refused, since each material is used exactly once.
        assertFalse(crafts(recipe, planks(), scroll("lions_claw"), paper(), paper()));

        // A stack that fits both materials must leave the broader one to a stack that fits only it.
        var overlapping = new ArtCraftRecipe("vortex", null,
                NonNullList.copyOf(List.of(Ingredient.of(Items.PAPER, Items.OAK_PLANKS), Ingredient.of(Items.PAPER))));
        // The grid holds paper then planks. If the paper filled the broad first ingredient, the
        // paper-only one would be left with planks and fail; the match holds only when planks fill
        // the broad one and paper the second.
        assertTrue(crafts(overlapping, paper(), planks()));

        var noBase = new ArtCraftRecipe("vortex", null, NonNullList.copyOf(List.of(Ingredient.of(Items.PAPER))));
        assertTrue(crafts(noBase, paper()));
        // With no base, a scroll in the grid is an extra item and the match fails.
        assertFalse(crafts(noBase, scroll("lions_claw"), paper()));
    }

    @Test
    void blankScrollNeedsOnePaperAndOnePlankAlone() {
        // Exactly one paper and one plank, with no more of either and nothing else.
        var recipe = new BlankScrollRecipe(CraftingBookCategory.MISC);
        assertTrue(crafts(recipe, planks(), paper()));
        assertFalse(crafts(recipe, paper(), paper()));
        assertFalse(crafts(recipe, paper(), planks(), planks()));
        assertFalse(crafts(recipe, paper(), planks(), Game.weapon("dagger")));
    }

    @Test
    void artSmithingRefusesWrongClassesUnknownArtsAndNonEssenceAdditions() {
        assertTrue(smiths(scroll("stomp"), Game.weapon("longsword"), ItemStack.EMPTY));
        // Stomp on a dagger is refused while the same scroll on a longsword is accepted.
        assertFalse(smiths(scroll("stomp"), Game.weapon("dagger"), ItemStack.EMPTY));
        // A paper addition is not an essence, so it is refused.
        assertFalse(smiths(scroll("stomp"), Game.weapon("longsword"), paper()));
        assertFalse(smiths(scroll("no_such_art"), Game.weapon("longsword"), ItemStack.EMPTY));
        // The clear scroll on an unstamped weapon has nothing to remove; on a stamped one it
        // matches.
        assertFalse(smiths(scroll(ArtCatalogue.DEFAULT_ASH), Game.weapon("longsword"), ItemStack.EMPTY));
        assertTrue(smiths(scroll(ArtCatalogue.DEFAULT_ASH), ArtStamp.stamped(Game.weapon("longsword"), "stomp"), ItemStack.EMPTY));
    }

    @Test
    void artSmithingRefusesAnExcludedArt() throws Exception {
        assertTrue(smiths(scroll("vortex"), Game.weapon("greatsword"), ItemStack.EMPTY));
        Path file = FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-skills.toml");
        String defaults = Files.readString(file);
        // The bare id vortex is excluded here, where ArtScrollsTest excludes the namespaced form.
        Files.writeString(file, defaults.replace("excluded = []", "excluded = [\"vortex\"]"));
        host.reloadConfigs();
        // The match is read while the exclusion is live; the defaults are put back before
        // asserting, so a failure does not leave vortex excluded for later tests.
        boolean smithed = smiths(scroll("vortex"), Game.weapon("greatsword"), ItemStack.EMPTY);
        Files.writeString(file, defaults);
        host.reloadConfigs();
        assertFalse(smithed);
    }
}
