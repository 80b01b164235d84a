package com.bk.arts.vfx.entity;

/**
 * The look of a {@link BeamEntity}. Synced as its ordinal with a default of 0, so the first
 * constant is the default style.
 */
public enum BeamStyle {
    /** A thin lance. */
    LANCE,
    /** A wide torrent: a wider, stronger crossing ribbon and bigger bead clusters. */
    TORRENT;

    private static final BeamStyle[] VALUES = values();

    public static BeamStyle byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : LANCE;
    }
}
