/*
 * Casts the mod's stamped arts on a greatsword through the art key and checks the clip that
 * follows. cast equips the stamped weapon, tops mana up to 1000 so cost never blocks a cast, holds
 * the key for the given number of ticks, and returns the clip playing one tick after release.
 * Because the host is shared, settle runs after each test to discard zombies and wait out the
 * cast.
 */
package com.bk.arts.portable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.bk.arts.Game;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.scroll.ArtStamp;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

class BkWeaponSkillsTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    /** Lets the last cast end and clears its zombies, so each test starts afresh. */
    @AfterEach
    void settle() {
        // The entity list is copied first, so discarding does not change the collection being
        // iterated.
        List.copyOf(host.level.getAllEntities()).forEach(e -> { if (e instanceof Zombie) e.discard(); });
        host.tick(40);
    }

    /** Stamps the art on a greatsword, presses the art key for {@code hold} ticks and returns what then plays. */
    static String cast(String art, int hold) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("greatsword"), "bks_weapon_arts:" + art));
        ManaPools.restore(host.player, 1000);
        host.tick(3);
        host.press(Game.artKey(host));
        host.tick(hold);
        host.release(Game.artKey(host));
        host.tick(1);
        return Game.playing(host.player);
    }

    @Test
    void carianPiercerThrustsAtTheStageTheHoldReached() {
        var zombie = host.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        // A two-tick hold is expected to reach stage 0 and a ten-tick hold stage 2.
        assertTrue(cast("carian_piercer", 2).endsWith("carian_piercer_attack_0"));
        host.tick(40);
        // A zombie starts at 20 health, so anything lower shows the thrust landed.
        assertTrue(zombie.getHealth() < 20, "the thrust hurts the zombie in front");
        assertTrue(cast("carian_piercer", 10).endsWith("carian_piercer_attack_2"));
    }

    @Test
    void leftClickInsideTheSpewWindowCastsTheElementalStrike() {
        assertTrue(cast("elemental_strike", 2).endsWith("elemental_spew"));
        // Waiting 26 ticks into the spew clip puts the click inside its follow-up window.
        host.tick(26);
        host.leftClick();
        host.tick(2);
        assertEquals("biped/greatsword/biped_greatsword_weapon_art_elemental_strike", Game.playing(host.player));
    }
}
