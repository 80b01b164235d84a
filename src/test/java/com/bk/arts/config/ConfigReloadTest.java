/*
 * Edits the mod's real config files in the FML config directory, reloads them through the host,
 * and checks that the longsword's art key and the Lion's Claw smithing recipe follow the new
 * settings. A second case edits the effect bindings file and reloads it with a chat command. All
 * cases share one host and write files that stay in place for later tests in the same run.
 */
package com.bk.arts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.art.StanceTracker;
import com.bk.arts.registry.ArtItems;
import com.bk.arts.scroll.ArtScrollItem;
import com.bk.arts.vfx.effect.RosterEffectBindings;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class ConfigReloadTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    /**
     * Replaces every occurrence of from with to, after asserting that from is present, so a
     * renamed key fails the test.
     */
    static void edit(String file, String from, String to) throws Exception {
        Path path = FMLPaths.CONFIGDIR.get().resolve("bks_weapon_arts-" + file);
        String text = Files.readString(path);
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    /** What holding the art key with a longsword does: "stance" when it enters one, else the animation played. */
    static String holdArtKeyWithALongsword() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("longsword"));
        host.tick(5);
        host.press(Game.artKey(host));
        // The state is read 6 ticks after the press, while the key is still held.
        host.tick(6);
        String state = StanceTracker.isInStance(host.player) ? "stance" : Game.playing(host.player);
        host.release(Game.artKey(host));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The hand is emptied and 60 ticks pass, so the next call starts with no art running.
        host.tick(60);
        return state;
    }

    static boolean lionsClawFitsALongsword() {
        SmithingMenu menu = new SmithingMenu(1, host.player, host.recipes);
        menu.getSlot(0).set(ArtScrollItem.of(ArtItems.ART_SCROLL.get(), "lions_claw"));
        menu.getSlot(1).set(Game.weapon("longsword"));
        // Only the result slot is read; nothing is taken, so the test consumes no items.
        return !menu.getSlot(3).getItem().isEmpty();
    }

    @Test
    void editedTomlFilesChangeTheArtsAfterAReload() throws Exception {
        assertEquals("biped/arts/stomp_brace", holdArtKeyWithALongsword());
        assertTrue(lionsClawFitsALongsword());
        edit("arts.toml", "longsword = \"stomp\"", "longsword = \"stance\"");
        // Entries take the form "id = CLASS", so the edit limits Lion's Claw to greatswords.
        edit("skills.toml", "weapon_classes = []", "weapon_classes = [\"lions_claw = GREATSWORD\"]");
        host.reloadConfigs();
        // Before the reload the key played the stomp brace; after it, the longsword enters a
        // stance and no longer fits Lion's Claw.
        assertEquals("stance", holdArtKeyWithALongsword());
        assertFalse(lionsClawFitsALongsword());
    }

    @Test
    void effectSelectionsAreCopiedOnServerStartAndReloadedFromTheFile() throws Exception {
        String clip = "biped_weapon_skill_flaming_strike_attack1";
        assertTrue(RosterEffectBindings.bound(clip, 10));
        Path file = RosterEffectBindings.configPath();
        // Every line that mentions the clip is removed, so its binding disappears from the file.
        List<String> kept = Files.readAllLines(file).stream().filter(line -> !line.contains(clip)).toList();
        Files.write(file, kept);
        // Bindings are counted as the remaining lines that contain a "clip" key; with 12 such
        // lines the command must reply "Loaded 12 source-event effect selections."
        long bindings = kept.stream().filter(line -> line.contains("\"clip\"")).count();
        assertEquals(List.of("Loaded " + bindings + " source-event effect selections."), host.command("/bkarteffects reload"));
        assertFalse(RosterEffectBindings.bound(clip, 10));
    }
}
