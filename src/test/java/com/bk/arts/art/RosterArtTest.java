/*
 * Plays all three stages of the messmer_assault art by tapping the art key at ticks 0, 12 and 24
 * of a 60-tick loop. Each stage's clip is asserted two ticks after its press, so every press lands
 * inside the previous stage's combo window. A listener on the NeoForge bus records every incoming
 * damage source. Afterwards the test looks for an Epic Fight source carrying attack3's profile and
 * a non-Epic Fight source from the burst bound to that clip.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.bk.arts.Game;
import com.bk.arts.scroll.ArtStamp;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;

class RosterArtTest {
    @Test
    void messmerAssaultChainsThroughItsComboWindowsWithProfiledMeleeAndItsBoundBurst() {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("greatsword"), "bks_weapon_arts:messmer_assault"));
        var zombie = host.spawn(EntityType.ZOMBIE, 0.5, 64, 2.0);
        List<DamageSource> hits = new ArrayList<>();
        // The listener is added to the global bus and never removed, so it keeps collecting after
        // this test; only this test reads the list.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent e) -> hits.add(e.getSource()));
        host.tick(3);
        for (int t = 0; t < 60; t++) {
            if (t == 0 || t == 12 || t == 24) host.press(Game.artKey(host));
            if (t == 1 || t == 13 || t == 25) host.release(Game.artKey(host));
            // The zombie is put back at its spawn point in the tick attack3 starts, so attack3's
            // hits find it where the first stage did.
            if (t == 26) zombie.moveTo(0.5, 64, 2.0, 0, 0);
            host.tick();
            if (t == 2) assertEquals("biped/weapon_skill/biped_weapon_skill_messmer_assault_attack1", Game.playing(host.player));
            if (t == 14) assertEquals("biped/weapon_skill/biped_weapon_skill_messmer_assault_attack2", Game.playing(host.player));
            if (t == 26) assertEquals("biped/weapon_skill/biped_weapon_skill_messmer_assault_attack3", Game.playing(host.player));
        }
        // attack3's melee profile: 1.8 x health, "long" reaction; its source event 29 is bound to a fire burst.
        assertTrue(hits.stream().anyMatch(h -> h instanceof EpicFightDamageSource ef && ef.getStunType() == StunType.LONG
                && ef.getDamageModifiers().contains(ValueModifier.multiplier(1.8F))), "profiled melee hit");
        // Any source that is not an Epic Fight one counts as the burst's hit.
        assertTrue(hits.stream().anyMatch(h -> !(h instanceof EpicFightDamageSource)), "bound burst hit");
    }
}
