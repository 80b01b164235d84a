package com.bk.arts.art;

import yesman.epicfight.world.capabilities.item.Style;

/**
 * The weapon styles this mod adds to Epic Fight presets (see {@link ArtPresetHooks}).
 */
public enum ArtStyles implements Style {
    /** Held while the player is in an art stance: the stance combo and motions. */
    STANCE
}
