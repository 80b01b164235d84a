/*
 * Checks that an EffectCombatProfile written as a token reads back with the same fields, its id
 * coming back as captured. A null or malformed token reads as null: missing or extra parts, a
 * non-number, a negative or NaN value, or an unknown class.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EffectCombatProfileTest {
    @Test
    void tokenRoundTripsAndMalformedTokensReadAsNoProfile() {
        String token = new EffectCombatProfile("vacuum_slash_wave", 300000415, 20.0, 10.0, "long").token();
        assertEquals(new EffectCombatProfile("captured", 300000415, 20.0, 10.0, "long"), EffectCombatProfile.fromToken(token));
        for (String bad : Arrays.asList(null, "long", "effect_profile_v1;1;2.0;3.0", "effect_profile_v1;1;2.0;3.0;long;x",
                "effect_profile_v1;x;2.0;3.0;long", "effect_profile_v1;-1;2.0;3.0;long", "effect_profile_v1;1;-2.0;3.0;long",
                "effect_profile_v1;1;NaN;3.0;long", "effect_profile_v1;1;2.0;3.0;wobble")) {
            assertNull(EffectCombatProfile.fromToken(bad), bad);
        }
    }
}
