/*
 * Checks way_of_crucible on a greatsword. The first tap's quake must hurt a grounded zombie at the
 * edge of the cone ahead, but not one behind the player and not one held two blocks up in the air.
 * A second tap during the window that follows then plays the rush clip.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.scroll.ArtStamp;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class WayOfCrucibleTest {
    @Test
    void quakeHurtsGroundedTargetsInTheConeThenAPressInTheWindowRushes() {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("greatsword"), "way_of_crucible"));
        var coneEdge = host.spawn(EntityType.ZOMBIE, 3.0, 64, 5.5);
        var behind = host.spawn(EntityType.ZOMBIE, 0.5, 64, -2.5);
        var airborne = host.spawn(EntityType.ZOMBIE, -0.5, 66, 2.5);
        host.tick(5);
        host.press(Game.artKey(host));
        host.tick(2);
        host.release(Game.artKey(host));
        for (int t = 0; t < 45; t++) {
            // The airborne zombie is put back and its motion zeroed every tick, so gravity never
            // brings it down into the quake.
            airborne.setPos(-0.5, 66, 2.5);
            airborne.setDeltaMovement(Vec3.ZERO);
            host.tick();
        }
        assertTrue(coneEdge.getHealth() < 20, "grounded target in the cone hurt");
        assertEquals(20, behind.getHealth());
        assertEquals(20, airborne.getHealth());

        // This tap comes straight after the 45 ticks, inside the window that opens the rush.
        host.press(Game.artKey(host));
        host.tick(2);
        host.release(Game.artKey(host));
        host.tick(12);
        assertEquals("biped/crucible/biped_crucible_rush", Game.playing(host.player));
    }
}
