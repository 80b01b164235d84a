/*
 * Picks the effect type each weapon-art stage plays from the stage and the caster's element, and
 * answers separate per-stage questions: whether it is a big whole-body strike, whether it plays
 * only as a trail, how long its look window lasts and whether it draws a slash. `of` first routes
 * the element through `elementFor`, then uses `plain` when the element is NONE and a per-stage
 * switch otherwise. Every method is a static pure function, and the class keeps no state.
 */
package com.bk.arts.vfx.effect;

/**
 * Maps weapon-art stages and their element onto the effect type the stage plays,
 * plus per-stage presentation flags and timings.
 */
public final class Morphs {

    private Morphs() {
    }

    /** The weapon-art stages with a mapped effect. */
    public enum Skill {
        GS_STANCE_1, GS_STANCE_2,
        KATANA_STANCE_1, KATANA_STANCE_2,
        STOMP, GROUND_SLAM, IMPALING_THRUST, VACUUM_SLASH,
        VORTEX, SWORD_DANCE, LIONS_CLAW, ELEMENTAL_STRIKE_1,
        ELEMENTAL_STRIKE_2, ELEMENTAL_SLASH,
        SPINNING_SLASH_1, SPINNING_SLASH_2, CARIAN_PIERCER
    }

    /** The effect a stage plays; {@link Type#NONE} means no effect. */
    public enum Type {
        SLASH, ARC, SPECTRAL, SPEW, BEAM, SPEAR, PATH, BLAST, MIST, DOT, CONJURE,
        STORM, METEOR, HAIMA, POOL, AWAKENING, NONE
    }

    /** The element used for the stage; currently the given element unchanged. */
    public static Element elementFor(Skill skill, Element element) {
        return element;
    }

    /** The effect each stage plays for the given element. */
    public static Type of(Skill skill, Element element) {
        // `elementFor` returns its input unchanged, so `effective` is always the caller's element.
        Element effective = elementFor(skill, element);
        // With no element, only CARIAN_PIERCER still plays an effect (SPECTRAL); every other stage
        // gets NONE.
        if (effective == Element.NONE) {
            return plain(skill);
        }
        // The switch has no default, so it must list every Skill constant; adding a stage without
        // a case here stops compilation.
        return switch (skill) {
            // For example, KATANA_STANCE_1 with GLINT gives SPECTRAL, and with FIRE gives ARC.
            case KATANA_STANCE_1, KATANA_STANCE_2, GS_STANCE_1 ->
                    effective == Element.GLINT ? Type.SPECTRAL : Type.ARC;
            // LIGHTNING, HOLY, GLINT and OCCULT are not listed, so they fall to BEAM.
            case GS_STANCE_2 -> switch (effective) {
                case FIRE, FROST, DARK, BLOOD, POISON, MAGIC -> Type.SPEW;
                default -> Type.BEAM;
            };
            case STOMP -> switch (effective) {
                case FIRE, FROST, DARK, POISON, GLINT -> Type.PATH;
                default -> Type.SLASH;
            };
            case GROUND_SLAM -> switch (effective) {
                case FIRE -> Type.METEOR;
                case FROST, BLOOD -> Type.STORM;
                case DARK -> Type.AWAKENING;
                case MAGIC -> Type.POOL;
                case GLINT -> Type.HAIMA;
                case LIGHTNING, HOLY -> Type.CONJURE;
                // Any element not listed above, such as POISON or OCCULT, falls to DOT.
                default -> Type.DOT;
            };
            case IMPALING_THRUST -> switch (effective) {
                case MAGIC, GLINT, HOLY -> Type.BEAM;
                default -> Type.SPEAR;
            };
            case VACUUM_SLASH -> switch (effective) {
                case FIRE, FROST, DARK -> Type.PATH;
                case POISON -> Type.SLASH;
                case GLINT -> Type.SPECTRAL;
                default -> Type.ARC;
            };
            case VORTEX -> Type.BLAST;
            // This stage, like the spinning slashes below, plays no effect type of its own;
            // `trailOnly` reports it as trail-only.
            case SWORD_DANCE -> Type.NONE;
            case LIONS_CLAW -> switch (effective) {
                case FIRE, FROST, DARK, POISON, MAGIC, HOLY, OCCULT -> Type.BLAST;
                case BLOOD, LIGHTNING -> Type.SLASH;
                case GLINT -> Type.HAIMA;
                default -> Type.BLAST;
            };
            case ELEMENTAL_STRIKE_1 -> Type.SPEW;
            // The second elemental strike plays nothing for any element; only the first strike
            // spews.
            case ELEMENTAL_STRIKE_2 -> Type.NONE;
            case ELEMENTAL_SLASH -> switch (effective) {
                case FIRE, DARK, BLOOD, HOLY -> Type.SLASH;
                case FROST, POISON, OCCULT -> Type.MIST;
                case GLINT -> Type.SPECTRAL;
                default -> Type.ARC;
            };
            case SPINNING_SLASH_1, SPINNING_SLASH_2 -> Type.NONE;
            case CARIAN_PIERCER -> Type.SPECTRAL;
        };
    }

    /** Stages that are big whole-body strikes. */
    public static boolean bigArc(Skill skill) {
        return switch (skill) {
            case STOMP, GROUND_SLAM, LIONS_CLAW, ELEMENTAL_SLASH -> true;
            default -> false;
        };
    }

    /** Stages that play only as a particle trail. */
    public static boolean trailOnly(Skill skill) {
        return skill == Skill.SWORD_DANCE
                || skill == Skill.SPINNING_SLASH_1
                || skill == Skill.SPINNING_SLASH_2;
    }

    /** Trail-only lookup by animation path; only the last path segment is compared. */
    public static boolean trailOnlyAnimation(String path) {
        // When there is no '/', lastIndexOf gives -1, so the whole string is compared; a null path
        // throws.
        String clip = path.substring(path.lastIndexOf('/') + 1);
        return clip.equals("biped_greatsword_weapon_art_sword_dance")
                || clip.equals("biped_greatsword_weapon_art_spinning_slash1")
                || clip.equals("biped_greatsword_weapon_art_spinning_slash2")
                || clip.equals("biped_greatsword_weapon_art_elemental_strike");
    }

    /** Look window in ticks for each stage. */
    public static int lookTicks(Skill skill) {
        // Most stages keep the look for 24 ticks; the listed stages use short windows of 3 to 7
        // ticks.
        return switch (skill) {
            case LIONS_CLAW -> 7;
            case SPINNING_SLASH_1 -> 6;
            case STOMP -> 6;
            case SWORD_DANCE, SPINNING_SLASH_2 -> 3;
            case ELEMENTAL_SLASH -> 6;
            case ELEMENTAL_STRIKE_2 -> 5;
            default -> 24;
        };
    }

    public static boolean drawsSlash(Skill skill) {
        return switch (skill) {
            // These stages draw no slash.
            case STOMP, LIONS_CLAW -> false;
            default -> true;
        };
    }

    /**
     * Used by `of` only when the element is NONE.
     */
    private static Type plain(Skill skill) {
        return switch (skill) {
            case CARIAN_PIERCER -> Type.SPECTRAL;
            default -> Type.NONE;
        };
    }
}
