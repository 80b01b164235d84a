package com.bk.arts.vfx.entity;

/**
 * The body drawn around a surge. Synced as its ordinal with a default of 0, so {@link #NONE}
 * must stay first.
 */
public enum SurgeBody {
    /** No body: only the arc's beads show. */
    NONE,
    /** A bare core cube. */
    SOLID,
    /** A dark core wrapped in an imploding sheet. */
    COLLAPSING,
    /** A flight body drawn from its {@link com.bk.arts.vfx.flight.FlightSpec}. */
    MARBLE;

    private static final SurgeBody[] VALUES = values();

    /** Whether the core is drawn translucent rather than additive, so a dark tint stays dark. */
    public boolean isDark() {
        return this == COLLAPSING;
    }

    public static SurgeBody byOrdinal(int i) {
        return i >= 0 && i < VALUES.length ? VALUES[i] : NONE;
    }
}
