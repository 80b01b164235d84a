/*
 * Runs the katana stance end to end on a tachi stamped with the fire element. The art key plays
 * the enter clip and then the hold clip, which lowers movement speed. Moving while sprinting
 * switches to the walk clip and ends the sprint. A right click plays the stance strike. The zombie
 * in front must then have a logged hit of the indirectMagic type, which the test takes as the
 * thrown fire.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.essence.EssenceStamp;
import com.bk.arts.vfx.effect.Element;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;
import standin.Host;

class StanceTest {
    @Test
    void katanaEntersHoldsWalksSlowlyWithoutSprintAndItsStrikeThrowsTheWeaponsElement() {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, EssenceStamp.stamped(Game.weapon("tachi"), Element.FIRE));
        var zombie = host.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        host.tick(5);
        // Speed is read before the stance, so the later check compares against the value without
        // the stance.
        double speed = host.player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        host.press(Game.artKey(host));
        host.tick(1);
        assertEquals("biped/katana/katana_stance_enter", Game.playing(host.player));
        host.tick(10);
        assertEquals("biped/katana/katana_stance_hold", Game.playing(host.player));
        assertTrue(host.player.getAttributeValue(Attributes.MOVEMENT_SPEED) < speed);

        host.player.setSprinting(true);
        for (int i = 0; i < 3; i++) {
            // The forward motion is set again before each of the three ticks, so the player keeps
            // moving with sprint on the whole time.
            host.player.setDeltaMovement(0, 0, 0.1);
            host.tick();
        }
        assertEquals("biped/katana/katana_stance_walk", Game.playing(host.player));
        assertFalse(host.player.isSprinting());
        host.tick(3);

        host.rightClick();
        host.tick(1);
        assertEquals("biped/katana/biped_katana_weapon_art_stance_attack2", Game.playing(host.player));
        host.tick(20);
        // Damage log lines start with the target's type and id, so this prefix matches only this
        // zombie's hits.
        String thrown = "minecraft:zombie #" + zombie.getId() + " took ";
        assertTrue(host.damageLog.stream().anyMatch(hit -> hit.startsWith(thrown) && hit.endsWith("(indirectMagic)")),
                "the thrown fire hurts: " + host.damageLog);
    }
}
