package com.bk.arts.vfx.flight;

import java.util.Locale;

/**
 * The schools a cast can belong to, each with its particle art and nine color stops.
 * {@link #stops} holds levels 0..8.
 */
public enum School {
    /**
     * Each school must list exactly nine stops; stop() can reach index 8, so a shorter list fails
     * there.
     */
    GLINT("Glintstone", Art.GLINT,
            3108472, 3899530, 4822424, 5812404, 7136228, 9104107, 10940657, 13170166, 16185078),
    FIRE("Fire", Art.FIRE,
            4856328, 8006154, 11026446, 13785620, 15759902, 16752688, 16762970, 16770202, 16775392),
    FROST("Frost", Art.FROST,
            2772090, 3432858, 4159672, 5937110, 8370670, 10933238, 13166330, 14873340, 16317439),
    STARS("Stars", Art.GLINT,
            1843808, 2502534, 3359148, 4610252, 6518496, 8886508, 11254004, 13620986, 15922431),
    VOID("Void", Art.GRAVITY,
            0, 525850, 1051688, 1577532, 2366038, 3286648, 4733088, 6968776, 10258148),
    GRAVITY("Gravity", Art.GRAVITY,
            0, 656404, 1313316, 1970230, 2758734, 3941488, 5518488, 8017348, 11111144),
    DARK("Dark", Art.DARK,
            0, 131842, 329733, 527625, 791566, 1122327, 1717540, 2779964, 5227626),
    FRENZY("Frenzy", Art.FRENZY,
            6961672, 9327116, 12021780, 14323744, 15970352, 16238170, 16439690, 16574904, 16709347),
    BLOOD("Blood", Art.BLOOD,
            655618, 1442308, 2360070, 3409162, 4720398, 6556180, 9178650, 12587552, 15864860),
    ROT("Scarlet Rot", Art.ROT,
            4853258, 7214096, 9642008, 12071714, 14174764, 15362622, 15896158, 16299148, 16638156),
    POISON("Poison", Art.POISON,
            3099154, 4548634, 6195746, 8039214, 10209600, 12049002, 13625492, 14938812, 15989472),
    LIGHTNING("Lightning", Art.LIGHTNING,
            2834310, 3494576, 4878296, 7246576, 10336762, 12834557, 14542846, 15660031, 16777215),
    WIND("Bestial / Wind", Art.GLINT,
            3362878, 4614490, 6063220, 7840400, 10010540, 11850948, 13493464, 14938602, 16120567),
    HOLY("Holy", Art.HOLY,
            5913096, 9067024, 12091418, 14393898, 15909440, 16307808, 16574090, 16708280, 16776166),
    BASALT("Basalt", Art.GRAVITY,
            197381, 526347, 921106, 1447451, 1973796, 2631727, 3421244, 4473932, 5921379),
    VELVET("Velvet", Art.VELVET,
            2499379, 3551300, 4534867, 6509433, 8548502, 8743855, 11182787, 12886752, 15260143),
    DEATH("Destined Death", Art.DEATH,
            2365726, 3481895, 4728622, 6369336, 8141635, 9913933, 11490650, 13004144, 14125962);

    /** The particle families a school draws with; several schools share one art. */
    public enum Art {
        /**
         * HOLY uses the holyg prefix, matching the holyg_ families; the holy_ families are a
         * separate set.
         */
        GLINT("glint"), FIRE("fire"), HOLY("holyg"),
        FROST("frost"), DARK("dark"), BLOOD("blood"), POISON("poison"), GRAVITY("gravity"),
        ROT("rot"), LIGHTNING("lightning"), FRENZY("frenzy"), VELVET("velvet"), DEATH("death");

        /** The family name prefix - {@code X_spew}, {@code X_trail}, {@code X_flare} ... */
        public final String prefix;

        Art(String prefix) {
            this.prefix = prefix;
        }
    }

    public final String label;
    public final Art art;
    public final int[] stops;

    School(String label, Art art, int... stops) {
        this.label = label;
        this.art = art;
        this.stops = stops;
    }

    /** The stop for a (possibly fractional) level, rounded and clamped to 0..8. */
    public int stop(double level) {
        // Math.round rounds halves up: 3.5 gives stop 4, -2 gives stop 0 and 11 gives stop 8.
        int i = (int) Math.round(level);
        return stops[i < 0 ? 0 : i > 8 ? 8 : i];
    }

    /** The lowercase name of this school. */
    public String key() {
        // Locale.ROOT keeps the result the same under any default locale.
        return name().toLowerCase(Locale.ROOT);
    }

    /** True when the school has no particle family of its own and wears the glint art. */
    public boolean borrowsArt() {
        // True for STARS and WIND.
        return art == Art.GLINT && this != GLINT;
    }

    /** True for every school whose art is not fire. */
    public boolean glintLike() {
        // False only for FIRE; every other school, HOLY included, counts.
        return art != Art.FIRE;
    }

    private static final School[] VALUES = values();

    public static School byOrdinal(int i) {
        // FlightSpec sends this ordinal as a byte, so constant order is part of the wire format;
        // unknown values read as GLINT.
        return i < 0 || i >= VALUES.length ? GLINT : VALUES[i];
    }
}
