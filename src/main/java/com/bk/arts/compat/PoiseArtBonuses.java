package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.art.WeaponSkillAnimations;
import com.bk.arts.vfx.effect.InfusedArts;
import com.epicfightaddon.api.PoiseAttackMultipliers;
import com.epicfightaddon.api.StanceAttackMultipliers;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import yesman.epicfight.api.animation.AnimationManager;

/**
 * Optional Poise outgoing poise and stance multipliers for this mod's art
 * clips, plus the infusion context.
 */
public final class PoiseArtBonuses {
    /** Poise's mod id. */
    private static final String POISE_MOD_ID = "epicfight_poise";

    /**
     * Stance attack multipliers: stance-1 x2.5 and stance-2 x3.5, for both the
     * greatsword and the katana.
     */
    private static final double STANCE_ATTACK1_MULT = 2.5;
    private static final double STANCE_ATTACK2_MULT = 3.5;

    private PoiseArtBonuses() {
    }

    /** True only when Epic Fight Poise is actually present. */
    public static boolean poiseLoaded() {
        return ModList.get().isLoaded(POISE_MOD_ID);
    }

    /** Register the multipliers, no-op without Poise. */
    public static void register() {
        // The API calls sit in the nested Registrar class so they are resolved only when run()
        // executes, after this check; a missing or changed API then shows up as the LinkageError
        // caught below.
        if (!poiseLoaded()) {
            return;
        }
        // Registered here, gated with the rest of this bridge.
        LegacyCombatStats.register();
        ArtPerformerProtection.register();
        try {
            Registrar.run();
        } catch (RuntimeException | LinkageError optionalApi) {
            // The outgoing multiplier hooks are optional; their absence must never keep
            // combat/art content from initializing. Keep the ordinary Epic Fight values.
            BKWeaponArts.LOGGER.warn(
                    "Optional Poise outgoing multiplier API unavailable; existing normal weapon values retained",
                    optionalApi);
        }
    }

    /** Confined to reference {@link com.epicfightaddon.api.PoiseAttackMultipliers}. */
    private static final class Registrar {
        static void run() {
            // -- Stance attacks: the same multiplier for poise and stance.
            multiplier(ArtAnimations.GS_STANCE_ATTACK1, STANCE_ATTACK1_MULT);
            multiplier(ArtAnimations.KATANA_STANCE_ATTACK1, STANCE_ATTACK1_MULT);
            multiplier(ArtAnimations.GS_STANCE_ATTACK2, STANCE_ATTACK2_MULT);
            multiplier(ArtAnimations.KATANA_STANCE_ATTACK2, STANCE_ATTACK2_MULT);

            // -- Weapon skills: separate poise and stance multipliers.
            each(WeaponSkillAnimations.ELEMENTAL_STRIKE, 1.5, 1.6);
            each(WeaponSkillAnimations.ELEMENTAL_SLASH, 2.0, 2.0);

            // -- The steel infusion (see InfusedArts) scales poise damage while active.
            PoiseAttackMultipliers.registerContext(
                    ResourceLocation.fromNamespaceAndPath("bks_weapon_arts",
                            "infusion"),
                    InfusedArts::steelPoise);
            // And stance damage by the same provider.
            StanceAttackMultipliers.registerContext(
                    ResourceLocation.fromNamespaceAndPath("bks_weapon_arts",
                            "infusion"),
                    InfusedArts::steelPoise);
        }

        private static void each(AnimationManager.AnimationAccessor<?> clip, double poiseMult,
                double stanceMult) {
            // A null accessor is skipped in both registries, with no warning.
            if (clip != null) {
                PoiseAttackMultipliers
                        .registerMultiplier(clip.registryName(), poiseMult);
                StanceAttackMultipliers
                        .registerMultiplier(clip.registryName(), stanceMult);
            }
        }

        /** Register a clip's multiplier against Epic Fight's own resolved animation id. */
        private static void multiplier(AnimationManager.AnimationAccessor<?> clip, double mult) {
            if (clip != null) {
                PoiseAttackMultipliers
                        .registerMultiplier(clip.registryName(), mult);
                StanceAttackMultipliers
                        .registerMultiplier(clip.registryName(), mult);
            }
        }
    }
}
