package com.bk.arts.portable;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.vfx.StanceArtFiring;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import yesman.epicfight.api.data.reloader.SkillReloadListener;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Gathers the portable-art entries beyond this mod's weapon skills: Nightfall's arts,
 * our stomp and stance arts, and Epic Fight's innate weapon arts.
 */
public final class ExtraArts {

    private ExtraArts() {
    }

    /** Every extra art, in order: Nightfall's, our own, then Epic Fight's. */
    public static List<PortableErArts.ArtEntry> all() {
        List<PortableErArts.ArtEntry> arts = new ArrayList<>();
        arts.addAll(PortableNightfallArts.allArts());
        arts.addAll(ownArts());
        arts.addAll(epicFightArts());
        return arts;
    }

    // --- Our own arts: the stomp and the stances. ---------------------------------

    /**
     * The stomp, then the stance cuts; katana stances use the evocation school, the
     * others ender.
     */
    private static List<PortableErArts.ArtEntry> ownArts() {
        List<PortableErArts.ArtEntry> arts = new ArrayList<>();
        arts.add(new PortableErArts.ArtEntry(WeaponArt.STOMP.id(), "evocation", patch -> {
            WeaponArts.beginStomp(patch.getOriginal());
            // Arms the spell follow-up for the stomp.
            PortableErArts.scheduleSpellFollowUp(patch);
        }));
        arts.add(stance(WeaponArt.STANCE, false, false));
        arts.add(stance(WeaponArt.STANCE_MOONLIGHT, false, true));
        arts.add(stance(WeaponArt.KATANA_STANCE, true, false));
        arts.add(stance(WeaponArt.KATANA_STANCE_MAGIC, true, true));
        return arts;
    }

    private static PortableErArts.ArtEntry stance(WeaponArt art, boolean katana, boolean magic) {
        return new PortableErArts.ArtEntry(art.id(), katana ? "evocation" : "ender",
                patch -> StanceArtFiring.castStanceCut(patch, katana, magic));
    }

    // --- Epic Fight's own weapon arts, as a route to a spell. --------------------

    /** The Epic Fight arts to offer. */
    private static final String[] EPIC_FIGHT_ARTS = {
            "epicfight:dancing_edge",
            "epicfight:grasping_spire",
            "epicfight:heartpiercer",
            "epicfight:sharp_stab",
            "epicfight:sweeping_edge",
            "epicfight:the_guillotine",
            "epicfight:wrathful_lighting"
    };

    /** Each art keyed by its skill id with the colon turned into a dot. */
    private static List<PortableErArts.ArtEntry> epicFightArts() {
        List<PortableErArts.ArtEntry> arts = new ArrayList<>();
        for (String id : EPIC_FIGHT_ARTS) {
            arts.add(new PortableErArts.ArtEntry(
                    id.replace(':', '.'),
                    "evocation",
                    patch -> runEpicFightSkill(patch, id)
            ));
        }
        return arts
;
    }

    private static void runEpicFightSkill(ServerPlayerPatch patch, String skillId) {
        try {
            Skill skill = SkillReloadListener.getSkill(skillId);
            if (skill == null) {
                return; // Skill not registered: nothing to run.
            }
            // The skill runs against the player's weapon-innate container, whatever skill that
            // slot currently holds.
            SkillContainer container = patch.getSkill(SkillSlots.WEAPON_INNATE);
            if (container == null) {
                return;
            }
            skill.executeOnServer(container, new CompoundTag());
        } catch (RuntimeException | LinkageError e) {
            BKWeaponArts.LOGGER.warn("[irons] Epic Fight art '{}' could not be cast as a spell ({})",
                    skillId, e.toString());
        }
    }
}
