package com.bk.arts.art;

/**
 * A weapon art input sent from the client to the server. The ordinal is the
 * packet's wire value, so both sides share this order.
 */
public enum ArtInput {
    /** The art key went down. */
    ART_PRESS,
    /** The art key came up. */
    ART_RELEASE,
    /** The use key, clicked while an art can take it. */
    RIGHT_CLICK,
    /** The alternate click. */
    ALT_CLICK,
    /** The attack key, clicked while an art can take it. */
    ATTACK_CLICK;

    private static final ArtInput[] VALUES = values();

    /** The input with this wire id, or {@code null} for an unknown id. */
    public static ArtInput byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : null;
    }
}
