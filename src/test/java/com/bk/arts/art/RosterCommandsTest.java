/*
 * Exercises the /bkartroster and /bkarteffects commands. At permission level 0 both answer as
 * unknown commands. At level 2 they play art stages on the player, queue and clear a follow-up,
 * store an effect choice in the player's persistent data, reload the selections and preview one
 * source event. MESSMER plus a stage suffix gives the clip name compared with the playing
 * animation.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.bk.arts.Game;
import org.junit.jupiter.api.Test;
import standin.Host;

class RosterCommandsTest {
    private static final String MESSMER = "biped/weapon_skill/biped_weapon_skill_messmer_assault_";

    @Test
    void reviewAndEffectCommandsNeedPermissionTwoAndDriveThePlayerAndTheSelections() {
        Host host = Game.start();
        host.permissionLevel = 0;
        // Below level 2 the reply is the generic unknown-command error, not a permission message.
        assertEquals(List.of("! Unknown or incomplete command"), host.command("/bkartroster play messmer_assault"));
        assertEquals(List.of("! Unknown or incomplete command"), host.command("/bkarteffects reload"));
        host.permissionLevel = 2;

        assertTrue(host.command("/bkartroster").get(0).startsWith("Roster review: /bkartroster play <art> [stage]"));
        host.command("/bkartroster play messmer_assault");
        host.tick(2);
        assertEquals(MESSMER + "attack1", Game.playing(host.player));
        // Queues the followup branch; 15 ticks later attack2 is playing, so the queued route was
        // taken.
        host.command("/bkartroster next followup");
        host.tick(15);
        assertEquals(MESSMER + "attack2", Game.playing(host.player));
        // Forty ticks let the chain finish before the art is played again.
        host.tick(40);
        host.command("/bkartroster play messmer_assault");
        host.command("/bkartroster next followup");
        // Clearing drops the queued followup, so attack1 is still playing 15 ticks later.
        assertEquals(List.of("Queued roster continuation cleared."), host.command("/bkartroster clear"));
        host.tick(15);
        assertEquals(MESSMER + "attack1", Game.playing(host.player));

        assertTrue(host.command("/bkarteffects").get(0).startsWith("Effect selections: 47 source events."));
        host.command("/bkarteffects ignition_school fire");
        assertEquals("FIRE", host.player.getPersistentData().getString("bk_ignition_school"));
        assertEquals(List.of("Loaded 47 source-event effect selections."), host.command("/bkarteffects reload"));
        // The count of what the server level has already sent is taken first, so the preview's
        // sound shows up as growth in that list.
        int sent = host.level.sent.size();
        assertEquals(List.of("Played 1 selected effects without damage; effect-only preview, not the full animation."),
                host.command("/bkarteffects preview biped_weapon_skill_messmer_assault_attack3 29"));
        assertTrue(host.level.sent.size() > sent, "the burst's sound was sent");
    }
}
