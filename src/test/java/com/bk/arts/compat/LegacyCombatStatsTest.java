/*
 * Checks that LegacyCombatStats.apply sets a 0.75 damage multiplier on a clip whose single phase
 * has pre-delay 0.85 and contact 1.0 under the id "vacuum_slash", and that it throws
 * IllegalArgumentException when any of the timing, the phase count or the id differs.
 */
package com.bk.arts.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.property.AnimationProperty.AttackPhaseProperty;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.utils.math.ValueModifier;

class LegacyCombatStatsTest {
    /**
     * Only pre-delay and contact vary between cases; the other phase values stay fixed, so a
     * rejection can be traced to the one value a case changes.
     */
    private static AttackAnimation.Phase phase(float preDelay, float contact) {
        return new AttackAnimation.Phase(0F, 0.6F, preDelay, contact, 1.5F, 1.95F, InteractionHand.MAIN_HAND, null, null);
    }

    private static AttackAnimation clip(AttackAnimation.Phase... phases) {
        return new AttackAnimation(0.1F, null, null, phases);
    }

    @Test
    void authoredTimingsGetTheContactHealthMultiplier() {
        AttackAnimation.Phase phase = phase(0.85F, 1.0F);
        LegacyCombatStats.apply(clip(phase), "vacuum_slash");
        // The modifier is read back from the same phase object, so apply must write the property
        // onto the clip's existing phases.
        assertEquals(ValueModifier.multiplier(0.75F), phase.getProperty(AttackPhaseProperty.DAMAGE_MODIFIER).orElseThrow());
    }

    @Test
    void changedTimingsPhaseCountOrUnknownIdsAreRejected() {
        // Each call changes exactly one thing from the accepted case: pre-delay 0.8, contact 1.1,
        // two phases instead of one, and an unknown id.
        assertThrows(IllegalArgumentException.class, () -> LegacyCombatStats.apply(clip(phase(0.8F, 1.0F)), "vacuum_slash"));
        assertThrows(IllegalArgumentException.class, () -> LegacyCombatStats.apply(clip(phase(0.85F, 1.1F)), "vacuum_slash"));
        assertThrows(IllegalArgumentException.class,
                () -> LegacyCombatStats.apply(clip(phase(0.85F, 1.0F), phase(0.85F, 1.0F)), "vacuum_slash"));
        assertThrows(IllegalArgumentException.class, () -> LegacyCombatStats.apply(clip(phase(0.85F, 1.0F)), "no_such_art"));
    }
}
