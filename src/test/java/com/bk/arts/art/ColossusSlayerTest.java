/*
 * Checks that the colossus_slayer art depends on an animation registered from outside. While the
 * clip is absent, a press on the stamped greatsword plays nothing and spends no mana. Once the
 * clip is registered at runtime through AnimationManager.loadAnimations, the same press plays it.
 * press wraps a one-tick key tap followed by three ticks, so the input has been handled before
 * each assertion.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bk.arts.Game;
import com.bk.arts.mana.ManaPools;
import com.bk.arts.scroll.ArtStamp;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import standin.Host;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.gameasset.Armatures;

class ColossusSlayerTest {
    @Test
    void withoutArmamentsThePressCastsNothingAndCostsNothing() {
        Host host = Game.start();
        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                ArtStamp.stamped(Game.weapon("greatsword"), "colossus_slayer"));
        host.tick(5);
        press(host);
        assertEquals("empty", Game.playing(host.player));
        // Mana is still at the full 100, so the cast that did not happen was not charged.
        assertEquals(100F, ManaPools.mana(host.player));

        // Armaments' clip, as that mod registers it.
        AnimationManager.loadAnimations(ev -> ev.newBuilder("er_animations", b -> b.<AttackAnimation>nextAccessor(
                "biped/greatsword/greatsword_colossus_slayer", acc -> new AttackAnimation(0.15F, acc, Armatures.BIPED,
                        new AttackAnimation.Phase(0F, 0.5F, 0.6F, 0.8F, 1.2F, 1.5F, InteractionHand.MAIN_HAND,
                                Armatures.BIPED.get().toolR, null)))));
        // Player, weapon and mana are unchanged since the first press, so only the new
        // registration changes the result.
        press(host);
        assertEquals("biped/greatsword/greatsword_colossus_slayer", Game.playing(host.player));
    }

    /**
     * Holds the art key for one tick, then waits three ticks, which is enough for the cast to show
     * as the playing clip in the assertions above.
     */
    private static void press(Host host) {
        host.press(Game.artKey(host));
        host.tick();
        host.release(Game.artKey(host));
        host.tick(3);
    }
}
