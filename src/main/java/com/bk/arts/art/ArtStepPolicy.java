/*
 * Holds the pure rules behind step assistance: height computes the step allowance, and owns
 * decides which animation ids count as art-driven.
 */
package com.bk.arts.art;

/** Platform-neutral policy for art-initiated grounded step assistance. */
public final class ArtStepPolicy {
    private ArtStepPolicy() {}

    /** Never lower the vanilla allowance if a more generous value is already active. */
    public static float height(float original, double addition, boolean active) {
        // Active results are max(original, 1 - addition): original 0.6 with addition 0.0 gives
        // 1.0, while addition 0.5 gives 0.5 and so keeps 0.6. A larger addition therefore lowers
        // the candidate value. An inactive call returns original unchanged.
        return active ? Math.max(original, (float) (1.0D - addition)) : original;
    }

    /** A curated allowlist of animations that get step assistance. */
    public static boolean owns(String namespace, String path) {
        // A null namespace or path never qualifies.
        if (namespace == null || path == null) return false;
        // Every animation in this mod's own namespace qualifies, whatever its path.
        if ("bks_weapon_arts".equals(namespace)) return true;
        // For efn, only exact, case-sensitive path matches from the list qualify.
        if ("efn".equals(namespace)) return switch (path) {
            case "biped/nf_tachi/nf_tachi_bloodlust",
                    "biped/sekiro/kusabimaru/sakura_dance",
                    "biped/sekiro/kusabimaru/shadow_rush",
                    "biped/sekiro/kusabimaru/dragon_flash",
                    "biped/sekiro/kusabimaru/ichimonji_1",
                    "biped/sekiro/kusabimaru/ichimonji_2",
                    "biped/hf_murasama/skill/hf_murasama_dash_y_sp",
                    "biped/hf_murasama/skill/hf_murasama_y_charge_through",
                    "biped/yamato/dmcyamato_judgementcut_all",
                    "biped/yamato/dmcyamato_judgementcut",
                    "biped/yamato/dmcyamato_judgementcut_just",
                    "biped/yamato/dmcyamato_judgementcut_charge",
                    "biped/ng_greatsword/ng_great_charge1ing",
                    "biped/ng_greatsword/ng_great_charge1min",
                    "biped/ng_greatsword/ng_great_charge1max",
                    "biped/nf_dual/nf_dual_skill",
                    "biped/nf_dual/nf_dual_skill_hit",
                    "biped/nf_meen/nf_meen_charge_all",
                    "biped/nf_meen/nf_meen_charge1",
                    "biped/nf_meen/nf_meen_charge2",
                    "biped/nf_meen/nf_meen_charge3" -> true;
            default -> false;
        };
        // Any namespace other than these three is rejected.
        if (!"er_animations".equals(namespace)) return false;
        // For er_animations, any path containing "_weapon_art_" qualifies; otherwise only the
        // exact stance and greatsword paths listed below do.
        if (path.contains("_weapon_art_")) return true;
        return switch (path) {
            case "biped/greatsword/greatsword_colossus_slayer",
                    "biped/greatsword/biped_greatsword_weapon_vortex_prepare",
                    "biped/greatsword/biped_greatsword_weapon_vortex_attack",
                    "biped/greatsword/greatsword_stance_hold",
                    "biped/greatsword/greatsword_stance_walk",
                    "biped/katana/katana_stance_enter",
                    "biped/katana/katana_stance_hold",
                    "biped/katana/katana_stance_walk" -> true;
            default -> false;
        };
    }
}
