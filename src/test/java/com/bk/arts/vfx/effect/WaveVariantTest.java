/*
 * Maps ids 11 to 16 to each variant's trail, adding "+surges" where the variant surges, and
 * compares the result with the expected themes. Ids 0, 3 and 17 must each give one equal plain
 * variant with 3 stone chips.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class WaveVariantTest {
    @Test
    void eachThemedIdWearsItsTrailAndAnyOtherIdIsThePlainStoneWave() {
        Map<Integer, String> themes = new TreeMap<>();
        for (int id : List.of(11, 12, 13, 14, 15, 16)) {
            WaveVariant v = WaveVariant.of(id);
            themes.put(id, v.trail() + (v.surges() ? "+surges" : ""));
        }
        assertEquals(Map.of(11, "FIRE", 12, "FROST+surges", 13, "ENDER+surges", 14, "WIND", 15, "SCULK",
                16, "CRYSTAL+surges"), themes);
        WaveVariant plain = WaveVariant.of(3);
        assertEquals(plain, WaveVariant.of(0));
        assertEquals(plain, WaveVariant.of(17));
        assertEquals(3, plain.stoneChips());
    }
}
