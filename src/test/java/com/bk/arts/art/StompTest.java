/*
 * Checks the stomp on a plain longsword. A short tap plays the brace, which halves a 4-point magic
 * hit. A second tap runs the follow-up, which must hurt a zombie 2.5 blocks ahead and leave one
 * 12.5 blocks away at full health.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import standin.Host;

class StompTest {
    @Test
    void braceGuardsAndTheFollowUpHurtsAZombieInRangeAndNotOneOutOfRange() {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("longsword"));
        var near = host.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        var far = host.spawn(EntityType.ZOMBIE, 0.5, 64, 12.5);
        host.tick(5);
        host.press(Game.artKey(host));
        host.tick(2);
        host.release(Game.artKey(host));
        host.tick(6);
        assertEquals("biped/arts/stomp_brace", Game.playing(host.player));
        host.player.hurt(host.player.damageSources().magic(), 4F);
        // Starting from 20 health, half of the 4-point hit is taken, leaving 18.
        assertEquals(18F, host.player.getHealth(), "the brace guards half of a hit");
        host.press(Game.artKey(host));
        host.tick(2);
        host.release(Game.artKey(host));
        // Forty ticks cover the follow-up's hit before the health checks.
        host.tick(40);
        assertTrue(near.getHealth() < 20, "near zombie hurt");
        assertEquals(20, far.getHealth());
    }
}
