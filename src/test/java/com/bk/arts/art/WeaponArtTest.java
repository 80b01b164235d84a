/*
 * Checks how WeaponArts.artOf picks an art from the held item. A stamped id in this mod's
 * namespace wins over the weapon class default, and "Stance" resolving to STANCE shows the id is
 * matched regardless of case. An id in another namespace falls back to the longsword default,
 * STOMP. A dagger or a paper item yields null even with a stamp.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bk.arts.Game;
import com.bk.arts.scroll.ArtStamp;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class WeaponArtTest {
    @Test
    void aStampedArtWinsOverTheClassDefaultOnlyOnAWeaponClassAllowedToPerformIt() {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ArtStamp.stamped(Game.weapon("longsword"), "bks_weapon_arts:Stance"));
        assertEquals(WeaponArt.STANCE, WeaponArts.artOf(host.player));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ArtStamp.stamped(Game.weapon("longsword"), "other_mod:stance"));
        assertEquals(WeaponArt.STOMP, WeaponArts.artOf(host.player), "not an art id: the class default");
        // A stomp stamp on a dagger still gives null, so a stamp cannot give an art to a class
        // that may not perform it.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ArtStamp.stamped(Game.weapon("dagger"), "stomp"));
        assertNull(WeaponArts.artOf(host.player));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ArtStamp.stamped(new ItemStack(Items.PAPER), "stomp"));
        assertNull(WeaponArts.artOf(host.player));
    }
}
