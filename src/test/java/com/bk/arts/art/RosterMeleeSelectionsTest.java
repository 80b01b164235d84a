/*
 * Checks the reader of melee selection files against the shared fixture timeline from
 * RosterTimelineTest. PROFILES holds one selection row for clip a1 at source event 10 and one
 * trail-only entry for a2 at the same event. The valid file is looked up by clip and phase index.
 * Each rejection case edits one piece of the text and expects the exact IllegalArgumentException
 * message.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RosterMeleeSelectionsTest {
    /**
     * Built from the fixture roster, where every clip has one phase with source event 10 and one
     * effect event 11.
     */
    static final RosterTimeline TIMELINE = RosterTimelineTest.read(RosterTimelineTest.ROSTER);
    static final String ROW = """
            {"clip": "a1", "sourceEvent": 10, "healthMultiplier": 1.2, "outgoingStanceMultiplier": 1.0,
             "sourceDamageLevel": 3, "reaction": "medium", "weaponTrail": false}""";
    static final String PROFILES = "{\"schema\": 1, \"selections\": [" + ROW + "], \"trails\": [{\"clip\": \"a2\", \"sourceEvent\": 10}]}";

    static RosterMeleeSelections read(String json) {
        return RosterMeleeSelections.read(new StringReader(json), TIMELINE);
    }

    @Test
    void aContactIsFoundByItsPhaseAndATrailOnlyContactStillDrawsATrail() {
        RosterMeleeSelections melee = read(PROFILES);
        assertEquals(1.2F, melee.forPhase(TIMELINE.clip("a1"), 0).healthMultiplier());
        assertFalse(melee.weaponTrail(TIMELINE.clip("a1"), 0));
        // a2 has no selection row, yet its entry under trails still makes weaponTrail true.
        assertTrue(melee.weaponTrail(TIMELINE.clip("a2"), 0));
    }

    /**
     * Each case replaces the first match of the left text with the right text. Event 11 is a1's
     * effect event, not its weapon phase. A sourceDamageLevel of 12 gets the same reaction error
     * as "wobble". Renaming the trail entry's clip to a1 makes it name the selection's contact.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            "clip": "a1"                 | "clip": "zz"              | Unknown melee clip: zz
            "sourceEvent": 10            | "sourceEvent": 11         | Selected source event must name one native weapon contact: Key[clip=a1, sourceEvent=11]
            "healthMultiplier": 1.2      | "healthMultiplier": 0     | Invalid selected melee multiplier: Key[clip=a1, sourceEvent=10]
            "sourceDamageLevel": 3       | "sourceDamageLevel": 12   | Invalid source melee reaction: Key[clip=a1, sourceEvent=10]
            "reaction": "medium"         | "reaction": "wobble"      | Invalid source melee reaction: Key[clip=a1, sourceEvent=10]
            {"clip": "a2"                | {"clip": "a1"             | Duplicate trail contact: Key[clip=a1, sourceEvent=10]
            "weaponTrail": false}        | "weaponTrail": false}, ROW | Duplicate selected melee contact: Key[clip=a1, sourceEvent=10]
            """)
    void rejects(String from, String to, String message) {
        // The literal ROW in a replacement becomes a second copy of the row, so the last case
        // yields two selections for a1 at event 10.
        String broken = PROFILES.replaceFirst(Pattern.quote(from), to.replace("ROW", ROW));
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> read(broken)).getMessage());
    }
}
