/*
 * Builds a small roster file as text and checks how RosterTimeline reads and validates it. The
 * regex turns each CLIP_id_art token into a full clip object with that id and art, animation path
 * p/id, and shared timings, giving clips a1 and a2 of art a and b1 of art b. The tests check when
 * a connection may fire and that each malformed variant fails with its exact message. read also
 * builds the timeline for the melee and protection tests.
 */
package com.bk.arts.art;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RosterTimelineTest {
    /** Art "a": stage s1 (clip a1) follows up into s2 (clip a2) in a1's combo window; art "b" has clip b1. */
    static final String ROSTER = """
            {"schema": 2, "clips": [CLIP_a1_a, CLIP_a2_a, CLIP_b1_b], "arts": [
             {"id": "a", "entry": "s1", "stages": {"s1": {"clip": "a1", "role": "attack"}, "s2": {"clip": "a2", "role": "attack"}},
              "connections": [{"from": "s1", "to": "s2", "branch": "followup", "trigger": "source_combo_window", "windows": [[0.5, 1.0]]}],
              "existing_runtime_entrypoints": [], "replacement_enabled": false},
             {"id": "b", "entry": "s1", "stages": {"s1": {"clip": "b1", "role": "attack"}}, "connections": [],
              "existing_runtime_entrypoints": [], "replacement_enabled": false}]}
            """.replaceAll("CLIP_(\\w+)_(\\w)", """
            {"id": "$1", "skill": "$2", "stage": "s", "animation_path": "p/$1", "duration": 1.2, "scene_duration": 1.2,
             "recovery": 0.9, "chain": 0.5, "transition": 0.1, "weapon_hits": [[0.35, 0.5]],
             "phases": [{"start": 0.0, "antic": 0.2, "pre_delay": 0.35, "contact": 0.5, "recovery": 0.6, "end": 0.6, "joint": "Tool_R", "source_event": 10}],
             "turn_lock_windows": [], "source_chain_windows": [[0.5, 1.0]], "source_dodge_windows": [],
             "effect_events": [{"source_event": 11, "kind": "release", "start": 0.5, "end": 0.7}],
             "auxiliary_contact_events": [], "incoming_transition_events": []}""");

    static RosterTimeline read(String json) {
        return RosterTimeline.read(new StringReader(json));
    }

    @Test
    void aComboRouteOpensOnlyWhileTheTickOverlapsItsWindowAndAnEndRouteAtTheClipsEnd() {
        // available takes a tick's start time, its end time and the clip duration.
        RosterTimeline.Connection followUp = read(ROSTER).art("a").connection("s1", "followup");
        // 0.45 to 0.55 overlaps the window [0.5, 1.0], so the route is open.
        assertTrue(followUp.available(0.45, 0.55, 1.2));
        // 0.3 to 0.45 ends before the window begins.
        assertFalse(followUp.available(0.3, 0.45, 1.2));
        // 1.0 to 1.1 begins at the window's end, so a window is open up to but not including its
        // end.
        assertFalse(followUp.available(1.0, 1.1, 1.2));
        assertFalse(followUp.expired(0.9, 1.2));
        // expired turns true once the time reaches 1.0, the end of the last window.
        assertTrue(followUp.expired(1.0, 1.2));
        // A clip_end route has no windows and opens only in the tick that reaches the duration:
        // 1.0 to 1.15 falls short of 1.2, while 1.15 to 1.2 reaches it.
        var end = new RosterTimeline.Connection("s1", "s2", "end", "clip_end", List.of());
        assertFalse(end.available(1.0, 1.15, 1.2));
        assertTrue(end.available(1.15, 1.2, 1.2));
    }

    // The first occurrence of the text is replaced: clip a1, or art a.
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            "recovery": 0.9                 | "recovery": 1.15                | Invalid clock: a1
            "weapon_hits": [[0.35, 0.5]]    | "weapon_hits": [[0.3, 0.5]]     | Weapon phases differ from source contact: a1
            "start": 0.5, "end": 0.7        | "start": 0.7, "end": 0.5        | Invalid or duplicate source event: effect_events
            {"clip": "a2"                   | {"clip": "b1"                   | Cross-art/missing stage: a
            "windows": [[0.5, 1.0]]}        | "windows": [[0.5, 0.9]]}        | Connection must retain all source combo windows: a
            "trigger": "source_combo_window", "windows": [[0.5, 1.0]] | "trigger": "clip_end", "windows": [] | End route targets non-end stage
            "replacement_enabled": false    | "replacement_enabled": true     | Unreviewed production replacement cannot be enabled by a roster file: a
            """)
    void rejects(String from, String to, String message) {
        // Each case edits the first match only. A recovery of 1.15 fails the clock checks for a1.
        // A hit starting at 0.3 moves off the phase's 0.35 pre_delay. The effect event's start and
        // end are swapped. Stage s2 points at b1, a clip of art b. A window cut to 0.9 drops part
        // of the source window [0.5, 1.0]. A clip_end trigger is used on the s1 to s2 route. The
        // replacement flag is turned on.
        String broken = ROSTER.replaceFirst(Pattern.quote(from), to);
        assertEquals(message, assertThrows(IllegalArgumentException.class, () -> read(broken)).getMessage());
    }

    @Test
    void rejectsTwoRoutesOnOneBranch() {
        // Appends a second s1 to s2 followup route with a clip_end trigger, so one branch of s1
        // has two routes.
        String twice = ROSTER.replace("\"windows\": [[0.5, 1.0]]}]", "\"windows\": [[0.5, 1.0]]}, "
                + "{\"from\": \"s1\", \"to\": \"s2\", \"branch\": \"followup\", \"trigger\": \"clip_end\", \"windows\": []}]");
        assertEquals("Ambiguous stage connection: a",
                assertThrows(IllegalArgumentException.class, () -> read(twice)).getMessage());
    }
}
