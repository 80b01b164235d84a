/*
 * Checks that weapon arts and stance swings draw mana from the player's pool. Each test readies
 * the player at full mana with ready, acts through the art key or a left click, then reads the
 * clip that plays and the mana left. A swing or art is expected to cost about 30 of 100 mana.
 * After shortOfMana drops the max to 20, the next attempt should be refused with nothing taken,
 * and creative mode should pay nothing. The host is shared across tests, so ready first releases
 * the art key and resets mana, stamina and gear.
 */
package com.bk.arts.mana;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.essence.EssenceStamp;
import com.bk.arts.registry.ArtAttributes;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.Element;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

class SkillManaHandlerTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    /** Full mana (max 100) and stamina, the game mode, the weapon in hand, idle. */
    private static void ready(ItemStack weapon, GameType mode) {
        // Releasing first clears a key an earlier test may have left held, so the next press
        // counts as a fresh one.
        host.release(Game.artKey(host));
        host.player.setGameMode(mode);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        host.player.getAttribute(ArtAttributes.MAX_MANA).setBaseValue(100);
        ManaPools.restore(host.player, 100);
        var patch = EpicFightCapabilities.getEntityPatch(host.player, ServerPlayerPatch.class);
        patch.setStamina(patch.getMaxStamina());
        // Forty idle ticks let any clip from a previous test end before the new one starts.
        host.tick(40);
    }

    /**
     * Only the max changes; the assertions after it expect mana to read 20, below the 30 a cast
     * costs.
     */
    private static void shortOfMana() {
        host.player.getAttribute(ArtAttributes.MAX_MANA).setBaseValue(20);
    }

    private static String lastMessage() {
        // Returns an empty string when nothing was shown, so the equality check fails on its value
        // instead of throwing on an empty list.
        return host.player.shownMessages.isEmpty() ? "" : host.player.shownMessages.get(host.player.shownMessages.size() - 1).getString();
    }

    private static void enterFrostStance(GameType mode) {
        ready(EssenceStamp.stamped(Game.weapon("greatsword"), Element.FROST), mode);
        // The key is pressed and not released, which keeps the player in the frost stance for the
        // swings that follow.
        host.press(Game.artKey(host));
        host.tick(40);
    }

    @Test
    void stanceSwingPaysTheStanceCostAndIsRefusedWhenShort() {
        enterFrostStance(GameType.SURVIVAL);
        host.leftClick();
        host.tick();
        assertTrue(Game.playing(host.player).contains("stance_attack"));
        // 100 less a 30 cost leaves 70, checked within half a point.
        assertEquals(70, ManaPools.mana(host.player), 0.5);
        // Waits out the attack clip so the next click starts a new swing.
        host.tick(40);
        shortOfMana();
        host.leftClick();
        host.tick();
        assertEquals("Not enough mana.", lastMessage());
        assertEquals(20, ManaPools.mana(host.player), 0.01);
        // A refused swing is expected to leave the player holding the stance rather than dropping
        // it.
        assertTrue(Game.playing(host.player).contains("stance_hold"), Game.playing(host.player));
    }

    @Test
    void creativeStanceSwingIsFree() {
        enterFrostStance(GameType.CREATIVE);
        host.leftClick();
        host.tick();
        assertTrue(Game.playing(host.player).contains("stance_attack"));
        assertEquals(100, ManaPools.mana(host.player), 0.01);
    }

    @Test
    void managedArtPaysManaAndIsRefusedWhenShortDespiteItsOwnResource() {
        ready(ArtStamp.stamped(Game.weapon("greatsword"), "bks_weapon_arts:vacuum_slash"), GameType.SURVIVAL);
        String clip = "biped/greatsword/biped_greatsword_weapon_art_vacuum_slash";
        // Press, one tick, release: a tap that should start the vacuum slash clip.
        host.press(Game.artKey(host));
        host.tick();
        host.release(Game.artKey(host));
        assertEquals(clip, Game.playing(host.player));
        assertEquals(70, ManaPools.mana(host.player), 0.5);
        host.tick(60);
        shortOfMana();
        host.press(Game.artKey(host));
        host.tick();
        host.release(Game.artKey(host));
        // The clip must not start again while mana is short.
        assertNotEquals(clip, Game.playing(host.player));
        assertEquals(20, ManaPools.mana(host.player), 0.01);
    }
}
