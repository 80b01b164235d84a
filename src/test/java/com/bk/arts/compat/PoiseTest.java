/*
 * Runs the game with "epicfight_poise" loaded, drives the player through key presses and ticks,
 * and reads the poise damage and stagger results that ExternalHitPoise records. The static host is
 * shared by both tests, so the held item, the tick count and any running art carry over from one
 * test to the next.
 */
package com.bk.arts.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.scroll.ArtStamp;
import com.epicfightaddon.api.ExternalHitPoise;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class PoiseTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = Game.start("epicfight_poise");
    }

    /** A fixed 5-poise hit on the player; true when it staggers. */
    private static boolean staggeredByAHit() {
        ExternalHitPoise.fixed(host.player, null, 5.0, 5.0, true, null);
        var hits = ExternalHitPoise.hits();
        // Reads the most recently recorded hit, so each call judges only the hit it just dealt.
        return hits.get(hits.size() - 1).staggered();
    }

    @Test
    void stanceStrikeDealsItsRegisteredPoiseMultiplier() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("greatsword"));
        var zombie = host.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        host.tick(5);
        // Holding the art key for 20 ticks before the right click, then releasing after 40 more,
        // puts the strike inside the held stance.
        host.press(Game.artKey(host));
        host.tick(20);
        host.rightClick();
        host.tick(40);
        host.release(Game.artKey(host));
        host.tick(20);
        // The expected poise scales with the player's attack damage: with 10 attack damage the
        // zombie must have taken 35 poise.
        assertEquals(3.5 * host.player.getAttributeValue(Attributes.ATTACK_DAMAGE), ExternalHitPoise.poiseDamage(zombie), 0.001);
        // The zombie is removed so that it does not stay in the shared world for the next test.
        zombie.discard();
    }

    @Test
    void rosterArtHasHyperArmorOnlyInItsProtectionWindow() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ArtStamp.stamped(Game.weapon("greatsword"), "bks_weapon_arts:storm_assault"));
        host.tick(5);
        host.press(Game.artKey(host));
        host.tick();
        host.release(Game.artKey(host));
        // Five ticks after release the art has not yet reached its protection window, so the hit
        // staggers; 15 ticks later it is inside the window and the same hit does not.
        host.tick(5);
        assertTrue(staggeredByAHit());
        host.tick(15);
        assertFalse(staggeredByAHit());
        // Forty more ticks pass after the last check, so the shared host is not left in the middle
        // of the art.
        host.tick(40);
    }
}
