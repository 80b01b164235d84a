/*
 * Drives the moonknight_stance art on a greatsword through a full sequence. The art key enters the
 * stance. Holding left strafe and clicking gives a left dash that is immune to the zombie's hit
 * while it opens. The dash runs into a stab that can be hurt, and after that ends a new left click
 * starts the stance's first basic attack. The zombie only supplies the mob damage source.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bk.arts.Game;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.scroll.ArtStamp;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import standin.Host;

class MoonknightStanceTest {
    @Test
    void leftDashDodgesThenStabsAndTheNextLeftClickContinuesTheCombo() {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("greatsword"), "moonknight_stance"));
        var zombie = host.spawn(EntityType.ZOMBIE, 0.5, 64, 2.0);
        var hit = host.player.damageSources().mobAttack(zombie);
        var left = Minecraft.getInstance().options.keyLeft;
        host.tick(5);
        // The art key is pressed and stays held; this test never releases it.
        host.press(Game.artKey(host));
        host.tick(3);

        // Left strafe held together with the attack click picks the left dash.
        host.press(left);
        host.leftClick();
        host.tick(3);
        assertEquals("biped/moonknight/biped_dash_left", Game.playing(host.player));
        assertFalse(host.player.hurt(hit, 4F), "immune while the dash opens");
        host.tick(10);
        assertEquals("biped/moonknight/biped_dash_left_rellana_slice_stab", Game.playing(host.player));
        // Ten ticks after the dash check the stab is playing and the same 4-point hit lands, so
        // the immunity is over.
        assertTrue(host.player.hurt(hit, 4F), "hurt once the dash window is over");
        host.tick(30);

        // Refills mana before the combo click, so it starts from a full pool whatever the dash and
        // stab spent.
        ManaPools.restore(host.player, 100F);
        host.leftClick();
        host.tick(3);
        assertEquals("biped/moonknight/biped_rellana_basic1", Game.playing(host.player));
    }
}
