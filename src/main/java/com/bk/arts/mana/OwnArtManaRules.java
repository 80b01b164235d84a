package com.bk.arts.mana;

import java.util.Set;

/** Id tables for this mod's own arts and the rule deciding what they cost in mana. */
public final class OwnArtManaRules {
    private OwnArtManaRules() {}

    private static final Set<String> PHYSICAL_OR_MORPHED = Set.of("stomp", "stance",
            "katana_stance", "ground_slam", "impaling_thrust", "elemental_strike", "elemental_slash",
            "lions_claw", "sword_dance", "spinning_slash");
    private static final Set<String> INTRINSIC_MAGIC = Set.of("carian_piercer",
            "vacuum_slash", "vortex", "colossus_slayer", "way_of_crucible", "moonknight_stance",
            "stance_moonlight", "katana_stance_magic");

    // Strips this mod's namespace; ids from any other namespace map to "" and are not managed.
    private static String path(String id) {
        // A null id maps to "", which is in neither set, so it is unmanaged.
        if (id == null) return "";
        if (id.startsWith("bks_weapon_arts:")) return id.substring("bks_weapon_arts:".length());
        // A bare id without a namespace is taken as this mod's. For example, "stomp" is managed
        // and "minecraft:stomp" is not.
        return id.indexOf(':') < 0 ? id : "";
    }

    public static boolean manages(String id) {
        String path = path(id);
        return PHYSICAL_OR_MORPHED.contains(path) || INTRINSIC_MAGIC.contains(path);
    }

    /**
     * {@code -1} for ids not managed here, {@code 0} for physical arts without an elemental form,
     * otherwise the magic cost (at least 1, or 30 when it is not finite).
     */
    public static float cost(String id, boolean elementalForm, float magicCost) {
        String path = path(id);
        if (!manages(id)) return -1F;
        // Intrinsic magic arts cost mana even without an elemental weapon.
        if (!elementalForm && !INTRINSIC_MAGIC.contains(path)) return 0F;
        // Worked examples: 0.4 gives 1, 25 gives 25, negative values give 1, and NaN or infinity
        // gives 30.
        return Float.isFinite(magicCost) ? Math.max(1F, magicCost) : 30.0F;
    }
}
