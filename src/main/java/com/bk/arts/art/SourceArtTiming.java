/*
 * Checks whether a recorded clip's source-event offset is on a fixed allow-list, and separately
 * recognises one early-release clip entered mid-transition. accepts joins the clip id and event
 * number with "/" and looks the result up in an immutable set. incoming matches only the
 * frost-stomp early-release clip at event 8, and only when one of its incoming transitions from
 * that event spans time zero.
 */
package com.bk.arts.art;

import java.util.Set;

/** Source-event offsets allowed for recorded Art clips. */
public final class SourceArtTiming {
    private SourceArtTiming() {}

    /**
     * Each entry has the form "<clip id>/<event>", so one clip may be listed with several events.
     * Set.of throws at class load if an entry is duplicated.
     */
    private static final Set<String> ALLOWED = Set.of(
            "biped_weapon_skill_divine_beast_frost_stomp_attack1/3",
            "biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release/8",
            "biped_weapon_skill_divine_beast_frost_stomp_attack1_variant2/3",
            "biped_weapon_skill_storm_stomp_attack1/2",
            "biped_weapon_skill_the_poison_flower_blooms_twice_attack1/8",
            "biped_weapon_skill_thundercloud_form_attack1/57",
            "biped_weapon_skill_thundercloud_form_attack1/58",
            "biped_weapon_skill_thundercloud_form_attack1/59",
            "biped_weapon_skill_thundercloud_form_attack1/60",
            "biped_weapon_skill_thundercloud_form_attack1/61",
            "biped_weapon_skill_thundercloud_form_attack1/62",
            "biped_weapon_skill_thundercloud_form_attack1/64",
            "biped_weapon_skill_thundercloud_form_attack1_early_release/26",
            "biped_weapon_skill_waterfowl_dance_attack1/54",
            "biped_weapon_skill_waterfowl_dance_attack1/57",
            "biped_weapon_skill_waterfowl_dance_attack1/58",
            "biped_weapon_skill_waterfowl_dance_attack1/59",
            "biped_weapon_skill_waterfowl_dance_attack2/28",
            "biped_weapon_skill_waterfowl_dance_attack2/29",
            "biped_weapon_skill_waterfowl_dance_attack3/45",
            "biped_weapon_skill_waterfowl_dance_attack3/47",
            "biped_weapon_skill_waterfowl_dance_attack3/49",
            "biped_weapon_skill_waterfowl_dance_attack3/55",
            "biped_weapon_skill_wave_of_gold_attack1/2",
            "biped_weapon_skill_storm_assault_attack1/26",
            "biped_weapon_skill_storm_assault_attack1/27"
    );

    public static boolean accepts(String clip, int event) {
        // For example, storm_stomp_attack1 with event 2 builds ".../2", which is listed, so the
        // result is true; event 3 returns false.
        return ALLOWED.contains(clip + "/" + event);
    }

    public static boolean incoming(RosterTimeline.Clip clip, int event) {
        // Zero must lie strictly inside the edge's range, so an edge starting exactly at 0.0 does
        // not match.
        return clip.id().equals("biped_weapon_skill_divine_beast_frost_stomp_attack1_early_release")
                && event == 8
                && clip.incomingTransitions().stream().anyMatch(edge ->
                edge.sourceEvent() == event && edge.start() < 0.0 && edge.end() > 0.0);
    }
}
