/*
 * Checks how an art key press that comes while the player cannot act is held, then acted on or
 * dropped. One host is started for the whole class. Before each test the player holds a longsword,
 * idles, and has mana restored, so every test starts from the idle "empty" animation. Each test
 * then feeds inputs through WeaponArts.input or ArtInputBuffer.hold and reads the playing
 * animation after a set number of ticks.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.Game;
import com.bk.arts.mana.ManaPools;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class ArtInputBufferTest {
    static Host host;

    @BeforeAll
    static void start() {
        host = Game.start();
    }

    @BeforeEach
    void idleWithALongsword() {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("longsword"));
        // Sixty ticks let a clip left over from an earlier test finish; the assertion below stops
        // the test in setup if it did not.
        host.tick(60);
        ManaPools.restore(host.player, 100F);
        assertEquals("empty", Game.playing(host.player));
    }

    @Test
    void aPressRetriedThroughALongLockKeepsItsFirstDeadline() {
        WeaponArts.input(host.player, ArtInput.ART_PRESS);
        // Eight ticks later the brace cannot act yet, so the second press is held and turns into
        // the stomp attack three ticks after it.
        host.tick(8);
        WeaponArts.input(host.player, ArtInput.ART_PRESS);
        host.tick(3);
        assertEquals("biped/arts/stomp_attack", Game.playing(host.player));
        WeaponArts.input(host.player, ArtInput.ART_PRESS); // waits at most 8 ticks, the attack lasts longer
        // After 42 ticks the third press has outlived its wait, so no new clip starts and the
        // player is back to empty.
        host.tick(42);
        assertEquals("empty", Game.playing(host.player));
    }

    @Test
    void aReleaseDropsAWaitingPressWhenNoFollowUpIsOpen() {
        WeaponArts.input(host.player, ArtInput.ART_PRESS);
        host.tick(2);
        // The release right after this held press discards it because no follow-up is open, so
        // eight ticks later the brace is still playing rather than the attack.
        WeaponArts.input(host.player, ArtInput.ART_PRESS);
        WeaponArts.input(host.player, ArtInput.ART_RELEASE);
        host.tick(8);
        assertEquals("biped/arts/stomp_brace", Game.playing(host.player));
    }

    @Test
    void aRespawnedPlayerDoesNotInheritAWaitingPress() {
        // Puts a press straight into the buffer and then respawns; the new player must not replay
        // it.
        ArtInputBuffer.hold(host.player, ArtInput.ART_PRESS, 0);
        host.respawn().setItemInHand(InteractionHand.MAIN_HAND, Game.weapon("longsword"));
        host.tick(2);
        assertEquals("empty", Game.playing(host.player));
    }
}
