package com.bk.arts.vfx.entity;

/**
 * Ordinals are synced and saved by VfxEntity, so append new styles at the end to keep existing ids
 * meaning the same.
 */
public enum VfxStyle {
    SHOCKWAVE,
    SHOCKWAVE_ROUGH,
    RUNE_CIRCLE,
    RUNE_CIRCLE_ALT,
    CRACKS,
    CRACKS_DENSE,
    VORTEX,

    DOME,
    SPHERE,
    PILLAR,

    FLASH,
    CORE,
    RAYS,
    ARC,
    FROST,
    HALO,

    SIGIL_ORDER,
    CORE_DARK,
    SHAFT,

    SLASH,

    DESTINED_DEATH_AFTERMATH,

    WATERFOWL_AFTERMATH,

    WATERFOWL_FINISHER,

    // Anchored at the followed entity's position rather than ahead of it
    CRUCIBLE_WINGS;

    /** Styles that run the client particle hook every client tick. */
    public boolean aftermath() {
        return this == DESTINED_DEATH_AFTERMATH || this == WATERFOWL_AFTERMATH || this == WATERFOWL_FINISHER;
    }

    private static final VfxStyle[] VALUES = values();

    public static VfxStyle byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : SHOCKWAVE;
    }
}
