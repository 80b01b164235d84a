/*
 * Decides whether an entity's current Epic Fight animation carries hyper armor. `playing` first
 * defers to `RosterProtection` and `LegacyCombatStats`, then matches the main animation player's
 * clip registry name against a set of weapon-art clip names. That set is built on the first call
 * made once `WeaponSkillAnimations.SPINNING_SLASH_2` is non-null, and is reused afterwards.
 */
package com.bk.arts.compat;

import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.CrucibleAnimations;
import com.bk.arts.art.MoonAnimations;
import com.bk.arts.art.WeaponSkillAnimations;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Authoritative hyper-armor decisions for BKWeaponArts animations.
 */
public final class ArtHyperArmor {
    /**
     * Cached set of clip registry names; stays null until a build succeeds.
     */
    private static Set<ResourceLocation> names;

    private ArtHyperArmor() {
    }

    private static Set<ResourceLocation> names() {
        Set<ResourceLocation> built = names;
        if (built != null) return built;
        // Returns null without caching, so a later call tries the build again.
        if (WeaponSkillAnimations.SPINNING_SLASH_2 == null) return null;
        built = new HashSet<>();
        add(built, ArtAnimations.GS_STANCE_ATTACK1);
        add(built, ArtAnimations.GS_STANCE_ATTACK2);
        add(built, MoonAnimations.MOON_DASH_L_STEP);
        add(built, MoonAnimations.MOON_DASH_R_STEP);
        add(built, MoonAnimations.MOON_DASH_L_STAB);
        add(built, MoonAnimations.MOON_DASH_R_SLASH);
        add(built, MoonAnimations.MOON_U_CROSS);
        add(built, MoonAnimations.MOON_CROSS_DOWN);
        add(built, MoonAnimations.MOON_BASIC1);
        add(built, MoonAnimations.MOON_SPIN);
        add(built, MoonAnimations.MOON_R_CROSS);
        add(built, MoonAnimations.MOON_BACKSTEP);
        add(built, MoonAnimations.MOON_PREULT);
        add(built, MoonAnimations.MOON_DEMISE);
        add(built, CrucibleAnimations.CRUCIBLE_DOWNWARD);
        add(built, CrucibleAnimations.CRUCIBLE_RUSH);
        names = built;
        return built;
    }

    private static void add(Set<ResourceLocation> into,
            yesman.epicfight.api.animation.AnimationManager.AnimationAccessor<?> clip) {
        // A clip whose accessor or registry name is null is left out of the set rather than
        // failing the build.
        if (clip != null && clip.registryName() != null) into.add(clip.registryName());
    }

    /** Whether the current weapon-art clip has authored hyper armor. */
    public static boolean playing(LivingEntityPatch<?> patch) {
        if (patch == null || patch.getAnimator() == null) return false;
        // Either external check alone is enough; the name set is consulted only when both say no.
        if (RosterProtection.hyperArmor(patch) || LegacyCombatStats.hyperArmor(patch)) return true;
        Set<ResourceLocation> set = names();
        if (set == null) return false;
        try {
            // A player that is empty or has ended counts as no hyper armor.
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            if (player == null || player.isEmpty() || player.isEnd()) return false;
            ResourceLocation name = player.getAnimation().get().getRegistryName();
            return name != null && set.contains(name);
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
