/*
 * Loads the melee profile JSON and checks every row against the timeline, producing an immutable
 * lookup from clip id and source event to a Selection. It also keeps a set of contacts that only
 * ask for a weapon trail. weaponPhases() defines the phase indexing shared with RosterAnimations:
 * a clip's Tool_R phases, which must match its weaponHits exactly. forPhase() and weaponTrail()
 * turn a phase index back into that key.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Source contact selections read from the bundled melee profiles. */
public final class RosterMeleeSelections {
    public record Key(String clip, int sourceEvent) {}

    public record Selection(float healthMultiplier, double outgoingStanceMultiplier,
            int sourceDamageLevel, String reaction, boolean weaponTrail) {}

    /**
     * Selected contacts with their damage, stance, stun reaction and trail flag.
     */
    private final Map<Key, Selection> selected;
    /**
     * Contacts that want a weapon trail but have no selection row. read() keeps them disjoint from
     * selected.
     */
    private final java.util.Set<Key> trailOnly;

    private RosterMeleeSelections(Map<Key, Selection> selected,
            java.util.Set<Key> trailOnly) {
        // The copies make the instance immutable. Map.copyOf does not keep the LinkedHashMap
        // order.
        this.selected = Map.copyOf(selected);
        this.trailOnly = java.util.Set.copyOf(trailOnly);
    }

    public Map<Key, Selection> all() { return selected; }

    public static RosterMeleeSelections bundled(RosterTimeline timeline) {
        try (InputStream stream = RosterMeleeSelections.class.getResourceAsStream(
                "/assets/bks_weapon_arts/weapon_art_melee_profiles.json")) {
            if (stream == null) throw new IllegalStateException("Missing selected melee profiles");
            return read(new InputStreamReader(stream, StandardCharsets.UTF_8), timeline);
        } catch (IOException failure) {
            throw new IllegalStateException("Cannot read selected melee profiles", failure);
        }
    }

    public static RosterMeleeSelections read(Reader reader, RosterTimeline timeline) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        require(root.get("schema").getAsInt() == 1, "Unsupported melee profile schema");
        Map<Key, Selection> result = new LinkedHashMap<>();
        for (JsonElement entry : root.getAsJsonArray("selections")) {
            JsonObject row = entry.getAsJsonObject();
            Key key = new Key(row.get("clip").getAsString(), row.get("sourceEvent").getAsInt());
            RosterTimeline.Clip clip = timeline.clip(key.clip());
            require(clip != null, "Unknown melee clip: " + key.clip());
            // The source event must name exactly one Tool_R phase of the clip, so it maps to a
            // single phase index.
            require(weaponPhases(clip).stream()
                    .filter(phase -> phase.sourceEvent() == key.sourceEvent()).count() == 1,
                    "Selected source event must name one native weapon contact: " + key);
            Selection value = new Selection(row.get("healthMultiplier").getAsFloat(),
                    row.get("outgoingStanceMultiplier").getAsDouble(),
                    row.get("sourceDamageLevel").getAsInt(), row.get("reaction").getAsString(),
                    row.get("weaponTrail").getAsBoolean());
            // The health multiplier must be finite and positive. The stance multiplier may be zero
            // but not negative.
            require(Float.isFinite(value.healthMultiplier()) && value.healthMultiplier() > 0
                            && Double.isFinite(value.outgoingStanceMultiplier())
                            && value.outgoingStanceMultiplier() >= 0,
                    "Invalid selected melee multiplier: " + key);
            // The damage level must lie from 0 to 11, and the reaction must be one of the eleven
            // listed names.
            require(value.sourceDamageLevel() >= 0 && value.sourceDamageLevel() <= 11
                            && Set.of("minimum", "short", "medium", "long", "push", "weakpoint",
                                    "knockdown", "blowaway", "launch", "slam", "breath")
                                    .contains(value.reaction()),
                    "Invalid source melee reaction: " + key);
            // Any repeated clip and source event pair fails the whole read.
            require(result.putIfAbsent(key, value) == null,
                    "Duplicate selected melee contact: " + key);
        }
        java.util.Set<Key> trails = new java.util.HashSet<>();
        // The trails array is optional. Without it the trail-only set stays empty.
        if (root.has("trails")) {
            for (JsonElement entry : root.getAsJsonArray("trails")) {
                JsonObject row = entry.getAsJsonObject();
                Key key = new Key(row.get("clip").getAsString(), row.get("sourceEvent").getAsInt());
                RosterTimeline.Clip clip = timeline.clip(key.clip());
                require(clip != null && weaponPhases(clip).stream()
                        .filter(phase -> phase.sourceEvent() == key.sourceEvent()).count() == 1,
                        "Trail must name one native weapon contact: " + key);
                // A trail key may neither repeat nor also be a selection. A key already in result
                // fails before add() is reached.
                require(!result.containsKey(key) && trails.add(key),
                        "Duplicate trail contact: " + key);
            }
        }
        return new RosterMeleeSelections(result, trails);
    }

    /**
     * Returns the Tool_R phases in clip order. It throws when their (preDelay, contact) pairs
     * differ in count, order or value from the clip's weaponHits, as compared by list equality.
     */
    public static List<RosterTimeline.Phase> weaponPhases(RosterTimeline.Clip clip) {
        List<RosterTimeline.Phase> phases = clip.phases().stream()
                .filter(phase -> "Tool_R".equals(phase.joint())).toList();
        require(phases.stream()
                        .map(phase -> new RosterTimeline.Hit(phase.preDelay(), phase.contact()))
                        .toList().equals(clip.weaponHits()),
                "Melee source phases differ from native weapon contacts: " + clip.id());
        return phases;
    }

    public Selection forPhase(RosterTimeline.Clip clip, int phaseIndex) {
        // An index past the clip's Tool_R phases throws IndexOutOfBoundsException. The result is
        // null when that contact has no selection row.
        RosterTimeline.Phase phase = weaponPhases(clip).get(phaseIndex);
        return selected.get(new Key(clip.id(), phase.sourceEvent()));
    }

    public boolean weaponTrail(RosterTimeline.Clip clip, int phaseIndex) {
        RosterTimeline.Phase phase = weaponPhases(clip).get(phaseIndex);
        Key key = new Key(clip.id(), phase.sourceEvent());
        Selection selection = selected.get(key);
        // True for trail-only contacts, or when the contact's selection sets weaponTrail.
        return trailOnly.contains(key) || selection != null && selection.weaponTrail();
    }

    private static void require(boolean valid, String message) {
        if (!valid) throw new IllegalArgumentException(message);
    }
}
