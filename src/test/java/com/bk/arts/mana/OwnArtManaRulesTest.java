/*
 * Checks OwnArtManaRules.cost, which takes an art id, a flag and a number and returns a mana
 * price, 0 for a free art, or -1 for an id it does not handle.
 */
package com.bk.arts.mana;

import static com.bk.arts.mana.OwnArtManaRules.cost;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OwnArtManaRulesTest {
    @Test
    void magicCostIsAtLeastOneAndThirtyWhenNotFinite() {
        // NaN and infinity both give 30; 0.25 is raised to the minimum of 1; with the flag set,
        // stomp's 45 is kept as it is.
        assertEquals(30, cost("vacuum_slash", false, Float.NaN));
        assertEquals(30, cost("bks_weapon_arts:vortex", false, Float.POSITIVE_INFINITY));
        assertEquals(1, cost("vortex", false, 0.25F));
        assertEquals(45, cost("stomp", true, 45));
    }

    @Test
    void physicalArtsAreFreeAndOtherIdsAreNotManaged() {
        // Stomp without the flag costs 0; an id in another namespace, or an unknown bare id, gives
        // -1 even with the flag set.
        assertEquals(0, cost("stomp", false, 45));
        assertEquals(-1, cost("other_mod:vortex", true, 45));
        assertEquals(-1, cost("unknown_art", true, 45));
    }
}
