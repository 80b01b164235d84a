/*
 * Replaces the configured school of a fixed set of weapon-art clips with the school derived from
 * the caster, resolved as PiercingFang does with no explicit choice. `accepts` matches clips by
 * name prefix. `school` maps the resolved School back to a SchoolChoice and keeps the configured
 * one when the clip is not listed or nothing resolves. `resolve` applies that to a stage choice,
 * and `wake` names each choice.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.vfx.flight.School;

import java.util.Locale;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

/** Weapon arts whose school follows the caster's element, resolved as for Piercing Fang. */
public final class ReviewedArtVariants {

    private ReviewedArtVariants() {
    }

    private static final Set<String> ARTS = Set.of("sacred_blade", "spinning_gravity_thrust", "storm_assault",
            "storm_stomp", "the_poison_flower_blooms_twice", "thundercloud_form", "waterfowl_dance", "wave_of_gold",
            "wolf_assault", "impaling_thrust", "divine_beast_frost_stomp");

    public static boolean accepts(String clip) {
        // The trailing underscore makes "storm_stomp" match "biped_weapon_skill_storm_stomp_1" but
        // not a clip whose art name only starts with "storm".
        return ARTS.stream().anyMatch(a -> clip.startsWith("biped_weapon_skill_" + a + "_"));
    }

    public static EffectStageConfig.SchoolChoice school(LivingEntity actor, String clip,
                                                        EffectStageConfig.SchoolChoice override) {
        if (!accepts(clip)) {
            return override;
        }
        // For listed clips a resolved element or weapon school overrides even a configured school.
        School resolved = PiercingFang.school(actor, EffectStageConfig.SchoolChoice.NONE);
        if (resolved == null) {
            return override;
        }
        return switch (resolved) {
            case GLINT -> EffectStageConfig.SchoolChoice.GLINTSTONE;
            case GRAVITY -> EffectStageConfig.SchoolChoice.GRAVITY;
            // Other schools map by identical constant name; valueOf throws
            // IllegalArgumentException if a name has no SchoolChoice.
            default -> EffectStageConfig.SchoolChoice.valueOf(resolved.name());
        };
    }

    public static EffectStageConfig.Choice resolve(LivingEntity actor, String clip,
                                                    EffectStageConfig.Choice configured) {
        return configured.withSchool(school(actor, clip, configured.school()));
    }

    public static String wake(EffectStageConfig.SchoolChoice choice) {
        return switch (choice) {
            case FIRE -> "fiery";
            case FROST -> "frosty";
            case LIGHTNING -> "storm";
            case BLOOD -> "bloody";
            case POISON -> "poisonous";
            case GRAVITY -> "magic";
            case DEATH -> "destined_death";
            case GLINTSTONE -> "glintstone";
            // NONE has no name, so callers get null; unlisted choices become their lowercase name,
            // e.g. HOLY gives "holy".
            case NONE -> null;
            default -> choice.name().toLowerCase(Locale.ROOT);
        };
    }
}
