/*
 * Checks the reader of protection profiles, which attach hyper armor and extra poise windows to a
 * roster clip. The fixture gives clip a1 two windows: 0.1 to 0.4 with hyper armor, and 0.5 to 0.7
 * with 4.0 extra poise. Lookups use the clip's animation path under the bks_weapon_arts namespace.
 * Each rejection case edits the text once and matches the exact error message.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RosterProtectionProfilesTest {
    static final String PROFILES = """
            {"schema": 1, "profiles": [{"clip": "a1", "windows": [
             {"start": 0.1, "end": 0.4, "minecraftHyperArmor": true, "minecraftExtraPoise": 0.0},
             {"start": 0.5, "end": 0.7, "minecraftHyperArmor": false, "minecraftExtraPoise": 4.0}]}]}""";

    static RosterProtectionProfiles read(String json) {
        return RosterProtectionProfiles.read(new StringReader(json), RosterTimelineTest.read(RosterTimelineTest.ROSTER));
    }

    @Test
    void windowsAreKeyedByTheClipsAnimationAndEndBeforeTheirEnd() {
        RosterProtectionProfiles profiles = read(PROFILES);
        // At 0.1, the first window's start, that window is active; at 0.4, its end, none is, so a
        // window runs from its start up to but not including its end.
        assertTrue(profiles.active("bks_weapon_arts:p/a1", 0.1).hyperArmor());
        assertNull(profiles.active("bks_weapon_arts:p/a1", 0.4));
        assertEquals(4.0, profiles.active("bks_weapon_arts:p/a1", 0.6).extraPoise());
        // a2 has no profile, so no window is found for it.
        assertNull(profiles.active("bks_weapon_arts:p/a2", 0.2));
    }

    /**
     * A start of 0.3 makes the second window begin before the first ends at 0.4. An end of 1.25
     * runs past the clip's 1.2 duration. Negative poise is refused. A second profile for a1 is a
     * duplicate.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            "clip": "a1"                    | "clip": "zz"                     | Unknown protected clip: zz
            "start": 0.5                    | "start": 0.3                     | Invalid protection window: a1
            "end": 0.7                      | "end": 1.25                      | Invalid protection window: a1
            "minecraftExtraPoise": 4.0      | "minecraftExtraPoise": -1.0      | Invalid protection window: a1
            ]}]}                            | ]}, {"clip": "a1", "windows": []}]} | Duplicate protection profile: a1
            """)
    void rejects(String from, String to, String message) {
        String broken = PROFILES.replaceFirst(Pattern.quote(from), to);
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> read(broken)).getMessage());
    }
}
