package com.bk.arts.scroll;

import com.bk.arts.portable.PortableArts;

import java.util.List;
import java.util.Locale;

/**
 * Where an art comes from, as a rank in a fixed order: this mod, Epic Fight, Nightfall,
 * Armaments, then any other mod. The origin is the mod the art is attributed to
 * ({@link PortableArts#originOf}), so a port ranks with the art it stands for.
 */
public final class ArtSources {

    /** Origin namespaces in rank order; a bare id is one of this mod's built-in arts. */
    private static final List<String> ORDER = List.of("bks_weapon_arts", "epicfight", "efn", "er_animations");

    private ArtSources() {}

    /**
     * The source rank of {@code artId}: 0 to {@code ORDER.size() - 1} for the known sources,
     * {@code ORDER.size()} for any other mod, -1 for no art (blank scroll) and the clear scroll.
     */
    public static float indexOf(String artId) {
        if (artId == null || artId.isBlank() || ArtCatalogue.isClearScroll(artId)) return -1;
        String origin = PortableArts.originOf(artId).toLowerCase(Locale.ROOT);
        int colon = origin.indexOf(':');
        if (colon < 0) return 0;
        int rank = ORDER.indexOf(origin.substring(0, colon));
        return rank < 0 ? ORDER.size() : rank;
    }
}
