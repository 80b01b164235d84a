/*
 * Derives the castable roster skills from the animation timeline: one entry per art, plus one per
 * stage that is neither the art's entry stage nor the target of any connection. Such stages can be
 * cast on their own because no other stage leads to them. Entries keep the timeline's iteration
 * order, and build registers each as a one-shot cooldown skill backed by a RosterArtSkill.
 */
package com.bk.arts.portable;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.art.RosterTimeline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import yesman.epicfight.skill.Skill;

public final class RosterArtSkills {
    public record Entry(String id, String art, String entryStage) {}

    /**
     * Built once at class load, so the timeline must be ready when this class first loads.
     */
    private static final Map<String, Entry> ENTRIES = entries();

    private RosterArtSkills() {}

    private static Map<String, Entry> entries() {
        Map<String, Entry> result = new LinkedHashMap<>();
        for (RosterTimeline.Art art : RosterAnimations.timeline().arts().values()) {
            result.put(art.id(), new Entry(art.id(), art.id(), art.entry()));
            for (var stage : art.stages().entrySet()) {
                if (stage.getKey().equals(art.entry()) || art.connections().stream().anyMatch(route -> route.to().equals(stage.getKey()))) continue;
                // A leading "attack1_" is dropped from stage names, so stage "attack1_spin" of art
                // "x" yields id "x_spin"; two stages mapping to the same id throw.
                String stageId = stage.getKey().startsWith("attack1_") ? stage.getKey().substring("attack1_".length()) : stage.getKey();
                String id = art.id() + "_" + stageId;
                if (result.putIfAbsent(id, new Entry(id, art.id(), stage.getKey())) != null) throw new IllegalStateException("Duplicate roster skill " + id);
            }
        }
        return Collections.unmodifiableMap(result);
    }

    public static List<Entry> all() { return List.copyOf(ENTRIES.values()); }

    static void build(PortableArts.Worker worker) {
        for (Entry entry : all()) {
            worker.build(entry.id(), b -> new RosterArtSkill(b, entry),
                    builder -> { builder.setResource(Skill.Resource.COOLDOWN); builder.setActivateType(Skill.ActivateType.ONE_SHOT); });
        }
    }
}
