/*
 * Checks that EffectStageConfig.read rejects each broken effect-stage binding with its own
 * message. BINDINGS is one valid binding of a roster clip at source event 29 to the burst
 * explosion in EFFECT. Each case replaces the first occurrence of one fragment with a bad one,
 * reads the result against RosterAnimations.timeline(), and expects an IllegalArgumentException
 * whose message matches exactly.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.regex.Pattern;

import com.bk.arts.art.RosterAnimations;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class EffectStageConfigTest {
    /**
     * A fire explosion of medium class at footprint level 2 with a damage scale, valid as written;
     * each case breaks one field.
     */
    static final String EFFECT = """
            {"id": "burst", "type": "explosion", "school": "fire", "combatProfile": "messmer_burst",
             "healthDamageScale": 1.5, "overallClass": "medium", "explosionLevel": 2}""";
    static final String BINDINGS = "{\"schema\": 1, \"bindings\": [{\"clip\": \"biped_weapon_skill_messmer_assault_attack3\","
            + " \"sourceEvent\": 29, \"effects\": [" + EFFECT + "]}]}";

    /**
     * Each row gives the valid fragment, its broken form, then the expected message.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            "clip": "biped_weapon_skill_messmer_assault_attack3" | "clip": "zz"   | Unknown roster clip: zz
            "sourceEvent": 29             | "sourceEvent": 99            | No authored in-clip source event: Key[clip=biped_weapon_skill_messmer_assault_attack3, sourceEvent=99]
            "id": "burst"                 | "id": " "                    | Each effect requires an id within its source event
            "combatProfile": "messmer_burst" | "combatProfile": ""      | Damaging effect needs a resolved source combat profile: burst
            "type": "explosion"           | "type": "trail"              | None/trail must be visual-only
            "school": "fire"              | "school": "none"             | Select an explicit effect school
            "type": "explosion"           | "type": "blizzard"           | Blizzard is Frost-only
            "overallClass": "medium"      | "overallClass": "heavy"      | Heavy requires a single charged attack or an explicit user Heavy selection
            "explosionLevel": 2           | "explosionLevel": 4          | Explosion footprint level must be 1..3
            "type": "explosion"           | "type": "coating"            | Coatings use the selected 30-second payload and never deal a separate direct hit
            "explosionLevel": 2}          | "explosionLevel": 2}, EFFECT | Duplicate effect id in Key[clip=biped_weapon_skill_messmer_assault_attack3, sourceEvent=29]: burst
            "schema": 1                   | "schema": 2                  | Unsupported effect-stage schema
            """)
    void rejects(String from, String to, String message) {
        // Pattern.quote makes the fragment literal, since it holds characters such as braces. The
        // word EFFECT in the replacement expands to a second copy of the effect, which drives the
        // duplicate-id case.
        String broken = BINDINGS.replaceFirst(Pattern.quote(from), to.replace("EFFECT", EFFECT));
        assertEquals(message, assertThrows(IllegalArgumentException.class,
                () -> EffectStageConfig.read(new StringReader(broken), RosterAnimations.timeline())).getMessage());
    }
}
