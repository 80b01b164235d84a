package com.bk.arts.scroll;

import java.util.List;

/**
 * The kind of damage an art deals, as an index for the scroll's model, read from the art's
 * school ({@link ArtSchools}). Index 0 is plain (evocation): blank scrolls and arts of no
 * known school.
 */
public final class ArtDamageTypes {

    /** The schools in index order; the same set Iron's scroll models come in. */
    private static final List<String> ORDER = List.of("evocation", "fire", "ice", "lightning",
            "holy", "ender", "eldritch", "blood", "nature");

    private ArtDamageTypes() {}

    /** The damage-type index of {@code artId}; 0 for null, the clear scroll or an unknown school. */
    public static float indexOf(String artId) {
        if (artId == null || ArtCatalogue.isClearScroll(artId)) return 0;
        String school = ArtSchools.schoolOf(artId);
        if (school == null) return 0;
        int index = ORDER.indexOf(switch (school) {
            case "frost" -> "ice";
            case "gravity" -> "ender";
            case "poison" -> "nature";
            case "death", "sculk" -> "eldritch";
            default -> school;
        });
        return Math.max(0, index);
    }
}
